/*
 * Binds one chat text row. The current user's messages appear in chat_layout2 and chat_TV2, and
 * others' messages appear in chat_layout and chat_TV, with only one layout visible. Own messages
 * also show a delivery-state icon. Each bind passes the message and the static
 * ChatActivity.chatUserID to SeenThread.setSeen, so that field must be set before rows are bound.
 */
package com.lorbelix.NewFiles.Holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.NewFiles.Activities.ChatActivity;
import com.lorbelix.NewFiles.Datas.MyBasicData;
import com.lorbelix.a3qarat.Datas.ChatClass;
import com.lorbelix.a3qarat.Helpers.SeenThread;
import com.lorbelix.a3qarat.R;

public class TextHolder extends RecyclerView.ViewHolder {
    TextView chat_TV, chat_TV2;
    ImageView arrow, stateTextIV;
    LinearLayout chat_layout, chat_layout2;
    public TextHolder(View itemView) {
        super(itemView);
        initViews();

    }
    private void initViews() {
        chat_layout2=itemView.findViewById(R.id.chat_layout2);
        arrow=itemView.findViewById(R.id.arrow);
        chat_TV2=itemView.findViewById(R.id.chat_TV2);
        stateTextIV=itemView.findViewById(R.id.stateTextIV);
        chat_layout=itemView.findViewById(R.id.chat_layout);
        chat_TV=itemView.findViewById(R.id.chat_TV);
    }

    public void setData(ChatClass cc){
        setMsgText(cc.getMsgText(),cc.getUid());
        CheckTextState(cc);
        SeenThread.setSeen(cc, ChatActivity.chatUserID);
    }

    void setMsgText(String msgText, String uid) {


        chat_TV.setText(msgText);
        // Ownership is decided by comparing the message uid with MyBasicData.getMyUID(), as in
        // CheckTextState.
        if (uid.equals(MyBasicData.getMyUID())) {

            chat_layout2.setVisibility(View.VISIBLE);
            chat_layout.setVisibility(View.GONE);
            chat_TV2.setText(msgText);
        } else {

            chat_layout2.setVisibility(View.GONE);
            chat_layout.setVisibility(View.VISIBLE);
            chat_TV.setText(msgText);

        }

    }

    /**
     * The icon shows only for the current user's messages with a non-null state. The states
     * sending, sent and seen each select their own drawable. Other users' messages, and messages
     * with no state, hide the icon.
     */
    public void CheckTextState(ChatClass cc) {
        String state = cc.getMsgState();

        if (cc.getUid().equals(MyBasicData.getMyUID())&& state!=null) {
            stateTextIV.setVisibility(View.VISIBLE);
            switch (state) {
                case "sending":
                    stateTextIV.setImageResource(R.drawable.ic_sending);
                    break;
                case "sent":
                    stateTextIV.setImageResource(R.drawable.ic_sent);
                    break;
                case "seen":
                    stateTextIV.setImageResource(R.drawable.ic_seen);
                    break;
            }

        } else stateTextIV.setVisibility(View.GONE);
    }
}
