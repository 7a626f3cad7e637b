/*
 * Text watcher that reformats a number field after each edit. It puts a comma before every group
 * of three integer digits, keeps the fractional part and moves the cursor to the end.
 * afterTextChanged removes itself before any setText and adds itself back afterwards, because
 * setText would otherwise fire this watcher again from inside itself. trimCommaOfString strips the
 * commas, both here before regrouping and for MeterEditTextWatcher before it parses.
 */
package com.lorbelix.a3qarat.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class NumberTextWatcherForThousand implements TextWatcher {

    EditText editText;

    public NumberTextWatcherForThousand(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        String str = editText.getText().toString();
        try {

            // Detached so that the setText calls below do not re-enter this method.
            editText.removeTextChangedListener(this);
            if (str != null && !str.equals("")) {

                // A lone dot typed first becomes 0., which then formats as 0.
                if (str.startsWith(".")) {
                    editText.setText("0.");
                }
                if (str.startsWith("0") && !str.startsWith("0.")) {
                    editText.setText("");
                }


                String str2 = editText.getText().toString();
                str2 = trimCommaOfString(str2);

                if (!str.equals(""))
                    editText.setText(getDecimalFormattedString(str2));
                // setText puts the cursor back at the start, so it is moved to the end to let
                // typing continue.
                editText.setSelection(editText.getText().toString().length());
            }
            // Reattached on the normal path; the return skips the second add below, so the watcher
            // is never registered twice.
            editText.addTextChangedListener(this);
            return;
        } catch (Exception e) {
            // On any failure the text from before this pass is put back without formatting.
            editText.setText(str);
            e.printStackTrace();

        }

        editText.addTextChangedListener(this);
    }

    /**
     * Removes every comma; the value is returned unchanged when it has none.
     */
    public static String trimCommaOfString(String string) {

        if (string.contains(",")) {
            return string.replace(",", "");
        } else {
            return string;
        }

    }

    /**
     * Example: 1234567.89 gives 1,234,567.89, and 1234. gives 1,234. An empty value throws
     * StringIndexOutOfBoundsException, which afterTextChanged catches.
     */
    public static String getDecimalFormattedString(String value) {
        StringTokenizer lst = new StringTokenizer(value, ".");
        String str1 = value;
        String str2 = "";
        // The value is split only when there is text on both sides of a dot. A trailing dot gives
        // a single token and is handled below. Any third part, as in 1.2.3, is dropped.
        if (lst.countTokens() > 1) {
            str1 = lst.nextToken();
            str2 = lst.nextToken();
        }
        String str3 = "";
        int i = 0;
        int j = -1 + str1.length();
        // A trailing dot, as while typing 12., stays at the end and is left out of the digit
        // grouping.
        if (str1.charAt(-1 + str1.length()) == '.') {
            j--;
            str3 = ".";
        }
        // Walks the integer digits from right to left and puts a comma before every fourth digit
        // counted from the right, then appends the fraction once the index drops below 0.
        for (int k = j; ; k--) {
            if (k < 0) {
                if (str2.length() > 0)
                    str3 = str3 + '.' + str2;
                return str3;
            }
            if (i == 3) {
                str3 = ',' + str3;
                i = 0;
            }
            str3 = str1.charAt(k) + str3;
            i++;
        }

    }



}
