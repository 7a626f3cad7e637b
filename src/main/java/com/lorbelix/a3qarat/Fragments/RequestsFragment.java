/*
 * Loads property requests from the Firebase "requests" node, filters them by the values passed in
 * the fragment's arguments, and shows them newest-first in a RecyclerView. onCreateView reads the
 * arguments in filters(), builds an empty shared list and adapter, and starts one of two loaders.
 * If the host is the favorites screen, the loader matches saved favorite ids. Otherwise it applies
 * the location, type, user and price-range filters. Each loader fills RequestClasses inside a
 * database callback and then calls the Finished callback, which attaches the adapter and saves how
 * many requests belong to the signed-in user. Row taps open a detail screen, and the offer button
 * opens the add-comment screen.
 */
package com.lorbelix.a3qarat.Fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorbelix.a3qarat.Activities.Favorite;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.ad_rules;
import com.lorbelix.a3qarat.Activities.request_view_my_request;
import com.lorbelix.a3qarat.Activities.requests_add_comment;
import com.lorbelix.a3qarat.Activities.view_request;
import com.lorbelix.a3qarat.Datas.RequestClass;
import com.lorbelix.a3qarat.Helpers.CurrencyConverterHelper;
import com.lorbelix.a3qarat.Helpers.favorite_helper;
import com.lorbelix.a3qarat.R;
import com.lorbelix.a3qarat.Utils.NPALinearLayoutManager;
import com.lorbelix.a3qarat.Utils.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class RequestsFragment extends Fragment {
    /**
     * Static, so every instance and the static adapter share one reference; it is reassigned in
     * each onCreateView before any loader or adapter uses it.
     */
    private static DatabaseReference requests_ref;
    private String lowest_price, highest_price;
    /**
     * Static so the static nested adapter can read it; filters() sets it from the
     * "request_id_published" argument, and published_now clears it after one attempt to open that
     * request.
     */
    public static String new_req_id;
    /**
     * Read once when the class loads and again in each onCreateView; the adapter's CheckUid
     * compares row owners against it.
     */
    static String my_uid = FirebaseAuth.getInstance().getUid();

    RecyclerView requests_RV;
    int i;
    /**
     * Currency the filter prices are given in; it stays "YER" unless the host activity is
     * Main2Activity, whose currency init() copies in.
     */
    private String searchCurrency = "YER";

    View view;

    ArrayList<RequestClass> RequestClasses;
    MyAdapter myAdapter;
    Context context;
    TextView myTV;

    String user_id, request_id_published, location_selected, type_selected, Aqar_type;
    Finished finished;
    NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;

    TextView my_requests;
    LinearLayout new_request_btn;
    /**
     * Gate for GetRequestsAsync: its listener stays attached, so only the first snapshot may fill
     * the list.
     */
    boolean firstCheck = true;
    /**
     * Counts requests whose uid contains the signed-in uid, over all loaded children regardless of
     * filters; finished() saves it to shared preferences.
     */
    private int myRequestsNumber;


    public RequestsFragment() {
    }

    /**
     * Order matters: filters() must set the filter fields and new_req_id before a loader runs, and
     * context must be set before FavoriteAsync is constructed, because its constructor reads
     * context.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_one, container, false);
        my_uid = FirebaseAuth.getInstance().getUid();
        init();
        filters();

        requests_RV = view.findViewById(R.id.requests_recycler);
        requests_ref = FirebaseDatabase.getInstance().getReference().child("requests");

        requests_RV.setHasFixedSize(true);
        RequestClasses = new ArrayList<>();

        NPALinearLayoutManager lm=new NPALinearLayoutManager(getContext());
        // Reverse layout with stack-from-end draws the last list item at the top. Because
        // GetRequestsAsync reads the node ordered by date, the newest request appears first.
        lm.setReverseLayout(true);
        lm.setStackFromEnd(true);
        requests_RV.setLayoutManager(lm);



        // Keeps the requests node cached and synced on the device, so reads can be answered from
        // the local copy.
        requests_ref.keepSynced(true);
        final Handler handler = new Handler();
        context = getActivity();
        myAdapter = new MyAdapter(RequestClasses, context);
        myTV = view.findViewById(R.id.myTV);

        // favorite_b() is true only when the host is the Favorite activity and its static flag is
        // set; then only favorited requests are loaded, without the filters.
        if (favorite_b()) {
            new FavoriteAsync().execute();

        } else {
            new GetRequestsAsync().execute();
        }

        // The loaders call finished only from their database callbacks. These run after this
        // method has returned, so assigning the callback after execute() still sets it before it
        // is called.
        finished = new Finished() {
            @Override
            public void finished() {
                // The adapter is attached only here, after the list is filled, so rows appear in
                // one pass; an empty list still gets the adapter, plus the no-requests text.
                if (RequestClasses.size() == 0) {
                    myTV.setVisibility(View.VISIBLE);
                    myTV.setText("لا يوجد طلبات");
                }
                requests_RV.setAdapter(myAdapter);
                DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                requests_RV.setItemAnimator(itemAnimator);
                // Saves the own-request count computed during loading under "requestitemcount",
                // overwriting any earlier value.
                SharedPreferences prefs = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
                prefs.edit().putInt("requestitemcount", myRequestsNumber).apply();
            }
        };

        refresh();

        addReqBTN();
        return view;
    }

    /**
     * A cast is used only when the host is Main2Activity; any other host keeps the default
     * currency.
     */
    private void init() {
        if (getActivity() instanceof Main2Activity) {
            searchCurrency = ((Main2Activity) getActivity()).currency;
        }
    }

    /**
     * Sets the static AdType on Main2Activity before opening the rules screen with the "add_tpye"
     * extra set to "request".
     */
    private void addReqBTN() {
        Button addBTN = view.findViewById(R.id.addBTN);
        addBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main2Activity.AdType = "private_request";
                Intent intent = new Intent(getActivity(), ad_rules.class);
                intent.putExtra("add_tpye", "request");
                startActivity(intent);
            }
        });
    }

    /**
     * Replaces whatever is in the fragment_one container with a text-only fragment carrying the
     * given message.
     */
    static void noRequests(FragmentActivity activity) {

        Bundle bundle = new Bundle();
        bundle.putString("text", "لا يوجد طلبات حاليا");

        textFragment txt = new textFragment();
        txt.setArguments(bundle);
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.fragment_one, txt).commit();
    }

    void refresh() {
        final SwipeRefreshLayout refresh_layout = view.findViewById(R.id.refresh_layout);

        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing swaps in a fresh fragment with the same location, property-type,
                // request-type, price and user filters.
                Bundle bundle = new Bundle();
                // request_id_published is not put in the bundle, so the new fragment's filters()
                // reads "" for it and does not reopen a just-published request.
                bundle.putString("location_selected", location_selected);
                bundle.putString("Aqar_type", Aqar_type);
                bundle.putString("type_selected", type_selected);
                bundle.putString("lowest_price", lowest_price);
                bundle.putString("highest_price", highest_price);
                bundle.putString("user_id", user_id);

                RequestsFragment frag = new RequestsFragment();
                frag.setArguments(bundle);
                if (getActivity() != null) {
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction trans = manager.beginTransaction();
                    trans.replace(R.id.fragment_one, frag);
                    trans.commit();
                }

                // The spinner is stopped at once; the replacement fragment does its own loading.
                refresh_layout.setRefreshing(false);
            }
        });
    }

    /**
     * With any host other than Favorite, the cast throws ClassCastException and false is returned.
     * A null activity casts without error, so the static flag is returned.
     */
    boolean favorite_b() {
        try {
            Favorite activity = (Favorite) getActivity();
            return Favorite.favorite;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The cast throws for hosts other than Main2Activity, and the catch skips showing the layout,
     * so the buttons appear only there.
     */
    private void showButtons() {
        try {
            Main2Activity activity = (Main2Activity) getActivity();
            LinearLayout buttons_layout = view.findViewById(R.id.buttons_layout);
            buttons_layout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            ;

        }
    }

    /**
     * Each read is wrapped because getArguments() is null when the fragment was created without a
     * bundle. Every filter then falls back to "", and since String.contains("") is true, an empty
     * filter matches every request.
     */
    public void filters() {
        try {
            lowest_price = getArguments().getString("lowest_price", "");
            highest_price = getArguments().getString("highest_price", "");
        } catch (NullPointerException e) {
            lowest_price = "";
            highest_price = "";
        }
        try {
            new_req_id = getArguments().getString("request_id_published", "");
            location_selected = "";
        } catch (NullPointerException e) {
            new_req_id = "";
        }
        try {
            location_selected = getArguments().getString("location_selected", "");
            // This exact label is turned into "", which means no location filter.
            if (location_selected.equals("اختر المدينة")) {
                location_selected = "";
            }
        } catch (NullPointerException e) {
            location_selected = "";
        }
        try {
            type_selected = getArguments().getString("type_selected", "");
            if (type_selected.equals("نوع الإعلان")) {
                type_selected = "";
            } else if (type_selected.equals("بيع - شراء")) {
                type_selected = "طلب شراء";
            }
        } catch (NullPointerException e) {
            type_selected = "";
        }
        try {
            user_id = getArguments().getString("user_id", "");
        } catch (NullPointerException e) {
            user_id = "";
        }
        try {
            request_id_published = getArguments().getString("request_id_published", "");
        } catch (NullPointerException e) {
            request_id_published = "";
        }
        try {
            Aqar_type = getArguments().getString("Aqar_type", "");
        } catch (NullPointerException e) {
            Aqar_type = "";
        }

        i = 0;
    }

    /**
     * Each adapter keeps its own itemsData and context, so every fragment shows its own list.
     */
    public static class MyAdapter extends RecyclerView.Adapter<ma3_req_frag.ViewHolder> {
        /**
         * Holds the fragment's own RequestClasses reference, so items the loaders add are what the
         * adapter shows once attached.
         */
        ArrayList<RequestClass> itemsData;
        /**
         * A single field reused across binds; each bind resets it to "" before reading, so a row
         * never keeps the previous row's location.
         */
        private String location_string;
        Context context;

        public MyAdapter(ArrayList<RequestClass> itemsData, Context context) {
            this.itemsData = itemsData;
            this.context = context;
        }

        @NonNull
        @Override
        public ma3_req_frag.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.request_row, parent, false);
            return new ma3_req_frag.ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(@NonNull final ma3_req_frag.ViewHolder viewHolder, int i) {
            // Each bind replays a 1500 ms fade, fills the texts from the request at position i,
            // and sets both click listeners; recycled holders get every field set again.
            setFadeAnimation(viewHolder.itemView);
            final RequestClass rc = itemsData.get(i);
            location_string = "";
            try {
                // location_selected is read as a map, and the text of its values collection, such
                // as "[a, b]", is shown; any exception leaves the text empty.
                location_string = rc.location_selected.values().toString();
            } catch (Exception e) {
            }
            // Called on every bind, so while new_req_id is set, each bound row posts its own
            // delayed check.
            published_now(viewHolder);
            viewHolder.get_name(rc.user_name, itemsData.get(i).uid, context);
            viewHolder.get_location(location_string);


            // A buy request gets the buy wording; any other value, including a null request_type,
            // gets the plain wording. Both are prefixed with the request's Number.
            if (rc.request_type != null && rc.request_type.equals("طلب شراء")) {
                viewHolder.get_aqar_type((rc.Number + "- مطلوب شراء ") + rc.aqar_type);
            } else {
                viewHolder.get_aqar_type((rc.Number + "- مطلوب ") + rc.aqar_type);

            }

            viewHolder.set_Price(itemsData.get(i));

            // Missing coordinates are replaced on the model object itself with the text "null",
            // which view_request later passes on as extras.
            if (rc.latitude == null) {
                rc.latitude = "null";
                rc.longitude = "null";
            }
            // rc.date is parsed as a long, so a missing or non-numeric date throws here.
            String date = Utils.differentTimeFormat(Long.valueOf(rc.date));

            viewHolder.request_row_date_TV.setText(date + "");

            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time.
                    view_request(viewHolder, i);
                }
            });
            // Sets the offer button's visibility for this row first, then its click handler.
            addOfrBTN(viewHolder, rc);
        }

        /**
         * A fresh listener replaces the previous one on each bind, so a recycled holder opens the
         * offer screen for its current request.
         */
        private void addOfrBTN(ma3_req_frag.ViewHolder holder, RequestClass req) {
            CheckUid(holder, req);
            holder.addOfrBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToRAC(req);
                }
            });
        }

        /**
         * The offer screen receives only the request id and the owner's uid.
         */
        private void goToRAC(RequestClass rc) {
            Intent myIntent = new Intent(context, requests_add_comment.class);
            myIntent.putExtra("request_id", rc.request_id);
            myIntent.putExtra("uid", rc.uid);
            context.startActivity(myIntent);
        }

        // the owner of a request cannot add an offer to it
        private void CheckUid(ma3_req_frag.ViewHolder holder, RequestClass rc) {
            // my_uid is read again each time the list view is built, so a sign-in is seen here.
            if (my_uid != null && my_uid.equals(rc.uid)) {
                // Both branches set visibility because holders are recycled; without the VISIBLE
                // branch, a button hidden for one's own request would stay hidden on other rows.
                holder.addOfrBTN.setVisibility(View.GONE);
            } else {
                holder.addOfrBTN.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Writes 1000 plus the position into the request's Number field in the database, so
         * position 3 gives 1003.
         */
        private void AddNumber(int i) {
            requests_ref.child(itemsData.get(i).request_id).child("Number").setValue(1000 + i);
        }


        // opens the just published request once the list is shown
        public void published_now(final ma3_req_frag.ViewHolder viewHolder) {
            // After a 100 ms delay, the last list item, the newest with the reversed date order,
            // is opened if its id equals new_req_id. The id is then cleared, so later posted
            // checks compare against "" and open nothing.
            if (!new_req_id.equals("")) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (itemsData.get(itemsData.size() - 1).request_id.equals(new_req_id)) {
                            view_request(viewHolder, itemsData.size() - 1);
                        }
                        new_req_id = "";
                    }
                }, 100);
            }
        }

        /**
         * Own requests open the owner's view, and others open the public view; both get the same
         * extras.
         */
        public void view_request(ma3_req_frag.ViewHolder holder, int i) {
            Intent intent;
            // A request is the user's own when its uid is the signed-in uid.
            if (FirebaseAuth.getInstance().getUid() != null &&
                    FirebaseAuth.getInstance().getUid().equals(itemsData.get(i).uid)) {
                intent = new Intent(context, request_view_my_request.class);
            } else {
                intent = new Intent(context, view_request.class);
            }

            // Several extras are copied from the bound holder's current texts, so they carry the
            // already formatted title, location, prices and relative date rather than the raw
            // fields.
            intent.putExtra("request", itemsData.get(i));
            intent.putExtra("request_type", holder.request_row_aqar_type_TV.getText().toString());
            intent.putExtra("user_name", itemsData.get(i).user_name);
            intent.putExtra("user_phone", itemsData.get(i).user_phone);
            intent.putExtra("location", holder.request_row_location_TV.getText().toString());
            // "price" and "min_price" both carry the minimum-price text.
            intent.putExtra("price", holder.min_price_TV.getText().toString());
            intent.putExtra("min_price", holder.min_price_TV.getText().toString());
            intent.putExtra("max_price", holder.max_price_TV.getText().toString());
            intent.putExtra("aqar_discription", itemsData.get(i).aqar_discription);
            intent.putExtra("uid", itemsData.get(i).uid);
            intent.putExtra("latitude", itemsData.get(i).latitude);
            intent.putExtra("longitude", itemsData.get(i).longitude);
            intent.putExtra("request_id", itemsData.get(i).request_id);
            intent.putExtra("req_position", i);
            intent.putExtra("date", holder.request_row_date_TV.getText().toString());
            intent.putExtra("Aqar_type", itemsData.get(i).aqar_type);

            // A request without request_type is priced from the rent fields, as the row shows it.
            if ("طلب شراء".equals(itemsData.get(i).request_type)) {
                intent.putExtra("lowest_price", itemsData.get(i).buy_lowest_price);
                intent.putExtra("highest_price", itemsData.get(i).buy_highest_price);
            } else {
                intent.putExtra("lowest_price", itemsData.get(i).rent_lowest_price);
                intent.putExtra("highest_price", itemsData.get(i).rent_highest_price);
                // Same key as the earlier request_type extra, so for non-buy requests this value,
                // the title plus the rent wording and rent_type, replaces it.
                intent.putExtra("request_type", holder.request_row_aqar_type_TV.getText().toString()+" للتأجير - "+itemsData.get(i).rent_type);
            }


            context.startActivity(intent);
        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return itemsData.size();
        }

        /**
         * A new animation object per bind, running opacity from 0 to 1 over 1500 ms.
         */
        private void setFadeAnimation(View view) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1500);
            view.startAnimation(anim);
        }
    }

    /**
     * Called by a loader once RequestClasses is filled; onCreateView's implementation attaches the
     * adapter.
     */
    interface Finished {
        void finished();
    }

    /**
     * Loads only the requests whose ids appear in the saved favorites list, and applies no price
     * or location filters.
     */
    class FavoriteAsync extends AsyncTask<Void, Integer, String> {
        final ArrayList<String> favoriteRequests;

        public FavoriteAsync() {
            // Reads the saved favorite ids through favorite_helper using the fragment's context,
            // which onCreateView sets before constructing this task.
            favoriteRequests = favorite_helper.split_string_requests(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A leading empty entry is removed and a toast is shown.
            if (favoriteRequests.get(0).equals("")) {
                favoriteRequests.remove(0);
                Toast.makeText(context, "لا يوجد طلبات مفضلة", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Only registers a one-time listener; the read completes asynchronously, so the
            // background thread returns at once and the list is filled in the callback.
            requests_ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        for (int i = 0; i < favoriteRequests.size(); i++) {
                            // A substring test on the request_id child's text. A request matching
                            // more than one favorite entry is added once per match.
                            if (ds.child("request_id").toString().contains(favoriteRequests.get(i))) {
                                RequestClasses.add(ds.getValue(RequestClass.class));
                            }
                        }
                    }
                    // Called after every child has been checked, even when nothing matched.
                    finished.finished();
                }

                // Nothing is done on cancellation, so finished() is not called and no adapter is
                // attached.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // The returned text goes to onPostExecute, which only calls super.
            return "You are at PostExecute";

        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Loads all requests ordered by date and keeps those passing the argument filters and the
     * price range.
     */
    class GetRequestsAsync extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // addValueEventListener stays attached and fires again on every change; the firstCheck
            // gate below limits it to one fill.
            requests_ref.orderByChild("date").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(" tag", "onDataChange: Req ondataChange");
                    // only the first snapshot fills the list
                    if (firstCheck) {
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            // One try per child: a child with a missing price or coin (getValue()
                            // is null), a price without digits, or another failure is skipped,
                            // including its contribution to myRequestsNumber.
                            try {


                            // Matching is a substring test on each child snapshot's text form, not
                            // an equality test; empty filters match every child.
                            if (String.valueOf(ds.child("aqar_type")).contains(Aqar_type) &&
                                    String.valueOf(ds.child("location_selected")).contains(location_selected) &&
                                    String.valueOf(ds.child("uid")).contains(user_id)) {

                                String request_type = String.valueOf(ds.child("request_type"));
                                if (request_type.contains(type_selected)) {
                                    // Buy requests are priced by buy_lowest_price and buy_coin;
                                    // every other type uses the rent fields.
                                    if (request_type.contains("طلب شراء"))
                                    {

                                        String lowest;
                                        lowest = ds.child("buy_lowest_price").getValue().toString();
                                        String coin = ds.child("buy_coin").getValue().toString();
                                        if (priceComparing(lowest, coin)) {

                                            try {
                                                RequestClass obj = ds.getValue(RequestClass.class);
                                                // Requests lacking request_id, aqar_type or uid are
                                                // not added.
                                                if (NotNull(obj))
                                                    RequestClasses.add(ds.getValue(RequestClass.class));
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }

                                        }
                                    }else {
                                        String lowest_rent;
                                        lowest_rent = ds.child("rent_lowest_price").getValue().toString();
                                        String coin_rent = ds.child("rent_coin").getValue().toString();
                                        if (priceComparing(lowest_rent, coin_rent)) {

                                            try {
                                                RequestClass obj = ds.getValue(RequestClass.class);
                                                if (NotNull(obj))
                                                    RequestClasses.add(ds.getValue(RequestClass.class));
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }

                                        }

                                    }
                                }
                            }

                            // Counted for every child that gets this far, whether or not it passed
                            // the filters.
                            if (FirebaseAuth.getInstance().getUid() != null &&
                                    String.valueOf(ds.child("uid")).contains(FirebaseAuth.getInstance().getUid())) {
                                myRequestsNumber += 1;
                            }

                            }catch (Exception e){}
                        }

                        // finished() runs before firstCheck is cleared, so the list is attached
                        // exactly once from the first snapshot.
                        finished.finished();
                        firstCheck = false;
                        // This removes the listener from requests_ref itself, but it was added on
                        // the orderByChild("date") query. firstCheck is therefore what keeps later
                        // updates from refilling the list.
                        requests_ref.removeEventListener(this);
                    }
                }

                // Cancellation is ignored, so the list stays empty and no adapter is attached.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            return "You are at PostExecute";

        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Requires request_id, aqar_type and uid on the deserialized object.
     */
    private boolean NotNull(RequestClass obj) {
        return  obj.request_id != null && obj.aqar_type != null && obj.uid != null;
    }

    /**
     * Applies the same filters as GetRequestsAsync with one read on the unordered node, so
     * children arrive in key order rather than date order.
     */
    void add_reqs() {
        requests_ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    // Same substring tests as the loader, so empty filter fields match every
                    // child.
                    if (String.valueOf(ds.child("aqar_type")).contains(Aqar_type) &&
                            String.valueOf(ds.child("location_selected")).contains(location_selected) &&
                            String.valueOf(ds.child("uid")).contains(user_id)) {

                        String request_type = String.valueOf(ds.child("request_type"));
                        if (request_type.contains(type_selected)) {
                            if (request_type.contains("طلب شراء")) {
                                // Unlike the GetRequestsAsync path, nothing catches errors here, so one
                                // request missing a price or coin aborts the whole pass before
                                // finished() is called.
                                String lowest = ds.child("buy_lowest_price").getValue().toString();
                                String coin = ds.child("buy_coin").getValue().toString();
                                if (priceComparing(lowest, coin)) {
                                    RequestClass obj = ds.getValue(RequestClass.class);
                                    if (NotNull(obj))
                                        RequestClasses.add(obj);
                                }
                            } else {
                                String lowest_rent = ds.child("rent_lowest_price").getValue().toString();
                                String coin_rent = ds.child("rent_coin").getValue().toString();
                                if (priceComparing(lowest_rent, coin_rent)) {
                                    RequestClass obj = ds.getValue(RequestClass.class);
                                    if (NotNull(obj))
                                        RequestClasses.add(ds.getValue(RequestClass.class));
                                }
                            }
                        }
                    }

                    // The own-request count runs for every child, filtered or not.
                    if (FirebaseAuth.getInstance().getUid() != null &&
                            String.valueOf(ds.child("uid")).contains(FirebaseAuth.getInstance().getUid())) {
                        myRequestsNumber += 1;
                    }
                }

                // Reached only if no child threw during the pass.
                finished.finished();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    // compares the request price with the filter range, all in the same currency
    boolean priceComparing(String lowest, String coin) {

        // With no lowest filter, every price passes and highest_price is ignored, even when it is
        // set.
        if (lowest_price.equals("")) {
            return true;
        }
        // Every non-digit is stripped before parsing, so "1,500" becomes "1500". A value with no
        // digits at all leaves an empty string, and Integer.valueOf then throws
        // NumberFormatException; an empty highest price leaves the range open at the top.
        lowest_price = lowest_price.replaceAll("\\D+", "");
        // The stripped filter values are written back to the fields, so later calls and the
        // refresh bundle reuse the digits-only form.
        highest_price = highest_price.replaceAll("\\D+", "");
        lowest = lowest.replaceAll("\\D+", "");
        double lp = CurrencyConverterHelper.getPriceInUsed(Integer.valueOf(lowest_price), searchCurrency);
        double hp = highest_price.equals("") ? Double.MAX_VALUE : CurrencyConverterHelper.getPriceInUsed(Integer.valueOf(highest_price), searchCurrency);
        double price = CurrencyConverterHelper.getPriceInUsed(Integer.valueOf(lowest), coin);
        // Both bounds are strict. With filters of 1000 and 5000 in the same unit, a request at
        // 1000 or at 5000 is excluded, and 1001 passes. Only the request's lowest price is
        // compared.
        return price > lp && price < hp;


    }


}
