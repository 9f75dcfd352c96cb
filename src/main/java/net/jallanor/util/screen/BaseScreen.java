/*
 * Base for one screen hosted by a ScreenActivity, which must be set through setActivity before
 * most methods run. The lifecycle hooks move a STATE value through NON, CREATE, CREATE_VIEW,
 * RESUME and PAUSE to DESTROY, logging an error when the order is unexpected but still making the
 * move. The navigation calls pass on to the activity, and the guarded ones set navigating, so a
 * second push, replace or pop(result) is ignored until onPause clears it. onActivityResult maps
 * the gallery, camera and audio request codes to overridable picked and captured hooks.
 */
package net.jallanor.util.screen;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.jallanor.util.R;
import net.jallanor.util.activity.ScreenActivity;
import net.jallanor.util.app.UtilApplication;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.dialog.NonOnClickListener;
import net.jallanor.util.dialog.UtilAlertDialog;
import net.jallanor.util.util.Functions;

public class BaseScreen {
    public enum STATE {
        NON,
        CREATE,
        CREATE_VIEW,
        RESUME,
        PAUSE,
        DESTROY,
    }

    /**
     * Lifecycle position; each hook checks it against the states it may follow and then overwrites
     * it.
     */
    STATE state = STATE.NON;
    private View mRootView;

    /**
     * Request codes matched in onActivityResult to route each result to its hook.
     */
    private static final int REQUEST_CHOOSER_IMAGE = 1;
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    private static final int REQUEST_CHOOSER_AUDIO = 3;
    /**
     * SharedPreferences key read after a camera result to get the image Uri saved before the
     * camera started.
     */
    private static final String KEY_REQUEST_IMAGE_CAPTURE = "KEY_REQUEST_IMAGE_CAPTURE";

    /**
     * Returns the public DCIM folder path, creating the folder when it is missing, or an empty
     * string when the folder is unavailable or not writable.
     */
    private String getDirPath() {
        String dirPath = "";
        File imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (imageDir != null) {
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            if (imageDir.canWrite()) {
                dirPath = imageDir.getPath();
            }
        }
        return dirPath;
    }

    /**
     * Builds a file name from camera_, the current time in yyyyMMdd_HHmmss form and .jpg inside
     * the DCIM folder, then inserts a MediaStore image row describing that file and returns the
     * content Uri from the insert, which may be null.
     */
    private Uri getPhotoFolderUri() {
        final long timeStamp = System.currentTimeMillis();
        final Date date = new Date(timeStamp);
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String timeStr = simpleDateFormat.format(date);

        // デフォルトのファイル保存場所
        String path = getDirPath();
        // ファイル名
        String name = "camera_" + timeStr + ".jpg";
        // ファイル保存場所 + ファイル名
        String fileName = path + "/" + name;
        // 保存するファイルを指定
        File file = new File(fileName);
        // 画像情報を設定
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, timeStr);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, fileName);
        values.put(MediaStore.Images.Media.DATE_TAKEN, timeStamp);
        // The size is recorded only when a file with that name is already on disk.
        if (file.exists()) {
            // すでにファイルが存在する場合はファイルサイズを入れる
            values.put(MediaStore.Images.Media.SIZE, file.length());
        }

        // 画像ファイルのuriを作成
        return this.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    public int getColor(int id) {
        // Uses ContextCompat.getColor from Android 6.0 on and the older Resources.getColor below
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android 6.0以上
            return ContextCompat.getColor(mActivity, id);
        } else { //Android 6未満
            return mActivity.getResources().getColor(id);
        }
    }

    /**
     * Unlike pop(Object), this method, push(int) and replace(int) skip the navigating check, so
     * they act on every call.
     */
    public void pop() {
        mActivity.pop();
    }

    public void push(int screen) {
        mActivity.push(screen, null, 0);
    }

    public void replace(int screen) {
        mActivity.replace(screen, null);
    }

    public void startPickUpImage() {
        Functions functions = new Functions(this.getActivity());
        functions.startGallery(this.getActivity(), REQUEST_CHOOSER_IMAGE, "image/*");
    }

    public void startPickUpAudio() {
        Functions functions = new Functions(this.getActivity());
        functions.startGallery(this.getActivity(), REQUEST_CHOOSER_AUDIO, "audio/*");
    }

    /**
     * Set by the guarded navigation methods and cleared in onPause, so repeated taps lead to at
     * most one guarded navigation per resume.
     */
    boolean navigating = false;

    /**
     * Passes the result to the activity before popping; navigating then blocks a second call until
     * onPause.
     */
    public void pop(Object result) {
        if (!navigating) {
            setResult(result);
            mActivity.pop();
            navigating = true;
        }
    }


    public void push(int screen, Object param) {
        push(screen, param, 0);
    }

    public void replace(int screen, Object param) {
        if (!navigating) {
            mActivity.replace(screen, param);
            navigating = true;
        }
    }

    public void push(int screen, Object param, int requestCode) {
        if (!navigating) {
            mActivity.push(screen, param, requestCode);
            navigating = true;
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }

    protected void onImagePicked(boolean result, Uri uri) {

    }

    protected void onAudioPicked(boolean result, Uri uri) {

    }

    protected void onImageCaptured(boolean result, Uri uri) {

    }

    /**
     * An OK result with a null Intent calls no hook for gallery or audio picks. Any other result
     * code calls the hook with false and a null Uri.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSER_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    this.onImagePicked(true, data.getData());
                }
            } else {
                this.onImagePicked(false, null);
            }
        } // カメラで画像を取得
        else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // CameraAppから戻った場合、保存しておいたUri情報を呼び出す
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
                final String photoFolderUriString = sharedPreferences.getString(KEY_REQUEST_IMAGE_CAPTURE, "");
                final Uri result = Uri.parse(photoFolderUriString);
                this.onImageCaptured(true, result);
            } else {
                this.onImageCaptured(false, null);
            }

        } else if (requestCode == REQUEST_CHOOSER_AUDIO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    this.onAudioPicked(true, data.getData());
                }
            } else {
                this.onAudioPicked(false, null);
            }

        }

    }

    public void onCreate(Object param) {
        Debug.Develop("onCreate");
        // Only a fresh screen in NON is expected; any other state is logged, but the move to
        // CREATE still happens.
        if (state != STATE.NON) {
            Debug.Error("状態遷移異常 mState=" + state);
        }
        state = STATE.CREATE;
    }

    public View onChangeOrientation(LayoutInflater inflater) {
        return null;
    }

    public View onCreateView(LayoutInflater inflater) {
        Debug.Develop("onCreateView");
        if (state != STATE.CREATE) {
            Debug.Error("状態遷移異常 mState=" + state);
        }
        state = STATE.CREATE_VIEW;
        return null;
    }

    public boolean isInheritanceView() {
        return false;
    }

    public void onInheritanceView(LayoutInflater inflater, View view) {

    }

    public void onStart() {
        Debug.Develop("onStart");
    }

    public void onDestroy() {
        Debug.Develop("onDestroy");
        // Destroy expects a paused screen.
        if (state != STATE.PAUSE) {
            Debug.Error("状態遷移異常 mState=" + state);
        }
        state = STATE.DESTROY;
    }

    public void onResume() {
        Debug.Develop("onResume");
        // Resuming is accepted straight after CREATE, after view creation, or again after a pause.
        if (state != STATE.CREATE_VIEW && state != STATE.PAUSE && state != STATE.CREATE) {
            Debug.Error("状態遷移異常 mState=" + state);
        }
        state = STATE.RESUME;
    }

    public void onPause() {
        Debug.Develop("onPause");
        if (state != STATE.RESUME) {
            Debug.Error("状態遷移異常 mState=" + state);
        }
        state = STATE.PAUSE;
        // Clearing the guard here lets the screen navigate again after it comes back.
        navigating = false;
    }

    public void onStop() {
        Debug.Develop("onStop");
    }

    public void onResult(int requestCode, Object result) {
        Debug.Develop("onResult requestCode=" + requestCode);
    }

    public void onEvent(Object param) {
        Debug.Develop("onEvent");
    }

    /**
     * Host activity; null until setActivity is called, and most methods here dereference it.
     */
    private ScreenActivity mActivity;

    public ScreenActivity getActivity() {
        return mActivity;
    }

    public Resources getResources() {
        return mActivity.getResources();
    }

    public void setActivity(ScreenActivity activity) {
        mActivity = activity;
    }

    public void setResult(Object result) {
        mActivity.setResult(result);
    }

    public void setRootView(View rootView) {
        this.mRootView = rootView;
    }

    public View getRootView() {
        return mRootView;
    }

    public STATE getState() {
        return state;
    }

    /**
     * Runs on the UI thread, so it can be called from any thread, and shows nothing once the
     * activity is finishing, since its window is closing.
     */
    public void showDialog(int titleId, int messageId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!getActivity().isFinishing()) {
                    UtilAlertDialog utilAlertDialog = new UtilAlertDialog(getActivity());
                    utilAlertDialog.create(titleId, messageId, R.string.util_common_ok, new NonOnClickListener());
                    utilAlertDialog.show();
                }
            }
        });

    }


    public void showErrorDialog2(int messageId) {
        showDialog(R.string.util_common_dialog_error_title, messageId);
    }

    public String getString(int resId) {
        return mActivity.getString(resId);
    }

    public boolean onBackPressed() {
        return false;
    }

    public void sendAnalyticsScreen(String screenName) {
        // The application must be a UtilApplication, or this cast throws ClassCastException.
        UtilApplication application = (UtilApplication) this.getActivity().getApplication();
        application.sendAnalyticsScreen(screenName);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //サブクラスで実装する
    }

    public void onNewIntent(Intent intent) {
        Debug.Develop("onNewIntent");
    }
}
