/*
 * Runs the invite-friends screen: it shows the user's invite code, invite count and the reward
 * rules, draws a QR code of the invite link, and lets the user share that link through WeChat or
 * QQ. onCreate wires the views first, because inItView and inItData write to those fields. The QR
 * image takes its username from UserSession, while the labels and the share buttons take theirs
 * from the "userBean" preference. All three bitmaps are created during setup and recycled in
 * onDestroy. onActivityResult passes QQ results back to ShareUtil.listener.
 */
package com.dalnelor.maingame.activity.me;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.tauth.Tencent;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.ImageUtil;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.ShareUtil;
import com.dalnelor.maingame.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class InvitefriendsActivity extends BaseActivity implements View.OnClickListener,ViewInitializer {
    private TextView meCode; // 我的邀请
    private TextView inviteCount;
    private ClipboardManager clipboard;
    private ImageView qrImage;
    /**
     * Starts empty, so with no session user the QR code encodes ApiUrls.INVITE_URL with nothing
     * appended.
     */
    private String userId="";
    /**
     * qrBitmap, topBgBitmap and topChildBgBitmap belong to this activity, and onDestroy recycles
     * them.
     */
    private Bitmap qrBitmap;
    private Bitmap topBgBitmap;
    private Bitmap topChildBgBitmap;
    private TextView titleName;
    private RelativeLayout titleLeft;
    private CardView card1;
    private CardView card2;
    private CardView card3;
    private RelativeLayout topLayout;
    private RelativeLayout topChildLayout;
    private TextView ruleContent;
    /**
     * HTML rendered with Html.fromHtml into ruleContent, only when a userBean was found; the five
     * numbered rules are spaced by double <br /> breaks.
     */
    private String ruleText="<span>1.被邀请人注册时使用了手机号码注册，且使用了您的邀请码则表示成功，计入一个人数；</span><br /><br />" +
            "<span>2.每邀请一人成功即赠送50积分，不设封顶。同时，注册者也将获得价值6元的现金券一张</span><br /><br />" +
            "<span>3.手机号码注册用户当前只接受中国大陆地区用户；</span><br /><br />" +
            "<span>4.活动过程中，如果发现作弊行为，作弊活动积分全部清零；</span><br /><br />" +
            "<span>5.活动解释权归平台所有；</span><br />";


    /**
     * Loaded from preferences in inItView; null means not logged in, and then every share card
     * opens login instead.
     */
    UserBean userBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_invitefriends);
		// The order matters: the two init methods read the view fields that findById assigns.
		findById();
		inItView();
		inItData();
        // Asks for these permissions on every launch of this screen, with request code 100.
        requestStartPermissions();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each bitmap field is set to null after recycling so it can't be drawn again after
		// destroy.
		ImageUtil.recycleBitmap(qrBitmap);
        qrBitmap=null;
        ImageUtil.recycleBitmap(topBgBitmap);
        topBgBitmap=null;
        ImageUtil.recycleBitmap(topChildBgBitmap);
        topChildBgBitmap=null;

	}
	
	/**************************************
	 * 初始化各种资源
	 *************************************/

	@Override
	public void findById() {
		meCode = findViewById(R.id.me_code);
		inviteCount = findViewById(R.id.invitefriends_count);
		clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        titleName = findViewById(R.id.title_name);
        titleLeft = findViewById(R.id.title_left_linear);

        qrImage=findViewById(R.id.qr_img);
        card1=findViewById(R.id.cardview1);
        card2=findViewById(R.id.cardview2);
        card3=findViewById(R.id.cardview3);

        topLayout=findViewById(R.id.invitefriends_top);
        topChildLayout=findViewById(R.id.invitefriends_top_child);

        ruleContent=findViewById(R.id.guize_content);

        // The back button gets its listener in inItView; only the three share cards are wired
        // here.
        card1.setOnClickListener(this);
        card2.setOnClickListener(this);
        card3.setOnClickListener(this);


    }

	@Override
	public void inItView() {
		// Reads the bean stored under the "userBean" key; this object, not UserSession, feeds the
		// labels and the share links.
		userBean = (UserBean) PreferencesManager.readsharedPreferencesBean(
				this, "userBean");
		if(userBean!=null){
			meCode.setText("我的邀请码：" + userBean.getMy_code());
			// An empty invite_num falls back to 0. For example, "12" renders as "已邀请： 12人" with 12
			// in orange (#ff8d38).
			String inviteNum=StringUtils.isNotEmpty(userBean.getInvite_num())?"<span>已邀请：<font color='#ff8d38'> "+userBean.getInvite_num()+"</font>人</span>":"<span>已邀请：<font color='#ff8d38'> "+0+"</font>人</span>";
            inviteCount.setText(Html.fromHtml(inviteNum));

            ruleContent.setText(Html.fromHtml(ruleText));

		}
    titleName.setText("邀请好友");
    titleLeft.setOnClickListener(this);


    // The bitmaps are kept in fields rather than left only inside the drawables, so onDestroy can
    // recycle them.
    topBgBitmap= ImageUtil.loadBitmap(this, R.mipmap.a8);
    topLayout.setBackgroundDrawable(ImageUtil.toDrawable(this, topBgBitmap));

    topChildBgBitmap = ImageUtil.loadBitmap(this, R.mipmap.a4);
    topChildLayout.setBackgroundDrawable(ImageUtil.toDrawable(this, topChildBgBitmap));

	}

	@Override
	public void inItData() {
	    if(UserSession.getUserBean(this)!=null){
	        userId = UserSession.getUserBean(this).getUsername();
        }
        // Encoded straight at 600x600 pixels, so the code is never scaled afterwards. The value is
        // INVITE_URL followed by the session username, or the bare URL if there is none.
        qrBitmap=createQrBitmap(ApiUrls.INVITE_URL+userId,600,600);

        // createQrBitmap returns null for empty content or a WriterException; in that case qrImage
        // keeps its layout image.
        if(qrBitmap!=null){
            qrImage.setImageBitmap(qrBitmap);
        }

	}

	public void requestStartPermissions(){
		ActivityCompat.requestPermissions(this, new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.CALL_PHONE,
						Manifest.permission.READ_LOGS,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.SET_DEBUG_APP,
						Manifest.permission.SYSTEM_ALERT_WINDOW,
						Manifest.permission.GET_ACCOUNTS},

				100);
	}

	/**************************************
	 * 各种点击处理
	 *************************************/
	@Override
	public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.title_left_linear:
                finish();
                break;

            // Cards 1 and 2 call the same WeChat share and differ only in the scene argument, 2
            // versus 1. The link is INVITE_URL plus the bean's username.
            case R.id.cardview1:
                if(userBean!=null){
                    ShareUtil.shareWebpageToWeChat(InvitefriendsActivity.this, ApiUrls.INVITE_URL+userBean.getUsername(),
                            "好用的游戏推荐","最新最全的手机游戏免费下载","", 2,null);
                }else {
                    UserSession.toLogin(InvitefriendsActivity.this);
                }


                break;
            case R.id.cardview2:
                if(userBean!=null){
                    ShareUtil.shareWebpageToWeChat(InvitefriendsActivity.this, ApiUrls.INVITE_URL+userBean.getUsername(),
                            "好用的游戏推荐","最新最全的手机游戏免费下载","", 1,null);
                }else {
                    UserSession.toLogin(InvitefriendsActivity.this);
                }

                break;
            case R.id.cardview3:
                if(userBean!=null){
                    // QQ share of the same link, with title and summary; the empty strings leave
                    // the remaining fields blank.
                    ShareUtil.shareToQQ(InvitefriendsActivity.this,ApiUrls.INVITE_URL+userBean.getUsername(),"","好用的游戏推荐","最新最全的手机游戏免费下载","");
                }else {
                    UserSession.toLogin(InvitefriendsActivity.this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the current qrBitmap in a dialog. The back key can cancel it, but a tap outside
     * cannot. The content view is set after show() because the AlertDialog window is only ready by
     * then.
     */
    private void showQrDialog() {
        Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

        Window window = dialog.getWindow();
        dialog.setContentView(R.layout.layout_dialog_share_qr);

        ImageView ivQR = window.findViewById(R.id.QRcode);// img
        ImageView ivDismiss = window.findViewById(R.id.dissmis);//dismiss
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // With no bitmap the dialog opens with the layout's default image.
        if (qrBitmap != null) {
            ivQR.setImageBitmap(qrBitmap);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // QQ results are forwarded only while ShareUtil.listener is set. For request code 10100,
        // three particular result codes are also passed to handleResultData.
        if(ShareUtil.listener!= null){
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareUtil.listener);
            if (requestCode == 10100) {
                if (resultCode == 10103 ||
                        resultCode == 10104 ||
                        resultCode == 11103) {
                    Tencent.handleResultData(data, ShareUtil.listener);
                }
            }
        }

    }

    /**
     * Returns a width x height black-and-white bitmap, or null when content is null/empty or
     * encoding throws WriterException.
     */
    public Bitmap createQrBitmap(String content, int width, int height) {

       Bitmap bitmap = null;
       try {
           // 判断URL合法性
           if (content == null || "".equals(content) || content.length() < 1) {
           return null;
        }
           Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
           hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
           // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
           BitMatrix matrix = new QRCodeWriter().encode(content,BarcodeFormat.QR_CODE, width, height, hints);
           // 二维矩阵转为一维像素数组（一直横着排）
           int[] pixels = new int[width * height];
           for (int y = 0; y < height; y++) {
               for (int x = 0; x < width; x++) {
                   if (matrix.get(x, y)) {
                       // Row-major index: with width 600, module (x=5, y=2) lands at 2*600+5 =
                       // 1205.
                       pixels[y*width+x] = Color.BLACK;
                   }
                   else {
                       pixels[y*width+x] = Color.WHITE;
                   }
               }
           }
           // The pixels are copied in with stride equal to width, which matches the row-major
           // layout built above.
           bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
           bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

       } catch (WriterException e) {
           e.printStackTrace();
       }

       return bitmap;

    }


    /**
     * Writes the bitmap as a quality-100 JPEG named by the current millisecond time into
     * "sharedimages" under external storage. It then registers the file with MediaStore and
     * broadcasts a media scan of that directory. A write IOException is only printed, and the
     * MediaStore insert is still attempted.
     */
    public static void saveBitmapToGallery(Context context,Bitmap bitmap){
        File appdir = new File(Environment.getExternalStorageDirectory(), "sharedimages");
        if (!appdir.exists()) {
            // mkdir creates only this last directory level.
            appdir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appdir, fileName);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),file.getAbsolutePath(),fileName,null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 通知图库更新
        Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + appdir));
        context.sendBroadcast(intent);
    }
}
