/*
 * Resets a forgotten password: the user enters a phone number, an SMS code and a new password
 * twice. The get-code and submit buttons both go through handleAction with the action "sendmsg" or
 * "forget". If MainApplication.isSdkInitialized is false, initSdkThen initialises the SDK first
 * and runs the same validation and request from its success callback. The code request is left to
 * UserSession.requestSmsCode with type "2"; the reset is posted to RESET_PWD_URL through
 * CookieApiClient, and status 1 closes this screen and opens login. A loading dialog is shown
 * before each request and dismissed in the callbacks this class defines.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.CookieApiClient;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.ApiResponse;
import com.dalnelor.maingame.utilnet.PayCallback;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPassWordActivity extends BaseActivity 
		implements View.OnClickListener ,ViewInitializer{
	private RelativeLayout titleLeftLayout; //返回布局
	/**
	 * Only used to open the login screen from the "back to login" link.
	 */
	private Intent intent;
    private TextView titleName; //标题名称
    private TextView gotoLoginText; //返回登陆
	private EditText confirmPasswordEdit, //确认密码
		codeEdit, //验证码
		phoneEdit, //手机号
		passwordEdit; //密码
	private Button submitButton, //确定提交
					getCodeButton; //获取验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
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
        titleName = findViewById(R.id.title_name);
        titleLeftLayout = findViewById(R.id.title_left_linear);

        // 确认提交
        submitButton = findViewById(R.id.me_submit_forget);
        // 确认密码
        confirmPasswordEdit = findViewById(R.id.me_Confirmuserpassword);
        // 密码
        passwordEdit = findViewById(R.id.me_userpassword);
        // 验证码
        codeEdit = findViewById(R.id.me_usermsg);
        // 手机号
        phoneEdit = findViewById(R.id.me_userphone);
        // 获取验证码
        getCodeButton = findViewById(R.id.me_get_msgcode);
        // 返回登陆
        gotoLoginText = findViewById(R.id.me_goto_login);

        titleLeftLayout.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        gotoLoginText.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        titleName.setText("忘记密码");
    }

    @Override
    public void inItData() {
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.title_left_linear:
                finish();
                break;
            case R.id.me_goto_login:
                intent = new Intent(ForgetPassWordActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.me_get_msgcode:
                handleAction(this, "sendmsg");
                break;
            case R.id.me_submit_forget:
                handleAction(this, "forget");
                break;
		}
	}

	/**
	 * Checks only the phone field. It must be non-empty and exactly 11
	 * characters. It runs before requesting an SMS code.
	 */
	private boolean isPhoneValid() {
		// Only the length is checked, not whether the characters are digits: 10 or 12 characters
		// are rejected, exactly 11 pass.
		boolean isOK = false;

		if (!StringUtils.isNotEmpty(phoneEdit.getText().toString())) {
			Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
		} else if (phoneEdit.getText().toString().length() < 11|| phoneEdit.getText().toString().length() > 11) {
			Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			isOK = true;
		}
		return isOK;
	}

	/**
	 * Checks run in order and stop at the first failure, which shows its own toast and returns
	 * false. confirmPassword and secondPassword are both read from the confirm field. A
	 * 5-character password is rejected and a 6-character one passes. The phone rules match
	 * isPhoneValid.
	 */
	private boolean isFormValid() {
		boolean isOK = false;
		String confirmPassword = confirmPasswordEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String secondPassword =confirmPasswordEdit.getText().toString();
		if (!StringUtils.isNotEmpty(confirmPassword)) {
			Toast.makeText(this, "请填写用户名", Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.isNotEmpty(password)) {
			Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6) {
			Toast.makeText(this, "密码必须大于6位", Toast.LENGTH_SHORT).show();
		} else if (!secondPassword.equals(password)) {
			Toast.makeText(this, "二次密码输入不一致", Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.isNotEmpty(codeEdit.getText().toString())) {
			Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.isNotEmpty(phoneEdit.getText().toString())) {
			Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
		} else if (phoneEdit.getText().toString().length() < 11
				|| phoneEdit.getText().toString().length() > 11) {
			Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			isOK = true;
		}
		return isOK;
	}

    /**
     * 处理具体的事件，发送验证码、重置密码，SDK未初始化时先初始化
     */
    public void handleAction(final Context context, final String action){
        // When isSdkInitialized is false, the SDK is initialised first and the same action is
        // replayed from its callback.
        if(MainApplication.isSdkInitialized){
            // The action must be exactly "sendmsg" or "forget"; any other string does nothing once
            // the SDK is ready.
            if (action.equals("sendmsg")) {
                if (isPhoneValid()) {
                    DialogHelper.showLoading(context, "正在获取验证码,请稍候...", true);
                    // 发送验证码
                    UserSession.requestSmsCode(this, "2", phoneEdit.getText().toString(), getCodeButton);
                }
            } else if (action.equals("forget")) {
                // 找回密码
                if (isFormValid()) {
                    // The dialog shown here is dismissed in both callbacks of resetPassword.
                    DialogHelper.showLoading(context, "正在找回密码,请稍候...", true);
                    resetPassword(this, phoneEdit.getText().toString(),codeEdit.getText().toString(),
                            passwordEdit.getText().toString());
                }
            }
        } else {
            // The dialog is dismissed in both callbacks of initSdkThen, before any follow-up
            // dialog is shown.
            DialogHelper.showLoading(context, "正在初始化SDK...", true);
            initSdkThen(context, action);
        }
    }

    /**
     * 初始化SDK完成后，继续执行操作
     */
    public void initSdkThen(final Context context, final String action) {
        // Validation waits until initialisation succeeds and reads the fields as they are at that
        // moment, so edits made while waiting are the ones sent.
        SdkManager.getInstance(context).requestInit(context, new PayCallback() {
            @Override
            public void onSuccess(ApiResponse data) {
                DialogHelper.dismissLoading();
                if (action.equals("sendmsg")) {
                    if (isPhoneValid()) {
                        DialogHelper.showLoading(context, "正在获取验证码,请稍候...", true);
                        // 发送验证码
                        UserSession.requestSmsCode(ForgetPassWordActivity.this, "2",
                                phoneEdit.getText().toString(), getCodeButton);
                    }
                } else if (action.equals("forget")) {
                    // 找回密码
                    if (isFormValid()) {
                        DialogHelper.showLoading(context, "正在找回密码,请稍候...", true);
                        resetPassword(ForgetPassWordActivity.this, phoneEdit.getText().toString(),
                                codeEdit.getText().toString(), passwordEdit.getText().toString());
                    }
                }
            }

            @Override
            public void onFailure(ApiResponse data) {
                DialogHelper.dismissLoading();
                // A null response gives no message; otherwise the server text is shown, with
                // titleLeftLayout passed as the view argument.
                if (data != null) {
                    ToastUtil.getInstance().show(context, data.message, titleLeftLayout);
                }
            }
        });
    }

	/**
     * 通过手机验证码重置密码
     */
    private void resetPassword(final Context context, String mobile, final String code, final String newpwd){

        Map<String, String> params = new HashMap<String, String>();
        // The same new password fills both newpwd and newpwd2, because isFormValid has already
        // checked that the two fields match.
        params.put("newpwd", newpwd);
        params.put("newpwd2", newpwd);
        params.put("mobile", mobile);
        params.put("code", code);

        CookieApiClient.getInstance(context)
                .post(context, ApiUrls.RESET_PWD_URL, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String strRet = new String(response);
                        // The raw response is logged under the tag "register" before parsing.
                        AppLog.logInfo("register", strRet);
                        // The dialog is dismissed before parsing, so it closes even when the body
                        // cannot be read.
                        DialogHelper.dismissLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(strRet);
                            // This endpoint answers with "status" and "msg", unlike the "_Status"
                            // and "_Message" keys that FeedbackActivity reads.
                            int status = jsonObject.getInt("status");
                            String message = jsonObject.getString("msg");
                            // On status 1, this screen closes and the login screen opens; -240
                            // goes through restartToLogin. The server message is shown either way.
                            if (status == 1) {
                                ForgetPassWordActivity.this.finish();
                                UserSession.toLogin(ForgetPassWordActivity.this);
                            } else if (status == -240) {
                                SdkManager.getInstance(ForgetPassWordActivity.this)
                                        .restartToLogin(ForgetPassWordActivity.this, "ForgetPassWordActivity", false);
                            }
                            // Shown for every status, including after this screen has been closed
                            // or the login restart has begun.
                            ToastUtil.getInstance().show(context, message, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while parsing the body ends here with the generic JSON
                            // error toast.
                            Toast.makeText(context, R.string.jsonerrormsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorresponse, Throwable e) {
                        // The dialog is dismissed first so it never stays on screen after a
                        // network failure.
                        DialogHelper.dismissLoading();
                        Toast.makeText(context, R.string.errormsg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
	}
}
