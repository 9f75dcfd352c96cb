/*
 * Shows and hides a circular spinner overlay with no text or values, keeping it visible for at
 * least MainConfig.PROGRESS_CIRCLE_MIN_TIME. showProgress records the start time if none is set,
 * removes any pending delayed hide and posts the show. hideProgress hides at once when the minimum
 * has passed, or posts the remaining wait on mHandler, and then clears the start time.
 */
package net.jallanor.filemanager.screen.main;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Calendar;

import net.jallanor.filemanager.MainConfig;
import net.jallanor.filemanager.R;
import net.jallanor.filemanager.util.PreferenceDataUtil;

/**
 * 円形プログレス表示サブ画面
 */
public class ProgressCircleSubScreen {

    //プリファレンスデータアダプタ
    private PreferenceDataUtil mPreferenceDataUtil;
    //アクティビティ
    private Activity mActivity;
    //プログレスレイアウト
    private LinearLayout mProgressLinearLayout;
    //円形プログレス
    private ProgressBar mProgressBar;
    //表示フラグ
    private boolean mVisible = false;
    //表示開始時間
    private long mProgressVisibleStartTime = 0;
    //ハンドラ
    private Handler mHandler = new Handler();

    /**
     * The passed view must contain both layout ids, because the results are used without null
     * checks.
     */
    public ProgressCircleSubScreen(Activity activity, final View view) {
        super();

        mActivity = activity;
        mPreferenceDataUtil = new PreferenceDataUtil(mActivity);
        mProgressLinearLayout = view.findViewById(R.id.screen_main_progress_circle_layout);

        //下の画面の操作が効かなくする為、クリックリスナーを登録する（View）
        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        };

        // The empty listener lets the overlay consume taps meant for the views beneath it.
        mProgressLinearLayout.setOnClickListener(onClickListener);

        mProgressBar = view.findViewById(R.id.screen_main_progress_circle);
    }

    /**
     * プログレスバー非表示
     */
    public void hideProgress() {

        long visibleLimitTime = MainConfig.PROGRESS_CIRCLE_MIN_TIME;
        long nowVisibleTime = (Calendar.getInstance().getTimeInMillis() - mProgressVisibleStartTime);

        // With a start time of 0, from a hide that had no show, the elapsed value is the whole
        // epoch time, so the hide happens at once.
        if (nowVisibleTime > visibleLimitTime) {
            setVisibleProgress(false);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibleProgress(false);
                }
            }, visibleLimitTime - nowVisibleTime);
        }

        //開始時間クリア（初期化）
        mProgressVisibleStartTime = 0;

    }


    /**
     * プログレスバー表示
     */
    public void showProgress() {
        // A hide still waiting from an earlier operation must not close this one.
        mHandler.removeCallbacksAndMessages(null);
        //開始時間（msec）を設定する。
        if (mProgressVisibleStartTime == 0) {
            // It is kept if already set, so repeated shows count the minimum from the first one.
            mProgressVisibleStartTime = Calendar.getInstance().getTimeInMillis();
        }

        setVisibleProgress(true);
    }

    /**
     * プログレスバーの表示
     * @param visible 表示有無
     */
    private void setVisibleProgress(final boolean visible) {
        // All view changes and the visibility flag update run on the UI thread, so callers may
        // come from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressLinearLayout.setVisibility(View.VISIBLE);

                    //表示中フラグ
                    mVisible = true;

                } else {
                    mProgressLinearLayout.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);

                    //表示中フラグ
                    mVisible = false;
                }
            }
        });
    }


    /**
     * This reflects the last posted change that has actually run, not necessarily the latest
     * request.
     */
    public boolean isVisible() {
        return mVisible;
    }
}
