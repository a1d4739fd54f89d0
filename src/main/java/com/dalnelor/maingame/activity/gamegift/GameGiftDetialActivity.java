/*
 * Shows one gift package's details and lets a user claim it or copy its activation code. onCreate
 * reads the stored user and client beans, binds views and registers with EventBus in findById,
 * reads the gift bean, id and list index from the intent in inItView, then in inItData either
 * draws the bean directly or fetches it by id first. updateActionButton picks the button and
 * code-area state from login state, stored codes, stock and expiry. A Description event posted on
 * EventBus later feeds a received code back through onCodeEvent into showActivationCode.
 */
package com.dalnelor.maingame.activity.gamegift;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
 * 礼包详情activity
 */
public class GameGiftDetialActivity extends BaseActivity implements View.OnClickListener, ViewInitializer
{

    private RelativeLayout       titleRelative;
    private RelativeLayout       titleSearchRelative;
    private RelativeLayout       cardBottomRelative;
    private TextView             cardBottomAction;
    private TextView             cardBottomCase;
    private UserBean             userBean;
    private ClientInfo           userSdkBean;
    private ImageView            gameGiftImg;
    private TextView             giftQuantityNum;
    private TextView             giftTotalNum;
    private TextView             giftEndtime;
    private TextView             giftActiviCode;
    private TextView             gameGiftDetial;
    private TextView             gameGiftScope;
    private TextView             gameGiftEndtime;
    private TextView             gameGiftUse;
    private LinearLayout         gameGiftTopBackground;
    private Button               gameGiftButton;
    private TextView             titleName;
    private RelativeLayout       titleLeftRelative;
    private View                 giftLeftLine;
    private View                 rightGarden;
    private View                 leftGarden;
    private View                 giftRightLine;
    private RelativeLayout       activiCodeBackground;
    private ClipboardManager     clipboardManager;
    private GiftBean             giftBean;
    private String               giftId    = "";
    private Toolbar              toolbar;
    /**
     * Filled by DownloadHelper.showBitmapInView for the top background and handed to
     * DownloadHelper.recycleBitmaps in onDestroy.
     */
    private ArrayList<Bitmap>    bitmaps   = new ArrayList<>();                                     // 销毁时释放的bitmap
    // 礼包在列表中的下标，领取时传入
    private int                  giftIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_gift_detial1);
        // Both beans are read once here; updateActionButton treats the user as logged out if
        // either is null, even when a later login happens while this screen is open.
        userBean = (UserBean) PreferencesManager.readsharedPreferencesBean(this, "userBean");
        userSdkBean = (ClientInfo) PreferencesManager.readsharedPreferencesBean(this, "usersdkbean");
        // Order matters: findById must bind the views before inItView loads the bean and inItData
        // draws it into those views.
        findById();
        inItView();
        inItData();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Android calls this after onCreate has finished, so the restored bean and id are assigned
        // after inItData has already filled the screen from the intent; any exception while
        // reading is ignored.
        try
        {
            giftBean = (GiftBean) savedInstanceState.getSerializable("GameGiftBean");
            giftId = savedInstanceState.getString("giftid");
        }
        catch (Exception e)
        {
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so the bean and id can be read back in onRestoreInstanceState after the activity
        // is recreated.
        outState.putSerializable("GameGiftBean", giftBean);
        outState.putString("giftid", giftId);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The list is nulled after recycling, so no bitmap may be added to it once the activity is
        // destroyed.
        DownloadHelper.recycleBitmaps(bitmaps);
        bitmaps = null;
        // Pairs with the register call in findById; without it the bus would keep delivering
        // events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
    public void findById()
    {
        // Registered before any view work so a Description event cannot arrive while the activity
        // is unregistered.
        EventBus.getDefault().register(this);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up button is enabled but its icon is removed; the navigation click listener set
        // below still calls finish.
        toolbar.setNavigationIcon(null);
        titleRelative = findViewById(R.id.title_relaytive);
        titleSearchRelative = findViewById(R.id.title_serach_relaytive);
        titleName = findViewById(R.id.title_name);
        titleLeftRelative = findViewById(R.id.title_left_relative);
        activiCodeBackground = findViewById(R.id.activicode_backgroud);
        leftGarden = findViewById(R.id.left_garden);
        giftLeftLine = findViewById(R.id.gift_left_lin);
        giftRightLine = findViewById(R.id.gift_right_line);
        rightGarden = findViewById(R.id.right_garden);
        cardBottomRelative = findViewById(R.id.card_bottom_relative);
        cardBottomAction = findViewById(R.id.card_bottom_action);
        cardBottomCase = findViewById(R.id.card_bottom_case);

        gameGiftImg = findViewById(R.id.gamegift_img);
        giftQuantityNum = findViewById(R.id.gift_quantity_num);
        giftTotalNum = findViewById(R.id.gift_total_num);
        giftEndtime = findViewById(R.id.gift_endtime);
        giftActiviCode = findViewById(R.id.gift_activi_code);
        gameGiftDetial = findViewById(R.id.game_gift_detial);
        gameGiftScope = findViewById(R.id.game_gift_qf);
        gameGiftEndtime = findViewById(R.id.game_gift_endtime);
        gameGiftUse = findViewById(R.id.game_gift_use);
        gameGiftButton = findViewById(R.id.game_gift_button);

        gameGiftTopBackground = findViewById(R.id.game_gift_detial_topbackground);
        // The decoded bitmap is added to bitmaps so it can be recycled in onDestroy.
        DownloadHelper.showBitmapInView(this, gameGiftTopBackground, R.mipmap.game_gift_detial, bitmaps);

        // Alpha uses the 0 to 255 drawable scale, so 180 leaves these backgrounds about 70 percent
        // opaque.
        activiCodeBackground.getBackground().setAlpha(180);
        leftGarden.getBackground().setAlpha(180);
        rightGarden.getBackground().setAlpha(180);
        titleLeftRelative.setOnClickListener(this);
        gameGiftButton.setOnClickListener(this);
        cardBottomAction.setOnClickListener(this);

        // 复制激活码
        activiCodeBackground.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                showCopyPopup(GameGiftDetialActivity.this);
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });

        // Toolbar的返回按钮监听
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

    }

    @Override
    public void inItView()
    {
        // Defaults to -1 when the caller passes no index; the value is forwarded unchanged to
        // GiftManager.receiveGift.
        giftIndex = getIntent().getIntExtra("index", -1);
        // Intent extras only overwrite the fields when present, so a missing id leaves giftId as
        // its initial value.
        if (getIntent().getSerializableExtra("giftbean") != null)
        {
            giftBean = (GiftBean) getIntent().getSerializableExtra("giftbean");

        }
        if (getIntent().getStringExtra("giftid") != null)
        {
            giftId = getIntent().getStringExtra("giftid");
        }

    }

    @Override
    public void inItData()
    {

        // A bean passed in the intent wins over the id; if neither is present nothing is drawn and
        // no request is made.
        if (giftBean != null)
            showGiftDetail();
        else if (StringUtils.isNotEmpty(giftId))
        {
            // The loading dialog opened here is closed in every branch of requestGiftDetail's
            // callbacks.
            DialogHelper.showLoading(this, "", true);
            requestGiftDetail(this);
        }

    }

    /**
     * 显示礼包详情
     */
    private void showGiftDetail()
    {
        if (giftBean != null)
        {
            toolbar.setTitle("");
            titleName.setText(giftBean.getName());
            // Quantity and total go into two views, so quantity "12" and total "50" read together
            // as "12/50".
            giftQuantityNum.setText(giftBean.getQuantity() + "/");
            giftTotalNum.setText(giftBean.getTotal());
            gameGiftDetial.setText(Html.fromHtml(giftBean.getContent()));
            gameGiftScope.setText(giftBean.getScope());

            if (StringUtils.isNotEmpty(giftBean.getUsemethod()))
            {
                // Newlines are stripped before HTML parsing, and LinkMovementMethod makes links
                // inside the usage text tappable.
                String text = giftBean.getUsemethod().replace("\n", "");
                gameGiftUse.setClickable(true);
                //可设置TextView成超链接样式
                gameGiftUse.setMovementMethod(LinkMovementMethod.getInstance());
                gameGiftUse.setText(Html.fromHtml(text));

            }
            if (StringUtils.isNotEmpty(giftBean.getEndtime()))
            {
                // The same end time is shown twice: a short form in the header and the full
                // date-time pattern in the detail section.
                String giftEndtimeString = DateUtil.formatSecondsAsDate(giftBean.getEndtime());
                String giftDetialEndtimeString = DateUtil.formatTimestamp(giftBean.getEndtime(), DateUtil.PATTERN_DATE_TIME);
                giftEndtime.setText(giftEndtimeString);
                gameGiftEndtime.setText(giftDetialEndtimeString);
            }

            gameGiftImg.setBackgroundColor(getResources().getColor(R.color.transparent));
            // Alpha is applied to the background set on the line before, on the 0 to 255 scale.
            gameGiftImg.getBackground().setAlpha(200);
            // Requests a 120 by 120 thumbnail of the logo file.
            String url = ImageLoaderHelper.buildThumbnailUrl(giftBean.getLogofile(), 120, 120);
            ImageLoader.getInstance().displayImage("" + url, gameGiftImg, ImageLoaderHelper.defaultOptions());

            // Runs last so the button state reflects the bean that was just drawn.
            updateActionButton();
        }
        else
        {
            // Without a bean the code area is hidden and the button cannot be clicked.
            activiCodeBackground.setVisibility(View.GONE);
            gameGiftButton.setClickable(false);
            gameGiftButton.setText("");
            gameGiftButton.setBackgroundColor(getResources().getColor(R.color.blacks));
        }

    }

    // 更新点击按钮状态
    private void updateActionButton()
    {

        // Logged-out case: the claim button is replaced by the bottom bar, whose action opens
        // login.
        if (userBean == null || userSdkBean == null)
        {
            gameGiftButton.setVisibility(View.GONE);
            cardBottomRelative.setVisibility(View.VISIBLE);
            cardBottomCase.setText("需要登录后才能兑换");
            cardBottomAction.setText("");
        }
        else
        {
            // A code already held by UserSession for this gift id is shown instead of offering a
            // new claim.
            if (UserSession.hasGift(giftBean.getId()))
            {
                // 显示激活码
                activiCodeBackground.setVisibility(View.VISIBLE);
                giftActiviCode.setText(UserSession.getGiftCode(giftBean.getId()));
                gameGiftButton.setClickable(true);
                gameGiftButton.setBackgroundColor(getResources().getColor(R.color.blacks));
                gameGiftButton.setText("");
            }
            else
            {
                activiCodeBackground.setVisibility(View.GONE);
                // 礼包的码已经领完时，按钮不可点击
                if (StringUtils.isNotEmpty(giftBean.getQuantity()) && StringUtils.isNotEmpty(giftBean.getTotal()) && giftBean.getQuantity().equals(giftBean.getTotal()))
                {
                    gameGiftButton.setClickable(false);
                    gameGiftButton.setBackgroundColor(getResources().getColor(R.color.blacks));
                    gameGiftButton.setText("");
                }
                else
                {
                    // 判断礼包是否过期，过期则按钮不可点击
                    if (StringUtils.isNotEmpty(giftBean.getEndtime()))
                    {
                        // Current time is formatted and parsed back into epoch seconds so it can
                        // be compared with the gift's end time.
                        String dateCurrent = DateUtil.parseDateToSeconds(DateUtil.nowDateTime(), "yyyy-MM-dd HH:mm:ss");
                        // Only the first 10 characters of endtime are compared, so a 13-digit
                        // value is cut to its leading 10 digits; a gift that is neither held, sold
                        // out nor expired keeps the button as the layout defines it.
                        if (Long.parseLong(dateCurrent) > Long.parseLong(giftBean.getEndtime().substring(0, 10)))
                        {
                            gameGiftButton.setClickable(false);
                            gameGiftButton.setBackgroundColor(getResources().getColor(R.color.blacks));
                            gameGiftButton.setText("");
                        }
                    }
                }
            }
        }

    }

    /**
     * 请求礼包详情数据
     */
    public void requestGiftDetail(final Context context)
    {
        // Only the gift id is sent; the reply carries a _RESULT array of which just the first
        // element is used.
        final Map map = new HashMap();
        map.put("giftid", giftId);
        ApiClient.getInstance().post(context, ApiUrls.GIFT_DATA_URL, map, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String resultjson = new String(responseBody);
                Gson gson = new Gson();
                try
                {
                    JSONObject object = new JSONObject(resultjson);
                    int status = object.getInt("_Status");
                    // _Message is read before the status is checked, so a reply without it fails
                    // with JSONException even when _Status is 1.
                    String message = object.getString("_Message");
                    // Status 1 means success; any other status shows the server's message as a
                    // toast.
                    if (status == 1)
                    {
                        JSONArray jsonArray = object.getJSONArray("_RESULT");
                        String resultArrayItem = jsonArray.getString(0);
                        giftBean = gson.fromJson(resultArrayItem, GiftBean.class);
                        // Drawing happens before the dialog is dismissed, so the loading dialog
                        // stays up until the bean is on screen.
                        showGiftDetail();
                        DialogHelper.dismissLoading();

                    }
                    else
                    {
                        DialogHelper.dismissLoading();
                        ToastUtil.getInstance().show(context, message, null);
                    }
                }
                catch (JSONException e)
                {
                    // Missing keys or an empty _RESULT array land here and show the generic JSON
                    // error toast.
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                DialogHelper.dismissLoading();
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_left_relative:
                finish();
                break;
            // The login screen is opened and this one closed, so the user does not come back to a
            // screen still built from the logged-out state.
            case R.id.card_bottom_action:
                UserSession.toLogin(GameGiftDetialActivity.this);
                finish();
                break;
            case R.id.game_gift_button:
                // The branch is chosen by the button's current label, not by whether a code has
                // been stored.
                if (gameGiftButton.getText().equals(""))
                {
                    // 复制激活码
                    ClipData clipData = ClipData.newPlainText("code", giftActiviCode.getText().toString());
                    clipboardManager.setPrimaryClip(clipData);
                    ToastUtil.getInstance().show(this, "" + giftActiviCode.getText().toString(), null);
                }
                else
                {
                    // Login is checked through UserSession at click time rather than through the
                    // userBean field read in onCreate.
                    if (UserSession.getUserBean(this) != null)
                    {
                        if (giftBean != null)
                        {
                            // The loading dialog is not dismissed in this method.
                            DialogHelper.showLoading(this, "领取中，请稍候", true);
                            GiftManager.receiveGift(this, 1, giftBean, giftIndex);
                        }
                    }
                    else
                    {
                        UserSession.toLogin(GameGiftDetialActivity.this);
                    }
                }
                break;

        }

    }

    /**
     * 显示复制Popupwindow
     */
    public void showCopyPopup(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_copy_popupwindow, null);
        TextView copyCode = view.findViewById(R.id.copy_code);
        // Wrapping content lets the popup size itself to the inflated copy layout.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty background together with focusable and outside-touchable lets a tap outside
        // close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        int[] outLocation = new int[2];
        // 获取activiCodeBackground的屏幕位置，然后保存在outLocation中
        activiCodeBackground.getLocationOnScreen(outLocation);
        // The popup is placed just right of the code area, top-aligned: an area at x 40 with width
        // 300 puts it at x 340.
        popupWindow.showAtLocation(activiCodeBackground, Gravity.NO_GRAVITY, outLocation[0] + activiCodeBackground.getWidth(), outLocation[1]);

        copyCode.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // The code text is read at tap time, so it copies whatever showActivationCode or
                // updateActionButton last wrote.
                ClipData clipData = ClipData.newPlainText("code", giftActiviCode.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                popupWindow.dismiss();
            }
        });
    }

    public void showActivationCode(String code)
    {
        // An empty code is ignored and leaves the screen unchanged.
        if (StringUtils.isNotEmpty(code))
        {
            // 显示激活码
            activiCodeBackground.setVisibility(View.VISIBLE);
            giftActiviCode.setText(code);
            gameGiftButton.setClickable(false);
            if (StringUtils.isNotEmpty(giftBean.getQuantity()))
            {
                // Only the displayed count is raised by one, for example "12" becomes "13/";
                // giftBean's quantity is left as it was.
                int number = Integer.parseInt(giftBean.getQuantity());
                giftQuantityNum.setText((number + 1) + "/");
            }
            gameGiftButton.setBackgroundColor(getResources().getColor(R.color.blacks));
            gameGiftButton.setText("");

        }
    }

    /**
     * Uses EventBus's default thread mode, so it runs on the thread that posts the Description
     * event.
     */
    @Subscribe
    public void onCodeEvent(Description description)
    {
        showActivationCode(description.getDescription());
    }

}
