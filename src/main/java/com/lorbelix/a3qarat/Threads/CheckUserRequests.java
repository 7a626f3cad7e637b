/*
 * Reads the whole requests node once and gives the current user's uid to every request whose
 * user_phone matches this user's stored phone but whose uid differs. Requests with no uid child
 * are only logged by key. As in the offers task, doInBackground just attaches a single-value
 * listener and returns. All matching and writing take place later in onDataChange, after
 * onPostExecute has already run.
 */
package com.lorbelix.a3qarat.Threads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lorbelix.a3qarat.Datas.RequestClass;
import com.lorbelix.a3qarat.Datas.UserData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.ref.WeakReference;

public class CheckUserRequests extends AsyncTask<Void,Integer,String> {

    private WeakReference<Context> context;
    private DatabaseReference Requests;
    private String UID;
    private String PhoneNumber;
    private static final String TAG = "TAG";

    /**
     * UID and PhoneNumber are fixed here; a null phone would make the equals call in the callback
     * throw.
     */
    public CheckUserRequests(Context context){
        this.context=new WeakReference<>(context);
        Requests = FirebaseDatabase.getInstance().getReference().child("requests");
        UID=UserData.getUid();
        PhoneNumber=UserData.getUserPhone(context);

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {

        Requests.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for(DataSnapshot D : dataSnapshot.getChildren()){
                    // Only requests that already hold a uid are candidates for reassignment; the
                    // others go to the log branch below.
                    if(D.hasChild("uid")) {
                        RequestClass request = D.getValue(RequestClass.class);

                        // A request whose uid is already this user's is skipped, so repeated runs
                        // make no further writes.
                        if (request!=null)
                            if (PhoneNumber.equals(request.user_phone)&&!UID.equals(request.uid)) {
                                // request_id must be the request's key under requests, or the uid
                                // is written to a different node.
                                Requests.child(request.request_id).child("uid").setValue(UID);
                            }
                    }else {
                        // Logs the key of each request that lacks a uid, and nothing else happens
                        // to it.
                        Log.d(TAG, "onDataChange: "+D.getKey());
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The listener has not fired yet when this returns.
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
