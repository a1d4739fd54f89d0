/*
 * Edits the signed-in user's profile: inItView fills avatar, gender radios, QQ, nickname and
 * slogan from the session UserBean, and saving posts the text fields. When a new avatar file was
 * picked, it is uploaded only after the profile post returns status 1, and the returned avatar URL
 * is merged into the same updateParams map before the session user is updated and a Counts(3)
 * event is posted. Avatar selection is a chain of activity results ending in a fixed file under
 * ImageUtil.imageDir that becomes avatarPath and the preview. Decoded bitmaps are collected in
 * bitmaps and recycled in onDestroy.
 */
package com.dalnelor.maingame.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.BitmapUtil;
import com.dalnelor.maingame.util.CookieApiClient;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.ImageUtil;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserDataActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {

    private TextView titleView;
    private RelativeLayout backLayout;
    private LinearLayout progressLayout;
    private ImageView avatarImage;
    private RadioButton manRadio;
    private RadioButton womanRadio;
    private RadioGroup sexGroup;
    private EditText nicknameEdit;
    private EditText qqEdit;
    private EditText signEdit;
    private Button saveButton;
    private Intent intent;
    private UserBean userBean;
    /**
     * Gender sent on save: "1" when woman_tab is checked, "2" for man_tab, and "3" when the stored
     * gender is neither.
     */
    private String gender = "3";
    /**
     * Holds every Bitmap decoded for the avatar preview and is also handed to showBitmapInView, so
     * onDestroy can recycle them in one call.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Local avatar file to upload; null until a pick completes and set to an empty string on
     * cancel, both of which submitUserInfo treats as no new avatar.
     */
    private String avatarPath = null ;
    private String pickedPath = null ;
    /**
     * Created on the first save and reused afterwards, so uploadAvatar can add LogoFile next to
     * the fields already posted; entries are only ever added, never removed.
     */
    private Map<String, String> updateParams ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userdata);
        findById();
        inItView();
        inItData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is dropped after recycling so nothing can reach the recycled bitmaps.
        DownloadHelper.recycleBitmaps(bitmaps);
        bitmaps = null;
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
        titleView = findViewById(R.id.title_name);
        backLayout = findViewById(R.id.title_left_linear);
        avatarImage = findViewById(R.id.me_editpic);
        manRadio = findViewById(R.id.man_tab);
        womanRadio = findViewById(R.id.woman_tab);
        progressLayout = findViewById(R.id.progess);
        sexGroup = findViewById(R.id.sex_tab);
        // Any checked id other than the two tabs leaves the previous gender value.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.woman_tab:
                        gender = "1";
                        break;
                    case R.id.man_tab:
                        gender = "2";
                        break;
                }
            }
        });
        nicknameEdit = findViewById(R.id.user_nickname);
        qqEdit = findViewById(R.id.user_qq);
        signEdit = findViewById(R.id.user_sign);
        saveButton = findViewById(R.id.userinfo_save_button);
        backLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        titleView.setText("编辑资料");
        // The default photo is shown first; a non-empty avatar URL on the session user then
        // replaces it through ImageLoader.
        DownloadHelper.showBitmapInView(this,avatarImage,R.mipmap.me_photo,bitmaps);
        userBean=UserSession.getUserBean(this);
        if(userBean!=null) {
            if (StringUtils.isNotEmpty(userBean.getAvatar())) {
                String uri = userBean.getAvatar();
                ImageLoader.getInstance().displayImage(uri, avatarImage, ImageLoaderHelper.meOptions());
            }
            if("1".equals(userBean.getGender())){
                womanRadio.setChecked(true);
                gender = "1";
            }else if("2".equals(userBean.getGender())){
                manRadio.setChecked(true);
                gender = "2";
            }else{
                manRadio.setChecked(false);
                womanRadio.setChecked(false);
                gender = "3";
            }
            qqEdit.setText(userBean.getQq());
            nicknameEdit.setText(userBean.getNickname());
            signEdit.setText(userBean.getSlogan());
        }
    }

    @Override
    public void inItData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_linear:
                finish();
                break;
            case R.id.userinfo_save_button:
                // Closing the dialog is left to the callbacks of submitUserInfo or, when an avatar
                // is uploaded, of uploadAvatar.
                DialogHelper.showLoading(this, "正在提交，请稍候...", true);
                submitUserInfo();
                break;
            case R.id.me_editpic:
                // The picker is opened straight after the permission request; a grant result for
                // code 200 is handled in onRequestPermissionsResult.
                MainApplication.requestStoragePermission(EditUserDataActivity.this);
                ImageUtil.showAvatarPicker(EditUserDataActivity.this);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                // The result is logged in both branches; only a denial is shown to the user.
                boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if(granted){
                    AppLog.logInfo("授权=","" + granted);
                }else{
                    AppLog.logInfo("授权=","" + granted);
                    Toast.makeText(EditUserDataActivity.this,"使用SD卡功能必须授权", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Toasts the first failure in order: no stored avatar and no picked file, then empty nickname,
     * then empty slogan. With no session user the avatar check is skipped.
     */
    private boolean checkInput() {
        boolean flag = false;
        if(userBean!=null && !StringUtils.isNotEmpty(userBean.getAvatar()) && !StringUtils.isNotEmpty(avatarPath)){
            Toast.makeText(this,"请选择头像",Toast.LENGTH_SHORT).show();
        }
        else if(!StringUtils.isNotEmpty(nicknameEdit.getText().toString())){
            Toast.makeText(this,"请填写昵称",Toast.LENGTH_SHORT).show();
        }
        else if(!StringUtils.isNotEmpty(signEdit.getText().toString())){
            Toast.makeText(this,"请填写个性签名",Toast.LENGTH_SHORT).show();
        }else{
            flag = true;
        }
        return flag;
    }


    /**
     * Sends the picked file as a multipart field through CookieApiClient.send; it runs only from
     * the profile-save success path, so updateParams already holds the text fields.
     */
    public void uploadAvatar() {
        RequestParams requestParams = new RequestParams();
        try {
            // A missing file is only logged and the request is still sent.
            requestParams.put("avatar", new File(avatarPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        CookieApiClient.getInstance(this).send(this, ApiUrls.UPDATE_AVATAR_URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject jsonObj = null;
                String msg = "";
                try {
                    jsonObj = new JSONObject(new String(responseBody));
                    AppLog.logInfo("提交图像",new String(responseBody));
                    int status = jsonObj.getInt("status");
                    msg = jsonObj.getString("msg");
                    if (status == 1) {
                        // The avatar URL from data, when present, is stored as LogoFile so that
                        // updateUserInfo applies text fields and avatar together.
                        JSONObject json = jsonObj.getJSONObject("data");
                        if (json.has("avatar")) {
                            String avatar = json.getString("avatar");
                            updateParams.put("LogoFile", avatar);
                        }
                        UserSession.updateUserInfo(EditUserDataActivity.this, updateParams);
                        EventBus.getDefault().post(new Counts(3));
                        DialogHelper.dismissLoading();
                        finish();
                    }else if(status == -240){
                        DialogHelper.dismissLoading();
                        ToastUtil.getInstance().show(EditUserDataActivity.this,msg,null);
                        SdkManager.getInstance(EditUserDataActivity.this).restartToLogin(EditUserDataActivity.this, "EditUserDataActivity",false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    Toast.makeText(EditUserDataActivity.this,R.string.jsonerrormsg,Toast.LENGTH_SHORT).show();
                }
                // Runs after every parsed response, including success and -240, so msg is toasted
                // each time; after a JSON error msg is still empty.
                DialogHelper.dismissLoading();
                Toast.makeText(EditUserDataActivity.this,msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogHelper.dismissLoading();
                Toast.makeText(EditUserDataActivity.this,R.string.errormsg,Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * 修改用户信息
     */
    public void submitUserInfo() {
        // Only non-empty text fields are added, so a cleared field is either omitted or keeps its
        // value from an earlier save. gender is never empty, so it is always sent.
        if(updateParams == null) updateParams = new HashMap<String, String>();
        if(StringUtils.isNotEmpty(nicknameEdit.getText().toString())){
            updateParams.put("nickname",nicknameEdit.getText().toString());
        }
        if(StringUtils.isNotEmpty(qqEdit.getText().toString())){
            updateParams.put("qq",qqEdit.getText().toString());
        }
        if(StringUtils.isNotEmpty(gender)){
            updateParams.put("gender", gender);
        }

        if(StringUtils.isNotEmpty(signEdit.getText().toString())){
            updateParams.put("slogan",signEdit.getText().toString());
        }
        CookieApiClient.getInstance(this).post(this,
                ApiUrls.UPDATE_USER_INFO_URL,
                updateParams,
                new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject jsonObj = null;
                String msg   = "";
                try {
                    jsonObj = new JSONObject(new String(responseBody));
                    AppLog.logInfo("提交信息",new String(responseBody));
                    int status = jsonObj.getInt("status");
                     msg = jsonObj.getString("msg");
                    if (status == 1) {
                        // With a picked avatar the upload runs next and the dialog stays open
                        // until uploadAvatar's callback closes it; otherwise the session user is
                        // updated from updateParams, Counts(3) is posted and the screen closes.
                        if(StringUtils.isNotEmpty(avatarPath)){
                            uploadAvatar();
                        }else{
                        UserSession.updateUserInfo(EditUserDataActivity.this, updateParams);
                        EventBus.getDefault().post(new Counts(3));
                        finish();}
                    }else if(status == -240){
                        DialogHelper.dismissLoading();
                        ToastUtil.getInstance().show(EditUserDataActivity.this,msg,null);
                        SdkManager.getInstance(EditUserDataActivity.this).restartToLogin(EditUserDataActivity.this, "EditUserDataActivity",false);
                    }else{
                        DialogHelper.dismissLoading();
                        Toast.makeText(EditUserDataActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    Toast.makeText(EditUserDataActivity.this,R.string.jsonerrormsg,Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogHelper.dismissLoading();
                Toast.makeText(EditUserDataActivity.this,R.string.errormsg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes form a chain: 50 resolves the picked Uri and starts cropPickedImage, 10
        // starts cropCameraImage on faceImage.jpg, and 20, 40 and 30 decode the finished file into
        // the preview.
        if (requestCode == 20){
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    // Set before decoding, so the file is still uploaded on save if the preview
                    // decode fails or throws.
                    avatarPath = ImageUtil.imageDir + "tmp_faceImage.jpg";
                    Bitmap bitmap = BitmapUtil.decodeUri(this, Uri.fromFile(new File(ImageUtil.imageDir, "tmp_faceImage.jpg")));
                    if(bitmap != null){
                        // The decoded source and the avatar-shaped copy both go into bitmaps for
                        // recycling in onDestroy.
                        bitmaps.add(bitmap);
                        Bitmap bmp = ImageUtil.toAvatarBitmap(bitmap);
                        if(bmp != null){
                            bitmaps.add(bmp);
                            BitmapDrawable drawable = ImageUtil.toDrawable(getApplicationContext(), bmp);
                            avatarImage.setImageDrawable(drawable);
                        }
                    }
                } catch (Exception e) {
                }
            }else if (resultCode == RESULT_CANCELED ) {
                avatarPath = "";
                Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == 50){
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                // BitmapUtil.getPath turns the returned Uri into a file path, which is kept in
                // pickedPath and handed to the crop step.
                pickedPath = BitmapUtil.getPath(getApplicationContext(), uri);
                ImageUtil.cropPickedImage(pickedPath,this);
            }else if (resultCode == RESULT_CANCELED ) {
                avatarPath = "";
                Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == 40 && resultCode == RESULT_CANCELED) {
            avatarPath = "";
            Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
        }else if (requestCode == 40) {
            // A crop that was not cancelled has written the file; the crop app may return no data.
            try {
                avatarPath = ImageUtil.imageDir + "tmp_faceImage.jpg";
                Bitmap bitmap = BitmapUtil.decodeUri(this, Uri.fromFile(new File(ImageUtil.imageDir, "tmp_faceImage.jpg")));
                if(bitmap != null){
                    bitmaps.add(bitmap);
                    Bitmap bmp = ImageUtil.toAvatarBitmap(bitmap);
                    if(bmp != null){
                        bitmaps.add(bmp);
                        BitmapDrawable drawable = ImageUtil.toDrawable(getApplicationContext(), bmp);
                        avatarImage.setImageDrawable(drawable);
                    }
                }
            } catch (Exception e) {
            }
        } else if(requestCode == 10){
            AppLog.logInfo("zou", "TAKE_A_PICTURE-resultCode:" + resultCode);
            // Only the result code is checked here, not data; faceImage.jpg under imageDir is
            // passed to cropCameraImage.
            if (resultCode == Activity.RESULT_OK) {
                String path = ImageUtil.imageDir + "faceImage.jpg";
                ImageUtil.cropCameraImage(path, this);
            }else{
                avatarPath = "";
                Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == 30) {
            // Unlike 20 and 40 this branch decodes faceImage.jpg; a result that is neither OK with
            // data nor a cancel shows a failure toast and leaves avatarPath unchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    // 把图像的路径保存当前变量
                    avatarPath = ImageUtil.imageDir + "faceImage.jpg";
                    // 当图像存在的时候
                    Bitmap bitmap = BitmapUtil.decodeUri(this, Uri.fromFile(new File(ImageUtil.imageDir, "faceImage.jpg")));
                    if(bitmap != null){
                        bitmaps.add(bitmap);
                        Bitmap bmp = ImageUtil.toAvatarBitmap(bitmap);
                        if(bmp != null){
                            bitmaps.add(bmp);
                            BitmapDrawable drawable = ImageUtil.toDrawable(getApplicationContext(), bmp);
                            avatarImage.setImageDrawable(drawable);
                        }
                    }
                } catch (Exception e) {
                }
            }else if (resultCode == RESULT_CANCELED ) {
                avatarPath = "";
                Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "设置头像失败", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
