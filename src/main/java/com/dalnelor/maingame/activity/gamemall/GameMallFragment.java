/*
 * Builds the mall screen: a row of radio-button tabs chooses between a points gift list, a coupon
 * list and a prize-draw item list, all shown in one RecyclerView, with the user's points above it.
 * onCreateView creates the three adapters once. loadList attaches the checked tab's adapter before
 * requesting its data, so each response fills an adapter that is already on screen. The fragment
 * is registered on the default EventBus from onCreate to onDestroy, and events can switch tabs or
 * refresh the points and list. Registration starts before the view exists, so the public methods
 * return early while the views are unset.
 */
package com.dalnelor.maingame.activity.gamemall;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.api.GiftManager;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.DuobaoBean;
import com.dalnelor.maingame.bean.MallCardBean;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.Marker;
import com.dalnelor.maingame.bean.Player;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.mall.adapter.MallCardAdapter;
import com.dalnelor.maingame.mall.adapter.MallDuoBaoAdapter;
import com.dalnelor.maingame.mall.adapter.MallGiftAdapter;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.CookieApiClient;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城（礼包 / 卡券 / 夺宝）
 */
public class GameMallFragment extends Fragment {

    private RadioGroup mallTab;
    private TextView titleName;
    private TextView integralText;
    private RecyclerView mallList;
    /**
     * There is one adapter per tab. Each keeps its last data, so switching back to a tab shows the
     * old items until the new request returns.
     */
    private MallGiftAdapter giftAdapter;
    private MallCardAdapter cardAdapter;
    private MallDuoBaoAdapter duoBaoAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mall, container, false);
        titleName = view.findViewById(R.id.title_name);
        integralText = view.findViewById(R.id.mall_integral);
        mallTab = view.findViewById(R.id.mall_tab);
        mallList = view.findViewById(R.id.mall_list);
        mallList.setLayoutManager(new LinearLayoutManager(getActivity()));
        giftAdapter = new MallGiftAdapter(getActivity());
        cardAdapter = new MallCardAdapter(getActivity());
        duoBaoAdapter = new MallDuoBaoAdapter(getActivity());
        // Any change of checked tab reloads that tab's list, so the check() calls in selectTab
        // also trigger a load.
        mallTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                loadList();
            }
        });
        titleName.setText("商城");
        showIntegral();
        // Loads whichever tab the layout checks at start. If none is checked, the switch in
        // loadList matches nothing and the list stays empty.
        loadList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示当前用户积分
     */
    public void showIntegral() {
        // Returns early when an event calls this before onCreateView has looked up the view.
        if (integralText == null) {
            return;
        }
        // The user is read from shared preferences under the key userBean. A missing entry is
        // shown as logged out.
        UserBean userBean = (UserBean) PreferencesManager.readsharedPreferencesBean(getActivity(), "userBean");
        if (userBean != null) {
            integralText.setText("我的积分：" + userBean.getIntegral());
        } else {
            integralText.setText("登录后查看积分");
        }
    }

    /**
     * 加载当前标签的列表：积分礼包、卡券或夺宝商品
     */
    public void loadList() {
        if (mallTab == null) {
            return;
        }
        final Context context = getActivity();
        // getCheckedRadioButtonId returns -1 when no button is checked. That matches no case, so
        // nothing is attached or loaded.
        switch (mallTab.getCheckedRadioButtonId()) {
            case R.id.mall_gift_tab:
                mallList.setAdapter(giftAdapter);
                Map<String, String> params = new HashMap<>();
                // The gift tab always fetches the first 20 entries and has no paging. useType is 2
                // here, whereas GiftFragment sends 1 to the same URL.
                params.put("pageindex", "0");
                params.put("pagesize", "20");
                params.put("useType", "2");
                ApiClient.getInstance().post(context, ApiUrls.GIFT_DATA_URL, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            giftAdapter.setGifts(GiftManager.parseGiftList(context, new String(responseBody)));
                            giftAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
                    }
                });
                break;
            case R.id.mall_card_tab:
                mallList.setAdapter(cardAdapter);
                // The coupon and prize-draw lists go through CookieApiClient rather than
                // ApiClient. Their responses use the status/msg/data shape that ListHandler
                // unpacks.
                CookieApiClient.getInstance(context).post(context, ApiUrls.GET_COUPON_URL, new ListHandler(context) {
                    @Override
                    void onList(String data) {
                        // data holds JSON array text. The TypeToken gives Gson the generic List
                        // type, which a plain class literal cannot carry.
                        cardAdapter.setCards(new Gson().<List<MallCardBean>>fromJson(data, new TypeToken<List<MallCardBean>>() {
                        }.getType()));
                        cardAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.mall_duobao_tab:
                mallList.setAdapter(duoBaoAdapter);
                CookieApiClient.getInstance(context).get(context, ApiUrls.DUOBAO_SHOP_URL, new ListHandler(context) {
                    @Override
                    void onList(String data) {
                        duoBaoAdapter.setItems(new Gson().<List<DuobaoBean>>fromJson(data, new TypeToken<List<DuobaoBean>>() {
                        }.getType()));
                        duoBaoAdapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    /**
     * 读取 {status,msg,data} 结构的列表响应，status 为 1 时把 data 交给 onList，否则提示 msg
     */
    abstract static class ListHandler extends AsyncHttpResponseHandler {
        private final Context context;

        ListHandler(Context context) {
            this.context = context;
        }

        abstract void onList(String data);

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject json = new JSONObject(new String(responseBody));
                if (json.getInt("status") == 1) {
                    // getString returns the data value as text whether it is an array or an
                    // object, so each subclass parses it itself.
                    onList(json.getString("data"));
                } else {
                    ToastUtil.getInstance().show(context, json.getString("msg"), null);
                }
            } catch (JSONException e) {
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
        }
    }

    /**
     * Maps 0, 1 and 2 to the gift, coupon and prize-draw tabs; other values are ignored.
     * RadioGroup.check fires the change listener only when the checked id actually changes, so
     * selecting the current tab does not reload it.
     */
    public void selectTab(int index) {
        if (mallTab == null) {
            return;
        }
        switch (index) {
            case 0:
                mallTab.check(R.id.mall_gift_tab);
                break;
            case 1:
                mallTab.check(R.id.mall_card_tab);
                break;
            case 2:
                mallTab.check(R.id.mall_duobao_tab);
                break;
        }
    }

    @Subscribe
    public void onIntentEvent(Player player) {
        // Only Player events named intent are treated as tab requests, and their level is used as
        // the tab index.
        if ("intent".equals(player.getName())) {
            selectTab(player.getLevel());
        }
    }

    @Subscribe
    public void onLoginChanged(Marker marker) {
        showIntegral();
        loadList();
    }

    @Subscribe
    public void onCountsEvent(Counts counts) {
        if (counts.getCode() == 2 || counts.getCode() == 4) {
            // 签到、积分或卡券变化后重新取用户信息，保存后发出的 Marker 会刷新积分和列表
            UserSession.fetchUserInfo(getActivity(), null);
        }
    }
}
