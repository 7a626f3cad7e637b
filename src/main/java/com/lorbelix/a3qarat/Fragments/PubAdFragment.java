/*
 * A dialog that collects a name and a phone number, checks both, passes them to the host through
 * PubAdListner and then closes. onAttach throws unless the host context implements the listener,
 * and onDetach clears it so a late press delivers nothing.
 */
package com.lorbelix.a3qarat.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.lorbelix.a3qarat.R;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

public class PubAdFragment extends DialogFragment {
    View view;
    Button send_btn;
    LinearLayout phone_nummber_layout;
    TextInputLayout name_TET;
    CountryCodePicker ccp;
    EditText editText_carrierNumber;
    private PubAdListner mListener;

    public PubAdFragment() {
        // Required empty public constructor
    }

   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pub_ad, container, false);
        DefineViews();
        // Links the number field to the picker so validity and the full number are read from what
        // the user typed.
        ccp.registerCarrierNumberEditText(editText_carrierNumber);
        SendInfo();

        return view;
    }

    private void SendInfo() {
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = name_TET.getEditText().getText().toString();
                // An empty name keeps the dialog open and only shows a toast.
                if (name.equals("")) {
                    Toast.makeText(getContext(), "يرجى إضافة الاسم", Toast.LENGTH_SHORT).show();

                } else if (!ccp.isValidFullNumber()) {
                    Toast.makeText(getContext(), "الرقم خاطئ", Toast.LENGTH_SHORT).show();

                } else {
                    // Gives the number in international form with a leading plus and the country
                    // code.
                    String phone_number = ccp.getFullNumberWithPlus();
                  // The values are delivered before dismiss, while the listener is still attached.
                  PubAdFragment.this.onButtonPressed(name, phone_number);
                    PubAdFragment.this.dismiss();
                }
            }
        });
    }

    private void DefineViews() {
        name_TET = view.findViewById(R.id.name_TET);
        send_btn = view.findViewById(R.id.send_btn);
        phone_nummber_layout = view.findViewById(R.id.phone_nummber_layout);
        ccp = view.findViewById(R.id.ccp);
        editText_carrierNumber = view.findViewById(R.id.editText_carrierNumber);

    }
    public interface PubAdListner {
        void onFragmentInteraction(String name,String phone_number);
    }


    public void onButtonPressed(String name,String phone_number) {
        // The listener is null after onDetach, so the call is skipped.
        if (mListener != null) {
            mListener.onFragmentInteraction(name,phone_number);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement PubAdListner or attaching fails with a RuntimeException.
        if (context instanceof PubAdListner) {
            mListener = (PubAdListner) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PubAdListner");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

    }


}
