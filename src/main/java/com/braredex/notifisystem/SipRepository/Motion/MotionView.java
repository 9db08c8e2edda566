/*
 * A translucent blue box with red corner marks that the user can drag around its parent or resize
 * from a corner. onTouchEvent passes each gesture to action_down, action_move and action_up in
 * that order. action_down picks the mode from where the finger lands and saves the offsets and
 * frame edges that action_move works from. action_up saves the final edges for the next gesture.
 * Moving shifts the view with a zero-length property animation kept inside the parent. Resizing
 * sets new frame edges, pulls the box back inside the parent and keeps its size between the limits
 * from setScreenSize.
 */
package com.braredex.notifisystem.SipRepository.Motion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MotionView extends AppCompatImageView
{

    public static final String tag = "MotionView";
    Paint paint = new Paint();
    /**
     * Width of the left and right touch strips and of the top band that TouchMode tests, and the
     * length of each red corner mark in onDraw, so the marks show where the zones are.
     */
    float resizeDragZone_length = 100;
    private int sW, sH;
    private boolean hadGetSourceSize = false;
    /**
     * Offset from the finger's raw screen position to the view's X/Y at ACTION_DOWN; adding it to
     * a later raw position keeps the same point of the view under the finger.
     */
    private float dX, dY;
    /**
     * Static, so one mode is shared by every MotionView instance; action_down sets it and
     * action_move reads it.
     */
    private static int mode = 0; // 無模式
    private static final int TopLeft = 1, TopRight = 2, BottomLeft = 3, BottomRight = 4, movable = 5;
    private float downRawX, downRawY;
    private static final float CLICK_DRAG_TOLERANCE = 10;
    /**
     * Resize limits set by setScreenSize; they stay 0 until it is called, and every corner branch
     * of action_move compares the width and height against them.
     */
    private int motion_zone_min_width;
    private int motion_zone_min_height;
    private int motion_zone_max_width;
    private int motion_zone_max_height;
    /**
     * Frame edges saved at the start and end of each gesture. Corner resizing adds the finger's travel since
     * ACTION_DOWN to these, not to the live frame, so they must hold the frame from before the
     * drag.
     */
    private int nowLeft = 0, nowTop = 0, nowRight = 0, nowBottom = 0;

    public MotionView(Context context)
    {
        super(context);
        init();
    }

    public MotionView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public MotionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Derives the resize limits from the screen size: for 1080x1920 the box may range from 180x480
     * (a sixth of the width, a quarter of the height) up to 1080x1920; integer division drops any
     * remainder.
     */
    public void setScreenSize(Point obj)
    {
        motion_zone_min_width = obj.x / 6;
        motion_zone_min_height = obj.y / 4;
        motion_zone_max_width = obj.x;
        motion_zone_max_height = obj.y;
    }

    private void init()
    {
        // The translucent blue fill (alpha 100 of 255) is the visible body of the box behind the
        // corner marks.
        GradientDrawable pic = new GradientDrawable();
        pic.setColor(Color.argb(100, 0, 0, 255));
        this.setBackground(pic);
    }

    /**
     * Records the width and height at the first ACTION_DOWN only; the flag keeps later touches
     * from overwriting them.
     */
    private void fixInitParam(View view)
    {
        if (!hadGetSourceSize)
        {
            sW = view.getWidth();
            sH = view.getHeight();
            hadGetSourceSize = true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override public boolean onTouchEvent(MotionEvent motionEvent)
    {
        View view = this;

        // getAction() is compared whole, so events with a pointer index in their upper bits, such
        // as a second finger going down, fall to default and return false, as ACTION_CANCEL does.
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                return action_down(view, motionEvent);

            case MotionEvent.ACTION_MOVE:
                return action_move(view, motionEvent);

            case MotionEvent.ACTION_UP:
                return action_up(view, motionEvent);

            default:
                break;
        }
        return false;
    }

    //creates Touch zones to enable motion_resizing-metering
    private int TouchMode(View view, MotionEvent motionEvent)
    {
        int motion_resize_drag_zone_pixel = (int) resizeDragZone_length;
        int viewWidth = view.getWidth();
        // The left strip is split only at the top band: x and y both under 100 give TopLeft, while
        // any lower point in that strip, not just the bottom corner, gives BottomLeft. The right
        // strip is split the same way, and everything between the strips is movable.
        if (motionEvent.getX() < (motion_resize_drag_zone_pixel))
        {
            if (motionEvent.getY() < (motion_resize_drag_zone_pixel))
            {
                return TopLeft;
            }
            return BottomLeft;
        }
        if (motionEvent.getX() > (viewWidth - motion_resize_drag_zone_pixel))
        {
            if (motionEvent.getY() < (motion_resize_drag_zone_pixel))
            {
                return TopRight;
            }

            return BottomRight;
        }
        return movable;
    }

    private boolean action_down(View view, MotionEvent motionEvent)
    {
        mode = TouchMode(view, motionEvent);
        downRawX = motionEvent.getRawX();
        downRawY = motionEvent.getRawY();
        // For a view at x 50 touched at raw x 200, dX is -150, so a finger later at raw x 260
        // places the view at 110.
        dX = view.getX() - downRawX;
        dY = view.getY() - downRawY;

        // Layout edges only: getLeft/getTop leave out any translation from an earlier move, which
        // the view's X/Y include.
        nowBottom = this.getBottom();
        nowLeft = this.getLeft();
        nowRight = this.getRight();
        nowTop = this.getTop();

        fixInitParam(view);
        return true; // Consumed
    }

    private boolean action_move(View view, MotionEvent motionEvent)
    {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        View viewParent = (View) view.getParent();
        int viewParentWidth = viewParent.getWidth();
        int viewParentHeight = viewParent.getHeight();

        // Total travel since ACTION_DOWN, truncated to whole pixels; the corner modes add it to
        // the saved edges.
        int move_x = (int) (motionEvent.getRawX() - downRawX);
        int move_y = (int) (motionEvent.getRawY() - downRawY);

        // Target position for move mode, kept inside the parent: with a 1080-wide parent and a
        // 300-wide view, newX stays within 0..780.
        float newX = motionEvent.getRawX() + dX;
        newX = Math.max(0, newX); // Don't allow the view past the left hand side of the parent
        newX = Math.min(viewParentWidth - viewWidth, newX); // Don't allow the view past the right hand side of the parent

        float newY = motionEvent.getRawY() + dY;
        newY = Math.max(0, newY); // Don't allow the view past the top of the parent
        newY = Math.min(viewParentHeight - viewHeight, newY); // Don't allow the view past the bottom of the parent

        if (mode == TopLeft)
        {
            int new_left = nowLeft + move_x;
            int new_top = nowTop + move_y;
            // setFrame changes the layout edges directly; the translation from earlier moves
            // remains, so on screen the left edge lands at new_left plus that translation.
            this.setFrame(new_left, new_top, this.getRight(), this.getBottom());

            boolean needAnimate = false;

            // If the left edge has passed the parent's left side, the right edge shrinks by the
            // overshoot and X is animated back to 0, so the box slides back inside.
            if (view.getX() < 0)
            {
                this.setRight((int) (this.getRight() + view.getX()));
                view.animate().x(0);
                needAnimate = true;
            }
            if (view.getY() < 0)
            {
                this.setBottom((int) (this.getBottom() + view.getY()));
                view.animate().y(0);
                needAnimate = true;
            }

            if (needAnimate)
                view.animate().start();

            // Size limits are enforced by moving the dragged edge back from this move's computed
            // position: a 150-wide result against a 180 minimum gives offset 30, so left becomes
            // new_left - 30.
            if (view.getWidth() > motion_zone_max_width)
            {
                int offset = view.getWidth() - motion_zone_max_width;
                this.setLeft(new_left + offset);
            }
            else if (view.getWidth() < motion_zone_min_width)
            {
                int offset = motion_zone_min_width - view.getWidth();
                this.setLeft(new_left - offset);
            }

            if (view.getHeight() > motion_zone_max_height)
            {
                int offset = view.getHeight() - motion_zone_max_height;
                this.setTop(new_top + offset);
            }
            else if (view.getHeight() < motion_zone_min_height)
            {
                int offset = motion_zone_min_height - view.getHeight();
                this.setTop(new_top - offset);
            }
        }
        else if (mode == TopRight)
        {
            int new_rightt = nowRight + move_x;
            int new_top = nowTop + move_y;
            this.setFrame(this.getLeft(), new_top, new_rightt, this.getBottom());

            boolean needAnimate = false;

            // Overshoot past the parent's right side is taken off the left edge, and X is animated
            // to parentWidth - width so the box ends flush with the parent's right side.
            if ((view.getX() + view.getWidth()) > viewParentWidth)
            {
                int offset = (int) ((view.getX() + view.getWidth()) - viewParentWidth);
                this.setLeft(this.getLeft() + offset);
                view.animate().x(viewParentWidth - view.getWidth());
                needAnimate = true;
            }
            if (view.getY() < 0)
            {
                this.setBottom((int) (this.getBottom() + view.getY()));
                view.animate().y(0);
                needAnimate = true;
            }

            if (needAnimate)
                view.animate().start();

            // Here the right edge is the dragged one, so the width limits move it: too wide pulls
            // it left by the excess, too narrow pushes it right by the shortfall.
            if (view.getWidth() > motion_zone_max_width)
            {
                int offset = (view.getWidth() - motion_zone_max_width);
                this.setRight(new_rightt - offset);
            }
            else if (view.getWidth() < motion_zone_min_width)
            {
                int offset = (motion_zone_min_width - view.getWidth());
                this.setRight(new_rightt + offset);
            }

            if (view.getHeight() > motion_zone_max_height)
            {
                int offset = view.getHeight() - motion_zone_max_height;
                this.setTop(new_top + offset);
            }
            else if (view.getHeight() < motion_zone_min_height)
            {
                int offset = motion_zone_min_height - view.getHeight();
                this.setTop(new_top - offset);
            }
        }
        else if (mode == BottomLeft)
        {
            int new_left = nowLeft + move_x;
            int new_bottom = nowBottom + move_y;
            this.setFrame(new_left, this.getTop(), this.getRight(), new_bottom);

            boolean needAnimate = false;

            if (view.getX() < 0)
            {
                this.setRight((int) (this.getRight() + view.getX()));
                view.animate().x(0);
                needAnimate = true;
            }
            // Overshoot past the parent's bottom is taken off the top, and Y is animated so the
            // box's bottom sits on the parent's bottom edge.
            if ((view.getY() + view.getHeight()) > viewParentHeight)
            {
                int offset = (int) ((view.getY() + view.getHeight()) - viewParentHeight);
                this.setTop(this.getTop() + offset);
                view.animate().y(viewParentHeight - view.getHeight());
                needAnimate = true;
            }

            if (needAnimate)
                view.animate().start();

            if (view.getWidth() > motion_zone_max_width)
            {
                int offset = (view.getWidth() - motion_zone_max_width);
                this.setLeft(new_left + offset);
            }
            else if (view.getWidth() < motion_zone_min_width)
            {
                int offset = (motion_zone_min_width - view.getWidth());
                this.setLeft(new_left - offset);
            }

            // The bottom is the dragged edge here, so the height limits move it up or down instead
            // of the top.
            if (view.getHeight() > motion_zone_max_height)
            {
                int offset = view.getHeight() - motion_zone_max_height;
                this.setBottom(new_bottom - offset);
            }
            else if (view.getHeight() < motion_zone_min_height)
            {
                int offset = motion_zone_min_height - view.getHeight();
                this.setBottom(new_bottom + offset);
            }
        }
        else if (mode == BottomRight)
        {

            int new_rightt = nowRight + move_x;
            int new_bottom = nowBottom + move_y;
            this.setFrame(this.getLeft(), this.getTop(), new_rightt, new_bottom);

            boolean needAnimate = false;

            if ((view.getX() + view.getWidth()) > viewParentWidth)
            {
                int offset = (int) ((view.getX() + view.getWidth()) - viewParentWidth);
                this.setLeft(this.getLeft() + offset);
                view.animate().x(viewParentWidth - view.getWidth());
                needAnimate = true;
            }
            if ((view.getY() + view.getHeight()) > viewParentHeight)
            {
                int offset = (int) ((view.getY() + view.getHeight()) - viewParentHeight);
                this.setTop(this.getTop() + offset);
                view.animate().y(viewParentHeight - view.getHeight());
                needAnimate = true;
            }

            if (needAnimate)
                view.animate().start();

            if (view.getWidth() > motion_zone_max_width)
            {
                int offset = (view.getWidth() - motion_zone_max_width);
                this.setRight(new_rightt - offset);
            }
            else if (view.getWidth() < motion_zone_min_width)
            {
                int offset = (motion_zone_min_width - view.getWidth());
                this.setRight(new_rightt + offset);
            }

            if (view.getHeight() > motion_zone_max_height)
            {
                int offset = (view.getHeight() - motion_zone_max_height);
                this.setBottom(new_bottom - offset);
            }
            else if (view.getHeight() < motion_zone_min_height)
            {
                int offset = (motion_zone_min_height - view.getHeight());
                this.setBottom(new_bottom + offset);
            }

            invalidate();
        }
        else if (mode == movable)
        {
            // Move mode changes only the translation, through a zero-duration animation, so the
            // layout edges that action_up saves stay as they were.
            view.animate().x((int) newX).y((int) newY).setDuration(0).start();
            invalidate();
            return true;


        }

        return true; // Consumed
    }

    /**
     * Saves the final frame as the base for the next corner resize. action_down also saves the
     * edges.
     */
    private boolean action_up(View view, MotionEvent event)
    {
        // update now position
        nowBottom = this.getBottom();
        nowLeft = this.getLeft();
        nowRight = this.getRight();
        nowTop = this.getTop();

        float upRawX = event.getRawX();
        float upRawY = event.getRawY();

        float upDX = upRawX - downRawX;
        float upDY = upRawY - downRawY;

        // A release within 10 px of the down point on both axes counts as a tap; it is consumed
        // the same way as a drag.
        if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE)
        {
            return true;
        }


        return true; // Consumed
    }


    /**
     * Draws two red 10-px strokes from each corner along its two edges, each resizeDragZone_length
     * long; they use the current width and height, so they follow each resize.
     */
    @Override protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(10);
        canvas.drawLine(0, 0, resizeDragZone_length, 0, paint);
        canvas.drawLine(0, 0, 0, resizeDragZone_length, paint);

        canvas.drawLine(0, getHeight(), 0, getHeight() - resizeDragZone_length, paint);
        canvas.drawLine(0, getHeight(), resizeDragZone_length, getHeight(), paint);

        canvas.drawLine(getWidth(), 0, getWidth() - resizeDragZone_length, 0, paint);
        canvas.drawLine(getWidth(), 0, getWidth(), resizeDragZone_length, paint);

        canvas.drawLine(getWidth(), getHeight(), getWidth() - resizeDragZone_length, getHeight(), paint);
        canvas.drawLine(getWidth(), getHeight(), getWidth(), getHeight() - resizeDragZone_length, paint);
    }
}
