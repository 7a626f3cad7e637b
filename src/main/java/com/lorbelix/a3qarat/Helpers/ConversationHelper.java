/*
 * Attaches a persistent value listener to users/<userId> in the Realtime Database. On each change
 * it creates an empty local map, and a cancelled read is ignored.
 */
package com.lorbelix.a3qarat.Helpers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class ConversationHelper {


    public static void getUerData(String userId)
    {
       DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("users").child(userId);

        // addValueEventListener fires once with the current data and then again on every change,
        // until the listener is removed.
        userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String,String> userData = new HashMap<>();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
