/*
 * Lists the signed-in user's offers from the Firebase "offers" node in a RecyclerView, reusing
 * TwoFragment.viewHolder and the offer_row layout. onCreate prepares the database reference, a
 * reversed linear layout and local syncing of the node. onStart checks sign-in and calls
 * startListening, which builds a FirebaseRecyclerAdapter over a uid query and starts it; onStop
 * stops it. Tapping a row opens offer_view with that OfferClass under the "offer" extra.
 */
package com.lorbelix.a3qarat.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Datas.RequestClass;
import com.lorbelix.a3qarat.Fragments.TwoFragment;
import com.lorbelix.a3qarat.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;

public class MyOffers extends FragmentActivity {


    public RecyclerView sub_list;
    ArrayList<RequestClass> RequestClasses;

    public DatabaseReference offers_ref ;

    FirebaseAuth mAuth;
    String my_uid;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_my_requsts);

        mAuth = FirebaseAuth.getInstance();
        // Read once here. getUid() gives null when no user is signed in.
        my_uid = mAuth.getUid();


        offers_ref = FirebaseDatabase.getInstance().getReference().child("offers");
        sub_list = (RecyclerView)findViewById(R.id.my_requests_recycler);

        sub_list.setHasFixedSize(true);

        RequestClasses = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Together with stackFromEnd, this lays the adapter's last item at the top, so rows appear
        // in reverse query order.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        sub_list.setLayoutManager(linearLayoutManager);


        // Asks the Firebase client to keep the whole offers node synced locally, even while no
        // listener is attached.
        offers_ref.keepSynced(true);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if(currentUser == null){send_to_start();}

        startListening();


    }

    /**
     * Opens phone_vertication and finishes this activity, so pressing back does not return to it.
     */
    private void send_to_start() {
        Intent startIntent = new Intent(this,phone_vertication.class);
        startActivity(startIntent);
        finish();
    }



    public void view_offer(OfferClass oc){
        Intent intent = new Intent(this, offer_view.class);
        intent.putExtra("offer",oc);
        startActivity(intent);
    }

    public void startListening() {

        Query query= offers_ref.orderByChild("uid").startAt(my_uid).endAt(my_uid +"\uf8ff");


        FirebaseRecyclerOptions<OfferClass> options =
                new FirebaseRecyclerOptions.Builder<OfferClass>()
                        .setQuery(query, OfferClass.class)
                        .build();

        firebaseRecyclerAdapter
                = new FirebaseRecyclerAdapter<OfferClass, TwoFragment.viewHolder>(options) {


            @Override
            public TwoFragment.viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View itemView = layoutInflater.inflate(R.layout.offer_row, parent, false);


                return new TwoFragment.viewHolder(itemView);

            }
            @Override
            protected void onBindViewHolder(@NonNull TwoFragment.viewHolder holder, int position, @NonNull final OfferClass ofr) {

                holder.get_name(ofr.user_name,ofr.uid, MyOffers.this);

                holder.row_offer_aqar_type_TV.setText(ofr.offer_3qar_type + " لل" + ofr.offer_type );

                // An offer_type equal to the sale string shows the sell price and coin; any other
                // value shows the rent price and coin.
                if (ofr.offer_type.equals("بيع")){holder.row_offer_price_TV.setText(ofr.offer_sell_price + " " + ofr.offer_sell_coin);}else {holder.row_offer_price_TV.setText(ofr.offer_rent_price + " " + ofr.offer_rent_coin);}

                SharedPreferences sp = getSharedPreferences("shared",MODE_PRIVATE);


                // Each bind writes the adapter's current total to "offeritemcount" in the "shared"
                // preferences, so the stored value follows the latest bind.
                sp.edit().putInt("offeritemcount",getItemCount()).apply();


                // Nulls are replaced with "" first, because concatenating a null would print the
                // text "null".
                if (ofr.layers_count==null){ofr.layers_count="";}
                if(ofr.offer_sell_qasab==null){ofr.offer_sell_qasab="";}
                if(ofr.ground_own==null){ofr.ground_own="";}
                holder.row_offer_additional_data1_TV.setText(ofr.layers_count + " " + ofr.offer_sell_qasab + " " + ofr.ground_own);
                // These three fields are emptied when absent, so a recycled row keeps no text
                // from an earlier offer.
                if(ofr.departments_count!=null){holder.row_offer_additional_data2_TV.setText(ofr.departments_count + " شقق");}else{holder.row_offer_additional_data2_TV.setText("");}
                if(ofr.markets_count!=null){holder.row_offer_additional_data3_TV.setText(ofr.markets_count + " محلات");}else{holder.row_offer_additional_data3_TV.setText("");}
                if(ofr.street_width!=null){holder.row_offer_additional_data4_TV.setText("شارع " + ofr.street_width);}else{holder.row_offer_additional_data4_TV.setText("");}



                holder.row_offer_location_TV.setText(ofr.offer_location);

                // A positive day difference is shown as that number with a day suffix; zero or
                // less shows the today label instead.
                if(TwoFragment.getDateDiff(Long.valueOf(ofr.date))>0){ holder.row_offer_date_TV.setText(TwoFragment.getDateDiff(Long.valueOf(ofr.date))+" يوم");}else{holder.row_offer_date_TV.setText("اليوم");}


                // Shows only the "thumb_images0" entry, and only when the thumb_image map exists.
                if(ofr.thumb_image!=null){holder.setImage(ofr.thumb_image.get("thumb_images0"),MyOffers.this);}

                holder.hide_empty_TV(MyOffers.this);

                // Missing coordinates become the string "null" on the offer object itself, so the
                // offer sent to offer_view on click carries that string instead of null.
                if (ofr.latitude==null){ofr.latitude="null";ofr.longitude="null";}

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ofr is final so this listener passes the offer of the row it was bound
                        // with.
                        view_offer(ofr);
                    }
                });

            }
        };

        sub_list.setAdapter(firebaseRecyclerAdapter);
        // The adapter is built and starts listening on every onStart; onStop stops it, so each
        // return has one listener.
        firebaseRecyclerAdapter.startListening();

    }

    /**
     * Assigned in startListening. onStop calls stopListening on it, so it relies on onStart having
     * run startListening first.
     */
    FirebaseRecyclerAdapter<OfferClass,TwoFragment.viewHolder> firebaseRecyclerAdapter;

    @Override
    public void onStop() {
        super.onStop();
        firebaseRecyclerAdapter.stopListening();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
