/*
 * Text watcher that, after each edit, converts the typed number with ConvertToMeter at the
 * spinner's current position and writes the result into a TextView. It clears the TextView when
 * the input is empty or cannot be parsed.
 */
package com.lorbelix.a3qarat.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Spinner;
import android.widget.TextView;

public class MeterEditTextWatcher implements TextWatcher {

    private TextView TV;
    private Spinner spinner;

    /**
     * The spinner position is read on each text edit, so changing only the spinner leaves the
     * shown result stale until the text changes.
     */
    public  MeterEditTextWatcher(TextView TV, Spinner spinner){
        this.TV=TV;
        this.spinner=spinner;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!s.toString().isEmpty()) {
            try {
                // The thousands separators of NumberTextWatcherForThousand are dropped first.
                Double value = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(s.toString()));

                // Example: input 1,000 at position 3 becomes 1000 and shows 64000.0.
                TV.setText("" +  ConvertToMeter.getResult(value,spinner.getSelectedItemPosition()).toString());
            } catch (NumberFormatException e) {
                // The start of a number, such as a lone "." or "-", shows no result yet.
                TV.setText("");
            }

        }
        else
            TV.setText("");
    }
}
