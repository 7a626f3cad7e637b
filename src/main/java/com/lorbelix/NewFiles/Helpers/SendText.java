/*
 * Sends the text typed in the chat box through ChatHelper.sendMessage. Empty input is refused with
 * a "nothing to send" toast. Otherwise the button is disabled until the helper reports back. When
 * the report is positive, the keyboard closes, the box is cleared and the list scrolls to the
 * newest message.
 */
package com.lorbelix.NewFiles.Helpers;

import android.os.Handler;
import android.widget.Toast;

import com.lorbelix.NewFiles.Activities.ChatActivity;
import com.lorbelix.NewFiles.Datas.MyBasicData;
import com.lorbelix.NewFiles.Utils.KeyBoard;
import com.lorbelix.a3qarat.Helpers.ChatHelper;

public class SendText {
    private ChatActivity activity;
    private String otherUserUID;

    public SendText(ChatActivity activity, String otherUserUID) {
        this.activity = activity;
        this.otherUserUID = otherUserUID;
    }

    void sendTextMSG(){
        String msg = activity.message_ET.getText().toString();
        // Only an exactly empty string is refused, so text made only of spaces is still sent.
        if (msg.equals("")) {
            Toast.makeText(activity, "لا يوجد محتوى لإرساله",Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled to block double sends; sendMessage reports the send as started before any
        // write completes, so it is enabled again at once, also when the send then fails.
        activity.sendMsgBTN.setEnabled(false);
        ChatHelper.sendMessage(activity, MyBasicData.getMyUID(), otherUserUID, msg, new ChatHelper.sendMsgI() {
            @Override
            public void sendmessage(boolean sendMsg) {
                // Only a true report enables the button again and clears the input. A false report
                // leaves the button disabled and the text where it is.
                if (sendMsg) {
                    KeyBoard.CloseKeyBoard(activity);
                    activity.sendMsgBTN.setEnabled(true);
                    activity.message_ET.setText("");
                    // The scroll is posted 100 ms later instead of running at once, and then moves
                    // to the last item in the adapter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.RV.smoothScrollToPosition(activity.RV.getAdapter().getItemCount() - 1);
                        }
                    }, 100);
                }
            }
        });
    }
}
