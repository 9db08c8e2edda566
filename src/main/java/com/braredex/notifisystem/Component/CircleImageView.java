/*
 * Draws its image exactly as the AppCompat image view does, because onDraw only calls the parent.
 * Every constructor runs init, which builds a white anti-aliased paint and a draw filter. Neither
 * of them is used in drawing, and path is never assigned.
 */
package com.braredex.notifisystem.Component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleImageView extends AppCompatImageView {
    Paint paint;
    Path path;

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public PaintFlagsDrawFilter mPaintFlagsDrawFilter;

    public void init() {
        // The first argument, 0, clears no paint flags, and the second adds anti-aliasing and
        // bitmap filtering to whatever canvas the filter is set on.
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public static final boolean stopDrawCircle = true;
}
