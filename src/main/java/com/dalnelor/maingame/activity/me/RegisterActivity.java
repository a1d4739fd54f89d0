/*
 * Registers an account by mobile number through two calls to
 * RegisterRequest.requestRegisterMobile. The get-code button sends type "0" with only the phone
 * number to request an SMS code. The submit button sends type "1" with the phone number, password,
 * SMS code and the image code field. Both buttons go through submit with an action string,
 * "sendmsg" or "register", which runs the request directly or first initialises the SDK and runs
 * it from the success callback. Other links open the username registration screen, the login
 * screen or the agreement page.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.PublicWebActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.ApiResponse;
import com.dalnelor.maingame.utilnet.PayCallback;
import com.dalnelor.maingame.utilnet.RegisterRequest;
import com.dalnelor.maingame.utilnet.SdkApi;
import com.dalnelor.maingame.utilnet.SdkManager;

import org.json.JSONException;

/**
 * 注册  页面
 *
 * Phone registration in two steps: first request an SMS code (type "0"), then register (type
 * "1") with the password, SMS code and image code.
 */
public class RegisterActivity extends BaseActivity implements
        View.OnClickListener, ViewInitializer {
    //title
    private TextView titleText;
    private RelativeLayout titleLeftLayout;

    private TextView me_goto_login;
    private TextView me_goto_register;
    private Button me_get_msgcode;
    private Button me_submit_register;

    private EditText me_userpassword;
    /**
     * Holds the SMS code typed by the user, which is sent as the third request argument.
     */
    private EditText me_usermsg;
    private EditText me_userphone;
    /**
     * Holds the image code field, which is sent as the fourth argument of the type "1" request
     * only.
     */
    private EditText code;
    //点击跳转
    private Intent nextIntent;

    /**
     * Tapping this row opens the agreement page in PublicWebActivity.
     */
    private LinearLayout register_xieyi;
    private TextView agreementText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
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
        titleLeftLayout = this.findViewById(R.id.title_left_linear);
        titleText = this.findViewById(R.id.title_name);

        me_goto_login = this.findViewById(R.id.me_goto_login);
        me_goto_register = this.findViewById(R.id.me_goto_register);
        me_submit_register = this.findViewById(R.id.me_submit_register);

        me_userpassword = this.findViewById(R.id.me_userpassword);
        me_usermsg = this.findViewById(R.id.me_usermsg);
        me_userphone = this.findViewById(R.id.me_userphone);
        me_get_msgcode = this.findViewById(R.id.me_get_msgcode);
        code = this.findViewById(R.id.code);
        register_xieyi = this.findViewById(R.id.register_xieyi);
        agreementText = this.findViewById(R.id.text);

        me_submit_register.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);
        me_goto_login.setOnClickListener(this);
        me_get_msgcode.setOnClickListener(this);
        me_goto_register.setOnClickListener(this);
        register_xieyi.setOnClickListener(this);
    }


    /**
     * inItView renders this through Html.fromHtml, so the agreement name appears in the given font
     * colour.
     */
    private String agreementHtml= "<span>点击注册按钮即表示您已同意<font color='#ff8d38'>《示例平台服务协议》</font></span>";
    @Override
    public void inItView() {
        titleText.setText("注册");
        agreementText.setText(Html.fromHtml(agreementHtml));


    }

    @Override
    public void inItData() {
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.title_left_linear:
                this.finish();
                break;
             // Both buttons share submit, and the action string decides which request is sent.
             case R.id.me_get_msgcode:
                submit(this,"sendmsg");
                break;
            case R.id.me_goto_login:
                nextIntent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(nextIntent);
                this.finish();
                break;
            case R.id.me_submit_register:
                submit(this,"register");
                break;
            case R.id.me_goto_register:
                // Finishing after starting the next screen makes this screen and
                // RegisterAccountActivity replace each other rather than stack.
                nextIntent = new Intent(RegisterActivity.this, RegisterAccountActivity.class);
                startActivity(nextIntent);
                this.finish();
                break;
            case R.id.register_xieyi:
                // PublicWebActivity receives the page address under "link" and its title under
                // "title".
                Intent intent = new Intent(RegisterActivity.this, PublicWebActivity.class);
                intent.putExtra("link", ApiUrls.REGISTER_PRO_URL);
                intent.putExtra("title", "注册协议");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * Only the length is checked, and the two bounds together mean exactly 11 characters.
     * "12345678901" passes, while a 10-character entry shows the error toast.
     */
    private boolean isPhoneValid(){
        boolean isValidate=false;
        if (!StringUtils.isNotEmpty(me_userphone.getText().toString())) {
            Toast.makeText(RegisterActivity.this, "请填写手机号码",
                    Toast.LENGTH_SHORT).show();
        }else if (me_userphone.getText().toString().length() >= 11 && me_userphone.getText().toString().length() <= 11) {
            isValidate=true;
        } else {
            Toast.makeText(RegisterActivity.this, "请填写正确的手机号码",
                    Toast.LENGTH_SHORT).show();
        }
        return isValidate;
    }

    /**
     * Checks the password, then the SMS code, then the phone number, showing only the first
     * problem found. The phone rule is the same exact-11-character test as in isPhoneValid, and
     * the method returns true only when every check passes.
     */
    private boolean validateRegisterForm(){
        boolean isValidate=false;
        if (!StringUtils.isNotEmpty(me_userpassword.getText().toString())) {
            Toast.makeText(RegisterActivity.this, "请填写密码",
                    Toast.LENGTH_SHORT).show();
        }else if (me_userpassword.getText().toString().length() < 6) {
            Toast.makeText(RegisterActivity.this, "密码长度不能少于6位",
                    Toast.LENGTH_SHORT).show();
        }else if (!StringUtils.isNotEmpty(me_usermsg.getText().toString())) {
            Toast.makeText(RegisterActivity.this, "请填写验证码",
                    Toast.LENGTH_SHORT).show();
        }else if (!StringUtils.isNotEmpty(me_userphone.getText().toString())) {
            Toast.makeText(RegisterActivity.this, "请填写手机号码",
                    Toast.LENGTH_SHORT).show();
        }else if (me_userphone.getText().toString().length() >= 11 && me_userphone.getText().toString().length() <= 11) {
            isValidate=true;
        } else {
            Toast.makeText(RegisterActivity.this, "请填写正确的手机号码",
                    Toast.LENGTH_SHORT).show();
        }
        return isValidate;
    }

    /**
     * 提交
     */
    public void submit(final Context context,final String action) {
        // Without an initialised SDK, the chosen action runs only after initialisation succeeds.
        if(MainApplication.isSdkInitialized) {
            // On this path, any action other than "sendmsg" is treated as registration.
            if(action.equals("sendmsg")){
                if(isPhoneValid()){
                    DialogHelper.showLoading(this, "正在获取验证码,请稍候...", true);
                    // The code request sends an empty password and empty codes, and type "0" marks
                    // it as the SMS step.
                    registerRequest(me_userphone.getText().toString(), "", "", "", "0",this);
                }
            }else{
                if (validateRegisterForm()) {
                    DialogHelper.showLoading(this, "注册中,请稍候...", true);
                    registerRequest(me_userphone.getText().toString(), me_userpassword.getText().toString(), me_usermsg.getText().toString(), code.getText().toString(), "1",this);
                }
            }
        }else{
            // 未初始化SDK
            DialogHelper.showLoading(context, "正在初始化SDK...", true);
            initSdkAndRun(context,action);
        }
    }

    /**
     * 初始化SDK并执行注册操作
     *
     * @param context 应用上下文
     */
    public void initSdkAndRun(Context context,final String action) {
        // The action is checked again inside the callback, where only "sendmsg" and "register"
        // start a request. The text fields are read when initialisation completes, not when the
        // button was tapped.
        SdkManager.getInstance(context).requestInit(context, new PayCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                DialogHelper.dismissLoading();
                // 初始化SDK成功后执行回调
                if (action.equals("sendmsg")) {
                    if (isPhoneValid()) {
                        DialogHelper.showLoading(context, "正在获取验证码,请稍候...", true);
                        registerRequest(me_userphone.getText().toString(), "", "", "", "0",RegisterActivity.this);
                    }
                } else {
                    if (action.equals("register")) {
                        if (validateRegisterForm()) {
                            DialogHelper.showLoading(context, "注册中,请稍候...", true);
                            registerRequest(me_userphone.getText().toString(), me_userpassword.getText().toString(), me_usermsg.getText().toString(), code.getText().toString(), "1", RegisterActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onFailure(ApiResponse result) {
                DialogHelper.dismissLoading();
                // 初始化SDK失败后给予提示
                if (result != null) {
                    // The toast is anchored on titleLeftLayout, so that view must be bound before
                    // any callback fires.
                    ToastUtil.getInstance().show(context,result.message,titleLeftLayout);
                }

            }
        });
    }

    public void registerRequest(String phone, String password, String smsCode, String imageCode, final String  type, final Context context){
        RegisterRequest.requestRegisterMobile(phone, password, smsCode, imageCode,type, this, new PayCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                // Only a reply with code 1 is acted on. For type "0" the dialog is dismissed and
                // the server message shown, while type "1" stores the login.
                if (result != null&&result.code==1) {
                    // 0 发送短信, 1 注册
                    if(type.equals("0")){
                        DialogHelper.dismissLoading();
                        ToastUtil.getInstance().show(context,result.message,titleLeftLayout);
                    }else{
                        // For a successful registration the cookies are cleared first, then
                        // SdkApi.saveLoginResult stores the returned data with the phone number
                        // and password as entered. A JSONException there is only printed.
                        ApiClient.clearCookies(RegisterActivity.this);
                        try {
                            SdkApi.saveLoginResult(RegisterActivity.this,result.data,phone,password);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            @Override
            public void onFailure(ApiResponse result) {
                // A failure shows the server message and closes the loading dialog, but only when
                // a result object is present.
                if (result != null) {
                    ToastUtil.getInstance().show(context,result.message,titleLeftLayout);
                    DialogHelper.dismissLoading();
                }
            }
        });
    }
}
