/*
 * Shows a full-screen black overlay with a title, a summary line, a determinate or indeterminate
 * bar, a "progress/max" text and an optional cancel button, and keeps it on screen for at least
 * MainConfig.PROGRESS_BAR_MIN_TIME. Callers call showProgress, then setMax and setProgress (from
 * any thread, because each stores the value in a field and posts the view work with
 * runOnUiThread), and finally hideProgress. hideProgress either hides at once or posts a delayed
 * hide on mHandler, and showProgress removes such a pending hide. The start time is recorded only
 * while it is zero, and hideProgress resets it to zero.
 */
package net.jallanor.filemanager.screen.main;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import net.jallanor.filemanager.MainConfig;
import net.jallanor.filemanager.R;
import net.jallanor.filemanager.util.PreferenceDataUtil;

/**
 * プログレスバー表示サブ画面
 */
public class ProgressBarSubScreen {

    //プリファレンスデータアダプタ
    private PreferenceDataUtil mPreferenceDataUtil;
    //アクティビティ
    private Activity mActivity;
    //プログレスレイアウト
    private LinearLayout mProgressLinearLayout;
    //プログレスバー
    private ProgressBar mProgressBar;
    //プログレスバーのタイトル
    private TextView mProgressTitle;
    /**
     * Receives the summary string passed to showProgress.
     */
    private TextView mProgressFileName;
    //プログレスバーの進捗表示（進捗/MAX）
    private TextView mProgressMinMax;
    //キャンセルボタン
    private Button mCancelButton;
    //表示フラグ
    private boolean mVisible = false;
    /**
     * mMax and mPer are written on the caller's thread and read by updateProgress on the UI
     * thread, and both are reset to 0 whenever the overlay is hidden.
     */
    private int mMax;
    private int mPer;
    //表示開始時間
    private long mProgressVisibleStartTime = 0;
    //ハンドラ
    private Handler mHandler = new Handler();


    /**
     * The passed view must contain every id looked up here, since none of the results are checked
     * for null.
     */
    public ProgressBarSubScreen(Activity activity, final View view) {
        super();

        mActivity = activity;
        mPreferenceDataUtil = new PreferenceDataUtil(mActivity);
        mProgressLinearLayout = view.findViewById(R.id.screen_main_progress_bar_layout);

        //下の画面の操作が効かなくする為、クリックリスナーを登録する（View）
        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        };
        mProgressLinearLayout.setOnClickListener(onClickListener);
        //プログレスバーの背景色を変更する（黒）
        mProgressLinearLayout.setBackgroundColor(Color.BLACK);
        mProgressBar = view.findViewById(R.id.screen_main_progress_bar);
        mProgressTitle = view.findViewById(R.id.screen_main_progress_bar_title);
        mProgressFileName = view.findViewById(R.id.screen_main_progress_bar_summary);
        mProgressMinMax = view.findViewById(R.id.screen_main_progress_bar_text_min_max);
        mCancelButton = view.findViewById(R.id.screen_main_progress_bar_cancel);

    }



    /**
     * Must run on the UI thread, so it is reached only through runOnUiThread or the UI runnable in
     * setVisibleProgress; with mPer 3 and mMax 10 the text reads "3/10".
     */
    private void updateProgress() {
        mProgressBar.setProgress(mPer);
        mProgressBar.setMax(mMax);
        mProgressMinMax.setText(mPer + "/" + mMax);
        mProgressBar.invalidate();
        mProgressMinMax.invalidate();
    }

    /**
     * プログレスバー非表示
     */
    public void hideProgress() {
        long visibleLimitTime = MainConfig.PROGRESS_BAR_MIN_TIME;
        // If hide is called without a prior show, the start time is 0, so the elapsed value is the
        // whole current epoch time, which exceeds the limit and hides at once.
        long nowVisibleTime = (Calendar.getInstance().getTimeInMillis() - mProgressVisibleStartTime);

        // If the limit were 500 ms and 200 ms had passed, the hide is posted to run 300 ms later,
        // so the overlay stays visible for the full minimum.
        if (nowVisibleTime > visibleLimitTime) {
            setVisibleProgress(false, "", "", false, null);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibleProgress(false, "", "", false, null);
                }
            }, visibleLimitTime - nowVisibleTime);
        }

        //開始時間クリア（初期化）
        mProgressVisibleStartTime = 0;
    }


    /**
     * プログレスバーのMAX値設定
     * @param max プログレスバーMAX値
     */

    public void setMax(int max) {
        // Storing first and posting the redraw lets a worker thread call this while the views are
        // touched only on the UI thread.
        mMax = max;

        //UIスレッド経由で処理する。(プログレスバーを更新する)
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        });

    }

    /**
     * プログレスバーの進捗位置設定
     * @param p プログレスバーの進捗位置
     */
    public void setProgress(int p) {
        // Each call posts its own redraw, so rapid calls queue several updates that all read the
        // latest mMax and mPer.
        mPer = p;

        //UIスレッド経由で処理する。
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        });
    }

    /**
     * プログレスバー表示
     * @param titleMessageId タイトルメッセージのリソースID
     * @param summaryMessageId サマリメッセージのリソースID
     */
    public void showProgress(int titleMessageId, int summaryMessageId, boolean indeterminate, View.OnClickListener backClickListener) {
        Resources resources = mActivity.getResources();
        // Resolves both resource ids to strings and delegates, so both ids must exist.
        showProgress(resources.getString(titleMessageId), resources.getString(summaryMessageId), indeterminate, backClickListener);
    }

    /**
     * プログレスバーのMAX値、進捗位置設定
     * @param max プログレスバーのMAX値
     * @param p プログレスバーの進捗位置
     */
    public void setProgress(int max, int p) {
        // Max is stored before progress, and each setter posts a separate redraw.
        setMax(max);
        setProgress(p);
    }

    /**
     * プログレスバー表示
     * @param title タイトルメッセージ
     * @param summary サマリメッセージ
     */
    public void showProgress(String title, String summary, boolean indeterminate, View.OnClickListener backClickListener) {
        // A hide still waiting from an earlier operation must not close this one.
        mHandler.removeCallbacksAndMessages(null);
        //開始時間（msec）を設定する。
        if (mProgressVisibleStartTime == 0) {
            // A second show before any hide keeps the first start time, so the minimum display
            // time counts from the first show.
            mProgressVisibleStartTime = Calendar.getInstance().getTimeInMillis();
        }
        // The title, summary and listener are captured as finals and applied later on the UI
        // thread.
        setVisibleProgress(true, title, summary, indeterminate, backClickListener);
    }

    /**
     * プログレスバーMAX値取得
     * @return プログレスバーMAX値
     */
    public int getMax() {
        return mMax;
    }

    /**
     * プログレスバーの進捗値取得
     * @return プログレスバーの進捗値
     */
    public int getProgress() {
        return mPer;
    }

    /**
     * プログレスバーの表示確認
     * @return 表示有無
     */
    public boolean isVisible() {
        // The flag changes only when the posted UI runnable runs, so right after showProgress on
        // another thread this can still return false.
        return mVisible;
    }

    /**
     * プログレスバーの表示
     * @param visible 表示有無
     */
    public void setVisibleProgress(final boolean visible, final String title, final String summary, final boolean indeterminate, final View.OnClickListener backClickListener) {

        //UIスレッド経由で処理する
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    mProgressTitle.setText(title);
                    mProgressTitle.setVisibility(View.VISIBLE);
                    mProgressFileName.setText(summary);
                    mProgressFileName.setVisibility(View.VISIBLE);
                    mProgressMinMax.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setIndeterminate(indeterminate);
                    mProgressLinearLayout.setVisibility(View.VISIBLE);

                    // The cancel button appears only when a listener is supplied.
                    if (backClickListener != null) {
                        mCancelButton.setVisibility(View.VISIBLE);
                    } else {
                        mCancelButton.setVisibility(View.GONE);
                    }

                    // Setting the listener even when it is null replaces any listener left from an
                    // earlier show.
                    mCancelButton.setOnClickListener(backClickListener);
                    // Redraws with the current mMax and mPer, so values set before the show appear
                    // immediately.
                    updateProgress();
                    mVisible = true;

                } else {
                    mProgressLinearLayout.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mProgressTitle.setVisibility(View.GONE);
                    mProgressFileName.setVisibility(View.GONE);
                    mProgressMinMax.setVisibility(View.GONE);
                    mCancelButton.setVisibility(View.GONE);

                    // Clearing the values here means the next show starts at 0/0 unless setMax or
                    // setProgress is called again.
                    mMax = 0;
                    mPer = 0;
                    mVisible = false;
                }
            }
        });
    }
}
