/*
 * Runs the login screen for account-and-password login and for QQ or WeChat login. A password
 * login passes checkInput, then login clears cookies and calls SdkApi. QQ login flows from
 * tencent.login to qqListener, then handleQqAuth, then fetchQqUserInfo, and ends at
 * SdkApi.loginOauthWhenReady. WeChat login only sends a SendAuth request through
 * MainApplication.wxApi. Each login click shows a loading dialog, and the QQ listeners dismiss it
 * on error, cancel or an empty response. onActivityResult must forward to Tencent or qqListener
 * never fires.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.utilnet.SdkApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 ** 登录页(存在三方登录)
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		ViewInitializer {
	private EditText phoneEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private Intent intent;
	private TextView titleName;
	private RelativeLayout titleLeft;
	private TextView registerText;
	private TextView forgetText;
	private ImageView topImage;
	/**
	 * DownloadHelper adds each bitmap it shows to this list; onDestroy recycles them and drops the
	 * list.
	 */
	private ArrayList<Bitmap> bitmapCache = new ArrayList<Bitmap>();
	private ImageView wxImage;
	private ImageView qqImage;
	/**
	 * Created in inItView; used by the QQ click, handleQqAuth and fetchQqUserInfo.
	 */
	Tencent tencent;
	UserInfo userInfo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findById();
		inItView();
		inItData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DownloadHelper.recycleBitmaps(bitmapCache);
		bitmapCache = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/************************************** 初始化各种资源 *************************************/

	@Override
	public void findById() {
		phoneEdit = findViewById(R.id.me_login_phone);
		passwordEdit = findViewById(R.id.me_login_password);
		loginButton = findViewById(R.id.me_login_button);
		titleName = findViewById(R.id.title_name);
		titleLeft = findViewById(R.id.title_left_linear);
		registerText = findViewById(R.id.me_to_register);
		forgetText = findViewById(R.id.me_forget);
		topImage = findViewById(R.id.me_login_top);
        qqImage=findViewById(R.id.me_login_qq);     // 三方登录
        wxImage=findViewById(R.id.me_login_wx);

		titleLeft.setOnClickListener(this);
		registerText.setOnClickListener(this); // to register
		loginButton.setOnClickListener(this);  // to login
		forgetText.setOnClickListener(this);   // forget psw
		qqImage.setOnClickListener(this);
		wxImage.setOnClickListener(this);
	}

	@Override
	public void inItView() {
		titleName.setText("登录");
		DownloadHelper.showAltBitmapInView(this, topImage, R.mipmap.me_logintop_background, bitmapCache);
        DownloadHelper.showBitmapInView(this, qqImage, R.mipmap.me_qq, bitmapCache);
        DownloadHelper.showBitmapInView(this, wxImage, R.mipmap.me_weixin, bitmapCache);

		// 显示用户名
		String userName= MainApplication.preferenceHelper.getStringValue("userName", "");
		if(!MainApplication.preferenceHelper.getStringValue("password","").equals(MainApplication.sdkLoginKey)){
			phoneEdit.setText(userName);
		}

		// Must run before any QQ click, since the me_login_qq case calls tencent.login without a
		// null check.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

	}

	@Override
	public void inItData() {

	}

	/************************************** 各种点击处理 *************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_linear:
			finish();
			break;
		case R.id.me_to_register:
			// Register and forgot-password both finish this screen after starting the next one.
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.me_login_button:
			if (checkInput()) {
				login();

			}
			break;
		case R.id.me_forget:
			intent = new Intent(this, ForgetPassWordActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.me_login_qq:
			// Scope "all"; qqListener receives the result through onActivityResult.
			DialogHelper.showLoading(this, "正在使用QQ登陆,请稍候", true);
			tencent.login(this,"all", qqListener);
			break;
		case R.id.me_login_wx:
			DialogHelper.showLoading(this, "正在使用微信登陆，请稍候", true);

			sendWxAuth();
			break;

			default:
				break;
		}
	}
	private boolean checkInput() {
		// The password is checked first, so with both fields empty only the password toast
		// appears.
		if (!StringUtils.isNotEmpty(passwordEdit.getText().toString())) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!StringUtils.isNotEmpty(phoneEdit.getText().toString())) {
			Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}



	public void login(){
		String password = passwordEdit.getText().toString();
		String accountStr = phoneEdit.getText().toString();
		if (StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(accountStr)) {
			// Cookies are cleared on both paths. Once the SDK is initialised, login goes
			// straight to loginSdk; otherwise initSdk is given the credentials.
			if (MainApplication.isSdkInitialized) {
				DialogHelper.showLoading(this, "登录中，请稍候...", true);
				ApiClient.clearCookies(this);
				SdkApi.loginSdk(accountStr, password, this);
			} else {
				DialogHelper.showLoading(this, "登录中，请稍候...", true);
				ApiClient.clearCookies(this);
				SdkApi.initSdk(this, accountStr, password);
			}
		}
	}




	// QQ Auth
	IUiListener qqListener=new QqAuthListener() {
		// Overrides the empty hook so that a non-empty QQ auth response goes on to handleQqAuth.
		@Override
		protected void handleAuthObject(JSONObject auth) {
			AppLog.logDebug("SDKQQAgentPref", "AuthorSwitch_SDK:"+ SystemClock.elapsedRealtime());
			handleQqAuth(auth);
		}
	};

	/**
	 * Reads access_token, expires_in and openid. A missing key or a non-numeric expires_in throws,
	 * the catch takes it, and nothing further runs.
	 */
	public void handleQqAuth(JSONObject object){
		String token = null;
		String expires = null;
		String openId = null;
		String loginExpire = null;
		try {
			token = object.getString("access_token");
			expires = object.getString("expires_in");
			openId = object.getString("openid");
			// 符合 oAuth协议规范的时间计算方式
			// java 的时间戳为毫秒
			long expiresInMillis = Long.parseLong(expires) * 1000;
			long expireTime = System.currentTimeMillis()+expiresInMillis;
			loginExpire =  expireTime + "";
			// The token and openid are applied to tencent only when all three values are
			// non-empty; the user-info request depends on that.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				tencent.setAccessToken(token, expires);
				tencent.setOpenId(openId);
				fetchQqUserInfo(openId,token); // 在这里已经取得 openid
			}
		} catch (Exception e) {

		}
	}

	private void fetchQqUserInfo(String openId,String token) {
		// isSessionValid relies on the token just set; without it, the loading dialog is dismissed
		// and the login stops.
		if (null != tencent && tencent.isSessionValid()) {
			class QqUserInfoListener implements IUiListener {
				private String scope;

				public QqUserInfoListener(String scope) {
					this.scope = scope;
				}

				@Override
				public void onError(UiError e) {
					DialogHelper.dismissLoading();
				}

				@Override
				public void onComplete(Object response) {
					JSONObject info = (JSONObject)response;
					String gender = null;
					String nickName = null;
					String headImgUrl = null;


					if ( info!= null) {
						try {
							if (info.has("nickname")) {
								nickName = info.getString("nickname");
							}
							if(info.has("gender")) {
								gender = info.getString("gender");
								// "男" maps to "1" and any other value to "2"; if the key is
								// absent, gender stays null.
								if (gender.equals("男")) {
									gender = "1";
								}
								else {
									gender = "2";
								}
							}
							if(info.has("figureurl_qq_1")) {
								headImgUrl = info.getString("figureurl_qq_1");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// Runs even when info is null or parsing failed, and passes null for any field
					// not read, along with the openid, the token and the "2" argument.
					SdkApi.loginOauthWhenReady(LoginActivity.this,nickName,gender,headImgUrl,openId,token,"2");
				}

				@Override
				public void onCancel() {
					DialogHelper.dismissLoading();
				}
			}
			final String scope = "get_simple_userinfo";
			QqUserInfoListener userInfoListener = new QqUserInfoListener(scope);
			// Built from the QQ token now held by tencent; fetches profile fields for the
			// "get_simple_userinfo" scope stored on the listener.
			userInfo = new UserInfo(this, tencent.getQQToken());
			userInfo.getUserInfo(userInfoListener);

		}
		else {
			DialogHelper.dismissLoading();
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Forwarded before super so the QQ SDK can deliver the login result to qqListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Static; it needs MainApplication.wxApi to be ready and only logs whether sendReq returned
	 * true.
	 */
	public static void sendWxAuth(){
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_sample";
		boolean result =  MainApplication.wxApi.sendReq(req);
		AppLog.logInfo("发起微信交互","=="+result);
	}



	/**
	 * Base QQ listener: a null or empty JSON response, an error or a cancel each dismiss the
	 * loading dialog. Only a non-empty object reaches handleAuthObject.
	 */
	class QqAuthListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				AppLog.logInfo("Login", " 返回为空登录失败");
				DialogHelper.dismissLoading();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				AppLog.logInfo("Login", " 返回为空登录失败");
				DialogHelper.dismissLoading();
				return;
			}
			handleAuthObject(jsonResponse);

		}

		/**
		 * A no-op by default; subclasses such as qqListener override it to act on the auth data.
		 */
		protected void handleAuthObject(JSONObject auth){

		}

		@Override
		public void onError(UiError e) {
			DialogHelper.dismissLoading();
		}

		@Override
		public void onCancel() {
			DialogHelper.dismissLoading();
		}

	}


}
