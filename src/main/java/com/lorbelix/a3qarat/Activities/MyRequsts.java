/*
 * Lists the signed-in user's property requests from the Firebase "requests" node in a
 * RecyclerView, and opens a detail screen when a row is tapped. onCreate sets up the list and the
 * database reference. onStart checks that someone is signed in and builds a FirebaseUI adapter
 * over a uid-range query, and onStop stops that adapter. Each bound row writes location, price and
 * type text into a ma3_req_frag.ViewHolder. A tap sends the model's fields and the row's shown
 * text as extras to view_request.
 */
package com.lorbelix.a3qarat.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.a3qarat.Datas.RequestClass;
import com.lorbelix.a3qarat.Fragments.ma3_req_frag;
import com.lorbelix.a3qarat.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;

public class MyRequsts extends FragmentActivity {
    FirebaseAuth mAuth;
    String user_id;
    String my_uid;
    public RecyclerView sub_list;
    public DatabaseReference requests_ref;
    ArrayList<RequestClass> RequestClasses;
    FirebaseRecyclerAdapter<RequestClass, ma3_req_frag.ViewHolder> adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_requsts);
        mAuth = FirebaseAuth.getInstance();
        // my_uid is read once here, so every query built later in startListening uses the user
        // signed in when the activity was created.
        my_uid = mAuth.getUid();
        requests_ref = FirebaseDatabase.getInstance().getReference().child("requests");
        sub_list = (RecyclerView) findViewById(R.id.my_requests_recycler);
        sub_list.setHasFixedSize(true);
        RequestClasses = new ArrayList();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // With a reversed layout the adapter's last item is placed at the top, and stackFromEnd
        // anchors the list there, so the query's last child is the first one seen.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        sub_list.setLayoutManager(mLayoutManager);
        // keepSynced keeps a local copy of the whole requests node up to date even while no
        // listener is attached, so the list can fill from cache.
        requests_ref.keepSynced(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mAuth.getCurrentUser() == null) {
            send_to_start();
        }
        // startListening runs on every start, so a new query and adapter are built each time the
        // activity comes back to the foreground.
        startListening();
    }

    private void send_to_start() {
        startActivity(new Intent(MyRequsts.this, phone_vertication.class));
        finish();
    }

    public void startListening() {

        // requests whose uid starts with the current user's uid
        Query query = requests_ref.orderByChild("uid").startAt(my_uid).endAt(my_uid+ "\uf8ff");

        FirebaseRecyclerOptions<RequestClass> options = new FirebaseRecyclerOptions.Builder<RequestClass>()
                .setQuery(query, RequestClass.class)
                .build();
        adapter = new FirebaseRecyclerAdapter<RequestClass, ma3_req_frag.ViewHolder>(options) {
            @Override
            public ma3_req_frag.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View userView = inflater.inflate(R.layout.request_row, parent, false);
                return new ma3_req_frag.ViewHolder(userView);
            }

            @Override
            protected void onBindViewHolder(final ma3_req_frag.ViewHolder viewHolder, final int position, final RequestClass requests) {
                String location_arr="";
                try {
                    // values().toString() gives the map's values in collection form, for example
                    // "[a, b]". A null location_selected throws, the catch swallows it, and the
                    // row shows an empty location.
                    location_arr = requests.location_selected.values().toString();
                }catch (Exception e){}


                SharedPreferences prefs = getSharedPreferences("shared", MODE_PRIVATE);
                // Every bind rewrites the "requestitemcount" preference with the adapter's current
                // item count, so it follows the latest size of the query result.
                prefs.edit().putInt("requestitemcount", getItemCount()).apply();

                viewHolder.get_name(requests.user_name, requests.uid, getApplicationContext());
                viewHolder.get_location(location_arr);

                // A request_type equal to the Arabic buy literal uses the buy_* fields. Any other
                // value, including null, takes the rent branch, which also appends rent_type. With
                // lowest 100, highest 500 and coin X, the price reads "100 إلى 500   X".
                if ("طلب شراء".equals(requests.request_type)) {
                    viewHolder.get_price(requests.buy_lowest_price+ " إلى "+requests.buy_highest_price
                            + "   " + requests.buy_coin);
                    viewHolder.get_aqar_type("مطلوب شراء " + requests.aqar_type);
                } else {
                    viewHolder.get_price(requests.rent_lowest_price+ " إلى "+requests.rent_highest_price
                            + "   " + requests.rent_coin);

                    viewHolder.get_aqar_type("مطلوب " + requests.aqar_type + " للتأجير - " + requests.rent_type);
                }

                // The model object is changed in place so the latitude and longitude extras in
                // view_request are always strings. Missing coordinates become the "null" marker
                // that offer_view_comment also checks.
                if (requests.latitude == null){
                    requests.latitude = "null";
                    requests.longitude = "null";
                }

                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view_request(viewHolder,requests);
                    }
                });

                viewHolder.set_Price(requests);
            }
        };
        sub_list.setAdapter(adapter);
        // The adapter stays attached to the query until onStop; each onStart builds and attaches
        // a new one.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // adapter is always assigned by the startListening call in onStart, which runs before any
        // onStop.
        adapter.stopListening();
    }
    /**
     * The type, location and price extras are read back from the row's TextViews, so they carry
     * the formatted text shown on screen rather than raw fields. The other extras come from the
     * model, whose coordinates may hold "null" set during binding.
     */
    public void view_request (ma3_req_frag.ViewHolder holder,RequestClass rc){

        Intent profile_intent = new Intent(MyRequsts.this, view_request.class);
        profile_intent.putExtra("request", rc);
        profile_intent.putExtra("request_type", holder.request_row_aqar_type_TV.getText().toString());
        profile_intent.putExtra("user_name",rc.user_name);
        profile_intent.putExtra("user_phone",rc.user_phone);
        profile_intent.putExtra("location", holder.request_row_location_TV.getText().toString());

        profile_intent.putExtra("min_price", holder.min_price_TV.getText().toString());
        profile_intent.putExtra("max_price", holder.max_price_TV.getText().toString());
        profile_intent.putExtra("price", holder.request_row_price_TV.getText().toString());

        profile_intent.putExtra("aqar_discription", rc.aqar_discription);
        profile_intent.putExtra("latitude",  rc.latitude);
        profile_intent.putExtra("longitude", rc.longitude);
        profile_intent.putExtra("uid", rc.uid);
        profile_intent.putExtra("request_id", rc.request_id);
        startActivity(profile_intent);

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
