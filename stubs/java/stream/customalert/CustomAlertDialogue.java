/*
 * Builds an Android AlertDialog from the builder's title, message and negative text; a negative
 * click passes the dialog's button and the dialog to the listener. setStyle and setDecorView
 * ignore their arguments.
 */
package stream.customalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

/**
 * Stand-in for the CustomAlertDialogue library (not served here): a small working dialog, built
 * on Android's AlertDialog, with a title, a message and a negative button that calls its listener.
 */
public class CustomAlertDialogue {
    private final AlertDialog dialog;

    private CustomAlertDialogue(Builder builder) {
        dialog = new AlertDialog.Builder(builder.activity)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setNegativeButton(builder.negativeText, (d, which) ->
                        builder.onNegativeClicked.onClick(((AlertDialog) d).getButton(which), (Dialog) d))
                .create();
    }

    public void show() {
        dialog.show();
    }

    public enum Style {
        DIALOGUE
    }

    public interface OnNegativeClicked {
        void onClick(View view, Dialog dialog);
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private String negativeText;
        private OnNegativeClicked onNegativeClicked;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setOnNegativeClicked(OnNegativeClicked onNegativeClicked) {
            this.onNegativeClicked = onNegativeClicked;
            return this;
        }

        public Builder setDecorView(View decorView) {
            return this;
        }

        public CustomAlertDialogue build() {
            return new CustomAlertDialogue(this);
        }
    }
}
