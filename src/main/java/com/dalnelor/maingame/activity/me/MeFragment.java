package com.dalnelor.maingame.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * "我的" tab: the user's name, or the login entry when nobody is logged in.
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private RelativeLayout userLayout;
    private TextView userNameText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        userLayout = (RelativeLayout) rootView.findViewById(R.id.me_user_relative);
        userNameText = (TextView) rootView.findViewById(R.id.me_username);
        userLayout.setOnClickListener(this);
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the stored user's nickname (or user name when it has none), or the login entry text.
     */
    public void showUser() {
        UserBean userBean = UserSession.getUserBean(getActivity());
        if (userBean != null) {
            if (StringUtils.isNotEmpty(userBean.getNickname())) {
                userNameText.setText(userBean.getNickname());
            } else {
                userNameText.setText(userBean.getUsername());
            }
        } else {
            userNameText.setText("登录/注册");
        }
    }

    /**
     * Counts 1 (login or logout), 3 (profile edited) and 7 (user info reloaded) change what is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountsEvent(Counts counts) {
        if (counts.getCode() == 1 || counts.getCode() == 3 || counts.getCode() == 7) {
            if (userNameText != null) {
                showUser();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_user_relative:
                if (UserSession.getUserBean(getActivity()) == null) {
                    UserSession.toLogin(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), EditUserDataActivity.class));
                }
                break;
        }
    }
}
