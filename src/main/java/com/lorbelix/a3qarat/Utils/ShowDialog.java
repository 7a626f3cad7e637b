package com.lorbelix.a3qarat.Utils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public class ShowDialog {

    /**
     * Shows the dialog fragment over the activity, with the same full-screen style ChatHelper
     * uses for ImageDialog.
     */
    public static void ShowDialog(DialogFragment dialogFragment, FragmentActivity fragmentActivity) {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
        dialogFragment.show(ft, "صورة");
    }
}
