/*
 * Builds and removes a compressed copy of logcat.txt in the app's external cache directory.
 * zipFile writes it as the single entry of logcat.zip, then reads the archive back and returns it
 * as Base64. DelezipFile deletes both files.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Methodes;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.braredex.notifisystem.NewOOB.NewOOB_Static;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NewOOB_File_Methodes {

    /**
     * 刪除記錄壓縮檔
     *
     * @param context 上下文物件
     */
    public void DelezipFile(Context context) {
        // A missing file is not an error; File.delete just returns false.
        File ZipFile = new File(context.getExternalCacheDir(), "logcat.txt");
        File File = new File(context.getExternalCacheDir(), "logcat.zip");
        ZipFile.delete();
        File.delete();
    }


    /**
     * 創造記錄壓縮檔
     *
     * @param context 上下文物件
     * @return 記錄壓縮檔 Base64
     */
    public String zipFile(Context context) {
        // With logging off no file is touched and an empty string is returned, the same value as
        // on any I/O failure.
        if (!NewOOB_Static.isLog) return "";

        try {
            File ZipFile = new File(context.getExternalCacheDir(), "logcat.txt");
            File OutfileDir = new File(context.getExternalCacheDir(), "logcat.zip");
            ZipOutputStream ZipfileOut = new ZipOutputStream(new FileOutputStream(OutfileDir));
            // The finally closes the archive even if logcat.txt cannot be opened, before the error
            // reaches the catch.
            try {

            ZipfileOut.setLevel(Deflater.BEST_COMPRESSION);
            ZipfileOut.putNextEntry(new ZipEntry(ZipFile.getName()));

            FileInputStream ZipInPutStream = new FileInputStream(ZipFile);

            byte[] b = new byte[1024];
            int L = ZipInPutStream.read(b);
            while (L > 0) {
                ZipfileOut.write(b, 0, L);
                L = ZipInPutStream.read(b);
            }

            ZipInPutStream.close();
            } finally {
                ZipfileOut.close();
            }

            FileInputStream inFile = new FileInputStream(OutfileDir);
            byte[] b = new byte[1024];
            int L = inFile.read(b);
            List<byte[]> ans = new ArrayList<>();
            while (L > 0) {
                // Each chunk is copied into its own array of length L because b is reused. For a
                // 2500-byte zip the list holds 1024, 1024 and 452 bytes.
                byte[] tempByte = new byte[L];
                for (int i = 0; i < tempByte.length; i++) tempByte[i] = b[i];
                ans.add(tempByte);
                L = inFile.read(b);
            }
            byte[] ansPic = NewOOB_String_Methodes.sysCopy(ans);
            inFile.close();
            // Base64.DEFAULT output includes line breaks.
            return Base64.encodeToString(ansPic, Base64.DEFAULT);
        } catch (IOException ex) {
            Log.d("zipFile", ex.getMessage());
        }
        return "";
    }
}
