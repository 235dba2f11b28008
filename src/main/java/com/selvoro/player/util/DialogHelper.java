/*
 * Shows a one-button alert in the given context. The button only dismisses the dialog, and back
 * presses or outside taps cannot cancel it.
 */
package com.selvoro.player.util;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogHelper {

    private Context context;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public final void showAlert(String message, String buttonText) {
        // A null context turns the call into a silent no-op.
        if (context != null) {
            new AlertDialog.Builder(context).setMessage(message)
                    .setPositiveButton(buttonText, null)
                    .setCancelable(false)
                    .show();
        }
    }

}
