/*
 * Loads and frees bitmaps and runs the avatar flow. showAvatarPicker starts the camera (request
 * 10) or the gallery (request 50). The Activity's result handling then passes the image path to
 * cropCameraImage (30) or cropPickedImage (40), which start a square crop of AVATAR_SIZE pixels
 * written as JPEG into imageDir. toAvatarBitmap then turns the result into a round bitmap for
 * display. The Activity must check these same request numbers in its results.
 */
package com.dalnelor.maingame.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageUtil {

    /** Folder of the avatar files faceImage.jpg and tmp_faceImage.jpg; ends with a separator. */
    public static String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "maingame" + File.separator;

    /**
     * Width and height in pixels that the crop intent asks for.
     */
    private static final int AVATAR_SIZE = 200;

    public static Bitmap loadBitmap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha, so transparent areas are
        // lost.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    public static BitmapDrawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static BitmapDrawable getBitmapDrawable(Context context, int resId) {
        return toDrawable(context, loadBitmap(context, resId));
    }

    /** Sets drawable as the view's background. */
    public static void setDrawable(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    /** Sets drawable as the image of imageView. */
    public static void applyToImageView(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so calling this twice is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycleBitmaps(ArrayList<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            recycleBitmap(bitmap);
        }
        // The list is emptied so no recycled bitmap can be drawn from it later.
        bitmaps.clear();
    }

    /**
     * Lets the user take a photo (request code 10, saved as faceImage.jpg) or pick one from the
     * gallery (request code 50).
     */
    public static void showAvatarPicker(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("设置头像")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first dialog item; any other choice opens the gallery.
                        if (which == 0) {
                            File dir = new File(imageDir);
                            // The folder must exist before the camera can write the photo into it.
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes its photo to faceImage.jpg in imageDir, the file
                            // cropCameraImage is later given.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageDir, "faceImage.jpg")));
                            activity.startActivityForResult(intent, 10);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(intent, 50);
                        }
                    }
                })
                .show();
    }

    /** Crops a picked image into tmp_faceImage.jpg (request code 40). */
    public static void cropPickedImage(String path, Activity activity) {
        startCrop(activity, Uri.fromFile(new File(path)), new File(imageDir, "tmp_faceImage.jpg"), 40);
    }

    /** Crops the camera's faceImage.jpg in place (request code 30). */
    public static void cropCameraImage(String path, Activity activity) {
        startCrop(activity, Uri.fromFile(new File(path)), new File(imageDir, "faceImage.jpg"), 30);
    }

    private static void startCrop(Activity activity, Uri source, File output, int requestCode) {
        // startActivityForResult throws ActivityNotFoundException when no app on the device
        // handles this action.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", AVATAR_SIZE);
        intent.putExtra("outputY", AVATAR_SIZE);
        // The cropped image goes to the EXTRA_OUTPUT file instead of coming back as a bitmap in
        // the result.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /** A round copy of bitmap, as the avatar is shown. */
    public static Bitmap toAvatarBitmap(Bitmap bitmap) {
        // Example: a 300x200 bitmap gives a 200x200 output holding a circle of radius 100 centred
        // at (100,100). The shader is not offset, so the circle shows the left 200 columns.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // ARGB_8888 keeps the corners outside the circle transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return output;
    }
}
