/*
 * Listens on the currencies node and copies the SAR and YER rates into Settings whenever they are
 * present. doInBackground only attaches the listener and returns null at once.
 * addValueEventListener stays attached, so later changes keep arriving. The cancel(true) call in
 * the callback marks the AsyncTask as cancelled but does not remove the listener.
 */
package com.lorbelix.a3qarat.Threads;

import android.os.AsyncTask;

import com.lorbelix.Settings;
import com.lorbelix.a3qarat.Datas.DBPaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class UpdateCurrencyVals extends AsyncTask<Void,Integer,String> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        DBPaths.getCurrenciesDB().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each rate is written only when its child exists, so a missing currency leaves
                // that Settings key untouched.
                if(dataSnapshot.hasChild("SAR")) {
                    Double SAR = dataSnapshot.child("SAR").getValue(Double.class);
                    Settings.setCurrencyVal("SAR", SAR);
                }
                if (dataSnapshot.hasChild("YER")){
                    Double YER = dataSnapshot.child("YER").getValue(Double.class);
                    Settings.setCurrencyVal("YER", YER);
                }

                cancel(true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return null;
    }
}
