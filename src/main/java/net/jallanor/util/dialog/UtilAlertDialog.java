/*
 * Each create builds a new AlertDialog from the activity and stores it in mDialog, replacing any
 * earlier one without dismissing it. show, dismiss and the window methods act on that stored
 * dialog, so a create must come first or they throw NullPointerException. The overloads taking a
 * message and resource ids make one or two buttons; those taking a view use strings, and the id
 * form resolves its ids first and delegates.
 */
package net.jallanor.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

/**
 * An AlertDialog made by one of the create methods. A null listener just closes the dialog.
 */
public class UtilAlertDialog {

    private Activity mActivity;
    /**
     * Null until a create method runs.
     */
    private AlertDialog mDialog;

    public UtilAlertDialog(Activity activity) {
        mActivity = activity;
    }

    public void create(int titleId, int messageId, int okId, DialogInterface.OnClickListener okListener) {
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(okId, okListener)
                .create();
    }

    public void create(int titleId, int messageId, int okId, DialogInterface.OnClickListener okListener,
                       int cancelId, DialogInterface.OnClickListener cancelListener) {
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(okId, okListener)
                .setNegativeButton(cancelId, cancelListener)
                .create();
    }

    /**
     * Each id must name a string resource; getString throws for an id that has none.
     */
    public void create(int titleId, View view, int okId, DialogInterface.OnClickListener okListener,
                       int cancelId, DialogInterface.OnClickListener cancelListener) {
        create(mActivity.getString(titleId), view, mActivity.getString(okId), okListener,
                mActivity.getString(cancelId), cancelListener);
    }

    public void create(String title, View view, String ok, DialogInterface.OnClickListener okListener,
                       String cancel, DialogInterface.OnClickListener cancelListener) {
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(ok, okListener)
                .setNegativeButton(cancel, cancelListener)
                .create();
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
    }

    /**
     * The window exists once create has run; edit these params and pass them back to setAttributes
     * to apply a change.
     */
    public WindowManager.LayoutParams getAttributes() {
        return mDialog.getWindow().getAttributes();
    }

    public void setAttributes(WindowManager.LayoutParams attributes) {
        mDialog.getWindow().setAttributes(attributes);
    }
}
