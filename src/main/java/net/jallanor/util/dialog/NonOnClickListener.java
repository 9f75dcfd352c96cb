package net.jallanor.util.dialog;

import android.content.DialogInterface;

/**
 * A button listener that does nothing; the dialog just closes.
 */
public class NonOnClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
