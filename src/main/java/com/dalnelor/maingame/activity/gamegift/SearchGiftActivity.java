/*
 * Searches gift packages by keyword and shows the results in a paged list with pull to refresh and
 * load more. A search starts from a tapped cached search word, the search button or the keyboard's
 * search action; each resets pageIndex to 0 and clears giftList before requestSearch posts the
 * keyword. showGifts replaces the list on page 0 and appends on later pages, ten per page, while
 * refresh and load more reuse the stored keyword. Item events from EventBus either redraw the list
 * or raise one gift's displayed quantity.
 */
package com.dalnelor.maingame.activity.gamegift;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.ui.input.KeyboardUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.SearchRecord;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.adapter.gift.GiftListAdapter;
import com.dalnelor.maingame.adapter2.SearchResultAdapter;
import com.dalnelor.maingame.api.GiftManager;
import com.dalnelor.maingame.api.SearchWordCache;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.bean.Item;
import com.dalnelor.maingame.bean.SearchWord;
import com.dalnelor.maingame.cache.CacheStore;
import com.dalnelor.maingame.toolviews.FullScreenDialog;
import com.dalnelor.maingame.toolviews.SearchView;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * 礼包搜索界面
 * 
 */
public class SearchGiftActivity extends BaseActivity implements View.OnClickListener, ViewInitializer, SearchView.SearchViewListener
{

    private RelativeLayout                      titleTextRelative;
    private RelativeLayout                      titleSearchRelative;
    private RelativeLayout                      searchGridRelative;
    private ImageView                           searchButton;
    private EditText                            searchInput;
    private LinearLayout                        searchAutoLinear;
    private LinearLayout                        searchLinear;
    /**
     * Backing list of the autocomplete adapter; it is refilled in place so the adapter built on it
     * sees later changes.
     */
    private List<String>                        autoWords;
    private SearchView                          searchView;
    private ListView                            listView;
    private ArrayAdapter<String>                autoAdapter;
    private GridView                            searchGridview;

    private SwipeRecyclerView                   swipeRecyclerView;
    /**
     * Created lazily by showGifts on the first response and shares giftList with this activity.
     */
    private GiftListAdapter                     giftAdapter;

    /**
     * Holds every page loaded so far for the current keyword and is the list the adapter shows.
     */
    private List<GiftBean>                      giftList = new ArrayList<>();

    /**
     * Last searched keyword, reused by refresh and load more.
     */
    private String                              keyword;
    /**
     * Zero-based page number sent with each request; it is changed before the request is sent.
     */
    private int                                 pageIndex = 0;

    public FullScreenDialog                     progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_seach);
        findById();
        inItView();
        inItData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Hides the soft keyboard whenever the screen goes to the background.
        KeyboardUtil.hideSoftInput(this, searchView);
    }

    @Override
    public void findById()
    {

        // Registered here and unregistered in onDestroy so onGiftChangedEvent only receives events
        // while the activity exists.
        EventBus.getDefault().register(this);
        progressDialog = new FullScreenDialog(this, R.layout.dialog_full, R.style.progressBar_dialog);

        titleTextRelative = findViewById(R.id.title_text_relativeLayout);
        titleTextRelative.setVisibility(View.GONE);
        titleSearchRelative = findViewById(R.id.title_serach_linearLayout);
        titleSearchRelative.setVisibility(View.VISIBLE);
        searchGridRelative = findViewById(R.id.seach_gridview_relative);
        searchLinear = findViewById(R.id.search_linear);
        searchAutoLinear = findViewById(R.id.search_auto_linear);
        listView = findViewById(R.id.list_view);

        searchGridview = findViewById(R.id.search_gridview);
        searchView = findViewById(R.id.searchview);
        searchView.setSearchViewListener(this);
        searchButton = findViewById(R.id.search_btn);
        searchInput = findViewById(R.id.search_et_input);

        swipeRecyclerView = findViewById(R.id.swipeRecyclerView);
        swipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        searchButton.setOnClickListener(this);

        // 上拉加载下拉刷新
        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh asks for page 0 again, and showGifts then replaces the list instead of
                // appending.
                pageIndex = 0;
                requestSearch(SearchGiftActivity.this, keyword);
            }

            @Override
            public void onLoadMore()
            {
                // Load more advances the page before the request: after page 2 it asks for page 3.
                pageIndex++;
                requestSearch(SearchGiftActivity.this, keyword);
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                // Only the search action starts a search, but every editor action is reported as
                // handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    searchFromInput();
                }
                return true;
            }
        });

    }

    @Override
    public void inItView()
    {
        SearchWord searchWordBean = new SearchWord(); // 搜索词实体
        // Cached search words stored under this key; the grid and its click listener are set up
        // only when the cache returns a list.
        final List<SearchWord> cachedWords = CacheStore.getInstance(getApplicationContext()).getList("SEARCHWORDKEYGIFT", searchWordBean);
        if (cachedWords != null)
        {
            final SearchResultAdapter simpleAdapter = new SearchResultAdapter(this);
            simpleAdapter.setWords((ArrayList) cachedWords);
            searchGridview.setAdapter(simpleAdapter);
            searchGridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Positions line up because the adapter was given this same cached list.
                    SearchWord searchWord = cachedWords.get(position);
                    if (searchWord != null)
                    {
                        searchInput.setText(searchWord.getWord());
                        searchLinear.setVisibility(View.VISIBLE);
                        searchGridview.setVisibility(View.GONE);
                        if (progressDialog != null)
                            progressDialog.show();
                        keyword = searchWord.getWord();
                        pageIndex = 0;
                        // The list is cleared and redrawn before the request so results of the
                        // previous keyword do not stay visible.
                        giftList.clear();
                        if (giftAdapter != null)
                            giftAdapter.notifyDataSetChanged();
                        requestSearch(SearchGiftActivity.this, searchWord.getWord());
                    }
                }

            });
        }

    }

    @Override
    public void inItData()
    {
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.search_btn:
                searchFromInput();
                break;
        }
    }

    public void searchFromInput()
    {
        // A search only starts when the input text is not empty.
        if (StringUtils.isNotEmpty(searchInput.getText().toString()))
        {
            KeyboardUtil.hideSoftInput(SearchGiftActivity.this, searchView);
            if (StringUtils.isNotEmpty(searchInput.getText().toString()))
            {
                // The keyword is stored so refresh and load more repeat this same search.
                keyword = searchInput.getText().toString();
                searchLinear.setVisibility(View.VISIBLE);
                searchGridview.setVisibility(View.GONE);
                if (progressDialog != null)
                    progressDialog.show();
                pageIndex = 0;
                giftList.clear();
                if (giftAdapter != null)
                    giftAdapter.notifyDataSetChanged();
                requestSearch(SearchGiftActivity.this, searchInput.getText().toString());

            }
            else
            {
                ToastUtil.getInstance().show(SearchGiftActivity.this, "", null);
            }

        }
        else
        {
            ToastUtil.getInstance().show(SearchGiftActivity.this, "", null);

        }
    }

    /**
     * 请求礼包列表数据
     */
    public void requestSearch(final Context context, String keyword)
    {
        final Map map = new HashMap();
        map.put("keyword", keyword);
        map.put("pageindex", "" + pageIndex);
        // Page size 10 is the threshold showGifts uses: fewer than 10 results means the last page
        // was reached.
        map.put("pagesize", "10");
        map.put("columns", "ID,SiteID,GameID,Name,Type,GiftURL,Content,AddTime,ModifyTime,Quantity,Total,endtime,begintime,logofile,thumnaillogofile,scope,UseMethod,giftscore,giftprice,usetype,GiftImgFile");
        // The reply is parsed by GiftManager.parseGiftList, which may throw JSONException.
        map.put("useType", "1");
        ApiClient.getInstance().post(context, ApiUrls.GIFT_DATA_URL, map, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String resultjson = new String(responseBody);
                AppLog.logInfo("", resultjson);
                try
                {
                    List<GiftBean> gifts = GiftManager.parseGiftList(context, resultjson);
                    showGifts(context, gifts);
                    // Every path dismisses the progress dialog and completes the refresh or
                    // load-more indicator.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    swipeRecyclerView.complete();

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    swipeRecyclerView.complete();
                    // On a parse failure pageIndex is replaced by the value from
                    // UpdateManager.decrementCount.
                    pageIndex = UpdateManager.decrementCount(pageIndex, "");
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (progressDialog != null)
                    progressDialog.dismiss();
                swipeRecyclerView.complete();
                pageIndex = UpdateManager.decrementCount(pageIndex, "");
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            }
        });
    }

    public void showGifts(Context context, List<GiftBean> gifts)
    {
        if (giftAdapter == null)
        {
            giftAdapter = new GiftListAdapter(context);
            swipeRecyclerView.setAdapter(giftAdapter);
        }
        if (gifts != null && gifts.size() > 0)
        {
            // A short page ends paging, a full page of 10 shows the MORE state; page 0 with 10
            // results then page 1 with 4 leaves 14 items and no more.
            if (gifts.size() < 10)
            {
                swipeRecyclerView.onNoMore("没有更多数据...");
            }
            else
            {
                setRecyclerViewStats(swipeRecyclerView, "", "MORE");
            }
            // Later pages are appended; page 0 replaces the whole list so a refresh does not
            // duplicate items.
            if (pageIndex > 0)
            {
                giftList.addAll(gifts);
            }
            else
            {
                giftList.clear();
                giftList.addAll(gifts);
            }
            giftAdapter.setGifts(giftList);
            giftAdapter.notifyDataSetChanged();
        }
        else
        {
            // An empty or null page also passes pageIndex through UpdateManager.decrementCount and
            // shows the no-more footer.
            pageIndex = UpdateManager.decrementCount(pageIndex, "");
            swipeRecyclerView.onNoMore("没有更多数据...");
        }
    }

    @Subscribe
    public void onGiftChangedEvent(Item item)
    {
        // An item titled "refresh" only redraws the adapter; an item without a title names a gift
        // id whose count should change.
        if (StringUtils.isNotEmpty(item.getTitle()))
        {
            if ((item.getTitle()).equals("refresh"))
            {
                giftAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            int giftIndex = -1;
            // The loop does not stop at a match, so if an id appears twice the last position wins.
            for (int i = 0; i < giftList.size(); i++)
            {
                if (giftList.get(i).getId().equals(item.getId()))
                {
                    giftIndex = i;
                }
            }
            if (giftAdapter != null && giftIndex >= 0)
            {

                GiftBean giftBean = giftList.get(giftIndex);
                if (giftBean != null && StringUtils.isNotEmpty(giftBean.getQuantity()))
                {
                    // The displayed quantity rises by one, for example "7" becomes "8", and the
                    // list is pushed to the adapter again.
                    int number = Integer.parseInt(giftBean.getQuantity());
                    number++;
                    giftList.get(giftIndex).setQuantity("" + number);
                }
                giftAdapter.setGifts(giftList);
                giftAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTextChanged(String text)
    {

    }

    @Override
    public void onSearch(String text)
    {

    }

    public void saveSearchWord(String word)
    {
        // The current time in milliseconds goes into the keyword field and the searched word into
        // the pinyin field.
        SearchRecord wordBean = new SearchRecord();
        wordBean.setKeyword("" + System.currentTimeMillis());
        wordBean.setPinyin(word);
        wordBean.setRemark("2");
        wordBean.setStatus(DateUtil.nowDateTime());
        SearchWordCache.getInstance(SearchGiftActivity.this).saveWord(wordBean);
        List result = SearchWordCache.getInstance(SearchGiftActivity.this).loadAll();
        if (result != null && result.size() > 0)
        {
            // The toast shows how many records the cache returned after the save.
            ToastUtil.getInstance().show(SearchGiftActivity.this, result.size() + "", searchView);
        }
        else
        {
            ToastUtil.getInstance().show(SearchGiftActivity.this, result.size() + "", searchView);
        }
    }

    public void showAutoComplete(String word)
    {
        if (StringUtils.isNotEmpty(word))
        {
            // The list is cleared instead of replaced so the adapter built on it on the first call
            // stays bound to the same object.
            if (autoWords == null)
            {
                autoWords = new ArrayList<>();
            }
            else
            {
                autoWords.clear();
            }

            // Records are matched by a like query on the typed word, and their pinyin fields fill
            // the suggestion list.
            List<SearchRecord> records = SearchWordCache.getInstance(SearchGiftActivity.this).queryByKeywordLike(word);
            if (records != null && records.size() > 0)
            {
                for (int index = 0; index < records.size(); index++)
                {
                    autoWords.add(records.get(index).getPinyin());
                }
                if (autoWords != null && autoWords.size() > 0)
                {
                    // Suggestions replace the cached-word grid while the list has entries; when
                    // the query returns nothing the visibility stays as it was.
                    searchAutoLinear.setVisibility(View.VISIBLE);
                    searchGridRelative.setVisibility(View.GONE);
                    if (autoAdapter == null)
                    {
                        autoAdapter = new ArrayAdapter<String>(SearchGiftActivity.this, android.R.layout.simple_list_item_1, autoWords);
                        listView.setAdapter(autoAdapter);
                    }
                    else
                    {
                        autoAdapter.notifyDataSetChanged();
                    }

                }
                else
                {
                    searchGridRelative.setVisibility(View.VISIBLE);
                    searchAutoLinear.setVisibility(View.GONE);
                }

            }
        }
        else
        {
            // Empty input brings back the cached-word grid and hides the suggestions.
            searchGridRelative.setVisibility(View.VISIBLE);
            searchAutoLinear.setVisibility(View.GONE);
        }

    }

}
