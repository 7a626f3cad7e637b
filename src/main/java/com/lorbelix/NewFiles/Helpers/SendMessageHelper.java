/*
 * Connects the chat screen's send controls. One click listener on the text and image buttons uses
 * the view id to pass the click to SendText or SendImage, and a new one is created for each click.
 * The constructor also builds a RecordHelper, which attaches itself to the audio button.
 */
package com.lorbelix.NewFiles.Helpers;

import android.view.View;
import android.widget.Button;

import com.lorbelix.NewFiles.Activities.ChatActivity;
import com.lorbelix.a3qarat.R;

public class SendMessageHelper implements View.OnClickListener{
    ChatActivity chatActivity;
    String otherUserUID;
    private Button send_image_btn, sendMsgBTN;

    public SendMessageHelper(ChatActivity chatActivity, String otherUserUID) {
        this.chatActivity = chatActivity;
        this.otherUserUID = otherUserUID;
        initViews();
    }

    private void initViews() {
        send_image_btn = chatActivity.send_image_btn;
        sendMsgBTN = chatActivity.sendMsgBTN;

        send_image_btn.setOnClickListener(this);
        sendMsgBTN.setOnClickListener(this);

        // No reference is kept here, because the RecordHelper stays reachable as the audio
        // button's touch listener.
        new RecordHelper(chatActivity, otherUserUID);
    }


    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, since both buttons share this listener.
        switch (v.getId()) {
            case R.id.sendMsgBTN:
                sendText();
                break;
            case R.id.send_image_btn:
                sendImage();
                break;
        }
    }

    private void sendText() {
        SendText sendText = new SendText(chatActivity , otherUserUID);
        sendText.sendTextMSG();
    }

    private void sendImage() {
        SendImage sendImage = new SendImage(chatActivity , otherUserUID);
        sendImage.ShowImageChooser();
    }


}
