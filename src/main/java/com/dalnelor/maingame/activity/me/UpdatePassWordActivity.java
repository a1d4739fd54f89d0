/*
 * Lets the user change their password. The new password and its confirmation are checked locally
 * first, then the old and new passwords are posted to the server. On a parsed response, status 1
 * closes the screen and -240 hands over to SdkManager.restartToLogin. After any successful
 * response the server's msg is toasted. findById wires click listeners only for the back area and
 * the submit button.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.CookieApiClient;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [修改密码]
 *
 */
public class UpdatePassWordActivity extends BaseActivity implements View.OnClickListener,ViewInitializer{
	
	private RelativeLayout   titleLeftLayout;
	private TextView 	     titleText;//标题设置
	private EditText         userPhoneEdit;//手机号码
	private EditText         msgCodeEdit;//验证码编辑
	private EditText         oldPasswordEdit;//原始密码
	private EditText         newPasswordEdit;//新密码
	private EditText         confirmPasswordEdit;//新密码确认
	private Button           submitButton;
	private Button    getMsgCodeButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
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
		titleLeftLayout = findViewById(R.id.title_left_linear);
		titleText = findViewById(R.id.title_name);
		userPhoneEdit = findViewById(R.id.me_userphone);
		msgCodeEdit = findViewById(R.id.me_usermsg);
		oldPasswordEdit = findViewById(R.id.me_old_userpassword);
		newPasswordEdit = findViewById(R.id.me_userpassword);
		confirmPasswordEdit = findViewById(R.id.me_Confirmuserpassword);
		submitButton = findViewById(R.id.me_submit_updatepassword);
		getMsgCodeButton = findViewById(R.id.me_get_msgcode);
		//设置监听事件
		titleLeftLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	@Override
	public void inItView() {
		titleText.setText(R.string.text_update_password);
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
		case R.id.me_submit_updatepassword:
			if (isFormValid()) {	
				DialogHelper.showLoading(this, "正在请求修改密码，请稍候...", true);
				updatePassword(this,oldPasswordEdit.getText().toString(),newPasswordEdit.getText().toString(),msgCodeEdit.getText().toString());
			}
			break;
		}
	}

	/**
	 * Checks stop at the first failure: an empty new password, then one shorter than 6 characters
	 * (5 fails, 6 passes), then a confirmation that differs from the new password.
	 */
	private boolean isFormValid() {
		boolean isOk =true;
		if (!StringUtils.isNotEmpty(newPasswordEdit.getText().toString())) {
			isOk = false;
			Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
		}else if(newPasswordEdit.getText().toString().length()<6){
			isOk = false;
			Toast.makeText(this, "密码必须大于6位", Toast.LENGTH_SHORT).show();
		}else if (!confirmPasswordEdit.getText().toString().equals(newPasswordEdit.getText().toString())) {
			Toast.makeText(this, "二次密码输入不一致", Toast.LENGTH_SHORT).show();
			isOk = false;
		}
		return isOk;
	}
	public void updatePassword(final Context context,String oldpwd,String newpwd,String smsCode){
		Map<String, String> params = new HashMap<String, String>();
		params.put("oldpwd", oldpwd);
		params.put("newpwd", newpwd);
		// newpwd2 carries the same value as newpwd, since isFormValid already compared the
		// confirmation.
		params.put("newpwd2", newpwd);
		CookieApiClient.getInstance(context).post(context, ApiUrls.UPDATE_PWD_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				DialogHelper.dismissLoading();
				// Decoded with the platform default charset.
				String response = new String(responseBody);
				int status;
				String msg = "";
				try {
					JSONObject jsonObject = new JSONObject(response);
					status = jsonObject.getInt("status");
					msg = jsonObject.getString("msg");
					// On success the activity closes itself, but the toast below still runs
					// through context.
					if (status == 1) {
						finish();// 关闭当前页面
					}else if (status == -240) {
						DialogHelper.dismissLoading();
						SdkManager.getInstance(context).restartToLogin(context,"UpdatePassWordActivity", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sits outside the try, so it runs even when parsing failed, showing whatever msg
				// held at that point.
				ToastUtil.getInstance().show(context,msg,null);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Transport failures show the generic errormsg string whatever the status code.
				DialogHelper.dismissLoading();
				Toast.makeText(context, R.string.errormsg, Toast.LENGTH_SHORT).show();

			}
		});
	}
}
