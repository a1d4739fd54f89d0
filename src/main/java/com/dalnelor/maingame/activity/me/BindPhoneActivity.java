/*
 * Lets a signed-in user attach a mobile number: request an SMS code for the typed number, enter
 * it, then submit both to the bind endpoint. onCreate runs findById, inItView and inItData in that
 * order, so the session UserBean is loaded before inItView reads it. onClick validates input and
 * shows a loading dialog before each request. On status 1 the stored UserBean gets the new mobile
 * and is saved back to preferences before the screen closes.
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

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.CookieApiClient;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.util.HashMap;
import java.util.Map;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener,ViewInitializer {

    private RelativeLayout backLayout;

    private TextView titleView;

    private Button submitButton;

    private EditText phoneEditText;

    private EditText codeEditText;

    private Button sendCodeButton;

    /**
     * Read once in findById and used only by inItView; the success callback re-reads the user from
     * UserSession instead.
     */
    private UserBean userBean;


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
        backLayout = findViewById(R.id.title_left_linear);
        titleView=findViewById(R.id.title_name);
        submitButton=findViewById(R.id.me_submit_updatephone);
        phoneEditText=findViewById(R.id.me_userphone);
        codeEditText=findViewById(R.id.me_usermsg);
        sendCodeButton=findViewById(R.id.me_get_msgcode);
        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        if(userBean!=null) {
            titleView.setText("绑定手机号码");
            submitButton.setText("绑定手机号码");
        }

    }

    @Override
    public void inItData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_left_linear:
                finish();
                break;
            case R.id.me_submit_updatephone:
                // The loading dialog opens only after validation passes, so rejected input never
                // leaves it showing; bindMobile's callbacks close it.
                if (checkSubmitInput(this)) {
                    DialogHelper.showLoading(this, "正在请求，请稍候...", true);
                    bindMobile(BindPhoneActivity.this, phoneEditText.getText().toString(),codeEditText.getText().toString());
                }
            break;
            case R.id.me_get_msgcode:
                if(checkPhone(this)){
                    DialogHelper.showLoading(this, "正在请求，请稍候...", true);
                    // Only emptiness is checked before this call, so a code can be requested for
                    // any non-empty entry, without the 11-character rule that submit applies.
                    UserSession.requestSmsCode(this, "3", phoneEditText.getText().toString(), sendCodeButton);
                }
                break;
        }
    }


    public boolean checkPhone(Context context){
        boolean flag=false;
        if(!StringUtils.isNotEmpty(phoneEditText.getText().toString())) {
            Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        }else {
            flag=true;
        }
        return flag;
    }
    /**
     * Only the first failing check is toasted, in this order: empty phone, empty code, length
     * other than exactly 11. A 10- or 12-character phone with a filled code fails the third check.
     */
    public boolean checkSubmitInput(Context context){
        boolean flag=false;
        if(!StringUtils.isNotEmpty(phoneEditText.getText().toString())) {
            Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        }else if(!StringUtils.isNotEmpty(codeEditText.getText().toString())){
            Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
        }else if(phoneEditText.getText().toString().length()<11||phoneEditText.getText().toString().length()>11){
            Toast.makeText(context, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
        }else{
            flag=true;
        }
        return flag;
    }

    public void bindMobile(final Context context, final String mobile, final String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("code", code);
        CookieApiClient.getInstance(context).post(context, ApiUrls.BIND_MOBILE_URL,  params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                // Dismissed before parsing, so the dialog also closes when the body is not valid
                // JSON.
                DialogHelper.dismissLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    // The stored user is re-read and given the submitted mobile, then saved under
                    // the key userBean, and the screen finishes.
                    if (status == 1) {
                        UserBean storedUser=UserSession.getUserBean(context);
                        storedUser.setMobile(mobile);
                        MainApplication.preferenceHelper.saveSharedPreferencesBean(context,storedUser, "userBean");
                        finish();
                    }else if(status == -240){
                        SdkManager.getInstance(BindPhoneActivity.this).restartToLogin(BindPhoneActivity.this, "BindPhoneActivity",false);
                    }
                    // Runs for every parsed status, so the server's msg is toasted after success,
                    // after -240 and for any other status.
                    ToastUtil.getInstance().show(context, msg, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the body is not JSON or lacks status or msg; the generic JSON
                    // error string is shown.
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request only closes the dialog and toasts; the typed input stays for a
                // retry.
                DialogHelper.dismissLoading();
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            }
        });
    }

}
