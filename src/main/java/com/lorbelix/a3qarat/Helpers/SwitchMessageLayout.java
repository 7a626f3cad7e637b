/*
 * Switches a ChatActivity's input area between a text layout and a record layout as text changes.
 * Every view field and mode flag except the two buttons and the activity is static, so each
 * construction overwrites them for all instances. recoredMode and textMode dereference
 * recored_layout and message_layout, so both must be non-null before either runs. The constructor
 * points recored_Et at the same EditText as message_ET.
 */
package com.lorbelix.a3qarat.Helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorbelix.NewFiles.Activities.ChatActivity;
import com.lorbelix.NewFiles.Helpers.RecordHelper;
import com.lorbelix.a3qarat.R;

public class SwitchMessageLayout implements TextWatcher {


    //Fields Zone
    Button sendMsgBTN,send_image_btn;
    ChatActivity activity;
    static RecordHelper recordHelper;
    static View recored_layout,message_layout;
    /**
     * recordModeB tracks which layout is showing; while RecordingB is true, every text change
     * keeps the record layout.
     */
    public static boolean recordModeB,RecordingB;
    private static EditText recored_Et,message_ET;
    //Functions
    public SwitchMessageLayout(ChatActivity activity)
    {
        this.activity=activity;
        send_image_btn=activity.findViewById(R.id.send_image_btn);
        this.message_ET=activity.message_ET;
        sendMsgBTN=activity.sendMsgBTN;
        recored_Et=message_ET;


    }
    public static void recoredMode()
    {
        recordModeB=true;
        recored_layout.setVisibility(View.VISIBLE);
        message_layout.setVisibility(View.GONE);
        recored_Et.requestFocus();

    }
    public static void textMode()
    {
        recordModeB=false;
        recored_layout.setVisibility(View.GONE);
        message_layout.setVisibility(View.VISIBLE);
        message_ET.requestFocus();

    }
    private  void message_ETListener()
    {


        message_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Typing that inserts characters while not recording shows the text layout; a
                // deletion, where count is 0, or any change during recording shows the record
                // layout.
                if((count>0)&&(!RecordingB))
                {
                   textMode();
                }
                else
                {

                    recoredMode();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        recored_Et.addTextChangedListener(this);

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Same rule as the message listener, but on insertion it also clears recored_Et and writes
        // the changed text into message_ET before focusing it.
        if((count>0)&&(!RecordingB))
        {
            textMode();
            recored_Et.setText("");

            message_ET.setText(charSequence);
            message_ET.requestFocus();
        }
        else
        {
            recoredMode();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
