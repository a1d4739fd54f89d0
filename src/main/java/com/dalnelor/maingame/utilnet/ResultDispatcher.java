/*
 * Turns HTTP response strings into ApiResponse results for a PayCallback, and gathers small
 * helpers for choosing a toast, two-step signing, random digits, timestamps, installed-package
 * checks and the WebView user agent. The two callback dispatchers first close the full-screen and
 * loading dialogs, then parse with parseStandard and compare code with the expected value. The
 * signing helpers read MainApplication.signatureHash at call time.
 */
package com.dalnelor.maingame.utilnet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.StringUtils;

import java.math.BigInteger;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP响应结果分发/签名/UA工具：
 * <ul>
 *     <li>{@link #dispatch(Context, String, int, String, PayCallback)} / {@link #dispatch(int, String, PayCallback)} —— 解析HTTP响应，调{@link PayCallback}回调</li>
 *     <li>{@link #dispatch(Context, String, ApiResponse)} —— 根据响应内容弹Toast</li>
 *     <li>{@link #signWithSuffix} / {@link #signSimple} —— 拼接固定后缀后两次摘要生成参数签名</li>
 *     <li>{@link #generateRandomDigits} / {@link #currentTimestamp} —— 杂项生成</li>
 *     <li>{@link #isWeChatInstalled} / {@link #isQqInstalled} —— 判断微信/QQ是否已安装</li>
 *     <li>{@link #getUserAgent} —— WebView UA</li>
 * </ul>
 */
public class ResultDispatcher {

    private static final String TAG = "Util";

    /**
     * Returns milliseconds since the epoch as a decimal string.
     */
    public static String currentTimestamp() {
        return "" + System.currentTimeMillis();
    }

    /**
     * Prefers the server's message. A null response, or a null or empty message, falls back to
     * defaultMessage; for example, message "" shows defaultMessage.
     */
    public static void dispatch(Context context, String defaultMessage, ApiResponse gameResponse) {
        if (gameResponse != null && gameResponse.message != null && !gameResponse.message.equals("")) {
            Toast.makeText(context, gameResponse.message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, defaultMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 把HTTP响应字符串解析成 {@link ApiResponse}，并根据{@code code}分派到{@link PayCallback}。
     * 业务码为-240时，另交由 {@link SdkManager} 重新登录。
     *
     * @param expectedCode 期望的成功业务码，相等时回调{@code onSuccess}
     */
    public static void dispatch(Context context, String loginTag, int expectedCode, String jsonContent, final PayCallback callback) {
        // Errors while dismissing the dialogs are caught, so they never stop the callback from
        // running.
        try {
            DialogHelper.dismissFullScreen();
            DialogHelper.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Content judged empty, as from a failed POST, fails with a null response, so callers can
        // tell it apart from a server error that carries an ApiResponse.
        if (!StringUtils.isNotEmpty(jsonContent)) {
            callback.onFailure(null);
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonContent);
            ApiResponse gameResponse = new ApiResponse();
            gameResponse.parseStandard(json);
            // For example, with expectedCode 1, {"code":1,"msg":"ok"} reaches onSuccess.
            // {"code":-240} reaches onFailure first and then triggers restartToLogin with
            // loginTag, and a missing code reads as 0 and fails.
            if (gameResponse.code == expectedCode) {
                callback.onSuccess(gameResponse);
            } else {
                callback.onFailure(gameResponse);
                if (gameResponse.code == -240) {
                    SdkManager.getInstance(context).restartToLogin(context, loginTag, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 与 {@link #dispatch(Context, String, int, String, PayCallback)} 相同但不需要{@code Context}，也不处理-240业务码。
     */
    public static void dispatch(int expectedCode, String jsonContent, final PayCallback callback) {
        try {
            DialogHelper.dismissFullScreen();
            DialogHelper.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtils.isNotEmpty(jsonContent)) {
            callback.onFailure(null);
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonContent);
            ApiResponse gameResponse = new ApiResponse();
            gameResponse.parseStandard(json);
            if (gameResponse.code == expectedCode) {
                callback.onSuccess(gameResponse);
            } else {
                callback.onFailure(gameResponse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 16-digit decimal string: the first digit is 1 to 9, so there is no leading zero,
     * followed by 15 digits from 0 to 9. The BigInteger round trip therefore keeps all 16
     * characters, and the value is also printed to standard output.
     */
    public static String generateRandomDigits() {
        Random random = new Random();
        String digits = "" + (random.nextInt(9) + 1);
        for (int i = 1; i < 16; i++) {
            digits = digits + random.nextInt(10);
        }
        BigInteger number = new BigInteger(digits);
        System.out.println(number);
        return number.toString();
    }

    public static String getUserAgent(Context context) {
        // Creates a WebView, so this must run on the main thread. It reads the default user agent
        // from the new view's settings.
        WebView webview = new WebView(context);
        webview.layout(0, 0, 0, 0);
        return webview.getSettings().getUserAgentString();
    }

    /**
     * 拼接两个参数与固定后缀后做摘要，再拼接{@code MainApplication.signatureHash}做一次摘要。
     *
     * @return 签名字符串
     */
    public static String signWithSuffix(String str, String shenzhofuStr) {
        // Hashes twice: first over both arguments plus a fixed suffix, then over that result plus
        // MainApplication.signatureHash. Changing either argument, the suffix or the hash changes
        // the output.
        String s1 = ConfigLookup.hash(str + shenzhofuStr + "shenzhoufu");
        String s2 = ConfigLookup.hash(s1 + MainApplication.signatureHash);
        return s2;
    }

    /**
     * Uses the same two-step scheme with a single argument and a different fixed suffix.
     */
    public static String signSimple(String str) {
        String s1 = ConfigLookup.hash(str + "float");
        String s2 = ConfigLookup.hash(s1 + MainApplication.signatureHash);
        return s2;
    }

    /**
     * Scans all installed packages in order and stops at the first exact match of a fixed package
     * name.
     */
    public static boolean isWeChatInstalled(Context context) {
        boolean result = false;
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packages = manager.getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equals("com.tencent.mm")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Performs the same scan as isWeChatInstalled with a different package name.
     */
    public static boolean isQqInstalled(Context context) {
        boolean result = false;
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packages = manager.getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equals("com.tencent.mobileqq")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
