/*
 * A draggable divider: it shows the split image as its background and passes each press, drag and
 * release, in raw screen coordinates, to an OnSplitMoveListener. A do-nothing listener is in place
 * from the start, so touches before setOnSplitMoveListener is called are taken but have no effect.
 */
package net.jallanor.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import net.jallanor.filemanager.R;

/**
 * Class SplitView
 */
public class SplitView extends View {
    private float mDownX;
    private float mDownY;
    /**
     * Starts as the empty listener, so onTouchEvent can call it without checking;
     * setOnSplitMoveListener replaces it.
     */
    private OnSplitMoveListener mOnSplitMoveListener = new DummyOnSplitMoveListener();

    public SplitView(Context context) {
        super(context);
        onInit();
    }

    public SplitView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    public SplitView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit();
    }

    public SplitView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onInit();
    }

    /**
     * Shared by all four constructors, so every way of creating the view gets the split
     * background.
     */
    private void onInit(){
        setBackgroundResource(R.mipmap.split);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getRawX/getRawY give screen coordinates, so the values do not depend on where this view
        // sits. Returning true on ACTION_DOWN is what makes Android deliver the later MOVE and UP
        // events to this view.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mOnSplitMoveListener.onSplitMoveStart(event.getRawX(), event.getRawY());
                return true;
            case MotionEvent.ACTION_MOVE:
                mOnSplitMoveListener.onSplitMoving(event.getRawX(), event.getRawY());
                return true;
            case MotionEvent.ACTION_UP:
                mOnSplitMoveListener.onSplitMoveEnd(event.getRawX(), event.getRawY());
                return true;
            // Other actions, such as ACTION_CANCEL, go to the default View handling, so a
            // cancelled gesture gives the listener no end call.
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A completed drag arrives as one start, any number of moving calls, then one end, each with
     * screen coordinates.
     */
    public interface OnSplitMoveListener{
        void onSplitMoveStart(float x, float y);
        void onSplitMoving(float x, float y);
        void onSplitMoveEnd(float x, float y);
    }

    private class DummyOnSplitMoveListener implements OnSplitMoveListener{
        @Override
        public void onSplitMoveStart(float x, float y) {

        }

        @Override
        public void onSplitMoving(float x, float y) {

        }

        @Override
        public void onSplitMoveEnd(float x, float y) {

        }
    }

    public void setOnSplitMoveListener(OnSplitMoveListener onSplitMoveListener) {
        mOnSplitMoveListener = onSplitMoveListener;
    }
}
