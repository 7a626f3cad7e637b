/*
 * Binds a list of strings to a Spinner and passes each selection to a Select callback, with both
 * the item and its index.
 */
package com.lorbelix.a3qarat.Utils;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

public class SpinnerVoid {

    public interface Select {
        void selected(String item, int position);
    }

    /**
     * Fills the spinner with list and reports every selection, including the first item that the
     * spinner selects by itself once laid out.
     */
    public static void spinner_void(Spinner spinner, final List<String> list, Context context, final Select select) {
        // The adapter uses the caller's list, so its positions match the list.get lookup in
        // onItemSelected.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                select.selected(list.get(position), position);
            }

            // A cleared selection is ignored; the callback is not called.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
