package net.jallanor.util.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.jallanor.util.develop.Debug;
import net.jallanor.util.screen.BaseScreen;

/**
 * One activity showing a stack of screens by integer ID; only the top screen's view is in the
 * container. push, pop and replace run after the current event, so the calling screen's
 * navigating guard is set before it pauses. The activity's events go to the top screen.
 */
public abstract class ScreenActivity extends Activity {

    private static final String KEY_SCREEN_IDS = "KEY_SCREEN_IDS";
    private static final String KEY_REQUEST_CODES = "KEY_REQUEST_CODES";

    private static class Entry {
        final BaseScreen screen;
        final int screenId;
        final int requestCode;

        Entry(BaseScreen screen, int screenId, int requestCode) {
            this.screen = screen;
            this.screenId = screenId;
            this.requestCode = requestCode;
        }
    }

    private final ArrayList<Entry> mEntries = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ViewGroup mContainerView;
    private Object mResult;

    /** Sets the content view; runs first in onCreate. */
    public abstract void onInit();

    /** The view the top screen's view is shown in. */
    public abstract ViewGroup onCreateContainerView();

    /** The first screen of a fresh start. */
    public abstract int onInitCreateScreenID();

    /** Called after an activity restored from saved state has rebuilt its screens. */
    public abstract void onInitEnd(int screenID);

    public abstract BaseScreen getScreen(int screenID);

    public abstract void setupOK();

    public abstract void setupNG();

    /** Back on the last screen. */
    public abstract void showEndDialog();

    protected abstract Bitmap getBackgroundImage();

    protected abstract void setBackgroundImage(Bitmap bitmap);

    protected abstract LinearLayout getBackgroundLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit();
        mContainerView = onCreateContainerView();
        if (savedInstanceState == null) {
            pushNow(onInitCreateScreenID(), null, 0);
        } else {
            int[] screenIds = savedInstanceState.getIntArray(KEY_SCREEN_IDS);
            int[] requestCodes = savedInstanceState.getIntArray(KEY_REQUEST_CODES);
            for (int i = 0; i < screenIds.length; i++) {
                pushNow(screenIds[i], null, requestCodes[i]);
            }
            onInitEnd(screenIds[screenIds.length - 1]);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int[] screenIds = new int[mEntries.size()];
        int[] requestCodes = new int[mEntries.size()];
        for (int i = 0; i < screenIds.length; i++) {
            screenIds[i] = mEntries.get(i).screenId;
            requestCodes[i] = mEntries.get(i).requestCode;
        }
        outState.putIntArray(KEY_SCREEN_IDS, screenIds);
        outState.putIntArray(KEY_REQUEST_CODES, requestCodes);
    }

    public BaseScreen getTopScreen() {
        return mEntries.isEmpty() ? null : mEntries.get(mEntries.size() - 1).screen;
    }

    /**
     * The result is handed to the screen below when the top screen is popped.
     */
    public void setResult(Object result) {
        mResult = result;
    }

    public void push(final int screenId, final Object param, final int requestCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pushNow(screenId, param, requestCode);
            }
        });
    }

    /**
     * The new screen takes the top screen's place and its request code.
     */
    public void replace(final int screenId, final Object param) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Entry top = mEntries.remove(mEntries.size() - 1);
                top.screen.onPause();
                top.screen.onDestroy();
                show(screenId, param, top.requestCode, top.screen);
            }
        });
    }

    /**
     * The screen below gets onResult with the popped screen's request code only when a result
     * was set.
     */
    public void pop() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Entry top = mEntries.remove(mEntries.size() - 1);
                top.screen.onPause();
                top.screen.onDestroy();
                mContainerView.removeView(top.screen.getRootView());
                BaseScreen screen = getTopScreen();
                if (screen.getRootView() != null) {
                    mContainerView.addView(screen.getRootView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                if (mResult != null) {
                    Object result = mResult;
                    mResult = null;
                    screen.onResult(top.requestCode, result);
                }
                screen.onResume();
            }
        });
    }

    private void pushNow(int screenId, Object param, int requestCode) {
        BaseScreen top = getTopScreen();
        if (top != null) {
            top.onPause();
        }
        show(screenId, param, requestCode, top);
    }

    /**
     * A screen whose isInheritanceView() is true takes over the previous screen's view instead of
     * creating its own.
     */
    private void show(int screenId, Object param, int requestCode, BaseScreen previous) {
        Debug.Develop("show screenId=" + screenId);
        BaseScreen screen = getScreen(screenId);
        screen.setActivity(this);
        screen.onCreate(param);
        LayoutInflater inflater = getLayoutInflater();
        View view;
        if (previous != null && screen.isInheritanceView()) {
            view = previous.getRootView();
            screen.onInheritanceView(inflater, view);
        } else {
            view = screen.onCreateView(inflater);
        }
        screen.setRootView(view);
        if (previous != null) {
            mContainerView.removeView(previous.getRootView());
        }
        if (view != null) {
            mContainerView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mEntries.add(new Entry(screen, screenId, requestCode));
        screen.onResume();
    }

    /**
     * Shows the stored background image, if any, behind the screens.
     */
    public void loadPresetBackgroundImage() {
        showBackgroundImage(getBackgroundImage());
    }

    /**
     * Decodes the picked image, stores it through setBackgroundImage(Bitmap) and shows it. A null
     * uri, or an image that cannot be read, clears the background.
     */
    public void setBackgroundImage(Uri uri) {
        Bitmap bitmap = null;
        if (uri != null) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Debug.Exception(e);
            }
        }
        setBackgroundImage(bitmap);
        showBackgroundImage(bitmap);
    }

    private void showBackgroundImage(Bitmap bitmap) {
        getBackgroundLayout().setBackground(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * A screen's onChangeOrientation may return a new view, which replaces its current one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BaseScreen screen = getTopScreen();
        View view = screen.onChangeOrientation(getLayoutInflater());
        if (view != null) {
            mContainerView.removeView(screen.getRootView());
            screen.setRootView(view);
            mContainerView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Unless the top screen handles back, it is popped, or on the last screen the end dialog
     * shows.
     */
    @Override
    public void onBackPressed() {
        if (!getTopScreen().onBackPressed()) {
            if (mEntries.size() > 1) {
                pop();
            } else {
                showEndDialog();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return getTopScreen().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return getTopScreen().onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return getTopScreen().onGenericMotionEvent(event) || super.onGenericMotionEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getTopScreen().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getTopScreen().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getTopScreen().onNewIntent(intent);
    }
}
