/*
 * Asks for one line of text. show fills in an optional message and an input field preset to
 * defaultText. Only OK hands the input's text to the listener, and Cancel's handler is empty. Any
 * dismissal still fires the close listener inherited from CommonDialog.
 */
package net.jallanor.filemanager.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.jallanor.filemanager.R;
import net.jallanor.util.dialog.UtilAlertDialog;

public class TextEditDialog extends CommonDialog {

    public TextEditDialog(Activity context) {
        super(context);
    }

    /**
     * Looks up both resource ids as strings through the activity, then uses the String overload.
     */
    public void show(int resTitle, int resMsg, OnTextEditDialogListener listener, String defaultText) {
        show(getString2(resTitle), getString2(resMsg), listener, defaultText);
    }

    public void show(String title, String msg, OnTextEditDialogListener listener, String defaultText) {
        UtilAlertDialog dialog = createDialog();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_text_edit, null);

        TextView textView = layout.findViewById(R.id.dialog_text_edit_msg);
        // A null msg hides the TextView with INVISIBLE, so the layout keeps its space.
        if (null != msg) {
            textView.setText(msg);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
        final EditText input = layout.findViewById(R.id.dialog_text_edit_input_text);

        input.setText(defaultText);

        dialog.create(title, layout, getString2(R.string.util_common_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The text is read when OK is clicked, so it includes the user's edits; a null
                // listener means the text is dropped.
                String text = input.getText().toString();
                if (listener != null) {
                    listener.onText(text);
                }
            }
        }, getString2(R.string.util_common_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        showDialog();
    }

    public interface OnTextEditDialogListener {
        void onText(String text);
    }
}
