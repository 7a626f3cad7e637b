/*
 * Shows, in a reversed vertical list, the database "requests" entries whose uid child starts with
 * the user id passed in the fragment arguments, and opens a detail screen when a row is tapped.
 * onCreateView inflates the layout, prepares the recycler and reads that id. onStart builds a
 * FirebaseRecyclerAdapter over the matching query and onStop stops it, so the list follows live
 * data only while the fragment is started. Each bind fills a viewHolder's text views, and the
 * click handler later reads those same views back into intent extras, so a row must be bound
 * before it can be tapped.
 */
package com.lorbelix.a3qarat.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.a3qarat.Activities.request_view_my_request;
import com.lorbelix.a3qarat.Activities.view_request;
import com.lorbelix.a3qarat.Datas.RequestClass;
import com.lorbelix.a3qarat.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;

public class userReqMa3 extends Fragment
{

    public DatabaseReference requests_ref ;
    public RecyclerView sub_list ;
    View view ;
    ArrayList<RequestClass> RequestClasses;


    String user_id ;
    FirebaseRecyclerAdapter<RequestClass, viewHolder> adapter;

    /**
     * Holds one request_row view. The three price views are found once in the constructor. The
     * other four views are looked up and stored only when their get_ method runs, and view_request
     * reads those stored references.
     */
    public static class viewHolder extends RecyclerView.ViewHolder
    {
        public View mView;
        public TextView request_row_location_TV ;
        public TextView request_row_price_TV ;
        TextView request_row_name_TV ;
        public TextView request_row_aqar_type_TV ;

        TextView price_type_tv ;
        TextView min_price_TV ;
        TextView max_price_TV ;


        public viewHolder(View itemView) {
            super(itemView);
            mView =itemView;

            price_type_tv = mView.findViewById(R.id.price_type_tv);
            min_price_TV = mView.findViewById(R.id.min_price_TV);
            max_price_TV = mView.findViewById(R.id.max_price_TV);

        }

        /**
         * Despite the get_ prefix, this and the next three methods each find their view, keep it
         * in the matching field and set its text.
         */
        public void get_location(String request_row_location)
        {
            request_row_location_TV = mView.findViewById(R.id.request_row_location_TV);
            request_row_location_TV.setText(request_row_location);
        }

        public void get_price(String request_row_price)
        {
            request_row_price_TV = mView.findViewById(R.id.request_row_price_TV);
            request_row_price_TV.setText(request_row_price);
        }

        public void get_name(String request_row_name)
        {
            request_row_name_TV = mView.findViewById(R.id.request_row_name_TV);
            request_row_name_TV.setText(request_row_name);
        }

        public void get_aqar_type(String request_row_aqar_type)
        {
            request_row_aqar_type_TV = mView.findViewById(R.id.request_row_aqar_type_TV);
            request_row_aqar_type_TV.setText(request_row_aqar_type);
        }

        /**
         * Looks the three price views up again by the same ids the constructor used. It fills
         * minimum, maximum and currency from the buy fields when request_type equals the buy
         * label, and from the rent fields otherwise.
         */
        public void set_Price(RequestClass requestClass)
        {

            TextView price_type_tv = mView.findViewById(R.id.price_type_tv);
            TextView min_price_TV = mView.findViewById(R.id.min_price_TV);
            TextView max_price_TV = mView.findViewById(R.id.max_price_TV);


            // Any request_type other than this exact buy label, or none, is treated as a rent
            // request.
            if ("طلب شراء".equals(requestClass.request_type))
            {
                min_price_TV.setText(requestClass.buy_lowest_price);
                max_price_TV.setText(requestClass.buy_highest_price);
                price_type_tv.setText(requestClass.buy_coin);
            }
            else
            {
                min_price_TV.setText(requestClass.rent_lowest_price);
                max_price_TV.setText(requestClass.rent_highest_price);
                price_type_tv.setText(requestClass.rent_coin);
            }

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.user_ma3_req, container, false);

        // All request entries sit under one node; the filtering by user happens later, in
        // startListening.
        requests_ref = FirebaseDatabase.getInstance().getReference().child("requests");
        sub_list = view.findViewById(R.id.requests_recycler);
        sub_list.setHasFixedSize(true);


        RequestClasses= new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // Reverse layout with stack-from-end draws the last adapter item at the top. Entries with
        // an equal uid come back in key order, so the highest key is shown first.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);

        sub_list.setLayoutManager(layoutManager);
        // Keeps the requests node synced in the local cache so the list can be served from it.
        requests_ref.keepSynced(true);


        // getArguments() returns null when the fragment was created without a bundle, and that
        // case lands in the catch. A missing or null "user_id" key yields the "" default, so
        // user_id is never null after this block.
        try {
            user_id = getArguments().getString("user_id", "");
        }
        catch (NullPointerException e)
        {
            user_id = "";
        }

        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
        // A new adapter is built on every start, so returning to the fragment runs the query again
        // from scratch.
        startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) adapter.stopListening();
    }

    /**
     * Runs on every onStart and builds a new adapter each time; onStop stops the previous one.
     */
    public void startListening()
    {
        adapter = null;
        // Without a user id there is no query, so no adapter is attached
        if (!user_id.equals(""))
        {
            // The startAt/endAt pair selects uid values from user_id up to user_id followed by a
            // high private-use character, which means every uid that begins with user_id: for
            // "abc", both "abc" and "abcd" match but "abd" does not.
            Query query = requests_ref.orderByChild("uid")
                    .startAt(user_id)
                    .endAt(user_id + "\uf8ff");

            FirebaseRecyclerOptions<RequestClass> options = new FirebaseRecyclerOptions.Builder<RequestClass>()
                    .setQuery(query, RequestClass.class)

                    .build();



            adapter = new FirebaseRecyclerAdapter<RequestClass, viewHolder>(options) {
                @NonNull
                @Override
                public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.request_row, parent, false);

                    return new viewHolder(view);
                }

                @Override
                protected void onBindViewHolder(@NonNull viewHolder viewHolder, int position, @NonNull RequestClass requestClass) {
                    String location = "";
                    try
                    {
                        // location_selected is a map whose values collection prints as "[a, b]"; a
                        // null map or any other exception leaves location as "".
                        location = requestClass.location_selected.values().toString();
                    }
                    catch (Exception e)
                    {}


                    viewHolder.get_name(requestClass.user_name);
                    viewHolder.get_location(location);

                    // Buy requests show "low, separator, high, spaces, coin" from the buy fields,
                    // plus a type line made of the buy prefix and aqar_type. Any other request
                    // uses the rent fields and appends rent_type to the type line.
                    if("طلب شراء".equals(requestClass.request_type))
                    {

                        viewHolder.get_price(requestClass.buy_lowest_price + " إلى " + requestClass.buy_highest_price+"   "+requestClass.buy_coin);
                        viewHolder.get_aqar_type("مطلوب شراء "+requestClass.aqar_type);
                    }
                    else
                    {
                        viewHolder.get_price(requestClass.rent_lowest_price + " إلى " + requestClass.rent_highest_price+"   "+requestClass.rent_coin);
                        viewHolder.get_aqar_type("مطلوب " + requestClass.aqar_type
                                +" للتأجير - "
                                +requestClass.rent_type);
                    }

                    // A null latitude replaces both coordinates with the text "null", so the
                    // intent extras carry strings; longitude is not checked on its own.
                    if (requestClass.latitude == null) {
                        requestClass.latitude = "null";
                        requestClass.longitude = "null";
                    }

                    // Set after the get_ calls above, so the stored text-view fields that
                    // view_request reads are already assigned when a tap arrives.
                    viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view_request(viewHolder, requestClass);
                        }
                    });

                    // Runs last and writes the plain minimum, maximum and currency into the price
                    // views, separate from the combined price line set above.
                    viewHolder.set_Price(requestClass);




                }

                @Override
                public int getItemViewType(int position) {
                    return super.getItemViewType(position);
                }
            };


            sub_list.setAdapter(adapter);
            adapter.startListening();
        }

    }

    /**
     * Chooses the owner screen or the public screen, then passes the request object and several
     * single values. The type, location, minimum, maximum and price extras are copied from the
     * row's displayed text rather than from requestClass, so they carry exactly what the list
     * showed.
     */
    public void view_request(viewHolder viewHolder, RequestClass requestClass)
    {

        Intent i;
        // The owner screen opens only when the request's uid is the signed-in uid.
        if (FirebaseAuth.getInstance().getUid() != null && FirebaseAuth.getInstance().getUid().equals(requestClass.uid)) {

            i = new Intent(getContext(), request_view_my_request.class);
        } else {

            i = new Intent(getContext(), view_request.class);

        }

        i.putExtra("request", requestClass);

        i.putExtra("request_type", viewHolder.request_row_aqar_type_TV.getText().toString());

        i.putExtra("user_name", requestClass.user_name);
        i.putExtra("user_phone", requestClass.user_phone);


        i.putExtra("location", viewHolder.request_row_location_TV.getText().toString());
        i.putExtra("min_price", viewHolder.min_price_TV.getText().toString());
        i.putExtra("max_price", viewHolder.max_price_TV.getText().toString());
        i.putExtra("price", viewHolder.request_row_price_TV.getText().toString());
        i.putExtra("aqar_discription", requestClass.aqar_discription);
        i.putExtra("latitude", requestClass.latitude);
        i.putExtra("longitude", requestClass.longitude);
        i.putExtra("uid", requestClass.uid);

        i.putExtra("request_id", requestClass.request_id);

        startActivity(i);

    }
}
