/*
 * Formats a byte count for display, choosing B, KB, MB or GB at powers of 1024.
 */
package lib.android.tools.format;

import java.text.DecimalFormat;

public class CipherOffsets {

    private static final DecimalFormat FORMAT = new DecimalFormat("0.00");

    /**
     * A byte count as text: "512B", "1.50KB", "12.30MB", "1.20GB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Float division keeps the fraction: 1536 / 1024f is 1.5, which formats as 1.50KB.
            return FORMAT.format(size / 1024f) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return FORMAT.format(size / 1024f / 1024f) + "MB";
        }
        return FORMAT.format(size / 1024f / 1024f / 1024f) + "GB";
    }
}
