/*
 * The constructor builds a preview view and three bars from the starting colour, and each bar
 * change repaints the preview from getColor, which reads all three bars. show then places those
 * same views in a padded vertical layout inside a UtilAlertDialog whose two buttons report to the
 * listener. Call show once per instance: after the first call the views already have a parent
 * layout, and Android refuses to add a view that has one.
 */
package net.jallanor.util.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import net.jallanor.util.R;
import net.jallanor.util.util.DpDx;

/**
 * Picks an opaque colour with one bar per red, green and blue channel over a preview of the
 * colour. OK reports the shown colour, Cancel reports nothing picked.
 */
public class ColorPickerDialog {

    public interface OnSelectColorListener {
        void onOk(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    private Activity mActivity;
    private OnSelectColorListener mListener;
    private View mPreviewView;
    private SeekBar[] mSeekBars = new SeekBar[3];

    public ColorPickerDialog(Activity activity, int color, OnSelectColorListener listener) {
        mActivity = activity;
        mListener = listener;
        // Alpha is dropped: 0x80FF8000 sets the bars to 255, 128 and 0, and getColor later returns
        // 0xFFFF8000.
        int[] values = {Color.red(color), Color.green(color), Color.blue(color)};
        int[] tints = {Color.RED, Color.GREEN, Color.BLUE};
        mPreviewView = new View(activity);
        // setProgress runs before the listener is attached, so no callback fires while later bars
        // are still null and getColor would fail on them.
        for (int i = 0; i < mSeekBars.length; i++) {
            mSeekBars[i] = new SeekBar(activity);
            // A range of 0 to 255 lets each progress value be the channel value unchanged.
            mSeekBars[i].setMax(255);
            mSeekBars[i].setProgress(values[i]);
            mSeekBars[i].setProgressTintList(ColorStateList.valueOf(tints[i]));
            mSeekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mPreviewView.setBackgroundColor(getColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // Paints the starting colour, since the initial setProgress calls ran with no listener
        // attached.
        mPreviewView.setBackgroundColor(getColor());
    }

    private int getColor() {
        return Color.rgb(mSeekBars[0].getProgress(), mSeekBars[1].getProgress(), mSeekBars[2].getProgress());
    }

    public void show() {
        // At density 2 this is 32 px, so the preview and each bar get rows 96 px high.
        int padding = new DpDx(mActivity).dpToDx(16);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(mPreviewView, LinearLayout.LayoutParams.MATCH_PARENT, padding * 3);
        for (SeekBar seekBar : mSeekBars) {
            layout.addView(seekBar, LinearLayout.LayoutParams.MATCH_PARENT, padding * 3);
        }
        UtilAlertDialog dialog = new UtilAlertDialog(mActivity);
        dialog.create(null, layout,
                mActivity.getString(R.string.util_common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Reads the bars at click time, so the reported colour is the one last
                        // shown in the preview.
                        mListener.onOk(ColorPickerDialog.this, getColor());
                    }
                },
                mActivity.getString(R.string.util_common_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Only the Cancel button reaches onCancel; closing the dialog any other
                        // way calls neither listener method.
                        mListener.onCancel(ColorPickerDialog.this);
                    }
                });
        dialog.show();
    }
}
