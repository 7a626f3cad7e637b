/*
 * Shows one line of text, the "text" argument or a default, in the fragment_text layout;
 * offer_comments uses it for an empty list.
 */
package com.lorbelix.a3qarat.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorbelix.a3qarat.R;

public class textFragment extends Fragment {
    View view;
    String text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_text, container, false);

        // getArguments() is null when no Bundle was set, and the catch gives the same default as a
        // missing key.
        try {
           text= getArguments().getString("text", "لا يوجد");
        }catch (NullPointerException n){
            text="لا يوجد";
        }

        TextView myTV=(TextView)view.findViewById(R.id.myTV);
        myTV.setText(text);
        return view;
    }
}
