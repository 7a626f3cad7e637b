/*
 * Marks a chat message as seen on a background thread by setting its msgState in both
 * participants' copies of the conversation under users/<id>/chats.
 */
package com.lorbelix.a3qarat.Helpers;

import com.lorbelix.a3qarat.Datas.ChatClass;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class SeenThread {
    private static FirebaseAuth auth=FirebaseAuth.getInstance();
    private static DatabaseReference db= FirebaseDatabase.getInstance().getReference().child("users");

    public static void setSeen(ChatClass message, String uid)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only messages written by the other participant and still in state "sent" change;
                // the signed-in user's own messages and messages in any other state are left
                // alone.
                if(!message.getUid().equals(auth.getUid())){
                    if(message.getMsgState()!=null&& message.getMsgState().equals("sent")) {
                        db.child(auth.getUid()).child("chats").child(uid).child(message.getMsgId()).child("msgState").setValue("seen");
                        db.child(uid).child("chats").child(auth.getUid()).child(message.getMsgId()).child("msgState").setValue("seen");
                    }}
            }
        }
        ).start();
    }
}
