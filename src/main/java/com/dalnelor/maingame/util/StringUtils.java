/*
 * Small string tests and number formatting, the screen width in pixels, and a blocking file
 * download. The download reports progress to a Handler and saves the file under the app's external
 * downloads folder.
 */
package com.dalnelor.maingame.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.math.BigDecimal;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean hasText(String str) {
        // Unlike isNotEmpty, a string of only whitespace gives false.
        return str != null && str.trim().length() > 0;
    }

    public static boolean isNumeric(String str) {
        // Examples: "-3.5" and "42" match; "1.", ".5" and "+1" do not.
        return str != null && str.matches("-?\\d+(\\.\\d+)?");
    }

    public static boolean isSpecialChar(char c) {
        // True for either half of a surrogate pair, as used by emoji, and for characters in the
        // OTHER_SYMBOL category.
        return Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL;
    }

    /**
     * "8.0" -> "8", "8.50" -> "8.5".
     */
    public static String formatDecimal(String number) {
        // Throws NumberFormatException for text that is not a number. toPlainString keeps "100" as
        // "100" rather than "1E+2".
        return new BigDecimal(number).stripTrailingZeros().toPlainString();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Downloads url into the app's download folder. The handler gets what 1000 with the total
     * byte count (Integer), then what 2000 with the bytes done so far (Integer). Returns null when
     * the download fails.
     */
    public static File downloadFile(Context context, Handler handler, String url) {
        HttpURLConnection conn = null;
        try {
            // The whole download blocks the calling thread, so it has to run off the main thread.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // getContentLength gives -1 when the server sends no length; that value is still sent
            // as the total.
            int total = conn.getContentLength();
            Message start = handler.obtainMessage(1000, total);
            handler.sendMessage(start);

            // The file name is everything after the last slash, including any query string.
            String name = url.substring(url.lastIndexOf('/') + 1);
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(dir, name);
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int done = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // One progress message is sent per buffer read, carrying the running byte total.
                handler.sendMessage(handler.obtainMessage(2000, done));
            }
            out.close();
            in.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
