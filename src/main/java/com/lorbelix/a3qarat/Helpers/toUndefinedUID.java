/*
 * Finds offers and requests whose uid and phone pair matches no loaded user and overwrites their
 * uid field with "undefined_uid". getUsers loads every node under users into the users list.
 * getUndefinedReqs and getUndefinedOfrs then read the whole requests or offers node and test each
 * record against that list. A record passes only when some user has both its uid and its
 * user_phone; any other record is rewritten, including one missing either field.
 */
package com.lorbelix.a3qarat.Helpers;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Datas.RequestClass;
import com.lorbelix.a3qarat.Datas.UserClass;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;

public class toUndefinedUID {
     /**
      * Value written into the uid field of each record that fails the check.
      */
     public static final String UNDEFINED_UID = "undefined_uid";
     public static final String OFFERS = "offers";
     public static final String REQUESTS = "requests";
     public static final String TAG = "tag";
     /**
      * getUsers() is called with the checks; users is null until then and empty until its data
      * arrives, which the checks wait for.
      */
     Activity activity;
     ArrayList<UserClass> users;
     DatabaseReference db;
     int index =0;
    public toUndefinedUID (Activity activity)
    {
        db=FirebaseDatabase.getInstance().getReference();
        this.activity=activity;
    }


    public void getUndefinedReqs()
    {
        ArrayList<RequestClass> reqs=new ArrayList<>();
        final ValueEventListener check = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Iterator<DataSnapshot> iterator =dataSnapshot.getChildren().iterator();
                while(iterator.hasNext())
                {

                        RequestClass requestClass = iterator.next().getValue(RequestClass.class);
                        if(!isdefined(requestClass)){
                            // Each failing request is rewritten at requests/<request_id>/uid; its
                            // former uid and id are only logged.
                            ChangeValue(requestClass);
                            reqs.add(requestClass);}

                }

            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        checkOnceUsersAreIn(REQUESTS, check);
    }

    /**
     * Reads node with check only once the users are in: this users read is answered after the one
     * getUsers made first.
     */
    private void checkOnceUsersAreIn(final String node, final ValueEventListener check)
    {
        // The users data returned here is discarded; the read serves only as an ordering point.
        db.child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                db.child(node).addListenerForSingleValueEvent(check);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void ChangeValue(RequestClass requestClass)
    {
        db.child(REQUESTS).child(requestClass.request_id).child("uid").setValue(UNDEFINED_UID);
        Log.d(TAG, "onDataChange: "+requestClass.uid);
        Log.d(TAG, "onDataChange: "+requestClass.request_id);
    }

    private boolean isdefined(RequestClass requestClass)
    {
        // users must already be set by getUsers; an empty list fails every record, so every one is
        // rewritten.
        Log.d(TAG, "isUndefined: "+users.size());
        // Example: a request with uid u1 and phone 555 passes only if some user has uid u1 and
        // phone 555; a user with uid u1 but another phone does not count.
        if(requestClass.uid==null||requestClass.user_phone==null) return false;
        for (int i=0;i<users.size();i++)
        {
            // User nodes without a uid are skipped rather than compared.
            if (users.get(i).uid==null) continue;

            if (users.get(i).uid.equals(requestClass.uid )&&requestClass.user_phone.equals(users.get(i).phone))
                return true;
        }
        return false;
    }




    public void getUndefinedOfrs()
    {
        ArrayList<OfferClass> ofrs=new ArrayList<>();
        final ValueEventListener check = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Iterator<DataSnapshot> iterator =dataSnapshot.getChildren().iterator();
                while(iterator.hasNext())
                {
                    OfferClass offerClass = iterator.next().getValue(OfferClass.class);
                    // Same test and rewrite as for requests, applied to every child of offers.
                    if(!isdefined(offerClass)){
                        ChangeValue(offerClass);
                         ofrs.add(offerClass);}

                }

            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        checkOnceUsersAreIn(OFFERS, check);
    }

    private void ChangeValue(OfferClass offerClass)
    {
        // Rewrites only the uid field of offers/<offer_id>, leaving the rest of the offer as
        // stored.
        db.child(OFFERS).child(offerClass.offer_id).child("uid").setValue(UNDEFINED_UID);
        Log.d(TAG, "onDataChange: uid "+offerClass.uid);
        Log.d(TAG, "onDataChange: id "+offerClass.offer_id);
    }

    private boolean isdefined(OfferClass offerClass)
    {

        Log.d(TAG, "isUndefined: "+users.size());
        if(offerClass.uid==null||offerClass.user_phone==null) return false;

        for (int i=0;i<users.size();i++)
        {
            if (users.get(i).uid==null) continue;

            if (users.get(i).uid.equals(offerClass.uid )&&offerClass.user_phone.equals(users.get(i).phone))
                return true;
        }
        return false;

    }




    /**
     * Replaces the list at once and fills it asynchronously.
     */
    public void getUsers()
    {


        users=new ArrayList<>();
        db.child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Iterator<DataSnapshot> iterator =dataSnapshot.getChildren().iterator();
                while(iterator.hasNext())
                {
                    UserClass userClass = iterator.next().getValue(UserClass.class);
                    // Every child is added, including ones whose uid is null, which the isdefined
                    // checks skip.
                    users.add(userClass);
                }


            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }








}
