/*
 * Loads every offer that matches an id in the locally stored favorites list and hands the
 * collected list to the TaskWithData callback. The favorite ids are read in the constructor
 * through favorite_helper. onPreExecute drops a leading empty entry and shows a no-favorites
 * toast. doInBackground only attaches a one-shot listener on offers. The matching and the finished
 * call happen when the snapshot arrives, so onPostExecute carries no result.
 */
package com.lorbelix.a3qarat.Threads;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Helpers.favorite_helper;
import com.lorbelix.a3qarat.Interfaces.TaskWithData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FavoriteAsync extends AsyncTask<Void,Integer,String> {


    private WeakReference<Context> context;
    private TaskWithData taskWithData;
    private DatabaseReference offers_ref;

    /**
     * Favorite offer ids, fixed when the task is built.
     */
    ArrayList<String> favoriteOffres ;
    /**
     * Collects the matching offers; it is filled only inside the listener callback.
     */
    ArrayList<OfferClass> offers;

    public FavoriteAsync(Context context,TaskWithData taskWithData) {
        this.context = new WeakReference<>(context);
        this.taskWithData=taskWithData;
        offers_ref = FirebaseDatabase.getInstance().getReference().child("offers");
        favoriteOffres=favorite_helper.split_string_offers(context);
        offers=new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // contains with an empty string is true for every offer, so leaving an empty first entry
        // would list all offers as favorites.
        if (favoriteOffres.get(0).equals(""))
        {
            favoriteOffres.remove(0);
            Toast.makeText(context.get(),"لا يوجد عروض مفضلة",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        offers_ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    // Each offer is tested against every favorite id as a substring of the
                    // offer_id child's string form. An id contained in a longer one also matches,
                    // and an offer is added once for each id that matches it.
                    for (int i=0;i<favoriteOffres.size();i++)
                    if (data.child("offer_id").toString().contains(favoriteOffres.get(i))) {
                        OfferClass offer = data.getValue(OfferClass.class);
                        offers.add(offer);
                    }
                }
                // Called even when nothing matched, and then the list is empty.
                taskWithData.finished(offers);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }

        });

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
