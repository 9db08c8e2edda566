/*
 * Loads the "native-lib" library when the class is first used and exposes native capture and
 * recording calls, while saveMyBitmap encodes a raw NV21 camera frame to a JPEG file in Java.
 */
package com.braredex.notifisystem.SipRepository;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoRecording {
    private static final String tag = VideoRecording.class.getSimpleName();
    static {
        try {
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("UnsatisfiedLinkError: " + e.getMessage());
        }
        System.out.println("native-lib Library loaded");
    }


    public native boolean livefeedCapture(String srcPath, String dstPath);
    public native void init(String in);
    public native void startRecording();
    public native void sendPushToTalkFlag(boolean in);
    public native String endRecording(String path);

    /**
     * data must be an NV21 frame of width by height; the whole frame is written as a JPEG at
     * quality 50 to the given path.
     */
    public static void saveMyBitmap(String url, byte[] data, int width, int height) {
        File f = new File(url);
        try {
            // A failed create is ignored because FileOutputStream creates or truncates the file
            // itself.
            f.createNewFile();
        } catch (IOException e1) {

        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Returns silently when the file cannot be opened.
        if (fOut == null) {
            return;
        }

        // Null strides make YuvImage derive row strides from the width.
        YuvImage newImage = new YuvImage(data, ImageFormat.NV21, width, height, null);

        try {
            // An encoding failure is swallowed, and the stream is still flushed and closed,
            // possibly leaving a partial file.
            newImage.compressToJpeg(new Rect(0, 0, width, height), 50, fOut);
        }catch(Exception e){

    }

        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
