/*
 * Registers an account by username and password, guarded by an image captcha. The captcha is
 * fetched on a background thread and handed to the main thread through a Handler message with what
 * 101, which draws it or reports a failure. Submitting validates the form locally, then calls
 * RegisterRequest.requestRegisterNew. A reply with code 1 clears cookies and stores the login
 * result through SdkApi.saveLoginResult, while a failure shows the message and fetches a new
 * captcha. Links at the bottom swap to the login screen or to the phone registration screen.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.AccountUtils;
import com.dalnelor.maingame.utilnet.ApiResponse;
import com.dalnelor.maingame.utilnet.PayCallback;
import com.dalnelor.maingame.utilnet.RegisterRequest;
import com.dalnelor.maingame.utilnet.SdkApi;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 注册账号  页面
 *
 * Registers with a username and password guarded by an image captcha. The captcha is loaded on
 * start, on tapping refresh, and after a failed attempt.
 */
public class RegisterAccountActivity extends BaseActivity implements
        View.OnClickListener, ViewInitializer {
    //title
    private TextView titleText;
    private RelativeLayout titleLeftLayout;

    private TextView me_goto_login;
    private TextView me_goto_register;
    /**
     * On this screen this view refreshes the captcha rather than requesting a message code.
     */
    private TextView me_get_msgcode;
    private Button me_submit_register;

    /**
     * Displays the captcha bitmap. It is bound to R.id.msg_code and written only from the handler.
     */
    private ImageView captchaImage;

    private EditText me_userpassword;
    private EditText me_usercopypassword;
    /**
     * Holds the captcha text typed by the user, which is sent as the third argument of
     * registerAccount.
     */
    private EditText me_usermsg;
    /**
     * Holds the account name rather than a phone number on this screen, and validateInput applies
     * the username rules to it.
     */
    private EditText me_userphone;
    //点击跳转
    private Intent nextIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account);
        // The views must be bound before inItData starts the captcha download, whose result is
        // drawn into captchaImage.
        findById();
        inItView();
        inItData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        titleText = this.findViewById(R.id.title_name);
        titleLeftLayout = findViewById(R.id.title_left_linear);

        me_goto_login = this.findViewById(R.id.me_goto_login);
        me_goto_register = this.findViewById(R.id.me_goto_register);
        me_submit_register = this.findViewById(R.id.me_submit_register);


        me_userpassword = this.findViewById(R.id.me_userpassword);
        me_usercopypassword = this.findViewById(R.id.me_usercopypassword);
        me_usermsg = this.findViewById(R.id.me_usermsg);
        me_userphone = this.findViewById(R.id.me_userphone);
        me_get_msgcode = this.findViewById(R.id.me_get_msgcode);

        captchaImage = this.findViewById(R.id.msg_code);

        titleLeftLayout.setOnClickListener(this);
        me_submit_register.setOnClickListener(this);
        me_goto_login.setOnClickListener(this);
        me_get_msgcode.setOnClickListener(this);
        me_goto_register.setOnClickListener(this);
    }


    //handler显示图片验证码
    private Handler handler =new Handler(){
        // The handler is created with the no-argument constructor while the activity is built on
        // the main thread, so its messages are handled on the main thread and may touch
        // captchaImage. The worker thread in loadCaptcha cannot set the image directly.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // A null bitmap means the download or decode produced nothing usable, since
                    // BitmapFactory.decodeStream returns null when it cannot decode.
                    if (msg.obj != null) {
                        Bitmap result= (Bitmap) msg.obj;
                        captchaImage.setImageBitmap(result);

                    }else {
                        Toast.makeText(RegisterAccountActivity.this, "图片验证码异常",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void inItView() {
        titleText.setText(R.string.text_me_registerlogin_text);

    }

    @Override
    public void inItData() {
        loadCaptcha();
    }



    /**
     * 在子线程中加载图片验证码
     */
    public void loadCaptcha() {
        // Each call starts a new thread, so repeated refresh taps run downloads side by side, and
        // the image delivered to the handler last stays on screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                InputStream stream = AccountUtils.getInstance(RegisterAccountActivity.this).getInputStream(ApiUrls.REGISTER_VERIFY_URL);
                bitmap = BitmapFactory.decodeStream(stream);

                // The bitmap, which may be null, travels in obj with what 101, the only code the
                // handler acts on.
                Message msg = new Message();
                msg.obj = bitmap;
                msg.what = 101;
                handler.sendMessage(msg);
            }
            }).start();
    }
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.title_left_linear:
                this.finish();
                break;
            case R.id.me_get_msgcode:
                loadCaptcha();
                break;
            case R.id.me_goto_login:
                // Both navigation links finish this screen after starting the next one, so the
                // login screen and the two registration screens replace each other instead of
                // piling up on the back stack.
                nextIntent = new Intent(RegisterAccountActivity.this, LoginActivity.class);
                startActivity(nextIntent);
                this.finish();
                break;
            case R.id.me_submit_register:
                submit(this);
                break;
            case R.id.me_goto_register:
                nextIntent = new Intent(RegisterAccountActivity.this, RegisterActivity.class);
                startActivity(nextIntent);
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing its toast and
     * returning false; it returns true only when every check passes. Username: non-empty, contains
     * a letter and a digit, and has 6 to 16 characters with no Chinese characters. Password:
     * non-empty, at least 6 characters, equal to the confirmation, and at most 16 characters with
     * no Chinese characters. Captcha: non-empty.
     */
    private boolean validateInput(){
        boolean isValidate=false;
        if (!StringUtils.isNotEmpty(me_userphone.getText().toString())) {
            Toast.makeText(RegisterAccountActivity.this, "用户名不能为空",
                    Toast.LENGTH_SHORT).show();
        } else {
            Pattern chinesePattern = Pattern.compile("[\u4e00-\u9fa5]");// 匹配汉字
            // matches() must cover the whole text, so a letter must be followed later by a digit
            // that ends the text, or the reverse. "abc123" and "1abc" pass, "abcdef" fails, and
            // "a1_" fails because it ends in neither class.
            String reg = ".*[a-zA-Z].*[0-9]|.*[0-9].*[a-zA-Z]";
            boolean hasChinese = chinesePattern.matcher(me_userphone.getText().toString()).find();
            boolean hasLetterAndDigit = Pattern.compile(reg).matcher(me_userphone.getText().toString()).matches();
            if(!hasLetterAndDigit){
                Toast.makeText(RegisterAccountActivity.this,
                        "用户必须包含英文跟数字",
                        Toast.LENGTH_SHORT).show();
            }else if(me_userphone.getText().toString().length() < 6||me_userphone.getText().toString().length() > 16|| hasChinese ){
                Toast.makeText(RegisterAccountActivity.this,
                        "帐号只能由6至16位英文或数字组成",
                        Toast.LENGTH_SHORT).show();
            }else if (!StringUtils.isNotEmpty(me_userpassword.getText().toString())) {
                Toast.makeText(RegisterAccountActivity.this, "请填写密码",
                        Toast.LENGTH_SHORT).show();
            }else if (me_userpassword.getText().toString().length() < 6) {
                Toast.makeText(RegisterAccountActivity.this, "密码必须大于6位",
                        Toast.LENGTH_SHORT).show();
            }else if (!me_userpassword.getText().toString().equals(me_usercopypassword.getText().toString())) {
                Toast.makeText(RegisterAccountActivity.this, "二次密码输入不一致",
                        Toast.LENGTH_SHORT).show();
            } else if (me_userpassword.getText().toString().length() < 6||me_userpassword.getText().toString().length() > 16||chinesePattern.matcher(me_userpassword.getText().toString()).find()) {
                Toast.makeText(RegisterAccountActivity.this,
                        "密码只能由6至16位英文或数字组成",
                        Toast.LENGTH_SHORT).show();
            } else if (!StringUtils.isNotEmpty(me_usermsg.getText().toString())) {
                Toast.makeText(RegisterAccountActivity.this, "请填写验证码",
                        Toast.LENGTH_SHORT).show();
            }else{
                isValidate=true;
            }
        }
        return isValidate;
    }

    /**
     * 提交
     */
    public void submit(final Context context) {
        // Without an initialised SDK, the SDK is initialised first, and validation and
        // registration run in its success callback.
        if(MainApplication.isSdkInitialized){
            if(validateInput()){
                // The loading dialog shown here is dismissed in the failure path of
                // registerAccount.
                DialogHelper.showLoading(this, "注册中,请稍候...", true);
                registerAccount( me_userphone.getText().toString(), me_userpassword.getText().toString(), me_usermsg.getText().toString());
            }
        }else{
            // 未初始化SDK
            DialogHelper.showLoading(context, "正在初始化SDK...", true);
            initSdkAndRegister(context);
        }
    }

    /**
     * 初始化SDK并执行注册操作
     *
     * @param context 应用上下文
     */
    public void initSdkAndRegister(Context context) {
        // This callback runs after the asynchronous init finishes and reads the text fields at
        // that moment, so any edits made while waiting are what gets validated.
        SdkManager.getInstance(context).requestInit(context, new PayCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                DialogHelper.dismissLoading();

                // 初始化SDK成功后执行注册操作
                if(validateInput()){
                    DialogHelper.showLoading(RegisterAccountActivity.this, "注册中,请稍候...", true);
                    registerAccount( me_userphone.getText().toString(), me_userpassword.getText().toString(), me_usermsg.getText().toString());
                }
            }

            @Override
            public void onFailure(ApiResponse result) {
                DialogHelper.dismissLoading();
                // 初始化SDK失败后给予提示
                if (result != null) {
                    // An initialisation failure shows the server message through ToastUtil,
                    // anchored on the title bar. Without a result, only the dialog is dismissed.
                    ToastUtil.getInstance().show(context,result.message,titleLeftLayout);
                }
            }
        });
    }

    public void registerAccount(String username, String password, String captcha){
        RegisterRequest.requestRegisterNew(this, username, password, captcha, new PayCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                // The server message is toasted for any non-null reply, whatever its code; only
                // code 1 counts as registered.
                if (result != null) {
                    int code = result.code;
                    String message = result.message;
                    AppLog.logInfo("用户名注册 = ", message);
                    Toast.makeText(RegisterAccountActivity.this, message,
                            Toast.LENGTH_SHORT).show();
                    if (code == 1) {
                        // After the cookies are cleared, the returned data is stored together with
                        // the entered username and password through SdkApi.saveLoginResult. A
                        // JSONException there is only printed.
                        ApiClient.clearCookies(RegisterAccountActivity.this);
                        try {
                            SdkApi.saveLoginResult(RegisterAccountActivity.this,result.data,username,password);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            @Override
            public void onFailure(ApiResponse result) {
                if (result != null) {
                    DialogHelper.dismissLoading();
                    AppLog.logInfo("用户名注册 = ", "失败");
                    if (result != null) {
                        Toast.makeText(RegisterAccountActivity.this, result.message,
                                Toast.LENGTH_SHORT).show();
                    }
                    // A failed attempt fetches a fresh captcha image. With a null result nothing
                    // in this method runs, including the dialog dismissal.
                    loadCaptcha();
                }
            }
        });
    }
}
