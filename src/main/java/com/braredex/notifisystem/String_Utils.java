/*
 * Static helpers that turn bytes, packed times and kilobyte counts into display strings, and that
 * split long log text across several log calls.
 */
package com.braredex.notifisystem;

import android.util.Log;

public class String_Utils {
    /**
     * Negative bytes are shifted into 0..255 and values under 16 get a leading zero. Example: byte
     * -1 gives "ff" and byte 5 gives "05".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toLowerCase();
    }

    // Logs long content in chunks of 2000 characters
    public static void HaoLog(String s, String ap, String content) {

        // If the length is an exact multiple of 2000, the final call logs an empty remainder.
        if (content != null) {
            int count = content.length() / 2000;
            int i;
            for (i = 0; i < count; i++) {
                Log.i("DevLog", s + ap + content.substring(2000 * i, 2000 * (i + 1)));
            }
            Log.i("DevLog", s + ap + content.substring(2000 * count));

        } else
            Log.i("DevLog", s + ap + "null");
    }

    /**
     * Reads h as hours times 100 plus minutes, e.g. 930 gives "09:30".
     */
    public static String intToString(int h) {
        return String.format("%02d:%02d", h / 100, h % 100);
    }


    public static String intToString2(int h) {
        return String.format("%02d%02d", h / 100, h % 100);
    }

    /**
     * The fraction is one truncated decimal digit, e.g. 1536 gives 1 and 512*10/1024 = 5, so
     * "1.5MB".
     */
    public static String kbToString(int kb) {
        if (kb < 1024) {
            return String.format("%dKB", kb);
        } else if (kb < 1024 * 1024) {
            return String.format("%d.%dMB", kb / 1024, kb % 1024 * 10 / 1024);
        } else if (kb < 1024 * 1024 * 1024) {
            return String.format("%d.%dGB", kb / (1024 * 1024), kb % (1024 * 1024) / 1024 * 10 / 1024);
        } else {
            return String.format("%d.%dTB", kb / (1024 * 1024 * 1024), kb % (1024 * 1024 * 1024) / (1024 * 1024) * 10 / 1024);
        }
    }
}
