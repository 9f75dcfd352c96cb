/*
 * The constructor lays out a horizontal row: a text column holding the title and summary, then any
 * views added after it, such as the check box here or the image and buttons that subclasses add.
 * Attributes are read once from the PreferenceItemView styleable; the check box starts from the
 * stored boolean and writes back through its listener, and a click anywhere on the row toggles it.
 */
package net.jallanor.util.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import net.jallanor.util.R;
import net.jallanor.util.util.DpDx;

/**
 * A settings row with a title over a summary (android:title, android:summary). Given an
 * android:key and a boolean android:defaultValue it is a two-state item: a check box that stores
 * its state under the key in the default preferences at each change.
 */
public class PreferenceItemView extends LinearLayout {

    private TextView mTitleView;
    private TextView mSummaryView;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp on every side, e.g. 24 px at density 2.
        int padding = new DpDx(context).dpToDx(12);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mSummaryView = new TextView(context);
        textLayout.addView(mTitleView);
        textLayout.addView(mSummaryView);
        // Width 0 with weight 1 lets the text column take whatever width the views added later at
        // the end leave free.
        addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        mTitleView.setText(a.getString(R.styleable.PreferenceItemView_android_title));
        setSummary(a.getString(R.styleable.PreferenceItemView_android_summary));
        final String key = a.getString(R.styleable.PreferenceItemView_android_key);
        // Only a literal true or false default counts: an int default such as the up/down row's
        // gives a decimal type, and no default gives TYPE_NULL, so neither gets a check box.
        if (key != null && a.getType(R.styleable.PreferenceItemView_android_defaultValue) == TypedValue.TYPE_INT_BOOLEAN) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final CheckBox checkBox = new CheckBox(context);
            // A stored value wins; the attribute default applies only while the key is unset.
            checkBox.setChecked(prefs.getBoolean(key, a.getBoolean(R.styleable.PreferenceItemView_android_defaultValue, false)));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prefs.edit().putBoolean(key, isChecked).commit();
                }
            });
            addView(checkBox);
            // toggle fires the change listener above, so row clicks are stored as well.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkBox.toggle();
                }
            });
        }
        a.recycle();
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void setSummaryColor(int color) {
        mSummaryView.setTextColor(color);
    }

    /**
     * A null summary hides the summary line.
     */
    public void setSummary(String summary) {
        mSummaryView.setText(summary);
        // GONE rather than INVISIBLE, so a row without a summary shrinks to the title's height.
        mSummaryView.setVisibility(summary == null ? GONE : VISIBLE);
    }
}
