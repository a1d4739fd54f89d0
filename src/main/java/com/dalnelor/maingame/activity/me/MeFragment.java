/*
 * Shows the logged-in user's name, avatar, points and coins at the top of the me tab, or a login
 * prompt and a default avatar when UserSession has no stored user, and sends taps to the me
 * screens. onCreateView binds the views, routes every tap to onClick and registers on EventBus;
 * onDestroyView unregisters, so the registration lasts exactly as long as the view. showUser
 * redraws the header on every onResume and again when a Counts event with a matching code arrives.
 * Taps on the entry rows are resolved through two parallel arrays of ids and screens.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * "我的" tab: the user's name, avatar, points and coins, or the login entry when nobody is logged in; entries to the
 * me screens.
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private RelativeLayout userLayout;
    private TextView userNameText;
    private ImageView avatarImage;
    private TextView integralText, remainText;
    /**
     * Must stay index-aligned with ENTRY_SCREENS: the id at position i opens the screen at
     * position i, so inserting into one array without the other sends taps to the wrong screen.
     */
    private static final int[] ENTRY_IDS = {R.id.me_entry_setting, R.id.me_entry_message, R.id.me_entry_subscribe,
            R.id.me_entry_game, R.id.me_entry_gift, R.id.me_entry_jifen, R.id.me_entry_ptb, R.id.me_entry_recharge,
            R.id.me_entry_invite, R.id.me_entry_userdata};
    /**
     * Example: me_entry_gift sits at index 4 of ENTRY_IDS, so a tap on it starts MyGiftyActivity,
     * which is also at index 4.
     */
    private static final Class<?>[] ENTRY_SCREENS = {SettingActivtity.class, MessageActivity.class,
            MySubscribeActivity.class, MyGameActivity.class, MyGiftyActivity.class, MeJiFenActivity.class,
            MePtbActivity.class, RechargeActivity.class, InvitefriendsActivity.class, EditUserDataActivity.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        userLayout = rootView.findViewById(R.id.me_user_relative);
        userNameText = rootView.findViewById(R.id.me_username);
        avatarImage = rootView.findViewById(R.id.me_avatar);
        integralText = rootView.findViewById(R.id.me_integral);
        remainText = rootView.findViewById(R.id.me_remain);
        userLayout.setOnClickListener(this);
        // Every id in ENTRY_IDS must exist in fragment_me, or findViewById returns null and this
        // call throws.
        for (int id : ENTRY_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        // The sign entry is kept out of ENTRY_IDS because onClick handles it separately and passes
        // the tapped view to UserSession.
        rootView.findViewById(R.id.me_entry_sign).setOnClickListener(this);
        // Registered only after the views are bound, so a delivered event can redraw them; the
        // matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored user each time the tab comes back to the foreground, so changes made
        // on other screens show even when no event was posted.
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
            ImageLoader.getInstance().displayImage(userBean.getAvatar(), avatarImage, ImageLoaderHelper.meOptions());
            // Example: an integral of 120 shows as "积分 120". The value is concatenated, so
            // whatever type the getter returns is printed as text.
            integralText.setText("积分 " + userBean.getIntegral());
            remainText.setText("平台币 " + userBean.getRemain());
        } else {
            // With nobody logged in, the points and coins lines are cleared so they don't keep
            // showing the previous user's values.
            userNameText.setText("登录/注册");
            avatarImage.setImageResource(R.mipmap.me_photo);
            integralText.setText("");
            remainText.setText("");
        }
    }

    /**
     * Counts 1 (login or logout), 3 (profile edited) and 7 (user info reloaded) change what is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountsEvent(Counts counts) {
        // Any other code is ignored. MAIN thread mode delivers the event on the UI thread, which
        // the setText calls in showUser require.
        if (counts.getCode() == 1 || counts.getCode() == 3 || counts.getCode() == 7) {
            // Skips the redraw while the view fields are still unset.
            if (userNameText != null) {
                showUser();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_user_relative:
                // Tapping the header goes to login when no user is stored, and to profile editing
                // otherwise.
                if (UserSession.getUserBean(getActivity()) == null) {
                    UserSession.toLogin(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), EditUserDataActivity.class));
                }
                break;
            case R.id.me_entry_sign:
                UserSession.openSignActivity(getActivity(), v);
                break;
            default:
                // Looks the tapped id up in ENTRY_IDS and opens the screen at the same index; an
                // id that isn't in the array does nothing.
                for (int i = 0; i < ENTRY_IDS.length; i++) {
                    if (ENTRY_IDS[i] == v.getId()) {
                        startActivity(new Intent(getActivity(), ENTRY_SCREENS[i]));
                    }
                }
                break;
        }
    }
}
