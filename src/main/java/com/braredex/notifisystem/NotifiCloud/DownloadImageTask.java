package com.braredex.notifisystem.NotifiCloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Downloads one picture off the UI thread and shows it on the target view. A null or failed URL
 * leaves the view as it is. The context is not needed.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> target;

    public DownloadImageTask(ImageView target, Context context) {
        this.target = new WeakReference<>(target);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        String picURL = params.length > 0 ? params[0] : null;
        if (picURL == null || picURL.equals("") || picURL.equals("null"))
            return null;
        try (InputStream input = new URL(picURL).openStream()) {
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = target.get();
        if (bitmap != null && imageView != null)
            imageView.setImageBitmap(bitmap);
    }
}
