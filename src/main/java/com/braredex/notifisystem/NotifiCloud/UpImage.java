/*
 * Helpers for picking a picture on the device and uploading it as an icon. OpenSelect builds an
 * ACTION_GET_CONTENT intent for any image type, and the activity result is then passed to
 * DeviceIconUp for a whole device or to AccessoryIconUp for one accessory. Both read the picked
 * content URI, choose a downsampling factor from the stream's reported size, decode a reduced
 * Bitmap through decodeAndClose, and upload it on a new thread through
 * MainActivity.mCloudRepository with the current access token. Device results go to
 * MainActivity.currentSetting, and accessory results go to the given callback.
 */
package com.braredex.notifisystem.NotifiCloud;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings.RenameFragment;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings.IAccessorySetting;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UpImage {

    public static Intent OpenSelect() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return intent;
    }

    //設備裝置編輯用
    public static void DeviceIconUp(RenameFragment renameFragment,Context context,int requestCode, int resultCode, Intent data,final int ID)
    {
        // Any other result code, such as a cancelled picker, leaves the method without doing
        // anything.
        if (resultCode == Activity.RESULT_OK)
        {
            try
            {
                ContentResolver ContentResolver= context.getContentResolver();
                Uri image= data.getData();
                // Finds the file-system path of the picked item through the MediaStore DATA
                // column; that path is used only for the bounds-only decode below.
                String MEDIASTORE_FILE_PATH_COLUMN[] = {MediaStore.MediaColumns.DATA};
                Cursor c = context.getContentResolver().query(image, MEDIASTORE_FILE_PATH_COLUMN, null, null, null);
                c.moveToFirst();
                String picturePath = c.getString(c.getColumnIndex(MEDIASTORE_FILE_PATH_COLUMN[0]));
                c.close();

                BitmapFactory.Options bitmap_options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile only writes the image dimensions into
                // bitmap_options and returns no pixels.
                bitmap_options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picturePath, bitmap_options);

                // The factor stays at 2 when the size stream fails or when the byte count has
                // three or fewer digits.
                int inSampleSize = 2;
                try (InputStream sizeStream = ContentResolver.openInputStream(image))
                {
                    // number of decimal digits in the byte count
                    int picKB = (new StringBuilder()).append(sizeStream.available()).toString().length();

                    // Worked example: 2,500,000 bytes has 7 digits and gives factor 100; 250,000
                    // has 6 digits and gives 25; 50,000 has 5 and gives 9; 5,000 has 4 and gives
                    // 1, meaning no reduction.
                    if(picKB>6)//MByte
                        inSampleSize=100;
                    else if(picKB>6)
                        inSampleSize=49;
                    else  if(picKB>5)//100KByte
                        inSampleSize=25;
                    else if(picKB> 4)//10KByte
                        inSampleSize=9;
                    else if(picKB> 3)//<10KByte
                        inSampleSize=1;
                }
                catch(IOException ioex)
                {
                    ioex.printStackTrace();
                }

                bitmap_options.inJustDecodeBounds = false;
                bitmap_options.inSampleSize = inSampleSize;

                // The stream is opened again because try-with-resources has already closed the
                // size stream; decodeAndClose closes this one as well.
                final Bitmap bitmap2 = decodeAndClose(ContentResolver.openInputStream(image), bitmap_options);

                // ShowLoad runs on the calling thread before the upload starts; the worker thread
                // then passes the repository's result to currentSetting.UpPic.
                MainActivity.currentSetting.ShowLoad();
                new Thread(()->//上傳相片
                {
                    MainActivity.mainActivity.toggleLoading(true);
                    Token token= MainActivity.StaticData.getAToken();
                    MainActivity.currentSetting.UpPic(MainActivity.mCloudRepository.DeviceSetNameAndIcon(token, ID, null, bitmap2));
                }).start();

            } catch (FileNotFoundException e)
            {
                // Only a FileNotFoundException from opening the image stream is caught here; other
                // failures, such as a null cursor, propagate to the caller.
                Log.e("錯誤訊息",e.getMessage(),e);
            }
        }
    }


    //配件裝置編輯用
    public static boolean AccessoryIconUp(IAccessorySetting.ResultCallback callback,Context context, int requestCode, int resultCode, Intent data,final int DeviceId,final int AccessoryId) {
        // Returns true whenever the picker returned RESULT_OK, even if preparing the image failed,
        // because failure is reported only through callback.onEnd(false, ...). Returns false for
        // any other result code.
        boolean result;
        if (resultCode == Activity.RESULT_OK) {
            try {
                ContentResolver ContentResolver = context.getContentResolver();
                Uri image = data.getData();
                String MEDIASTORE_FILE_PATH_COLUMN[] = {MediaStore.MediaColumns.DATA};
                Cursor c = context.getContentResolver().query(image, MEDIASTORE_FILE_PATH_COLUMN, null, null, null);
                c.moveToFirst();
                String picturePath = c.getString(c.getColumnIndex(MEDIASTORE_FILE_PATH_COLUMN[0]));
                c.close();

                BitmapFactory.Options bitmap_options = new BitmapFactory.Options();
                bitmap_options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picturePath, bitmap_options);

                int inSampleSize = 2;
                try (InputStream sizeStream = ContentResolver.openInputStream(image)) {
                    // number of decimal digits in the byte count
                    int picKB = (new StringBuilder()).append(sizeStream.available()).toString().length();

                    if (picKB > 6)//MByte
                        inSampleSize = 100;
                    else if (picKB > 6)
                        inSampleSize = 49;
                    else if (picKB > 5)//100KByte
                        inSampleSize = 25;
                    else if (picKB > 4)//10KByte
                        inSampleSize = 9;
                    else if (picKB > 3)//<10KByte
                        inSampleSize = 1;
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }

                bitmap_options.inJustDecodeBounds = false;
                bitmap_options.inSampleSize = inSampleSize;

                final Bitmap bitmap2 = decodeAndClose(ContentResolver.openInputStream(image), bitmap_options);
                new Thread(() -> {
                    Token token= MainActivity.StaticData.getAToken();
                    try{
                        // Repository exceptions and out-of-memory errors during the upload are
                        // turned into onEnd(false) instead of ending the worker thread, so the
                        // callback still receives an answer.
                        callback.onEnd(MainActivity.mCloudRepository.AccessorySetNameAndIcon(token, DeviceId, AccessoryId, null, bitmap2),"AccessoryIconUp");
                    }
                    catch (Exception ex) {
                        Log.e("錯誤訊息", ex.getMessage(), ex);
                        callback.onEnd(false,"AccessoryIconUp");
                    }
                    catch(OutOfMemoryError ome){
                        Log.e("錯誤訊息", ome.getMessage(), ome);
                        callback.onEnd(false,"AccessoryIconUp");
                    }
                }).start();
                result=true;
            } catch (Exception e) {
                // Any exception while reading or decoding the picture, including one from a null
                // cursor, ends up here and is reported to the callback as false.
                Log.e("錯誤訊息", e.getMessage(), e);
                callback.onEnd(false,"AccessoryIconUp");
                result=true;
            }
        }
        else
        {
            result=false;
        }
        return result;
    }

    /**
     * Decodes a bitmap from the stream and then closes a non-null stream, even when decoding
     * throws; a failing close is ignored so it cannot replace the decode result.
     */
    static Bitmap decodeAndClose(InputStream in, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
