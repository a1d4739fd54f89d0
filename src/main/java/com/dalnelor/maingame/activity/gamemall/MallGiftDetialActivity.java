/*
 * Shows one shop gift and lets a logged-in user exchange points for it or copy an activation code
 * already owned. The gift arrives either as a serialized GiftBean extra or, failing that, as a
 * "giftid" extra fetched by requestGiftDetail; showGiftDetail then fills the views and
 * refreshButtons chooses the action state from login, ownership, points, stock and expiry.
 * Exchanging goes through GiftManager from a bottom-sheet dialog, and a Description event on the
 * default EventBus marks the gift as received. findById registers with EventBus and onDestroy
 * unregisters, and findById has to run before inItData because showing the gift writes into the
 * views it binds.
 */
package com.dalnelor.maingame.activity.gamemall;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.activity.me.MeJifenTaskActivity;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.api.GiftManager;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.ClientInfo;
import com.dalnelor.maingame.bean.Description;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城礼包详情页面
 */
public class MallGiftDetialActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {

    /**
     * Read once in onCreate; the user counts as logged in only when both this and sdkUserBean are
     * non-null, in refreshButtons and in the bottom action's click.
     */
    private UserBean userBean;
    private ClientInfo sdkUserBean;
    /**
     * Shared by the button's copy action and the long-press popup's copy action.
     */
    private ClipboardManager clipboard;
    private RelativeLayout codeBackground;
    //标题栏返回键
    private RelativeLayout titleLeftRelative;
    private TextView titleName;
    private View leftGarden; //左边花园
    private View rightGarden; // 右边花园
    private View giftLeftLine;//左边分割线
    private View giftRightLine;//右边分割线
    /**
     * Bottom bar that replaces the main button when the user is logged out or short of points;
     * onClick decides from the same conditions whether its action opens login or the points task
     * page.
     */
    private RelativeLayout cardBottomLayout;
    private TextView cardBottomCase;
    private TextView cardBottomAction;

    //礼包参数
    private ImageView gameGiftImage;
    private TextView giftQuantity;//使用数量
    private TextView giftTotal;//全部数量
    private TextView giftEndTime;//使用期限
    private TextView giftActivityCode;//激活码
    private TextView gameGiftDetail;//礼包详情
    private TextView giftScope;
    private TextView gameGiftEndTime;//到期时间
    private TextView gameGiftUse;//使用方法
    private LinearLayout gameGiftTopBackground;
    /**
     * Null until the intent extra, saved state or network response supplies it; most display and
     * click paths check it first.
     */
    private GiftBean giftBean;
    private Button gameGiftButton;
    /**
     * Empty by default so inItData makes no request when neither extra is present.
     */
    private String giftId = "";
    /**
     * Filled by DownloadHelper.showBitmapInView for the top background and recycled in onDestroy.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private int giftIndex;
    private Toolbar toolbar;
    private RelativeLayout titleRelative;
    private RelativeLayout titleSearchRelative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_gift_detial1);
        // Both beans come from saved preferences, so the login state seen here is fixed for this
        // activity's lifetime.
        userBean = (UserBean) PreferencesManager.readsharedPreferencesBean(MallGiftDetialActivity.this, "userBean");
        sdkUserBean = (ClientInfo) PreferencesManager.readsharedPreferencesBean(MallGiftDetialActivity.this, "usersdkbean");
        findById();
        inItView();
        inItData();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // Runs after onCreate, so restored values replace those inItView took from the intent;
            // any exception while reading is swallowed and the fields keep what they had.
            giftBean = (GiftBean) savedInstanceState.getSerializable("GameGiftBean");
            giftId = savedInstanceState.getString("giftid");
        } catch (Exception e) {
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys onRestoreInstanceState reads back.
        outState.putSerializable("GameGiftBean", giftBean);
        outState.putString("giftid", giftId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps are recycled before the list reference is dropped; the unregister below pairs
        // with the register in findById so no events reach this destroyed activity.
        DownloadHelper.recycleBitmaps(bitmaps);
        bitmaps = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void findById() {
        // Paired with the unregister in onDestroy; onGiftEvent writes to views bound further down
        // in this method.
        EventBus.getDefault().register(this);
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up navigation is enabled but its icon removed, so the toolbar shows no navigation button
        // and title_left_relative handles going back.
        toolbar.setNavigationIcon(null);
        titleRelative = this.findViewById(R.id.title_relaytive);
        titleSearchRelative = this.findViewById(R.id.title_serach_relaytive);
        titleName = this.findViewById(R.id.title_name);
        titleLeftRelative = this.findViewById(R.id.title_left_relative);
        codeBackground = this.findViewById(R.id.activicode_backgroud);
        leftGarden = this.findViewById(R.id.left_garden);
        giftLeftLine = this.findViewById(R.id.gift_left_lin);
        giftRightLine = this.findViewById(R.id.gift_right_line);
        rightGarden = this.findViewById(R.id.right_garden);
        cardBottomLayout = this.findViewById(R.id.card_bottom_relative);
        cardBottomAction = this.findViewById(R.id.card_bottom_action);
        cardBottomCase = this.findViewById(R.id.card_bottom_case);
        gameGiftImage = this.findViewById(R.id.gamegift_img);
        giftQuantity = this.findViewById(R.id.gift_quantity_num);
        giftTotal = this.findViewById(R.id.gift_total_num);
        giftEndTime = this.findViewById(R.id.gift_endtime);
        giftActivityCode = this.findViewById(R.id.gift_activi_code);
        gameGiftDetail = this.findViewById(R.id.game_gift_detial);
        giftScope = this.findViewById(R.id.game_gift_qf);
        gameGiftEndTime = this.findViewById(R.id.game_gift_endtime);
        gameGiftUse = this.findViewById(R.id.game_gift_use);
        gameGiftButton = this.findViewById(R.id.game_gift_button);
        // Default label; refreshButtons may replace it with a copy, sold-out or expired label.
        gameGiftButton.setText("确认兑换");
        gameGiftTopBackground = this.findViewById(R.id.game_gift_detial_topbackground);
        // The bitmap for the top background is added to bitmaps so onDestroy can recycle it.
        DownloadHelper.showBitmapInView(this, gameGiftTopBackground, R.mipmap.game_gift_detial, bitmaps);
        // Alpha 180 out of 255 makes these three backgrounds partly see-through.
        codeBackground.getBackground().setAlpha(180);
        leftGarden.getBackground().setAlpha(180);
        rightGarden.getBackground().setAlpha(180);
        titleLeftRelative.setOnClickListener(this);
        gameGiftButton.setOnClickListener(this);
        cardBottomAction.setOnClickListener(this);
        codeBackground.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showCopyPopup(MallGiftDetialActivity.this);
                // Returning false leaves the long press unconsumed after the popup is shown.
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void inItView() {
        // Defaults to -1 when the launcher sends no index.
        giftIndex = getIntent().getIntExtra("index", -1);
        // Both extras are optional; when missing, the fields keep their defaults.
        if (getIntent().getSerializableExtra("giftbean") != null) {
            giftBean = (GiftBean) getIntent().getSerializableExtra("giftbean");
        }
        if (getIntent().getStringExtra("giftid") != null) {
            giftId = getIntent().getStringExtra("giftid");
        }
    }

    @Override
    public void inItData() {
        // A supplied bean wins over an id; with neither, nothing is shown and no loading dialog
        // appears.
        if (giftBean != null) {
            showGiftDetail();
        } else if (StringUtils.isNotEmpty(giftId)) {
            // Every branch of requestGiftDetail's callbacks dismisses this dialog.
            DialogHelper.showLoading(this, "数据加载中,请稍候！", true);
            requestGiftDetail(MallGiftDetialActivity.this);
        }
    }

    private void showGiftDetail() {
        if (giftBean != null) {
            toolbar.setTitle("");
            titleName.setText(giftBean.getName());
            // Quantity and total go in two views, e.g. "12/" and "50", which read together as
            // "12/50".
            giftQuantity.setText(giftBean.getQuantity() + "/");
            giftTotal.setText(giftBean.getTotal());
            gameGiftDetail.setText(Html.fromHtml(giftBean.getContent()));
            giftScope.setText(giftBean.getScope());
            if (StringUtils.isNotEmpty(giftBean.getUsemethod())) {
                String usemethod = giftBean.getUsemethod();
                // Raw newlines would be treated as whitespace by Html.fromHtml, so they become <br
                // /> tags; LinkMovementMethod makes links in the rendered text respond to taps.
                String referContent = usemethod.replace("\n", "<br />");
                gameGiftUse.setClickable(true);
                gameGiftUse.setMovementMethod(LinkMovementMethod.getInstance());
                gameGiftUse.setText(Html.fromHtml(referContent));
            }
            if (StringUtils.isNotEmpty(giftBean.getEndtime())) {
                // The same endtime value is formatted two ways by DateUtil for the two views.
                giftEndTime.setText(DateUtil.formatSecondsAsDate(giftBean.getEndtime()));
                gameGiftEndTime.setText(DateUtil.formatTimestamp(giftBean.getEndtime(), DateUtil.PATTERN_DATE_TIME));
            }
            // The transparent color gives the image a ColorDrawable background whose alpha is then
            // set to 200.
            gameGiftImage.setBackgroundColor(getResources().getColor(R.color.transparent));
            gameGiftImage.getBackground().setAlpha(200);
            ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(giftBean.getLogofile(), 120, 120), gameGiftImage, ImageLoaderHelper.defaultOptions());

            // Runs last because the button state depends on giftBean fields.
            refreshButtons();

        } else {
            // Reached when giftBean is null, for example when the fetched JSON deserializes to
            // null; the code area is hidden and the button becomes a non-clickable "礼包不存在" label.
            codeBackground.setVisibility(View.GONE);
            gameGiftButton.setClickable(false);
            gameGiftButton.setText("礼包不存在");
            gameGiftButton.setBackgroundResource(R.drawable.me_msg_button_backgound);
        }
    }

    private void refreshButtons() {
        if (userBean != null && sdkUserBean != null) {
            //用户已经登录了
            if (UserSession.hasGift(giftBean.getId())) {
                //用户已经领取过礼包了
                codeBackground.setVisibility(View.VISIBLE);
                // An owned gift shows its stored code and switches the label to "复制", which
                // onClick later reads to pick copy instead of exchange.
                giftActivityCode.setText(UserSession.getGiftCode(giftBean.getId()));
                gameGiftButton.setClickable(true);
                gameGiftButton.setBackgroundResource(R.drawable.me_msg_button_backgound);
                gameGiftButton.setText("复制");
            } else {
                codeBackground.setVisibility(View.GONE);
                //判断积分是否足够
                checkIntegral(giftBean.getGiftscore());
                //判断礼包是否领完
                if (StringUtils.isNotEmpty(giftBean.getQuantity()) && StringUtils.isNotEmpty(giftBean.getTotal()) && giftBean.getQuantity().equals(giftBean.getTotal())) {
                    gameGiftButton.setClickable(false);
                    gameGiftButton.setBackgroundResource(R.drawable.me_msg_button_backgound);
                    gameGiftButton.setText("已经领完");
                } else {
                    //判断礼包是否过期
                    if (StringUtils.isNotEmpty(giftBean.getEndtime())) {
                        // Compares the current time in seconds with the first ten characters of
                        // endtime, e.g. "1234567890123" becomes 1234567890; endtime needs at least
                        // ten digits or substring or Long.parseLong throws.
                        if (DateUtil.currentMillis() / 1000 > Long.parseLong(giftBean.getEndtime().substring(0, 10))) {
                            gameGiftButton.setClickable(false);
                            gameGiftButton.setBackgroundResource(R.drawable.me_msg_button_backgound);
                            gameGiftButton.setText("已过期");
                        }
                    }
                }
            }
        } else {
            //用户没有登录
            gameGiftButton.setVisibility(View.GONE);
            // Logged-out users see only the bottom bar, whose action onClick sends to login.
            cardBottomLayout.setVisibility(View.VISIBLE);
            cardBottomCase.setText("需要登录后才能兑换");
            cardBottomAction.setText("去登录");
        }

    }

    //根据用户的积分是否足够兑换礼包作出处理
    public void checkIntegral(String needIntegral) {
        // Nothing changes when either score string is empty; otherwise both must be plain
        // integers. userBean must be non-null, which holds because the only caller is
        // refreshButtons' logged-in branch.
        if (StringUtils.isNotEmpty(needIntegral) && StringUtils.isNotEmpty(userBean.getIntegral())) {
            int need = Integer.parseInt(needIntegral);
            // E.g. 80 points against a cost of 100 hides the button and shows "积分不足" with "去赚积分".
            if (Integer.parseInt(userBean.getIntegral()) < need) {
                //积分不足，提示去赚积分
                gameGiftButton.setVisibility(View.GONE);
                cardBottomLayout.setVisibility(View.VISIBLE);
                cardBottomCase.setText("积分不足");
                cardBottomAction.setText("去赚积分");
            }
        }
    }


    /**
     * Posts the giftid and expects JSON with _Status, _Message and a _RESULT array; only status 1
     * counts as success.
     */
    public void requestGiftDetail(final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("giftid", giftId);
        ApiClient.getInstance().post(context, ApiUrls.GIFT_DATA_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String rawString = new String(responseBody);
                Gson gson = new Gson();
                try {
                    JSONObject json = new JSONObject(rawString);
                    int status = json.getInt("_Status");
                    // _Message is read before the status check, so a reply without it lands in the
                    // JSONException branch even when _Status is 1.
                    String message = json.getString("_Message");
                    if (status == 1) {
                        JSONArray array = json.getJSONArray("_RESULT");
                        // Only the first array element is used, deserialized into GiftBean by
                        // Gson.
                        String giftJson = array.getString(0);
                        giftBean = gson.fromJson(giftJson, GiftBean.class);
                        // The views are filled before the loading dialog is dismissed.
                        showGiftDetail();
                        DialogHelper.dismissLoading();
                    } else {
                        DialogHelper.dismissLoading();
                        // When status is not 1, the server's own message is shown.
                        ToastUtil.getInstance().show(context, message, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                DialogHelper.dismissLoading();
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_bottom_action:
                // A logged-in user is only sent to the points task page while still short of
                // points; with enough points this action does nothing.
                if (userBean != null && sdkUserBean != null) {
                    //用户已登录，积分不足时进入赚积分页面
                    if (StringUtils.isNotEmpty(giftBean.getGiftscore()) && StringUtils.isNotEmpty(userBean.getIntegral())) {
                        int need = Integer.parseInt(giftBean.getGiftscore());
                        if (Integer.parseInt(userBean.getIntegral()) < need) {
                            Intent intent = new Intent(MallGiftDetialActivity.this, MeJifenTaskActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }
                } else {
                    //未登录则跳转到登录页面
                    UserSession.toLogin(MallGiftDetialActivity.this);
                    // The detail screen closes after starting login, so it is not shown again with
                    // the old login state.
                    finish();
                }
                break;
            case R.id.title_left_relative:
                finish();
                break;
            case R.id.game_gift_button://礼包按键
                if (giftBean != null) {
                    // The label set by refreshButtons doubles as the mode: "复制" copies the owned
                    // code, any other label opens the exchange dialog.
                    if (gameGiftButton.getText().equals("复制")) {
                        //已经领取礼包，点击复制
                        ClipData data = ClipData.newPlainText("code", giftActivityCode.getText().toString());
                        clipboard.setPrimaryClip(data);
                        ToastUtil.getInstance().show(MallGiftDetialActivity.this, "已经复制" + giftActivityCode.getText().toString(), null);
                    } else {
                        //弹出积分兑换dialog
                        showExchangeDialog(giftBean);
                    }
                }
                break;
            default:
                break;
        }
    }

    //长按激活码弹出复制窗口
    public void showCopyPopup(Context context) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.layout_copy_popupwindow, null);
        final TextView copyCode = popupView.findViewById(R.id.copy_code);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with focusable and outside-touchable so touching
        // outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        codeBackground.getLocationOnScreen(location);
        // Places the popup at the code area's right edge and top, e.g. screen location (40, 300)
        // and width 200 give (240, 300).
        popupWindow.showAtLocation(codeBackground, Gravity.NO_GRAVITY, location[0] + codeBackground.getWidth(), location[1]);
        copyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same copy as the button's copy action but without a toast, and the popup closes
                // afterwards.
                ClipData data = ClipData.newPlainText("code", giftActivityCode.getText().toString());
                clipboard.setPrimaryClip(data);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * An empty code is ignored. Otherwise the code is shown, the button disabled and the displayed
     * quantity raised by one, e.g. "12" becomes "13/" because number + 1 is added before the "/"
     * is appended; giftBean itself is not changed.
     */
    public void markReceived(String code) {
        if (StringUtils.isNotEmpty(code)) {
            codeBackground.setVisibility(View.VISIBLE);
            giftActivityCode.setText(code);
            gameGiftButton.setClickable(false);
            if (StringUtils.isNotEmpty(giftBean.getQuantity())) {
                int number = Integer.parseInt(giftBean.getQuantity());
                giftQuantity.setText(number + 1 + "/");
            }
            gameGiftButton.setBackgroundResource(R.drawable.me_msg_button_backgound);
            gameGiftButton.setText("已领取");
        }
    }

    /**
     * Receives every Description posted on the default bus while registered, and its description
     * is taken as the activation code.
     */
    @Subscribe
    public void onGiftEvent(Description event) {
        markReceived(event.getDescription());
    }


    //积分兑换礼包dialog
    public void showExchangeDialog(final GiftBean giftBean) {
        if (giftBean != null) {
            final BottomSheetDialog dialog = new BottomSheetDialog(MallGiftDetialActivity.this);
            View viewDialog = View.inflate(MallGiftDetialActivity.this, R.layout.dialog_mallcard_layout, null);
            TextView giftTitle = viewDialog.findViewById(R.id.card_oder_title);
            TextView payMethod = viewDialog.findViewById(R.id.card_oder_method);
            TextView payMoney = viewDialog.findViewById(R.id.card_oder_money);
            TextView payScore = viewDialog.findViewById(R.id.card_pay_money);
            ImageView dialogClose = viewDialog.findViewById(R.id.dialog_close_img);
            TextView detial = viewDialog.findViewById(R.id.detial);
            TextView payButton = viewDialog.findViewById(R.id.card_pay_button);
            detial.setText("兑换成功后请在个人>我的礼包里查看具体内容以及使用方法");
            giftTitle.setText(giftBean.getName());
            payMethod.setText("积分兑换");
            payMoney.setText(giftBean.getGiftprice());
            payScore.setText(giftBean.getGiftscore());
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is checked again through UserSession at tap time; the dialog is
                    // dismissed in either branch.
                    if (UserSession.getUserBean(MallGiftDetialActivity.this) != null) {
                        if (giftBean != null) {
                            // The loading dialog is shown before GiftManager.exchangeGift is
                            // called.
                            DialogHelper.showLoading(MallGiftDetialActivity.this, "领取中，请稍候", true);
                            GiftManager.exchangeGift(MallGiftDetialActivity.this, 1, giftBean);
                        }
                    } else {
                        UserSession.toLogin(MallGiftDetialActivity.this);
                    }
                    dialog.dismiss();
                }
            });
            dialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Original price is struck through, as on the result screen.
            payMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            dialog.setContentView(viewDialog);
            dialog.show();
        }
    }

}
