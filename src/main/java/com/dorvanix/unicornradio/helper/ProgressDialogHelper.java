/*
 * Wraps an AlertDialog built from a custom loading layout with a message TextView. The constructor
 * prepares the builder and text view; show() creates and displays a dialog, and dismiss() closes
 * the most recently shown one. With a null Activity every method does nothing.
 */
package com.dorvanix.unicornradio.helper;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;

public class ProgressDialogHelper {

    /**
     * Null until show() is first called; holds only the latest dialog created.
     */
    AlertDialog dialog;
    AlertDialog.Builder builder;
    TextView tvProgress;

    public ProgressDialogHelper(Activity mContext) {
        if (mContext != null) {
            builder = new AlertDialog.Builder(mContext);

            LayoutInflater inflater = mContext.getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.layout_loading_dialog, null, false);
            builder.setView(dialogLayout);
            // Kept so the message can be changed before or while the dialog is shown.
            tvProgress = dialogLayout.findViewById(R.id.tvProgress);

        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setMessage(String message) {
        if (tvProgress != null) {
            tvProgress.setText(message);
        }
    }

    public void setProgress(int progress) {

    }

    /**
     * Affects only dialogs created by later show() calls, so it must be called before show().
     */
    public void setCancelable(boolean value) {
        if (builder != null)
            builder.setCancelable(value);
    }

    /**
     * Each call creates a new dialog from the builder and replaces the stored reference.
     */
    public void show() {
        if (builder != null) {
            dialog = builder.create();
            dialog.show();
        }
    }

}
