/*
 * Builds a dialog from the alert_helper layout and sets it up with chained setters, each returning
 * the same dialog. The type given to the constructor or to changeAlertType decides what shows. The
 * progress type hides the buttons and shows the bar while spinning. Error and success types pick a
 * default icon unless setCustomImage set one. A button tap goes to its listener, or dismisses the
 * dialog when none is set. ProgressHelper is an inner class, so it works on this dialog's own bar
 * and spinning flag.
 */
package com.dorvanix.unicornradio.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;

/**
 * Small alert dialog used all over the app: a title, a content text, an icon for the
 * error/success types, a spinning bar for the progress type and confirm/cancel buttons.
 * Type 0 is a plain message, 1 an error, 2 a success and 5 a progress dialog.
 */
public class AlertHelper extends Dialog implements View.OnClickListener {

    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int PROGRESS_TYPE = 5;

    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final TextView titleTextView;
    private final TextView contentTextView;
    private final View buttonsLayout;
    private final Button confirmButton;
    private final Button cancelButton;
    private final ProgressHelper progressHelper;

    private int alertType;
    /**
     * 0 means no custom image, so updateIcon falls back to the icon chosen by the type.
     */
    private int customImageResId = 0;
    /**
     * Starts true; stopSpinning sets it false and no method sets it back, so a later change to
     * PROGRESS_TYPE keeps the bar hidden.
     */
    private boolean isSpinning = true;
    private OnAlertHelperClickListener confirmClickListener;
    private OnAlertHelperClickListener cancelClickListener;

    public interface OnAlertHelperClickListener {
        void onClick(AlertHelper alertHelper);
    }

    public class ProgressHelper {

        public void setBarColor(int color) {
            Drawable drawable = progressBar.getIndeterminateDrawable();
            if (drawable != null) {
                // mutate gives this bar its own drawable state, so the color filter does not
                // spread to other views built from the same drawable resource.
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        public void stopSpinning() {
            isSpinning = false;
            progressBar.setVisibility(View.GONE);
        }
    }

    public AlertHelper(Context context) {
        this(context, NORMAL_TYPE);
    }

    public AlertHelper(Context context, int alertType) {
        super(context);
        // Must come before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.alert_helper, null, false);
        setContentView(view);

        imageView = (ImageView) view.findViewById(R.id.alert_helper_image);
        progressBar = (ProgressBar) view.findViewById(R.id.alert_helper_progress);
        titleTextView = (TextView) view.findViewById(R.id.alert_helper_title);
        contentTextView = (TextView) view.findViewById(R.id.alert_helper_content);
        buttonsLayout = view.findViewById(R.id.alert_helper_buttons);
        confirmButton = (Button) view.findViewById(R.id.alert_helper_confirm);
        cancelButton = (Button) view.findViewById(R.id.alert_helper_cancel);
        progressHelper = new ProgressHelper();

        // Default button texts. The cancel button is hidden only by a later setCancelText(null).
        confirmButton.setText(android.R.string.ok);
        cancelButton.setText(android.R.string.cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Runs last because it uses the views found above.
        changeAlertType(alertType);
    }

    public AlertHelper setTitleText(String text) {
        setText(titleTextView, text);
        return this;
    }

    public AlertHelper setContentText(String text) {
        setText(contentTextView, text);
        return this;
    }

    public AlertHelper setConfirmText(String text) {
        if (text != null) {
            confirmButton.setText(text);
        }
        return this;
    }

    /**
     * Null hides the cancel button; any non-null text, even an empty one, shows it.
     */
    public AlertHelper setCancelText(String text) {
        if (text != null) {
            cancelButton.setText(text);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        return this;
    }

    public AlertHelper setFontStyle(Typeface typeface) {
        if (typeface != null) {
            titleTextView.setTypeface(typeface, Typeface.BOLD);
            contentTextView.setTypeface(typeface);
            confirmButton.setTypeface(typeface);
            cancelButton.setTypeface(typeface);
        }
        return this;
    }

    public AlertHelper setConfirmClickListener(OnAlertHelperClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public AlertHelper setCancelClickListener(OnAlertHelperClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    /**
     * A custom image overrides the type's default icon; passing 0 returns to the default.
     */
    public AlertHelper setCustomImage(int resId) {
        customImageResId = resId;
        updateIcon();
        return this;
    }

    public void changeAlertType(int alertType) {
        this.alertType = alertType;
        boolean isProgress = alertType == PROGRESS_TYPE;
        // For example, PROGRESS_TYPE after stopSpinning hides both the bar and the buttons, and
        // only the texts remain.
        progressBar.setVisibility(isProgress && isSpinning ? View.VISIBLE : View.GONE);
        buttonsLayout.setVisibility(isProgress ? View.GONE : View.VISIBLE);
        updateIcon();
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the confirm button counts as cancel. When a listener is set, the
        // dialog stays open unless that listener dismisses it.
        OnAlertHelperClickListener listener = v == confirmButton ? confirmClickListener : cancelClickListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    /**
     * ERROR_TYPE without a custom image shows ic_dialog_alert, and SUCCESS_TYPE shows
     * checkbox_on_background. NORMAL_TYPE without one hides the icon. PROGRESS_TYPE always hides
     * it, even a custom one.
     */
    private void updateIcon() {
        int resId = customImageResId;
        if (resId == 0) {
            if (alertType == ERROR_TYPE) {
                resId = android.R.drawable.ic_dialog_alert;
            } else if (alertType == SUCCESS_TYPE) {
                resId = android.R.drawable.checkbox_on_background;
            }
        }
        if (resId != 0 && alertType != PROGRESS_TYPE) {
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty text hides the view, so an absent title or content leaves no blank gap.
     */
    private static void setText(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
