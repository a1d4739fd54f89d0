/*
 * Verifies the signed-in user's current phone number with an SMS code before moving on to bind a
 * new one. findById loads the user bean from UserSession and wires the buttons, and inItView shows
 * the bean's mobile number. One button requests a code for that number. The other checks the
 * input, then posts the number and code. A status of 1 saves the bean to preferences and replaces
 * this screen with BindPhoneActivity.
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
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.CookieApiClient;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckPhoneActivity extends BaseActivity implements View.OnClickListener,ViewInitializer{
	private RelativeLayout titleLeftLayout;
	
	private RelativeLayout updateCheckPhoneLayout;
	private RelativeLayout bindPhoneLayout;
	
	private TextView   titleNameText;//标题栏
	private Button    submitButton;//提交验证
	private Button   getMsgCodeButton;//获取验证码
	private EditText    msgCodeEdit;//验证码
	private TextView   userPhoneText;//手机号码
	/**
	 * Loaded in findById so that inItView can read it. When it is null, the title, button text and
	 * number keep their layout values.
	 */
	private UserBean   userBean;//用户信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone);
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
		userBean = UserSession.getUserBean(this);

		titleLeftLayout = findViewById(R.id.title_left_linear);
		titleNameText = findViewById(R.id.title_name);
		submitButton = findViewById(R.id.me_submit_updatephone);
		userPhoneText = findViewById(R.id.me_check_userphone);
		msgCodeEdit = findViewById(R.id.me_usermsg);
		getMsgCodeButton = findViewById(R.id.me_get_msgcode);
		
		updateCheckPhoneLayout = findViewById(R.id.update_check_phone);
		bindPhoneLayout = findViewById(R.id.bind_phone);
		
		//默认显示修改手机界面
		bindPhoneLayout.setVisibility(View.GONE);
		updateCheckPhoneLayout.setVisibility(View.VISIBLE);
		
		titleLeftLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		getMsgCodeButton.setOnClickListener(this);
		
	}
	@Override
	public void inItView() {
		if (userBean!= null) {
			submitButton.setText("验证手机号码");
			titleNameText.setText("验证手机号码");
			userPhoneText.setText(userBean.getMobile());
		}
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
		case R.id.me_get_msgcode:
			if (checkPhoneNumber(this)) {
				DialogHelper.showLoading(this, "正在请求，请稍候...", true);
				// Sends the number displayed on screen, not one the user types.
				UserSession.requestSmsCode(this, "3",userPhoneText.getText().toString(),getMsgCodeButton);
			}
			break;
		case R.id.me_submit_updatephone:
			if (checkSubmitInput(this)) {
				DialogHelper.showLoading(this, "正在请求，请稍候...", true);
				checkSmsCode(this, userPhoneText.getText().toString(), msgCodeEdit.getText().toString());
			}
			break;
		}
	}
	public boolean checkPhoneNumber(Context context){
		boolean isOk =true;
		// Only emptiness is checked here; the length is checked just before submitting.
		if (!StringUtils.isNotEmpty(userPhoneText.getText().toString())) {
			isOk = false;
			Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		}
		return isOk;
	}
	public boolean checkSubmitInput(Context context){
		boolean isOk = true;
		// Checks run in order and only the first failure is shown: an empty number, then an empty
		// code, then a length other than 11.
		if (!StringUtils.isNotEmpty(userPhoneText.getText().toString())) {
			isOk = false;
			Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		}else if (!StringUtils.isNotEmpty(msgCodeEdit.getText().toString())){
			isOk = false;
			Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
		}else if (userPhoneText.getText().toString().length()>=11 && userPhoneText.getText().toString().length()<=11) {
			isOk = true;
		}else {
			isOk = false;
			Toast.makeText(context, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
		}
		return isOk;
	}
	public void checkSmsCode(final Context context,String mobile,String smscode){
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("smscode", smscode);
		// Both handler callbacks close the loading dialog opened in onClick before doing anything
		// else.
		CookieApiClient.getInstance(context).post(context, ApiUrls.CHECK_SMS_CODE_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				DialogHelper.dismissLoading();
				String response = new String(responseBody);
				int status;
				String msg;
				try{
					// A missing status or msg makes getInt or getString throw JSONException. The
					// catch then shows the JSON error string instead of msg.
					JSONObject jsonObject = new JSONObject(response);
					status = jsonObject.getInt("status");
					msg = jsonObject.getString("msg");
					if (status == 1) {
						// The bean read in findById is written back under the "userBean" key
						// before the next screen opens. finish then removes this screen so that
						// back does not return to it.
						PreferencesManager.saveSharedPreferencesBean(context, userBean, "userBean");
						Intent intent = new Intent(context, BindPhoneActivity.class);
						context.startActivity(intent);
						finish();//关闭当前页面
					}else if (status == -240) {
						SdkManager.getInstance(context).restartToLogin(context,"UpdateCheckPhoneActivity", false);
					}
					// Runs for every parsed status, including 1 and -240, so the server's msg is
					// shown even after navigating away.
					ToastUtil.getInstance().show(context,msg,null);
				}catch(JSONException e){
					e.printStackTrace();
					Toast.makeText(context, R.string.jsonerrormsg, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DialogHelper.dismissLoading();
				// Every transport failure gets the same generic message; the status code and body
				// are not inspected.
				Toast.makeText(context, R.string.errormsg, Toast.LENGTH_SHORT).show();
			}
		});
		
	}

}
