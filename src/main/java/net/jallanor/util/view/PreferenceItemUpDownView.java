package net.jallanor.util.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import net.jallanor.util.R;

/**
 * A settings row with a number shown as its summary, stepped by down / up buttons within
 * android:min and android:max by android:stepSize. The number starts from the int stored under
 * android:key, or android:defaultValue. Each change goes to the listener when one is set;
 * otherwise the item stores it under the key itself.
 */
public class PreferenceItemUpDownView extends PreferenceItemView {

    public interface OnChangeValueListener {
        void onChangeValue(int value);
    }

    private OnChangeValueListener mListener;
    private SharedPreferences mPrefs;
    private String mKey;
    private int mValue;
    private int mMin;
    private int mMax;
    private int mStep;

    public PreferenceItemUpDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        mKey = a.getString(R.styleable.PreferenceItemView_android_key);
        mMin = a.getInt(R.styleable.PreferenceItemView_android_min, 0);
        mMax = a.getInt(R.styleable.PreferenceItemView_android_max, 100);
        mStep = (int) a.getFloat(R.styleable.PreferenceItemView_android_stepSize, 1);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mValue = mPrefs.getInt(mKey, a.getInt(R.styleable.PreferenceItemView_android_defaultValue, mMin));
        a.recycle();
        setSummary("" + mValue);
        addButton(R.string.util_preference_item_down, -mStep);
        addButton(R.string.util_preference_item_up, mStep);
    }

    private void addButton(int textId, final int step) {
        Button button = new Button(getContext());
        button.setText(textId);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeValue(step);
            }
        });
        addView(button);
    }

    /**
     * Clamps to the range; nothing happens when the value stays the same.
     */
    private void changeValue(int step) {
        int value = Math.max(mMin, Math.min(mMax, mValue + step));
        if (value == mValue) {
            return;
        }
        mValue = value;
        setSummary("" + value);
        if (mListener != null) {
            mListener.onChangeValue(value);
        } else {
            mPrefs.edit().putInt(mKey, value).commit();
        }
    }

    public void setOnChangeValueListener(OnChangeValueListener listener) {
        mListener = listener;
    }
}
