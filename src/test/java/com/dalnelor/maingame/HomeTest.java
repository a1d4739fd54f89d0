package com.dalnelor.maingame;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.dalnelor.maingame.activity.MainActivity;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsTheRecommendedGames() throws Exception {
        AppHarness.startServer();
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");
        Activity main = AppHarness.follow(AppHarness.launch());
        assertTrue(main instanceof MainActivity);
        final RecyclerView list = ((SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView)).getRecyclerView();
        AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 10);
    }
}
