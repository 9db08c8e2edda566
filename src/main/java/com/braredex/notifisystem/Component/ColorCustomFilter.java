/*
 * Static helpers that grey out views: one filters an image view to greyscale, the other paints a
 * button light grey with grey text.
 */
package com.braredex.notifisystem.Component;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Greys out the row of a deleted or offline system.
 */
public class ColorCustomFilter {
    public static void ConverToGray(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns each drawn pixel to its grey level.
        matrix.setSaturation(0);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public static void MuteOffline(Button button) {
        button.setBackgroundColor(Color.LTGRAY);
        button.setTextColor(Color.GRAY);
    }
}
