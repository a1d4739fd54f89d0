/*
 * Shows a paged list of comments for one game, which must be given through setGame before the view
 * is built. initData wires the adapter and swipe listener and, when a game is set, fetches page 0.
 * Refresh resets pageIndex to 0 and load-more raises it by one before calling loadComments, whose
 * reply is parsed and passed to showComments. pageIndex is shared by all of these: showComments
 * replaces the list on page 0 and appends on later pages, and each error path replaces pageIndex
 * with UpdateManager.decrementCount's result. Comments posted elsewhere arrive as SessionHolder
 * events on the default EventBus and are put at the top.
 */
package com.dalnelor.maingame.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.SwipeListFragment;
import com.dalnelor.maingame.adapter2.CommentAdapter;
import com.dalnelor.maingame.bean.CommentBean;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.bean.SessionHolder;
import com.dalnelor.maingame.api.CommentLoader;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class CommentListFragment extends SwipeListFragment {

    private SwipeRecyclerView recyclerView;
    private GameBean gameInfo;
    private View rootView;

    /**
     * Zero-based page of the latest request; it is set before the request is sent and read again
     * when the reply arrives.
     */
    private int pageIndex = 0;
    /**
     * The one list the adapter is built with; it is changed in place, never replaced, so the
     * adapter and this field stay the same object.
     */
    private List<CommentBean> comments = new ArrayList<>();
    private CommentAdapter adapter;
    private LinearLayout progressLayout;

    /**
     * Must run before initData for anything to load; with no game set, the first load, refresh and
     * load-more all do nothing.
     */
    public void setGame(GameBean game) {
        this.gameInfo = game;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_swiperecyclerview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so the fragment gets no more SessionHolder
        // events once destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView(View view) {
        // From here onCommentAdded can fire even before initData has built the adapter, which is
        // why that handler checks adapter for null.
        EventBus.getDefault().register(this);
        progressLayout = view.findViewById(R.id.progess);
        recyclerView = view.findViewById(R.id.swipeRecyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getHostActivity()));
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

        this.rootView = view;

        // The adapter gets the comments field itself, so later changes to that list show after a
        // notify.
        adapter = new CommentAdapter(getHostActivity(), comments);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                if (gameInfo != null) {
                    pageIndex = 0;
                    loadComments(getHostActivity());
                }
            }

            @Override
            public void onLoadMore() {
                if (gameInfo != null) {
                    pageIndex = pageIndex + 1;
                    loadComments(getHostActivity());
                }
            }
        });

        if (gameInfo != null) {
            showView(progressLayout);
            pageIndex = 0;
            loadComments(getHostActivity());
        }

    }

    /**
     * Sends a POST for a page of ten comments of gameInfo at the current pageIndex and handles the
     * reply asynchronously; gameInfo must be non-null because its id is read, and each shown
     * caller checks this first.
     */
    public void loadComments(final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("siteid", "124");
        params.put("relaid", gameInfo.getId());
        params.put("relatype", "Game");
        params.put("pageindex", pageIndex + "");
        params.put("pagesize", "10");
        ApiClient.getInstance().post(getHostActivity(), ApiUrls.SIMPLE_COMMENT_DATA_URL, params,
                new com.loopj.android.http.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        // Decoded with the platform default charset.
                        String responseString = new String(bytes);
                        try {
                            List<CommentBean> commentList = CommentLoader.parseComments(getHostActivity(), responseString);
                            showComments(context, commentList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                            // After a parse error the toast is shown, pageIndex takes
                            // decrementCount's result, the spinner is hidden and the swipe is
                            // completed so the list can be pulled again.
                            pageIndex = UpdateManager.decrementCount(pageIndex, "");
                            hideView(progressLayout);
                            recyclerView.complete();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A network failure takes the same recovery as a parse error, with the
                        // general error message instead.
                        pageIndex = UpdateManager.decrementCount(pageIndex, "");
                        ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
                        recyclerView.complete();
                        hideView(progressLayout);
                    }
                });
    }


    /**
     * The parameter shadows the field: comments is the freshly parsed page, this.comments the kept
     * list. A full page of 10 keeps load-more on, while a shorter one, say 7 items, marks the end.
     * An empty or null page shows the empty state on page 0, keeps load-more on later pages, and
     * passes pageIndex through decrementCount.
     */
    public void showComments(Context context, List<CommentBean> comments) {

        if (comments != null && comments.size() > 0) {
            if (comments.size() < 10) {
                recyclerView.onNoMore("没有更多数据...");
            } else {
                setLoadState(recyclerView, "", "MORE");
            }

            if (pageIndex > 0) {
                this.comments.addAll(comments);
                // Clears the parsed list only after its items are copied into the kept list.
                comments.clear();
            } else {
                this.comments.clear();
                this.comments.addAll(comments);
                comments.clear();
            }

            adapter.setComments(this.comments);
            adapter.notifyDataSetChanged();
        } else {
            if (pageIndex > 0) {
                setLoadState(recyclerView, "", "MORE");
            } else {
                setLoadState(recyclerView, "没有相关评论", "Empty");
            }
            pageIndex = UpdateManager.decrementCount(pageIndex, "");
        }
        // Runs on every path, so the swipe finishes and the spinner hides whether or not anything
        // was added.
        recyclerView.complete();
        hideView(progressLayout);

    }

    @Subscribe
    public void onCommentAdded(SessionHolder event) {
        CommentBean comment = event.getComment();
        // Inserted at index 0 so the new comment shows first, above the loaded pages.
        comments.add(0, comment);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // When this comment is the only entry, the list had nothing before, so the state is set to
        // MORE in place of the empty state showComments may have set.
        if (comments.size() == 1) {
            setLoadState(recyclerView, "", "MORE");
        }
        ToastUtil.getInstance().show(getHostActivity(), "", null);
    }

}
