/*
 * Static pass-throughs that convert between Bitmap and byte arrays by delegating both directions
 * to AllStaticData.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Tools;

import android.graphics.Bitmap;

import com.braredex.notifisystem.Fragment.AllStaticData;

public class NewOOB_Change {
    public static byte[] BitmapToBytes(Bitmap bm){
        return AllStaticData.Bitmap2Bytes(bm);
    }

    public static Bitmap BytesToBimap(byte[] b){
        return AllStaticData.Bytes2Bimap(b);
    }
}
