/*
 * Shows the game category screen: onCreate runs findById, inItView and inItData in that order, so
 * views and listeners exist before the network request starts. findById inflates the same head
 * layout twice, one copy as the list header showing the game-type block and one as the footer
 * showing the package block. loadGameTypes posts a tag request, parses the reply into gameTypes
 * and sets a fresh GameTypeGroupAdapter on the list, while loadingDialog is shown before the call
 * and dismissed on either outcome. Bitmaps loaded into the package images are held in bitmapCache
 * until onDestroy hands them to DownloadHelper.recycleBitmaps.
 */
package com.dalnelor.maingame.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.activity.download.DownloadActivity;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.api.TagListParser;
import com.dalnelor.maingame.bean.Category;
import com.dalnelor.maingame.toolviews.FullScreenDialog;
import com.dalnelor.maingame.adapter2.GameTypeGroupAdapter;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 游戏分类页面
 */

public class GameTypeActivity extends BaseActivity implements View.OnClickListener,
        ViewInitializer {
    private RelativeLayout titleLeftLayout;
    private TextView titleName;
    private TextView downNum;
    private FullScreenDialog loadingDialog;
    private ImageView titleRightImage, titleRightSearchImage;
    private ListView listView;
    private View headView;
    private RelativeLayout appRecomLayout, appHotLayout, gameTypeLayout;
    private LinearLayout packageTypeLayout;
    private ImageView hotPackageImage, recomPackageImage;
    private List<Category> gameTypes;
    /**
     * Passed to DownloadHelper.showBitmapInView for both package images and later to
     * recycleBitmaps; it is set to null in onDestroy, so nothing may use it after the activity is
     * destroyed.
     */
    private ArrayList<Bitmap> bitmapCache = new ArrayList<Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);
        findById();
        inItView();
        inItData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps gathered in inItView; the field is cleared afterwards so the same
        // list is not handed out again.
        DownloadHelper.recycleBitmaps(bitmapCache);
        bitmapCache = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the download counter in the title each time the screen returns to the front,
        // so counts changed on other screens are shown.
        setTitleDownNum(downNum);
    }

    @Override
    public void findById() {
        loadingDialog = new FullScreenDialog(this, R.layout.dialog_full, R.style.progressBar_dialog);
        titleLeftLayout = findViewById(R.id.title_left_linear);
        titleName = findViewById(R.id.title_name);
        downNum = findViewById(R.id.down_num);
        titleRightImage = findViewById(R.id.title_right_imgview);
        titleRightSearchImage = findViewById(R.id.title_right_serch_imgview);
        listView = findViewById(R.id.pull_to_refresh_list);
        // Inflated with a null parent, so the root's layout params are only settled once the list
        // attaches the view.
        headView = LayoutInflater.from(this).inflate(R.layout.layout_gametype_headview, null, false);
        packageTypeLayout = headView.findViewById(R.id.package_type);
        gameTypeLayout = headView.findViewById(R.id.game_type);
        hotPackageImage = headView.findViewById(R.id.hot_package_img);
        recomPackageImage = headView.findViewById(R.id.recom_package_img);
        appRecomLayout = headView.findViewById(R.id.app_recom_relative);
        appHotLayout = headView.findViewById(R.id.app_hot_relative);
        // This copy shows only the package block and is attached below the rows as a footer,
        // despite the field name.
        packageTypeLayout.setVisibility(View.VISIBLE);
        gameTypeLayout.setVisibility(View.GONE);
        listView.addFooterView(headView);
        // A second copy of the same layout shows only the game-type block above the rows; both
        // header and footer are added here, before loadGameTypes sets the adapter.
        View headView2 = LayoutInflater.from(this).inflate(R.layout.layout_gametype_headview, null, false);
        headView2.findViewById(R.id.package_type).setVisibility(View.GONE);
        headView2.findViewById(R.id.game_type).setVisibility(View.VISIBLE);
        listView.addHeaderView(headView2);
        titleRightImage.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);
        titleRightSearchImage.setOnClickListener(this);
        appRecomLayout.setOnClickListener(this);
        appHotLayout.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightSearchImage.setVisibility(View.VISIBLE);
        titleName.setText("分类");
        DownloadHelper.showBitmapInView(this, hotPackageImage, R.mipmap.hot_package, bitmapCache);
        // Both images are filled from the same drawable resource, and both register their bitmaps
        // in bitmapCache.
        DownloadHelper.showBitmapInView(this, recomPackageImage, R.mipmap.hot_package, (bitmapCache));
    }

    @Override
    public void inItData() {
        // The dialog is created in findById, so it is non-null on the first call; loadGameTypes
        // nulls it once it finishes, so later calls skip showing it.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        loadGameTypes();
    }

    @Override
    public void onClick(View v) {
        // Ids with no case here do nothing when clicked.
        switch (v.getId()) {
            case R.id.title_left_linear:
                finish();
                break;
            case R.id.app_hot_relative:
                Intent it=new Intent(this,AppTypeListActivity.class);
                it.putExtra("tags","157,0");
                startActivity(it);
                break;
            case R.id.title_right_serch_imgview:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.title_right_imgview:
                Intent downIntent = new Intent(this, DownloadActivity.class);
                startActivity(downIntent);
                break;
        }
    }

    /**
     * 从网络获取数据
     */
    public void loadGameTypes() {
        Map<String, String> params = new HashMap<>();
        params.put("parentid", "36");
        ApiClient.getInstance().post(this, ApiUrls.TAGS_DATA_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // new String(byte[]) decodes the body with the platform default charset.
                String result = new String(responseBody);

                // The dialog is also handed to the parser; it is dismissed below only if it is
                // still non-null afterwards.
                gameTypes = TagListParser.parseTags(GameTypeActivity.this, result, loadingDialog);
                // A new adapter replaces any earlier one, so calling loadGameTypes again rebuilds
                // the whole list instead of appending to it.
                GameTypeGroupAdapter adapter = new GameTypeGroupAdapter(GameTypeActivity.this);
                adapter.setTypes(gameTypes);
                listView.setAdapter(adapter);
                // Nulling after dismiss keeps inItData from showing the dialog again and stops a
                // later callback from dismissing it a second time.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                // On failure the list keeps whatever adapter it had (none on the first load), and
                // the user sees only the error toast.
                ToastUtil.getInstance().show(GameTypeActivity.this, getResources().getString(R.string.errormsg), null);
            }

        });
    }
}
