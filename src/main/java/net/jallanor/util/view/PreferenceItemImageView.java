package net.jallanor.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.jallanor.util.util.DpDx;

/**
 * A settings row with a square image at its end, e.g. a colour swatch.
 */
public class PreferenceItemImageView extends PreferenceItemView {

    private ImageView mImageView;

    public PreferenceItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = new DpDx(context).dpToDx(32);
        mImageView = new ImageView(context);
        addView(mImageView, size, size);
    }

    public ImageView getImageView() {
        return mImageView;
    }
}
