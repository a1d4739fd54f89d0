package com.dalnelor.maingame.activity.gamemall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.Marker;
import com.dalnelor.maingame.bean.Player;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.util.PreferencesManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 商城（礼包 / 卡券 / 夺宝）
 */
public class GameMallFragment extends Fragment {

    private RadioGroup mallTab;
    private TextView titleName;
    private TextView integralText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mall, container, false);
        titleName = (TextView) view.findViewById(R.id.title_name);
        integralText = (TextView) view.findViewById(R.id.mall_integral);
        mallTab = (RadioGroup) view.findViewById(R.id.mall_tab);
        titleName.setText("商城");
        showIntegral();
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
        if (integralText == null) {
            return;
        }
        UserBean userBean = (UserBean) PreferencesManager.readsharedPreferencesBean(getActivity(), "userBean");
        if (userBean != null) {
            integralText.setText("我的积分：" + userBean.getIntegral());
        } else {
            integralText.setText("登录后查看积分");
        }
    }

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
        if ("intent".equals(player.getName())) {
            selectTab(player.getLevel());
        }
    }

    @Subscribe
    public void onLoginChanged(Marker marker) {
        showIntegral();
    }

    @Subscribe
    public void onCountsEvent(Counts counts) {
        if (counts.getCode() == 4) {
            showIntegral();
        }
    }
}
