/*
 * Reads the whole offers node once and gives the current user's uid to every offer whose
 * user_phone equals this user's stored phone but whose uid differs. The uid and phone are captured
 * in the constructor, so they reflect the user at the moment the task is built. doInBackground
 * only registers a one-shot listener and returns at once. The scan and the writes happen later, in
 * the listener callback, so onPostExecute runs before any offer is updated.
 */
package com.lorbelix.a3qarat.Threads;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Datas.UserData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.ref.WeakReference;

public class CheckUserOffers extends AsyncTask<Void,Integer,String> {

    private WeakReference<Context> context;
    private DatabaseReference Offers;
    private String UID;
    private String PhoneNumber;

    /**
     * PhoneNumber is read once here, and the callback calls equals on it, so the stored phone must
     * be non-null when the task is built.
     */
    public CheckUserOffers(Context context){
        this.context=new WeakReference<>(context);
        Offers = FirebaseDatabase.getInstance().getReference().child("offers");
        UID=UserData.getUid();
        PhoneNumber=UserData.getUserPhone(context);

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {

        Offers.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for(DataSnapshot D : dataSnapshot.getChildren()){
                    // Children with no uid child are skipped, so only offers that already carry
                    // some uid are reassigned.
                    if(D.hasChild("uid")) {
                        OfferClass offer = D.getValue(OfferClass.class);

                        // A match needs the same phone and a different uid. An offer already on
                        // this uid is left alone, so a second run writes nothing new.
                        if (offer!=null)
                            if (PhoneNumber.equals(offer.user_phone)&&!UID.equals(offer.uid)) {
                                // offer_id is used as the child key, so it must equal the offer's
                                // own key under offers for the write to reach the same node.
                                Offers.child(offer.offer_id).child("uid").setValue(UID);
                            }
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Returned as soon as the listener is registered, before any data arrives.
        return "You are at PostExecute";
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
