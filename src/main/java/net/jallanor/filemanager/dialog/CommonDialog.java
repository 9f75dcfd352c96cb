/*
 * Base for the app's dialogs. A subclass calls createDialog to build the UtilAlertDialog kept in
 * the shared field, fills it in, then calls showDialog, which hooks dismissal to the close
 * listener before showing it. setSize and dismiss use that same field, so they need createDialog
 * to have run first.
 */
package net.jallanor.filemanager.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import net.jallanor.util.dialog.UtilAlertDialog;

public class CommonDialog {
    UtilAlertDialog dialog;

    OnDialogCloseListener closeListener;
    private Activity mActivity;

    public CommonDialog(Activity context) {
        this.mActivity = context;
    }

    protected void showDialog() {
        // The listener field is read when the dialog is dismissed, not when it is shown, so a
        // listener set after showDialog still gets the callback.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (closeListener != null) {
                    closeListener.onDialogClose();
                }
            }
        });
        dialog.show();
    }

    /**
     * w and h are fractions of the display and are truncated to pixels. For example, 0.8 on a
     * screen 1080 pixels wide gives a width of 864.
     */
    public void setSize(float w, float h) {
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels * w);
        int height = (int) (dm.heightPixels * h);
        WindowManager.LayoutParams attr = dialog.getAttributes();
        attr.width = width;
        attr.height = height;
        dialog.setAttributes(attr);
    }

    protected UtilAlertDialog createDialog() {
        dialog = new UtilAlertDialog(mActivity);
        return dialog;
    }

    protected Activity getActivity() {
        return mActivity;
    }

    protected String getString2(int res) {
        return getActivity().getString(res);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOnDialogCloseListener(OnDialogCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface OnDialogCloseListener {
        void onDialogClose();
    }
}
