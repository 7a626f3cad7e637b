/*
 * Shows requests read from the Firebase "requests" node in a reversed RecyclerView, narrowed
 * either by the query (to the signed-in user's requests or to one property type) or, at bind time,
 * by collapsing rows to zero size when they fail the location, request-type or favorite checks.
 * onCreateView reads the filter arguments into fields. startListening, run from onStart, builds a
 * new query-backed adapter from those fields, and onStop stops it. Each bind fills the row's text
 * views and wires a click that opens a detail activity and finishes the host. The favorite, filter
 * and new-request steps run only when the host is a MainActivity; otherwise the cast fails inside
 * a swallowed try.
 */
package com.lorbelix.a3qarat.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.a3qarat.Activities.MainActivity;
import com.lorbelix.a3qarat.Activities.request_view_my_request;
import com.lorbelix.a3qarat.Activities.userMa3red;
import com.lorbelix.a3qarat.Activities.view_request;
import com.lorbelix.a3qarat.Datas.RequestClass;
import com.lorbelix.a3qarat.Helpers.favorite_helper;
import com.lorbelix.a3qarat.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class OneFragment extends Fragment {
    /**
     * Argument key whose value is read into request_id_published; an absent key gives an empty
     * string.
     */
    public static final String REQUEST_ID_PUBLISHED = "request_id_published";
    public DatabaseReference requests_ref;
    public RecyclerView sub_list;
    View view;
    ProgressDialog progressDialog;
    String user_id;
    String section;
    String location_selected, type_selected;
    String Aqar_type;
    ArrayList<String> sections;
    ArrayList<RequestClass> RequestClasses;
    int i;
    String request_id_published;
    private int myRequestsNumber;
    /**
     * Handle returned by addValueEventListener, kept so onDestroyView can remove this exact
     * listener.
     */
    ValueEventListener requestsListener;
    /**
     * Replaced on every onStart, so onStop relies on onStart having assigned it first.
     */
    FirebaseRecyclerAdapter<RequestClass, ma3_req_frag.ViewHolder> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_one, container, false);
        myRequestsNumber = 0;


        requests_ref = FirebaseDatabase.getInstance().getReference().child("requests");


        sub_list = (RecyclerView) view.findViewById(R.id.requests_recycler);

        sub_list.setHasFixedSize(true);
        RequestClasses = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // With reverse layout the adapter's last item is drawn at the top, so rows appear in the
        // opposite of query order.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        sub_list.setLayoutManager(layoutManager);
        // Keeps the local cache of the whole node updated even while no listener is attached.
        requests_ref.keepSynced(true);
        // getArguments() is null when no bundle was set; the caught exception then leaves the
        // filter empty, and an empty filter matches every row because any string contains "".
        try {
            location_selected = getArguments().getString("location_selected", "");
            // This fixed value counts as no location filter and is cleared, just like a missing
            // argument.
            if (location_selected.equals("اختر المدينة"))
                location_selected = "";
        } catch (NullPointerException e) {
            location_selected = "";
        }

        try {
            // One fixed value clears the type filter, and another is remapped to the same literal
            // that the bind step compares request_type with for buy requests.
            type_selected = getArguments().getString("type_selected", "");
            if (type_selected.equals("نوع الإعلان"))
                type_selected = "";
            else if (type_selected.equals("بيع - شراء"))
                type_selected = "طلب شراء";

        } catch (NullPointerException e) {
            type_selected = "";
        }

        try {
            // A non-empty user_id only acts as a flag that switches startListening to the
            // signed-in user's query; the value itself is replaced there.
            user_id = getArguments().getString("user_id", "");
        } catch (NullPointerException e) {
            user_id = "";
        }
        try {
            request_id_published = getArguments().getString(REQUEST_ID_PUBLISHED, "");
        } catch (NullPointerException e) {
            request_id_published = "";
        }

        // Each change on the whole "requests" node adds one more element to RequestClasses, so the
        // list only grows for as long as the listener is registered; onDestroyView removes it.
        requestsListener = requests_ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                RequestClasses.add(dataSnapshot.getValue(RequestClass.class));

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {


            }
        });

        try {
            Aqar_type = getArguments().getString("Aqar_type", "");
        } catch (NullPointerException e) {
            Aqar_type = "";
        }
        i = 0;
        Context context = getActivity();
        SharedPreferences preferences = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        preferences.getInt("requestitemcount", 0);
        return view;
    }

    /**
     * Saves itemCount under "requestitemcount" in the "shared" preferences, but only in
     * user-filter mode. Every bind calls it with the adapter's current count, so the stored value
     * follows the size of the user's list. apply() writes asynchronously.
     */
    public void published_user_count(int itemCount) {
        if (!user_id.equals("")) {
            Context context = getActivity();
            SharedPreferences preferences = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
            preferences.edit().putInt("requestitemcount", itemCount).apply();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the adapter created by the matching onStart, so rows stop updating while the
        // fragment is not visible.
        adapter.stopListening();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener from onCreateView so it stops adding snapshots once the view is
        // gone.
        requests_ref.removeEventListener(requestsListener);
    }
    /**
     * Chooses one query by priority: the user's own requests, then the property type, then the
     * whole node. For example, user_id "x" with Aqar_type "y" runs only the uid query, and the
     * type is not applied on the server. Location and request-type filtering always happen later
     * in onBindViewHolder.
     */
    public void startListening() {
        Query query;

        FirebaseRecyclerOptions<RequestClass> options;

        if (!user_id.equals("")) {

            // The signed-in uid overrides whatever value the argument carried.
            user_id = FirebaseAuth.getInstance().getUid();
            query = requests_ref.orderByChild("uid")
                    .startAt(user_id)
                    .endAt(user_id + "\uf8ff");

            options =
                    new FirebaseRecyclerOptions.Builder<RequestClass>()
                            .setQuery(query, RequestClass.class)
                            .build();
        } else if (!Aqar_type.equals("")) {

            // Same prefix match on aqar_type: every child whose type begins with Aqar_type is
            // returned.
            query = requests_ref.orderByChild("aqar_type")
                    .startAt(Aqar_type)
                    .endAt(Aqar_type + "\uf8ff");

            options =
                    new FirebaseRecyclerOptions.Builder<RequestClass>()
                            .setQuery(query, RequestClass.class)
                            .build();
        } else {
            options =
                    new FirebaseRecyclerOptions.Builder<RequestClass>()
                            .setQuery(requests_ref, RequestClass.class)
                            .build();
        }

        // A new adapter is built on every onStart and starts listening at once; onStop stops it.
        adapter = new FirebaseRecyclerAdapter<RequestClass, ma3_req_frag.ViewHolder>(options) {
            @Override
            public ma3_req_frag.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_row, parent, false);
                return new ma3_req_frag.ViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull final ma3_req_frag.ViewHolder viewHolder,int position, @NonNull final RequestClass requests) {
                // The root's params object is edited and assigned to the request_layout child.
                // Each branch below sets both height and width because recycled holders keep the
                // previous row's sizes.
                final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.mView.getLayoutParams();
                // Runs on every bind and overwrites the stored count with the current item count.
                published_user_count(getItemCount());
                String user_Location = "";
                try {
                    // location_selected on the request is a map; its values() rendered as text is
                    // a bracketed list, e.g. values a and b give "[a, b]". A null map throws,
                    // leaving "", which passes only an empty filter.
                    user_Location = requests.location_selected.values().toString();
                } catch (Exception ignored) {

                }
                // An exception here skips filtering and the new-request check for this row, but
                // the text and click wiring below still run.
                try {
                    MainActivity activity = (MainActivity) getActivity();


                    // Favorite mode replaces location and type filtering with favorite_only, and
                    // hides the host's two filter spinners.
                    if (activity.favorite) {
                        favorite_only(viewHolder, requests.request_id, layoutParams);
                        activity.location_filter_spinner.setVisibility(View.GONE);
                        activity.type_filter_spinner.setVisibility(View.GONE);
                        activity.getSupportActionBar().setTitle("المفضلة");
                    } else {
                        // contains is a substring test on the bracketed text, so a filter that
                        // appears inside any location value keeps the row.
                        if (!user_Location.contains(location_selected)) {
                            layoutParams.height = 0;
                            layoutParams.width = 0;
                            viewHolder.mView.findViewById(R.id.request_layout).setLayoutParams(layoutParams);
                        } else {
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            viewHolder.mView.findViewById(R.id.request_layout).setLayoutParams(layoutParams);
                        }


                        // This type check runs after the location check and overwrites its layout
                        // params, so it hides rows that fail either check.
                        if (!requests.request_type.contains(type_selected) || !user_Location.contains(location_selected)) {
                            layoutParams.height = 0;
                            layoutParams.width = 0;
                            viewHolder.mView.findViewById(R.id.request_layout).setLayoutParams(layoutParams);
                        } else {

                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            viewHolder.mView.findViewById(R.id.request_layout).setLayoutParams(layoutParams);
                        }
                    }
                    // Checked on every bind, so the new request opens as soon as its row is bound.
                    show_new_published(viewHolder, requests);

                } catch (Exception ignored) {

                }

                viewHolder.get_name(requests.user_name, requests.uid, getActivity());
                viewHolder.get_location(user_Location);

                // The literal is on the left, so a null request_type takes the rent branch instead
                // of throwing.
                if ("طلب شراء".equals(requests.request_type)) {

                    viewHolder.get_price(requests.buy_lowest_price + " إلى " + requests.buy_highest_price + "   " + requests.buy_coin);
                    viewHolder.get_aqar_type("مطلوب شراء " + requests.aqar_type);
                } else {
                    viewHolder.get_price(requests.rent_lowest_price + " إلى " + requests.rent_highest_price + "   " + requests.rent_coin);
                    viewHolder.get_aqar_type("مطلوب " + requests.aqar_type + " للتأجير - " + requests.rent_type);
                }
                // A missing latitude sets both coordinates to the text "null" on the model object
                // before they are sent as extras.
                if (requests.latitude == null) {
                    requests.latitude = "null";
                    requests.longitude = "null";
                }


                    // The listener captures this bind's holder and request, so a recycled row
                    // opens the request it currently shows.
                    viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            view_request(viewHolder, requests);

                        }
                    });


                // Fills the separate min, max and currency views, which view_request later copies
                // into extras.
                viewHolder.set_Price(requests);
            }
        };
        sub_list.setAdapter(adapter);
        adapter.startListening();
    }

    /**
     * Opens the request if its id equals MainActivity.new_req_id. The 100 ms post on a main-thread
     * Handler lets the bind finish before the activity is finished. A null new_req_id throws, and
     * the caller's try catches it.
     */
    void show_new_published(final ma3_req_frag.ViewHolder viewHolder,final RequestClass requests) {

        if (((MainActivity) getActivity()).new_req_id.equals(requests.request_id)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    view_request(viewHolder, requests);
                }
            }, 100);

        }
    }

    /**
     * Both branches send the same extras; only the target activity differs.
     */
    public void view_request(ma3_req_frag.ViewHolder viewHolder, RequestClass rc) {
        Intent intent = null;
        // Requests owned by the signed-in user open the owner screen, and all others open the
        // read-only view. getUid() is null when signed out.
        if (FirebaseAuth.getInstance().getUid() != null && FirebaseAuth.getInstance().getUid().equals(rc.uid)) {
            intent = new Intent(getContext(), request_view_my_request.class);


        } else {
            intent = new Intent(getContext(), view_request.class);


        }
        // Passing the object as an extra requires RequestClass to be Serializable or Parcelable.
        intent.putExtra("request", rc);
        // These extras come from the row's displayed TextViews, so they carry the text formatted
        // in bind, e.g. price holds the joined low-to-high range and currency.
        intent.putExtra("request_type", viewHolder.request_row_aqar_type_TV.getText().toString());
        intent.putExtra("user_name", rc.user_name);
        intent.putExtra("user_phone", rc.user_phone);
        intent.putExtra("location", viewHolder.request_row_location_TV.getText().toString());
        intent.putExtra("min_price", viewHolder.min_price_TV.getText().toString());
        intent.putExtra("max_price", viewHolder.max_price_TV.getText().toString());
        intent.putExtra("price", viewHolder.request_row_price_TV.getText().toString());
        intent.putExtra("aqar_discription", rc.aqar_discription);
        intent.putExtra("latitude", rc.latitude);
        intent.putExtra("longitude", rc.longitude);
        intent.putExtra("Aqar_type", rc.aqar_type);
        intent.putExtra("uid", rc.uid);
        intent.putExtra("request_id", rc.request_id);
        startActivity(intent);
        // The host is finished after the launch, so Back from the detail screen does not return to
        // this list.
        getActivity().finish();

    }


    /**
     * Hides the row first, then shows it again if any saved favorite entry contains request_id as
     * a substring. No match leaves the row at zero size. Any exception is shown as a toast of its
     * message.
     */
    public void favorite_only(ma3_req_frag.ViewHolder viewHolder, String request_id, RecyclerView.LayoutParams layoutParams) {
        try {
            layoutParams.height = 0;
            layoutParams.width = 0;
            viewHolder.mView.findViewById(R.id.request_layout).setLayoutParams(layoutParams);

            for (int i = 0; i < favorite_helper.split_string_requests(getContext()).size(); i++) {
                if (favorite_helper.split_string_requests(getContext()).get(i).contains(request_id)) {

                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    viewHolder.mView.findViewById(R.id.request_layout).setLayoutParams(layoutParams);

                }
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Wraps a row's root view. Each setter finds its TextView only when called, so the TextView
     * fields stay null until that setter has run.
     */
    public static class viewHolder extends RecyclerView.ViewHolder {

        public View mView;
        public TextView request_row_location_TV, request_row_price_TV, request_row_aqar_type_TV;
        TextView request_row_name_TV;

        public viewHolder(View itemView) {
            super(itemView);

            mView = itemView;
        }

        public void get_location(String location) {
            request_row_location_TV = (TextView) mView.findViewById(R.id.request_row_location_TV);
            request_row_location_TV.setText(location);

        }

        public void get_price(String price) {
            request_row_price_TV = (TextView) mView.findViewById(R.id.request_row_price_TV);
            request_row_price_TV.setText(price);

        }

        /**
         * The name click opens userMa3red for this uid and then finishes the context, so context
         * must be an Activity or the cast throws.
         */
        public void get_name(String user_name, final String uid, final Context context) {
            request_row_name_TV = (TextView) mView.findViewById(R.id.request_row_name_TV);

            request_row_name_TV.setText(user_name);
            request_row_name_TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, userMa3red.class);
                    intent.putExtra("uid", uid);
                    context.startActivity(intent);
                    ((Activity) context).finish();

                }
            });


        }

        public void get_aqar_type(String aqar_type) {
            request_row_aqar_type_TV = (TextView) mView.findViewById(R.id.request_row_aqar_type_TV);

            request_row_aqar_type_TV.setText(aqar_type);

        }

        /**
         * Uses the same buy-or-rent rule as the combined price line: the buy fields only for the
         * buy literal, otherwise the rent fields.
         */
        public void set_Price(RequestClass requestClass) {
            TextView price_type_tv = (TextView) mView.findViewById(R.id.price_type_tv);
            TextView min_price_TV = (TextView) mView.findViewById(R.id.min_price_TV);
            TextView max_price_TV = (TextView) mView.findViewById(R.id.max_price_TV);

            if ("طلب شراء".equals(requestClass.request_type)) {
                min_price_TV.setText(requestClass.buy_lowest_price);
                max_price_TV.setText(requestClass.buy_highest_price);
                price_type_tv.setText(requestClass.buy_coin);
            } else {
                min_price_TV.setText(requestClass.rent_lowest_price);
                max_price_TV.setText(requestClass.rent_highest_price);
                price_type_tv.setText(requestClass.rent_coin);

            }
        }
    }
}
