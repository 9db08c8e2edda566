/*
 * Stores and fetches pictures and log files for the app. Pictures go to private app storage
 * through SavePicInApp, which also appends each name to an index file; LoadPicInApp and
 * GetPicInApp read them back. AddHttp queues downloads for pictures not yet stored locally in the
 * shared static list AllPicTask. SavaThead starts a worker that drains that list and saves each
 * image under its file name. Other methods save to the public DCIM folder, prune icon files by
 * name, zip the log, and download videos or images directly.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.braredex.notifisystem.NewOOB.NewOOB_Static;
import com.braredex.notifisystem.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NewOOB_File_Tools {

    /**
     * 同步任務列
     */
    private static ArrayList<String[]> AllPicTask = new ArrayList<>();

    /**
     * 儲存圖片到APP內
     *
     * @param context     上下文物件
     * @param FileName    檔案名稱
     * @param pictureData 圖片資料
     */
    public static void SavePicInApp(Context context, String FileName, Bitmap pictureData) {
        // A null bitmap writes nothing, not even an index entry.
        if (pictureData != null) {
            try {
                // MODE_PRIVATE replaces any earlier file of the same name.
                FileOutputStream outputStream = context.openFileOutput(FileName, Context.MODE_PRIVATE);
                outputStream.write(NewOOB_Change.BitmapToBytes(pictureData));
                outputStream.flush();
                outputStream.close();

                // MODE_APPEND adds one line per save, so saving the same name twice lists it twice
                // in the index.
                FileOutputStream outputIndex = context.openFileOutput("index", Context.MODE_APPEND);

                outputIndex.write((FileName + "\n").getBytes());
                outputIndex.flush();
                outputIndex.close();
            } catch (IOException ex) {
                Log.d("NewOOB_File_Tools", "Error accessing file: " + ex.getMessage());
            }
        }
    }

    /**
     * 儲存圖片到APP外
     *
     * @param FileName    檔案名稱
     * @param pictureData 圖片資料
     */
    public static boolean SavePicOutApp(String FileName, Bitmap pictureData) {
        try {
            // The name gets a .jpg suffix, so FileName "cam1" becomes DCIM/cam1.jpg.
            FileOutputStream outputStream = new FileOutputStream(
                    new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), FileName + ".jpg"));
            // Quality 90 of 100. pictureData must be non-null, since only I/O exceptions are
            // caught here.
            pictureData.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.close();
            return true;
        } catch (FileNotFoundException ex) {
            Log.d("NewOOB_File_Tools", "File not found: " + ex.getMessage());
            return false;
        } catch (IOException ex) {
            Log.d("NewOOB_File_Tools", "Error accessing file: " + ex.getMessage());
            return false;
        }

    }

    /**
     * 會清除所有APP內圖片
     *
     * @param context 上下文物件
     */
    public static void ClearAllPicInApp(Context context) {
        // Deletes every file in the private files directory, including the index file, not just
        // pictures.
        File[] files = context.getFilesDir().listFiles();
        for (File f : files) {
            f.delete();
        }
    }

    /**
     * 讀取圖片從APP內
     *
     * @param context  上下文物件
     * @param FileName 檔案名稱
     */
    public static Bitmap LoadPicInApp(Context context, String FileName) {
        byte[] buffer;
        try {
            FileInputStream temps = context.openFileInput(FileName);
            // The buffer is sized by available() and filled by a single read.
            buffer = new byte[temps.available()];
            temps.read(buffer);
            temps.close();
            return NewOOB_Change.BytesToBimap(buffer);
        } catch (IOException e) {
            // A missing or unreadable file yields null, which GetPicInApp turns into an empty
            // image view.
            return null;
        }
    }

    /**
     * 刪除記錄壓縮檔
     *
     * @param context 上下文物件
     */
    public static void DelezipFileInApp(Context context) {
        // Deleting files that do not exist is harmless; delete just returns false.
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
    public static String zipFileInApp(Context context) {
        // With logging off, returns an empty string without touching files, the same value
        // returned on any I/O failure.
        if (!NewOOB_Static.isLog) return "";

        try {
            File ZipFile = new File(context.getExternalCacheDir(), "logcat.txt");
            File OutfileDir = new File(context.getExternalCacheDir(), "logcat.zip");
            // The text file is opened before the archive, so a missing logcat.txt fails before
            // logcat.zip is created.
            FileInputStream ZipInPutStream = new FileInputStream(ZipFile);
            ZipOutputStream ZipfileOut = new ZipOutputStream(new FileOutputStream(OutfileDir));

            ZipfileOut.setLevel(Deflater.BEST_COMPRESSION);
            ZipfileOut.putNextEntry(new ZipEntry(ZipFile.getName()));

            byte[] b = new byte[1024];
            int L = ZipInPutStream.read(b);
            while (L > 0) {
                ZipfileOut.write(b, 0, L);
                L = ZipInPutStream.read(b);
            }

            ZipInPutStream.close();
            ZipfileOut.close();

            FileInputStream inFile = new FileInputStream(OutfileDir);
            b = new byte[1024];
            L = inFile.read(b);
            List<byte[]> ans = new ArrayList<>();
            while (L > 0) {
                // Copies exactly L bytes per chunk since b is reused. A 2500-byte archive gives
                // chunks of 1024, 1024 and 452, which NewOOB_Combination.Bytes joins in order.
                byte[] tempByte = new byte[L];
                for (int i = 0; i < tempByte.length; i++) tempByte[i] = b[i];
                ans.add(tempByte);
                L = inFile.read(b);
            }
            byte[] ansPic = NewOOB_Combination.Bytes(ans);
            inFile.close();
            return Base64.encodeToString(ansPic, Base64.DEFAULT);
        } catch (IOException ex) {
            Log.d("zipFile", ex.getMessage());
        }
        return "";
    }

    /**
     * 獲得圖片資料
     *
     * @param context  上下文物件
     * @param filename 檔案名稱
     * @param URL      圖片網路路徑
     * @param Pic      圖片控件物件
     */
    public static void GetPicInApp(Context context, String filename, String URL, ImageView Pic) {
        Bitmap bitmaps = LoadPicInApp(context, filename);

        // Clearing the view keeps a stale picture from staying visible when the local file is
        // gone.
        if (bitmaps == null) {
            Pic.setImageBitmap(null);
        }

        if (bitmaps != null && Pic != null) Pic.setImageBitmap(bitmaps);
    }


    /**
     * 清除資料表中，沒有對應設備集合 的(設備 圖標)檔案
     *
     * @param context        上下文物件
     * @param deviceIDs     要保留的清單
     */
    public static void ClearNotifiSystemIcon(Context context, ArrayList<String> deviceIDs) {
        File[] files = context.getFilesDir().listFiles();
        for (File f : files) {

            // Only names starting with an underscore count as icon files; all others are kept.
            if (!f.getName().substring(0, 1).equals("_")) continue;
            // The leading underscore makes split element 0 empty, so element 1 is the device ID.
            // "_D12_E_7" splits into "", "D12", "E", "7" and is kept only if the list holds D12.
            if (!deviceIDs.contains(f.getName().split("_")[1]))
                f.delete();
        }
    }

    /**
     * 清除資料表中，沒有對應事件集合 的(事件 圖標)檔案
     *
     * @param context  上下文物件
     * @param deviceID 設備編號
     * @param eventIDs 要保留的事件編號
     */
    public static void ClearNotifiEventIcon(Context context, String deviceID, ArrayList<String> eventIDs) {
        File[] files = context.getFilesDir().listFiles();
        for (File f : files) {

            // Matches "_<device>_E_<event>" names for this device whose event ID is not in the
            // keep list. For "_D12_E_7" with deviceID D12 and kept IDs 5 and 6, the file is
            // removed.
            if (f.getName().substring(0, 1).equals("_") && f.getName().split("_")[2].equals("E") && f.getName().split("_")[1].equals(deviceID) && !eventIDs.contains(f.getName().split("_")[3])) {
                // The same test runs twice: the file is first marked for deletion at VM exit, then
                // deleted at once.
                f.deleteOnExit();
            }

            if (f.getName().substring(0, 1).equals("_") && f.getName().split("_")[2].equals("E") && f.getName().split("_")[1].equals(deviceID) && !eventIDs.contains(f.getName().split("_")[3])) {
                f.delete();
            }
        }
    }

    /**
     * 加入圖片任務列
     *
     * @param context  上下文物件
     * @param filename 檔案名稱
     * @param URL      圖片網路路徑
     */
    public static void AddHttp(Context context, String filename, String URL) {

        FileInputStream Temp = null;
        // A file that is missing, empty or unreadable counts as not stored and gets queued; a file
        // with content is skipped.
        boolean isAdd = false;
        try {
            Temp = context.openFileInput(filename);
            try {
                if (Temp.available() == 0)
                    isAdd = true;
                Temp.close();

            } catch (IOException e) {
                isAdd = true;
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            isAdd = true;
            e.printStackTrace();
        }
        // The URL must be non-null, non-empty and not the text "null", or nothing is queued.
        // Duplicate pairs are not filtered, so the same file can be queued twice.
        if (isAdd && URL != null && !URL.equals("") && !URL.equals("null")) {
            synchronized (AllPicTask) {
                AllPicTask.add(new String[]{filename, URL});
            }
        }
    }

    /**
     * 開啟任務
     *
     * @param context 上下文物件
     */
    public static void SavaThead(Context context) {
        // Each call starts a new thread. Several threads may drain the same list, and the
        // synchronized remove hands each task to only one of them.
        new Thread(() -> {
            while (true) {
                String[] task;
                synchronized (AllPicTask) {
                    // The thread ends once the list is empty, so tasks added later need another
                    // call to this method.
                    if (AllPicTask.size() == 0) break;
                    task = AllPicTask.remove(0);
                }
                try {
                    // The whole response is read into memory before decoding.
                    InputStream in = new URL(task[1]).openStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 10 subsamples the image, and the decoder rounds it down to a
                    // power of two. So a 4000 by 3000 picture decodes at about 500 by 375.
                    options.inSampleSize = 10;
                    // If decoding fails the bitmap is null, SavePicInApp saves nothing, and the
                    // file stays missing.
                    SavePicInApp(context, task[0], BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size(), options));
                    // The head is taken off the list before the download; after an IOException
                    // that task is dropped and the next one is tried.
                    in.close();
                } catch (IOException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 下載影片
     *
     * @param filename 儲存的檔案名稱
     * @param AWS_URL  影片網路路徑
     * @return 影片下載結果
     */
    public int downVideo(String filename, String AWS_URL) {

        // Returns 0 for a null or empty name or URL, without any network access.
        if (filename == null || AWS_URL == null || filename.equals("") || AWS_URL.equals("")) return 0;

        try {
            URL url = new URL(AWS_URL);

            byte[] buffer = new byte[8192];
            // try-with-resources closes the connection stream and the output file whether the copy
            // succeeds or throws.
            try (InputStream is = ((HttpURLConnection) url.openConnection()).getInputStream();
                 OutputStream ous = new FileOutputStream(
                         new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), filename))) {

                int bytesread;
                // The file goes to DCIM under filename exactly as given, with no suffix added.
                while ((bytesread = is.read(buffer)) > 0) {
                    ous.write(buffer, 0, bytesread);
                }
                Log.d("downVideo", "成功");
                return 1;
            }

        } catch (FileNotFoundException ex) {
            // 2 means FileNotFoundException: the DCIM file could not be created, or
            // HttpURLConnection got a 404 response. 3 covers every other failure, including a
            // malformed URL.
            Log.d("downVideo", "失敗FileNotFoundException");
            return 2;
        } catch (Exception ex) {
            Log.d("downVideo", "失敗Exception");
            ex.printStackTrace();
            return 3;

        }

    }

    /**
     * 同步下載網路圖片
     *
     * @param context 上下文
     * @param URL     圖檔http路徑
     * @return 圖片物件
     */
    public static Bitmap doInBackground(Context context, String URL) {
        // Blocks the calling thread for the whole download. On Android's main thread the network
        // call throws, and the fallback image is returned.
        try {
            InputStream in = new java.net.URL(URL).openStream();
            // decodeStream returns null for data that is not an image, and that null is returned
            // as is, without the fallback.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.notifi_uncheckmark);
        }

    }

}
