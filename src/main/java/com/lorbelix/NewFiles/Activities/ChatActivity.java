/*
 * Shows a one-to-one chat with the peer whose id arrives in the "uid" extra, streaming messages
 * from users/<myUID>/chats/<peerUID> through a FirebaseUI adapter. onCreate puts the layout into
 * the drawer, finds the views, reads the extra, starts the peer's presence timer and sets a
 * reversed layout manager. onStart publishes the peer id, checks sign-in and permissions, then
 * starts listening and sets up sending. onStop stops the adapter, and onDestroy cancels the timer.
 */
package com.lorbelix.NewFiles.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.Constants;
import com.lorbelix.NewFiles.Adapters.ChatAdapter;
import com.lorbelix.NewFiles.Datas.MyBasicData;
import com.lorbelix.NewFiles.Helpers.MyStatus;
import com.lorbelix.NewFiles.Helpers.SendImage;
import com.lorbelix.NewFiles.Helpers.SendMessageHelper;
import com.lorbelix.NewFiles.Utils.Permissions;
import com.lorbelix.NewFiles.Utils.ReverseLayoutManager;
import com.lorbelix.a3qarat.Activities.BaseActivity;
import com.lorbelix.a3qarat.Datas.ChatClass;
import com.lorbelix.a3qarat.R;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Timer;

public class ChatActivity extends BaseActivity {

    public RecyclerView RV;
    public Button sendMsgBTN;
    public Button sendAudioBTN;

    /**
     * Holds the peer's id from onStart until onStop, then empty; it is null before the first
     * onStart.
     */
    public static String chatUserID;

    public Button send_image_btn;
    public EditText message_ET;

    String otherUserUID;
    DatabaseReference db;
    ChatAdapter chatAdapter;
    FirebaseDatabase fd = FirebaseDatabase.getInstance();
    DatabaseReference dr = fd.getReference();
    Timer statusTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawer();
        initViews();
        getIntents();
        // Without a peer the screen is already finishing.
        if (otherUserUID == null)
            return;
        // Needs otherUserUID, so getIntents must run first; initViews must precede initRV because RV
        // is looked up there.
        statusTimer = MyStatus.CheckStatus(this, otherUserUID, toolbar);
        initRV();
    }

    private void getIntents() {
        // A missing "uid" key finishes the screen and leaves otherUserUID null, which onCreate
        // checks before doing anything that needs a peer.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("uid")) {
            otherUserUID = bundle.getString("uid");
        } else {
            finish();
            return;
        }
        // The query that startListening hands to the adapter, under the signed-in user's own node,
        // so each user reads their own copy of the conversation.
        db = dr.child(Constants.USERS).child(MyBasicData.getMyUID())
                .child("chats").child(otherUserUID);

    }

    private void initRV() {
        RV.setLayoutManager(ReverseLayoutManager.getReverseManager(this));
    }

    private void setDrawer() {
        // Inflated without a parent and inserted at index 0 of the drawer, so the chat sits
        // beneath the drawer's other children; the toolbar's own row is hidden to make room for
        // the presence display.
        @SuppressLint("InflateParams") View contactView =
                ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.activity_chat2, null, false);
        drawer.addView(contactView, 0);
        ((LinearLayout) toolbar.findViewById(R.id.toolbarLL)).setVisibility(View.GONE);
    }

    private void initViews() {
        message_ET = findViewById(R.id.message_ET);
        send_image_btn = findViewById(R.id.send_image_btn);
        sendMsgBTN = findViewById(R.id.sendMsgBTN);
        sendAudioBTN = findViewById(R.id.sendAudioBTN);
        RV = findViewById(R.id.RV);
    }

    /**
     * Builds a fresh adapter on every call, and onStart calls it each time permission is granted,
     * so each restart replaces the adapter that onStop stopped.
     */
    public void startListening() {
        FirebaseRecyclerOptions<ChatClass> options = new FirebaseRecyclerOptions.Builder<ChatClass>()
                .setQuery(db, ChatClass.class).build();
        chatAdapter = new ChatAdapter(options,this);
        RV.setAdapter(chatAdapter);
        chatAdapter.startListening();
    }

    @Override
    public void onStart() {
        super.onStart();
        chatUserID = otherUserUID;
        // The signed-in check runs on every start, not only in onCreate, so a user who signs out
        // while the screen is in the background is sent away on return.
        if (MyBasicData.getMyUID().equals(Constants.NO_UID)) {
            send_to_start();
        }else {
            // The callback decides the rest of onStart: when permission is granted, messages load
            // and sending is set up; when it is refused, the screen goes back instead.
            Permissions.CheckPermissions(this, new Permissions.PermissionResult() {
                @Override
                public void getResult(boolean permission) {
                    if (permission) {
                        startListening();
                        new SendMessageHelper(ChatActivity.this, otherUserUID);
                    }else {
                        onBackPressed();
                    }
                }
            });
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cleared to an empty string rather than null, so any code comparing against it never
        // meets a null after the first stop.
        chatUserID = "";
        // Null when permission was never granted or the user was not signed in, because
        // startListening never ran.
        if (chatAdapter != null) {
            chatAdapter.stopListening();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the peer's presence checks started in onCreate.
        if (statusTimer != null)
            statusTimer.cancel();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picked images are handed to SendImage together with the list before the base class sees
        // the result.
        SendImage.activityResult(requestCode, resultCode, data, this, RV);

        super.onActivityResult(requestCode, resultCode, data);
    }


}
