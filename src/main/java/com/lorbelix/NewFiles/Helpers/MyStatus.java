/*
 * Keeps a presence timestamp for each user and turns it into an online label. UpdateStatus writes
 * the current time in milliseconds, as a string, to users/<uid>/status once a minute while someone
 * is signed in. CheckStatus reads another user's node to put their name in a toolbar and to add a
 * label that says "online now" or "offline". The label is judged against that same one-minute
 * period. The timer that CheckStatus returns must be cancelled by its caller.
 */
package com.lorbelix.NewFiles.Helpers;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorbelix.NewFiles.Utils.TimeClass;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyStatus {

    public static void UpdateStatus(){
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // With no signed-in user, no timer is started at all.
        if(auth.getCurrentUser() == null)
            return;
        // Each call starts its own Timer thread, so calling it twice produces two writes a minute.
        Timer timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                FirebaseAuth auth = FirebaseAuth.getInstance();
                // The user is checked again on every tick. After a sign-out, the next tick cancels
                // this task, and the heartbeat stops.
                if(auth.getCurrentUser() != null)
                    FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getUid()).child("status").setValue(String.valueOf(new Date().getTime()));
                else
                    cancel();
                }
        };
        // A delay of 0 writes the first heartbeat at once, and later ones follow every 60000 ms,
        // which is one minute.
        timer.scheduleAtFixedRate(timerTask , 0 , 60000);
    }




    /**
     * Shows the contact's name and an online label in the toolbar, judged by how old their last
     * heartbeat is. The caller cancels the returned timer when its screen is destroyed, which
     * also removes the listener.
     */
    public static Timer CheckStatus( Context context , String uid , final Toolbar toolbar ) {
        final DatabaseReference userData = FirebaseDatabase.getInstance().getReference().child("users").child(uid);
        final TextView textView = new TextView(context);
        final ValueEventListener listener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String name = dataSnapshot.child("name").getValue().toString();
                        toolbar.setTitle(name);
                        toolbar.setTitleTextColor(Color.BLACK);
                        // When status is missing or unreadable, the fallback "100" is used
                        // instead. It still parses as a long, so the conversion below does not
                        // throw.
                        String status = "100";
                        try {
                            status = dataSnapshot.child("status").getValue().toString();
                        } catch (Exception e) {}
                        long timeDif = TimeClass.getSecondsDiff(Long.valueOf(status));
                        // Under 60 seconds counts as online. For example, a heartbeat from 45 s
                        // ago shows "online now", and one from 75 s ago shows "offline".
                        if (timeDif < 60)
                            textView.setText("متصل الآن");
                        else
                            textView.setText("غير متصل");
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                };
        // Timer is subclassed so that cancelling it also detaches the database listener.
        // Cancelling only the task would leave the listener attached.
        Timer timer = new Timer() {
            @Override
            public void cancel() {
                super.cancel();
                userData.removeEventListener(listener);
            }
        };
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick attaches the one listener again, so the label is judged anew even
                // when the node has not changed.
                userData.removeEventListener(listener);
                userData.addValueEventListener(listener);
            }
        };
        // The first tick runs at once and attaches the listener, so no separate
        // addValueEventListener call is needed before scheduling.
        timer.scheduleAtFixedRate(timerTask , 0 , 60000);
        // Each call adds a new TextView to the toolbar.
        toolbar.addView(textView);
        return timer;
    }
}
