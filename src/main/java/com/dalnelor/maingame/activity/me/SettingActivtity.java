/*
 * Runs the settings hub, where each row either opens another screen directly or, for rows that
 * need an account, first checks the session. The logout button is hidden in findById and shown in
 * inItView only when a session user exists, so the two must run in that order. The security and
 * feedback rows show a loading dialog and then fire a request; every callback path dismisses that
 * dialog. loadFeedback turns the server's feedback entries into a list of paired user and reply
 * messages for FeedbackActivity. openSecurity refreshes the user info and saves it to preferences
 * before opening SecurityActivity.
 */
package com.dalnelor.maingame.activity.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.ChatMessage;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.PublicWebActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.api.StringCallback;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.AppUtils;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivtity extends BaseActivity implements View.OnClickListener,ViewInitializer{

	private RelativeLayout backLayout, notifyLayout, flowLayout,
			securityLayout, opinionLayout, functionLayout, versionLayout,
			aboutLayout,inviteLayout;
	private Button logoutButton;
	private TextView titleView, versionText;
	/**
	 * Shared by several click branches and by the openSecurity callback; each use overwrites it
	 * right before startActivity.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
        findById();
        inItView();
        inItData();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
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
	public void findById() {
		titleView = findViewById(R.id.title_name);
		backLayout = findViewById(R.id.title_left_linear);
		notifyLayout = findViewById(R.id.notify);
		flowLayout = findViewById(R.id.flow);
		securityLayout = findViewById(R.id.security);
		opinionLayout = findViewById(R.id.opinion);
		functionLayout = findViewById(R.id.function);
		versionLayout = findViewById(R.id.version);
		aboutLayout = findViewById(R.id.about);
		inviteLayout = findViewById(R.id.invite);
		versionText = findViewById(R.id.me_version_right);
		logoutButton = findViewById(R.id.login_out);
		// Hidden by default; inItView makes it visible again for a logged-in user.
		logoutButton.setVisibility(View.GONE);

		backLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);

		securityLayout.setOnClickListener(this);
		notifyLayout.setOnClickListener(this);
		flowLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		opinionLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
	}



	@Override
	public void inItView() {
		titleView.setText("设置");
		versionText.setText("当前版本号 " + AppUtils.getVersionName(this));

		// Checked only at creation, not in onResume, so logging in from elsewhere leaves the
		// button hidden until this screen is recreated.
		if (UserSession.getUserBean(this) != null) {
			logoutButton.setVisibility(View.VISIBLE);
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

		case R.id.security:
			// The loading dialog opens before the request; the success, JSON-error and failure
			// paths in openSecurity all close it.
			if (UserSession.getUserBean(SettingActivtity.this) != null) {
				DialogHelper.showLoading(SettingActivtity.this,"数据请求，请稍候！", true);
				openSecurity(SettingActivtity.this);
			}else{
				UserSession.toLogin(SettingActivtity.this);
			}
			break;
		case R.id.notify:
			intent = new Intent(SettingActivtity.this, SettingNotifyActivtity.class);
			startActivity(intent);
			break;
		case R.id.flow:
			intent = new Intent(SettingActivtity.this, SettingDownloadActivtity.class);
			startActivity(intent);
			break;
            
		case R.id.invite:
			// Invite, like security and feedback, needs a session user; without one, the user is
			// sent to login instead.
			if (UserSession.getUserBean(SettingActivtity.this) != null) {
    			startActivity(new Intent(SettingActivtity.this, InvitefriendsActivity.class));
			}else{
				UserSession.toLogin(SettingActivtity.this);
			}
			break;	
		case R.id.opinion:
			if (UserSession.getUserBean(SettingActivtity.this) != null) {
				DialogHelper.showLoading(SettingActivtity.this,"数据请求,请稍候...", true);
				loadFeedback(SettingActivtity.this);
			}else{
				UserSession.toLogin(SettingActivtity.this);
			}
			break;
		case R.id.version:
			UpdateManager.getInstance(SettingActivtity.this).checkVersionUpdate(
					SettingActivtity.this, "setting");
			break;

		case R.id.about:
			intent = new Intent(SettingActivtity.this,PublicWebActivity.class);
			// PublicWebActivity reads the page address from "link" and the header text from
			// "title".
			intent.putExtra("link", ApiUrls.ABOUT_US_URL);
			intent.putExtra("title", "关于我们");		
			startActivity(intent);
			break;

		case R.id.login_out:
			showLogoutDialog();
			break;

		default:
			break;
		}
	}

    /**
     * Builds a fresh message list on each call, so repeated taps never carry messages over from an
     * earlier response.
     */
    public void loadFeedback(final Context context) {
        final ArrayList<ChatMessage> feedbackMessages = new ArrayList<ChatMessage>();

        Map<String, String> params =new HashMap<String,String>();
        params.put("code","feedback");
        params.put("siteid", "124");
        ApiClient.getInstance().post(context, ApiUrls.MESSAGE_DATA_URL, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess( int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String strResult = new String(responseBody);
                AppLog.logInfo("意见反馈", strResult);

                try {
                    JSONObject response = new JSONObject(strResult);
                    // A missing "_Status" or "_Message" throws JSONException, which lands in the
                    // catch below and shows the JSON error toast.
                    int status = response.getInt("_Status");
                    String msg = response.getString("_Message");
                    // Dismissed before the status branch, so the success and generic-error paths
                    // both close the dialog.
                    DialogHelper.dismissLoading();
                    if (status == 1) {
                        ChatMessage userMessage;
                        Gson gson = new Gson();
                        JSONArray results = response.getJSONArray("_RESULT");

                        // Each entry adds a user message (fromOrTo 1) and, if it has "replyflag",
                        // one reply (fromOrTo 0). For example, two entries flagged "Y" and "N"
                        // give four items: user1, the server reply to 1, user2, then the default
                        // reply stamped with user2's time. An entry without "replyflag" adds only
                        // its user message.
                        for (int i = 0; i < results.length(); i++) {
                            userMessage = gson.fromJson(results.getString(i), ChatMessage.class);
                            userMessage.setFromOrTo(1);
                            feedbackMessages.add(userMessage);
                            // 添加回复信息
                            JSONObject entry = results.getJSONObject(i);
                            if (entry.has("replyflag")) {

                                // The comparison is exact and case-sensitive, so "y", "N" or any
                                // other value gets the default reply.
                                if (entry.getString("replyflag").equals("Y")) {
                                    // 回复信息
                                    ChatMessage chatMessage = new ChatMessage();
                                    chatMessage.setContent(entry.getString("replycontent"));
                                    chatMessage.setAddtime(entry.getString("replytime"));
                                    chatMessage.setFromOrTo(0);
                                    feedbackMessages.add(chatMessage);
                                } else {
                                    // 默认回复信息
                                    ChatMessage chatMessage = new ChatMessage();
                                    chatMessage.setContent("感谢您的反馈，我们将第一时间解决问题，并回复！");
                                    // The default reply takes the user message's own time, since
                                    // the server supplies no reply time for it.
                                    chatMessage.setAddtime(userMessage.getAddtime());
                                    chatMessage.setFromOrTo(0);
                                    feedbackMessages.add(chatMessage);
                                }
                            }

                        }
                        Intent intent = new Intent(SettingActivtity.this,
                                FeedbackActivity.class);
                        // The ArrayList goes through the Serializable overload of putExtra, so
                        // every ChatMessage in it is serialized with the intent.
                        intent.putExtra("feedbackBeens",
                                feedbackMessages);
                        startActivity(intent);

                    }else if (status == -240) {
                        DialogHelper.dismissLoading();
                        SdkManager.getInstance(SettingActivtity.this).restartToLogin(SettingActivtity.this,"SettingActivtity",false);
                        Toast.makeText(SettingActivtity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other status shows the server message and opens nothing.
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    Toast.makeText(context, R.string.jsonerrormsg,Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // A network or HTTP failure closes the loading dialog and shows the generic error
                // text.
                DialogHelper.dismissLoading();
                Toast.makeText(context, R.string.errormsg, Toast.LENGTH_SHORT).show();

            }
        });

    }

	private void showLogoutDialog() {
		// AlertDialog installs its own layout when first shown, so the custom layout is set after
		// show() to replace it, and the views are looked up through the window afterwards.
		final Dialog dialog = new AlertDialog.Builder(
				this).create();
		// Touching outside does not close the dialog, but the back key still does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();
		dialog.setContentView(R.layout.layout_dialog_outapp);
		TextView cancelTextView = window.findViewById(R.id.cacel);

		TextView confirmTextView = window.findViewById(R.id.confirm);
		TextView messageTextView = window
				.findViewById(R.id.dialog_message);
		messageTextView.setText("确认退出登录");

		cancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Logout itself, including any navigation afterwards, is handled by UpdateManager,
				// with this screen's tag passed along.
				UpdateManager.logout(SettingActivtity.this,"settingActivity");
			}
		});
	}

    public void openSecurity(final Context context){
        UserSession.fetchUserInfo(this, new StringCallback()
        {
            @Override
            public void onSuccess(String strResult) {
                UserBean userBean = null;
                try {
                    // A null result saves nothing and opens nothing, but the loading dialog is
                    // still dismissed below.
                    userBean = UserSession.parseLoginResponse(context, strResult, "SettingActivtity");
                    if (userBean != null){
                        // The refreshed user is stored under "userBean" before SecurityActivity
                        // starts.
                        PreferencesManager.saveSharedPreferencesBean(context, userBean, "userBean");
                        intent = new Intent(SettingActivtity.this, SecurityActivity.class);
                        startActivity(intent);
                    }
                    DialogHelper.dismissLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                }

            }

            @Override
            public void onFailure(String msg) {
                DialogHelper.dismissLoading();
                // An empty failure message closes the dialog without a toast.
                if (StringUtils.isNotEmpty(msg)){
                    ToastUtil.getInstance().show(context, msg, null);
                }

            }
        });

    }

}
