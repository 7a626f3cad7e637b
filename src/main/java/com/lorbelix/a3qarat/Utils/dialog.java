/*
 * Shows a two-button AlertDialog and reports the choice to a yesDialog callback. The short
 * overload only supplies default Arabic labels to the full one.
 */
package com.lorbelix.a3qarat.Utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class dialog {

    /**
     * Called with true from the positive button and false from the negative one. The return
     * value is not used.
     */
    public interface yesDialog {
        boolean yes(boolean yes);
    }

    /**
     * Yes/no question with the buttons "نعم" and "لا".
     */
    public static void myDialog(String title, String msg, Context context, yesDialog yesDialog) {
        myDialog(title, msg, "نعم", "لا", context, yesDialog);
    }

    public static void myDialog(String title, String msg, String yesText, String noText,
                                Context context, final yesDialog yesDialog) {
        // show() runs at once, so context must be able to host a dialog, such as an activity with
        // an AppCompat theme.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        yesDialog.yes(true);
                    }
                })
                .setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Dismissing with back or a touch outside fires neither button, so the
                        // callback may not be called at all.
                        yesDialog.yes(false);
                    }
                })
                .show();
    }
}
