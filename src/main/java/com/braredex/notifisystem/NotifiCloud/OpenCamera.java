/*
 * Launches the camera for a photo and uploads the result as a device or accessory icon.
 * OpenCamera_1 chooses the output Uri and keeps it in the static mUri, and both result handlers
 * later read the photo from that same Uri. So OpenCamera_1 must run before the camera activity
 * whose result they handle, and a second launch replaces the Uri of the first. Uploads run on a
 * new thread through MainActivity.mCloudRepository, using the token from MainActivity.StaticData.
 */
package com.braredex.notifisystem.NotifiCloud;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings.IAccessorySetting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class OpenCamera {
    private static Uri mUri;
    /**
     * Both handlers act only on this request code, so the camera must be started with 0.
     */
    private static final int REQ_CAMERA = 0;

    public static Intent OpenCamera_1() {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        // From API 24 on, the path goes through FileProvider under the authority
        // "com.braredex.notifisystem", and the camera is granted write access to it; getUriForFile
        // fails if no provider with that authority is declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // Android7.0開始的更動:共用路徑(對外可共用的目錄)
            // 建立檔案路徑 指向外部儲存空間的 capture.jpg
            File file = new File(Environment.getExternalStorageDirectory()
                    .getPath(), "capture.jpg");
            getImageByCamera.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mUri = FileProvider.getUriForFile(MainActivity.mainActivity
                    , "com.braredex.notifisystem"                 // provider 的 authority
                    , file);                                                                        // 開啟的檔案位置
        } else {
            String outPath = Environment.getExternalStorageDirectory() + "/capture.jpg";// 儲存檔案地址
            mUri = Uri.fromFile(new File(outPath));
        }
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, mUri);                           //設置uri
        return getImageByCamera;
    }

    public static void onActivityResult_1(Context ctx, int requestCode, int resultCode, Intent data, final int DeviceId) {
        //照相後返回的方法
        Bitmap bm = null;
        if (requestCode == REQ_CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                ContentResolver resolver = ctx.getContentResolver();
                // 獲得照片
                BitmapFactory.Options optst = new BitmapFactory.Options();
                optst.inJustDecodeBounds = true;                   // 先只 decode 邊界
                BitmapFactory.decodeFile(resolver.getType(mUri), optst);
                Math.min(optst.outHeight, optst.outWidth);
                optst.inJustDecodeBounds = false;
                // BitmapFactory rounds inSampleSize down to a power of two, so 100 acts as 64: a
                // 4032×3024 photo decodes to about 63×47 pixels, which keeps the uploaded bitmap
                // small.
                optst.inSampleSize = 100;                          // 縮小取樣

                bm = UpImage.decodeAndClose(resolver.openInputStream(mUri), optst);

                final Bitmap bitmap = bm;
                // The upload runs off the calling thread; once it finishes, the list screen is
                // refreshed through ToList(null) if the activity still exists.
                new Thread(() -> {

                    Log.d("OpenCamera", "上傳");
                    Token tokenh = MainActivity.StaticData.getAToken();
                    MainActivity.mCloudRepository.DeviceSetNameAndIcon(tokenh, DeviceId, null, bitmap);

                    if (MainActivity.mainActivity != null)
                        MainActivity.mainActivity.ToList(null);
                }).start();
            } catch (FileNotFoundException e) {
                Log.e("錯誤訊息", e.getMessage(), e);
            }
        }
    }

    /**
     * Returns true whenever the request code and result match, even if the upload later fails, and
     * false otherwise so the caller can pass the result elsewhere. The outcome itself reaches
     * rc.onEnd with the tag "AccessoryIconUp", from the upload thread or, on an early failure,
     * from the calling thread.
     */
    public static boolean AccessoryIconUp(IAccessorySetting.ResultCallback rc, Context ctx, int requestCode, int resultCode, Intent data, final int DeviceId, final int IPhoneId) {
        //照相後返回的方法
        Bitmap bm = null;
        if (requestCode == REQ_CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                ContentResolver resolver = ctx.getContentResolver();
                // 獲得照片
                BitmapFactory.Options optst = new BitmapFactory.Options();
                optst.inJustDecodeBounds = true;                   // 先只 decode 邊界
                BitmapFactory.decodeFile(resolver.getType(mUri), optst);
                Math.min(optst.outHeight, optst.outWidth);
                optst.inJustDecodeBounds = false;
                optst.inSampleSize = 100;                          // 縮小取樣

                try (InputStream in = resolver.openInputStream(mUri)) {
                    bm = BitmapFactory.decodeStream(in, null, optst);
                }

                final Bitmap bitmap = bm;
                new Thread(() -> {

                    Token tokenh = MainActivity.StaticData.getAToken();
                    try {
                        boolean isSuccess = MainActivity.mCloudRepository.AccessorySetNameAndIcon(tokenh, DeviceId, IPhoneId, null, bitmap);
                        rc.onEnd(isSuccess, "AccessoryIconUp");
                    } catch (Exception e) {                                                                             //  捕獲例外
                        Log.e("錯誤訊息", e.getMessage(), e);
                        rc.onEnd(false, "AccessoryIconUp");                                                          // 回傳失敗
                    } catch (OutOfMemoryError e) {
                        Log.e("錯誤訊息", e.getMessage(), e);
                        rc.onEnd(false, "AccessoryIconUp");                                                          // 回傳失敗
                    }
                }).start();
            } catch (Exception e) {
                Log.e("錯誤訊息", e.getMessage(), e);
                rc.onEnd(false, "AccessoryIconUp");                                                  // 回傳失敗
            }

            return true;
        }
        return false;
    }
}
