/*
 * Lists property offers in a reversed RecyclerView. It either loads favourites through
 * FavoriteAsync or reads the Firebase "offers" node once and filters it by the fragment arguments:
 * property type, city, owner, sale or rent, and price range. onCreateView's order matters: filters
 * must fill the filter fields before getOffersList reads them, and initRV must create offers_ref
 * and the list first. Both loading paths end in finished, which swaps in the result list, rebuilds
 * the adapter, toggles the empty message and, one second later, saves the own-offer count and
 * reports the match count. Pull-to-refresh swaps in a new instance with the same filters.
 */
package com.lorbelix.a3qarat.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorbelix.a3qarat.Activities.Favorite;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.request_view_my_request;
import com.lorbelix.a3qarat.Adapters.OffersAdapter;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Helpers.CurrencyConverterHelper;
import com.lorbelix.a3qarat.Interfaces.TaskWithData;
import com.lorbelix.a3qarat.R;
import com.lorbelix.a3qarat.Threads.FavoriteAsync;
import com.lorbelix.a3qarat.Utils.NPALinearLayoutManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class OffersFragment extends Fragment implements TaskWithData {
    View view;
    DatabaseReference offers_ref;
    ArrayList<OfferClass> offers;
    /**
     * Incremented for offers that pass the type and city filters and whose uid child's text
     * contains the signed-in uid; finished stores it under "offeritemcount".
     */
    public int myOffersNumber = 0;//number of offers which i published
    /**
     * Holds sale offers whose Type is not "REGULAR". They are appended after the regular ones, so
     * with the reversed layout they appear at the top.
     */
    ArrayList<OfferClass> specialOfrsArr = new ArrayList<>();
    OffersAdapter adapter;
    TaskWithData taskWithData;   RecyclerView offers_RV;
    Context context;
    String  Aqar_type;
    TextView myTV;
    /**
     * Lets the listener treat only its first snapshot as the load; it is set false and the
     * listener removed right after.
     */
    boolean firstCheck = true;
    /**
     * The currency in which the user's price bounds are read; the offer prices carry their own
     * currency.
     */
    private String searchCurrency = "YER";
    String location_selected,
            type_selected,lowest_price,highest_price;
    String offer_id_published,user_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_two, container, false);
        Log.d(" tag", "onDataChange: oncreate");
        init();

        filters();
        initRV();
        getOffersList();
        refresh();
        return view;
    }

    private void init() {
        context = getActivity();
        myTV = (TextView) view.findViewById(R.id.myTV);
        taskWithData = this;
        if(getActivity() instanceof Main2Activity)
            searchCurrency = ((Main2Activity) getActivity()).currency;

    }
   private void initRV() {
        offers_ref = FirebaseDatabase.getInstance().getReference().child("offers");
        offers_ref.keepSynced(true);
        offers = new ArrayList<OfferClass>();
        specialOfrsArr = new ArrayList<>();
        offers_RV = view.findViewById(R.id.offers_recycler);
        offers_RV.setHasFixedSize(true);
        NPALinearLayoutManager layoutManager = new NPALinearLayoutManager(getContext());
        // With reverseLayout and stackFromEnd both set, position 0 sits at the bottom and the last
        // offer added is shown first.
        layoutManager.setReverseLayout(true);//لترتيب العناصر عكسياً
        layoutManager.setStackFromEnd(true);
        offers_RV.setLayoutManager(layoutManager);
    }
    private void getOffersList() {
       // favorite_b decides the source. FavoriteAsync reports back through the same TaskWithData,
       // so both paths share finished.
       if(favorite_b()){
           new FavoriteAsync(getContext(),taskWithData).execute();
       }else {
           Log.d(" tag", "onDataChange: getOfrsList");
           new GetOffersAsync().execute();
       }
    }

    private void UpdateRV(){

        // A new adapter is built on every delivery, so the list is replaced and not merged.
        adapter = new OffersAdapter(offers, context);
        offers_RV.setAdapter(adapter);
        offers_RV.setItemAnimator(new DefaultItemAnimator());
    }


    /**
     * doInBackground only registers a Firebase listener and returns at once. The Firebase
     * callbacks then run on the main thread, so the filtering and the finished calls happen there,
     * not on the background thread.
     */
    class GetOffersAsync extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            Log.d(" tag", "onDataChange: preExcute");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Log.d(" tag", "onDataChange: doinbackground");
            offers_ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Log.d(" tag", "onDataChange: ondatachanged");
                    if (firstCheck) {//only the first snapshot is handled
                        offers = new ArrayList<>();
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            try {
                                OfferClass ofr = dataSnapshot.getValue(OfferClass.class);
                                // Skips snapshots missing offer_id, offer_3qar_type or uid before
                                // any child is read.
                                if (NotNull(ofr)) {
                                    //filter by aqar type
                                    if (dataSnapshot.child("offer_3qar_type").getValue().toString().contains(Aqar_type)) {
                                        //filter by area
                                        if (dataSnapshot.child("offer_location").getValue().toString().contains(location_selected) || location_selected.contains(dataSnapshot.child("offer_location").getValue().toString())) {
                                            //filter by user
                                            if (dataSnapshot.child("uid").getValue().toString().contains(user_id)) {
                                                //filter by type(sell_rent)
                                                String checkerOfBuyORrent = dataSnapshot.child("offer_type").getValue().toString();
                                                // Every filter uses contains, and any string
                                                // contains "", so an empty filter value matches all
                                                // offers. The city test runs both ways, so a match
                                                // is accepted when either text contains the other.
                                                if (checkerOfBuyORrent.contains(type_selected)) {

                                                    /*if selected offer contains بيع */
                                                    if (checkerOfBuyORrent.contains("بيع")){
                                                        //filter by price
                                                        String s_price =  dataSnapshot.child("offer_sell_price").getValue().toString();
                                                        String s_currency =  dataSnapshot.child("offer_sell_coin").getValue().toString();
                                                        // A sale offer kept here is split by Type: "REGULAR"
                                                        // goes into offers, anything else into
                                                        // specialOfrsArr.
                                                        if (priceComparing(s_price, s_currency)) {

                                                            try {
                                                                OfferClass price_compared_ofr = dataSnapshot.getValue(OfferClass.class);

                                                                if(price_compared_ofr.Type.equals("REGULAR")){

                                                                    offers.add(price_compared_ofr);


                                                                }else{

                                                                    specialOfrsArr.add(price_compared_ofr);
                                                                }

                                                            } catch (Exception e) {

                                                            }
                                                        }

                                                        /*else if selected offer contains ايجار */
                                                    }else{
                                                        //filter by price
                                                        String s_price =  dataSnapshot.child("offer_rent_price").getValue().toString();
                                                        String s_currency =  dataSnapshot.child("offer_rent_coin").getValue().toString();
                                                        // Rent offers that pass the price test all go into
                                                        // offers, whatever their Type.
                                                        if (priceComparing(s_price, s_currency)) {

                                                            OfferClass type_filtered_obj = dataSnapshot.getValue(OfferClass.class);
                                                            offers.add(type_filtered_obj);
                                                        }

                                                    }

                                                }
                                            }
                                            // The own-offer count sits outside the owner,
                                            // sale/rent and price checks, so it counts every offer
                                            // that passed only the type and city filters.
                                            if(FirebaseAuth.getInstance().getUid()!=null) {
                                                if (dataSnapshot.child("uid").toString().contains(FirebaseAuth.getInstance().getUid())) {//نفس عروضي
                                                    myOffersNumber++;
                                                }
                                            }

                                        }
                                    }
                                }


                            } catch (Exception e) {
                                // A missing child makes getValue() return null and toString throw.
                                // The offer is then skipped here without stopping the loop.
                                e.printStackTrace();
                            }

                            //show a first batch once 50 offers are collected
                            if (offers.size() == 50)
                            {
                                // Shows an early batch when the 50th match arrives. finished
                                // receives this same list object, which keeps growing until the
                                // final call.
                                taskWithData.finished(offers);
                            }
                        }
                        // Special offers are added last, so a list with at least 50 regular
                        // matches has no special offers in the early batch.
                        offers.addAll(specialOfrsArr);
                        firstCheck = false;
                        taskWithData.finished(offers);
                        // Removing the listener makes this a one-time read; later database changes
                        // only appear after a refresh.
                        offers_ref.removeEventListener(this);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });

            return "You are at PostExecute";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    void refresh() {
        SwipeRefreshLayout refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refresh_layout.setRefreshing(false);
                // A refresh replaces this fragment with a new one carrying the same filters, so it
                // reloads from scratch. offer_id_published is not passed on.
                recreate();
            }
        });
    }
    /**
     * Does nothing when the fragment is detached. Otherwise it swaps in a new instance holding the
     * current filters; offer_id_published is not passed on, so the new instance reads it as "".
     */
    public void recreate(){
        if(getActivity()!=null) {

            Bundle bundle = new Bundle();
            bundle.putString("location_selected", location_selected);
            bundle.putString("Aqar_type", Aqar_type);
            bundle.putString("type_selected", type_selected);
            bundle.putString("lowest_price", lowest_price);
            bundle.putString("highest_price", highest_price);
            bundle.putString("user_id", user_id);
            Fragment fragment= new OffersFragment();
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_two,fragment).commit();
        }
    }//هذي هي الريفريش


    //for filters
    void filters() {
        //arguments may be missing

        try {
            // Missing arguments make getArguments() null; the caught NullPointerException then
            // turns each filter into "", which matches everything.
            location_selected = getArguments().getString("location_selected", "");
            if (location_selected.equals("اختر المدينة")) {//the placeholder choice means no city filter
                location_selected = "";
            }
        } catch (NullPointerException e) {
            location_selected = "";
        }

        try {
            lowest_price = getArguments().getString("lowest_price", "");
            highest_price = getArguments().getString("highest_price", "");
        } catch (NullPointerException e) {
            lowest_price = "";
            highest_price = "";

        }
       try {
            type_selected = getArguments().getString("type_selected", "");
            if (type_selected.equals("نوع الإعلان")) {//the placeholder choice means no type filter
                type_selected = "";
            }
            // The combined option is narrowed to the sale value, so the contains test keeps only
            // sale offers.
            if(type_selected.equals("بيع - شراء")) {
                type_selected="بيع";
            }
        } catch (NullPointerException e) {
            type_selected = "";
        }
        try {
            Aqar_type = getArguments().getString("Aqar_type", "");
        } catch (NullPointerException e) {
            Aqar_type = "";
        }

       try {
            offer_id_published = getArguments().getString("offer_id_published","");
        } catch (NullPointerException e) {
            offer_id_published = "";
        }

        try {
            user_id = getArguments().getString("user_id","");
        } catch (NullPointerException e) {
            user_id = "";
        }

    }



    private boolean NotNull(OfferClass offer_obj) {
        if (  offer_obj.offer_id == null ||   offer_obj.offer_3qar_type == null ||   offer_obj.uid == null) {
            return false;
        } else
            return true;
    }

    /**
     * A host that is not Favorite, or a null activity, fails the cast or the field read and yields
     * false, so the Firebase path is used.
     */
    boolean favorite_b(){
        try{
            Favorite cls = (Favorite) getActivity();
        return cls.favorite;
        }catch (Exception e){
            return false;
        }
    }


    /**
     * The price test is off when no lowest price is given. Otherwise non-digits are stripped and
     * each bound is converted from searchCurrency while the offer price is converted from its own
     * currency. Example: lowest "1,000" becomes 1000 and an empty highest becomes
     * Double.MAX_VALUE. The comparison is strict, so a price equal to a bound fails. An empty or
     * too-large digit string makes Integer.valueOf throw, and the caller's catch skips that offer.
     */
    boolean priceComparing(String orginal_price,String orginal_price_currency) {
        if  (lowest_price.equals("")) {
            return true;
        }
        //أولاً إستخراج العقد من السعر المدخل
        lowest_price = lowest_price.replaceAll("\\D+", "");
        highest_price = highest_price.replaceAll("\\D+", "");
        orginal_price = orginal_price.replaceAll("\\D+", "");

        double lowest = CurrencyConverterHelper.getPriceInUsed(Integer.valueOf(lowest_price),searchCurrency);
        // An empty highest price leaves the range open at the top.
        double highest = highest_price.equals("") ? Double.MAX_VALUE : CurrencyConverterHelper.getPriceInUsed(Integer.valueOf(highest_price),searchCurrency);
        double price = CurrencyConverterHelper.getPriceInUsed(Integer.valueOf(orginal_price),orginal_price_currency);


//نقوم بعملية موازنة بين السعر نفسه الأصلي والسعر المقارن بعد موازنة نوع العمله
        if  (price>lowest && price<highest) {
            return true;
        } else {
            return false;
        }

    }



        /**
         * Runs for the early batch, the final list and favourite results. It shows the no-offers
         * text only when the list is empty.
         */
        @Override
        public void finished (Object output){
            offers = (ArrayList<OfferClass>) output;

            //if the ary is empty it will show text otherwise it will disappear
            if (offers.size() == 0) {//meaning we didnt find anything
                myTV.setVisibility(View.VISIBLE);    myTV.setText("لا يوجد عروض");
            } else
                myTV.setVisibility(View.GONE);
            UpdateRV();
            // The preference write and the match-count report run one second later and read offers
            // at that time, so a later delivery within that second is what gets counted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.getSharedPreferences("shared", Context.MODE_PRIVATE).edit().putInt("offeritemcount", myOffersNumber).apply();
                    request_view_my_request.matchedOffersCount(context, offers.size());
                }
            },1000);
        }


    }
