/*
 * Lists offers from the Firebase "offers" node in a reversed RecyclerView of offer_row items. When
 * a user_id argument is given, the list keeps only offers whose uid begins with it. onCreateView
 * sets the reference and reads user_id, each onStart builds and starts a new
 * FirebaseRecyclerAdapter from them, and onStop stops it. The nested viewHolder fills each row
 * from an OfferClass. Tapping a row passes the whole object to offer_view through view_offer, and
 * tapping the name opens userMa3red for that uid.
 */
package com.lorbelix.a3qarat.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.a3qarat.Activities.offer_view;
import com.lorbelix.a3qarat.Activities.userMa3red;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class userOfferMa3 extends Fragment {

    public RecyclerView sub_list;
    /**
     * Points at the whole offers node. It is set in onCreateView, which must run before
     * startListening reads it.
     */
    public DatabaseReference offers_fb_list;
    ArrayList<OfferClass> offers_classes;
    /**
     * Empty string when no argument was given, which startListening treats as no uid filter.
     */
    String user_id;
    /**
     * Rebuilt on every onStart, so onStop always stops the latest adapter.
     */
    FirebaseRecyclerAdapter<OfferClass, viewHolder> firebaseRecyclerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.user_ma3_offer, container, false);
        offers_fb_list= FirebaseDatabase.getInstance().getReference().child("offers");

        sub_list = (RecyclerView) view.findViewById(R.id.offers_recycler);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip a
        // full relayout per change.
        sub_list.setHasFixedSize(true);
        offers_classes = new ArrayList<OfferClass>();
        // Reverse layout draws adapter position 0 at the bottom, so the last offer in query order
        // appears at the top.
        LinearLayoutManager layout=new LinearLayoutManager(getContext());
        //reverse Layout
        layout.setReverseLayout(true);
        //start from bottom
        layout.setStackFromEnd(true);
        sub_list.setLayoutManager(layout);
        //For Offline
        offers_fb_list.keepSynced(true);

        // getArguments() is null when no Bundle was set. The catch turns that into an empty
        // user_id, the same result as a missing key with the "" default.
        try {
            user_id = getArguments().getString("user_id","");
        }catch (NullPointerException n){
            user_id="";
        }

        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Building the adapter on each start pairs it with the stopListening call in onStop.
        startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Relies on onStart having built the adapter before this runs.
        firebaseRecyclerAdapter.stopListening();
    }
    /**
     * Builds and attaches a new adapter on every onStart; onStop stops it.
     */
    public void startListening() {
        // Without a user_id the whole offers node is listed in key order.
        Query query=offers_fb_list;

        // only offers whose uid starts with user_id
        if (!user_id.equals("")){
            query=offers_fb_list.orderByChild("uid").startAt(user_id).endAt(user_id+"\uf8ff");
        }

        FirebaseRecyclerOptions<OfferClass> options =
                new FirebaseRecyclerOptions.Builder<OfferClass>()
                        .setQuery(query, OfferClass.class)
                        .build();

        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<OfferClass, viewHolder>(options) {


            @Override
            public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_row, parent, false);
                return new viewHolder(view);
            }

            @Override
            protected void onBindViewHolder(viewHolder viewHolder, int i, final OfferClass offers_class) {

                // Sets the poster's name and points its click at this offer's uid, replacing the
                // listener from the holder's earlier row.
                viewHolder.get_name(offers_class.user_name, offers_class.uid,getContext());

                // يقوم بعرض السعر الخاص بعرض البيع، اذا كان عرض الشراء يقوم بعرض عرض الايجار
                if (offers_class.offer_type.equals("بيع")) {
                    // Only offer_type "بيع" shows the sell price and coin; any other value shows
                    // the rent price and rent coin.
                    viewHolder.row_offer_price_TV.setText(offers_class.offer_sell_price + " " + offers_class.offer_sell_coin);
                } else {
                    viewHolder.row_offer_price_TV.setText(offers_class.offer_rent_price + " " + offers_class.offer_rent_coin);
                }

                //يعد هنا بطباعة البيانات الاضافية
                if (offers_class.layers_count==null){
                    offers_class.layers_count="";
                }
                if (offers_class.offer_sell_qasab==null){
                    offers_class.offer_sell_qasab="";
                }
                if (offers_class.ground_own==null){
                    offers_class.ground_own="";
                }
                // Null fields were blanked just above, so three missing values give a line of two
                // spaces, which hide_empty_TV then hides.
                viewHolder.row_offer_additional_data1_TV.setText(offers_class.layers_count+" "+offers_class.offer_sell_qasab+" "+offers_class.ground_own);
                // Rows 2 to 4 are emptied when their field is missing, so recycled holders do not
                // keep earlier text.
                if (offers_class.departments_count!=null){
                    viewHolder.row_offer_additional_data2_TV.setText(offers_class.departments_count+" شقق");
                } else {
                    viewHolder.row_offer_additional_data2_TV.setText("");
                }
                if (offers_class.markets_count!=null){
                    viewHolder.row_offer_additional_data3_TV.setText(offers_class.markets_count+" محلات");
                } else {
                    viewHolder.row_offer_additional_data3_TV.setText("");
                }
                if (offers_class.street_width!=null){
                    viewHolder.row_offer_additional_data4_TV.setText("شارع "+offers_class.street_width);
                } else {
                    viewHolder.row_offer_additional_data4_TV.setText("");
                }

                //طباعة الموقع
                viewHolder.row_offer_location_TV.setText(offers_class.offer_location);

                // The stored date is treated as epoch milliseconds. A result of 0 or less shows
                // "اليوم", and a positive count shows it followed by "يوم". For example, 2 days
                // and 1 hour ago prints "2 يوم".
                if(getDateDiff(Long.valueOf(offers_class.date)) > 0) {
                    viewHolder.row_offer_date_TV.setText(getDateDiff(Long.valueOf(offers_class.date))+" يوم");
                } else {
                    viewHolder.row_offer_date_TV.setText("اليوم");
                }


                // Only map-based thumbnails are loaded. When thumb_image is null, the recycled
                // image is cleared.
                if (offers_class.thumb_image != null) {
                    // Only the "thumb_images0" entry of the map is shown; other images in the map
                    // are not used in the row.
                    viewHolder.setImage(offers_class.thumb_image.get("thumb_images0"), getContext());
                } else {
                    Picasso.with(getContext()).cancelRequest(viewHolder.row_offer_image);
                    viewHolder.row_offer_image.setImageDrawable(null);
                }

                // Must follow every setText above, because visibility is decided from the text
                // just set on each line.
                viewHolder.hide_empty_TV(getContext());

                // A missing latitude turns both coordinates into the text "null" on the object
                // that view_offer later hands to offer_view.
                if (offers_class.latitude==null){
                        offers_class.latitude="null";
                        offers_class.longitude="null";
                }                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener captures this bind's offers_class, so a reused holder opens
                        // the offer it currently shows.
                        view_offer(offers_class);
                    }
                });

            }



        };


        // The adapter is attached before startListening so the first snapshot reaches a list that
        // can display it.
        sub_list.setAdapter(firebaseRecyclerAdapter);
        //startListining
        firebaseRecyclerAdapter.startListening();

    }

    /**
     * Sends the whole OfferClass under the "offer" extra, the same key offer_comments uses for
     * offers that have a thumb_image map.
     */
    public void view_offer(OfferClass oc){
        Intent i = new Intent(getContext(), offer_view.class);
        i.putExtra("offer", oc);
        startActivity(i);
    }

    /**
     * Looks up the offer_row child views once in the constructor, so each bind only sets text,
     * images and listeners on them.
     */
    public static class viewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public TextView row_offer_aqar_type_TV;
        public TextView row_offer_price_TV;
        public TextView row_offer_additional_data1_TV;
        public TextView row_offer_additional_data2_TV;
        public TextView row_offer_additional_data3_TV;
        public TextView row_offer_additional_data4_TV;
        public TextView row_offer_location_TV;
        public TextView row_offer_date_TV;
        ImageView row_offer_image;
        LinearLayout offer_layout;

        public viewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            row_offer_aqar_type_TV = (TextView) itemView.findViewById(R.id.row_offer_aqar_type_TV);
            row_offer_price_TV = (TextView) mView.findViewById(R.id.row_offer_price_TV);
            row_offer_additional_data1_TV = (TextView) mView.findViewById(R.id.row_offer_additional_data1_TV);
            row_offer_additional_data2_TV = (TextView) mView.findViewById(R.id.row_offer_additional_data2_TV);
            row_offer_additional_data3_TV = (TextView) mView.findViewById(R.id.row_offer_additional_data3_TV);
            row_offer_additional_data4_TV = (TextView) mView.findViewById(R.id.row_offer_additional_data4_TV);
            row_offer_location_TV = (TextView) mView.findViewById(R.id.row_offer_location_TV);
            row_offer_date_TV = (TextView) mView.findViewById(R.id.row_offer_date_TV);
            row_offer_image = mView.findViewById(R.id.view_offer_image);

        }

        /**
         * Finds the name view on each call and replaces its click listener, so a reused holder
         * opens the profile for the uid it was last bound to.
         */
        public void get_name(String user_name, final String uid, final Context context) {
            TextView nameTV=((TextView)mView.findViewById(R.id.row_offer_user_name_TV));
            nameTV.setText(user_name);
            nameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, userMa3red.class);
                    i.putExtra("uid", uid);
                    context.startActivity(i);
                }
            });
        }

        /**
         * Hides a line when its trimmed text is empty, so lines of only spaces disappear. Any
         * other text, including "غير محدد", stays visible.
         */
        public void hide_empty_TV(Context context) {
            if (row_offer_additional_data1_TV.getText().toString().trim().isEmpty()){
                row_offer_additional_data1_TV.setVisibility(View.GONE);}
            else{row_offer_additional_data1_TV.setVisibility(View.VISIBLE);}

            if (row_offer_additional_data2_TV.getText().toString().trim().isEmpty()){
                row_offer_additional_data2_TV.setVisibility(View.GONE);}
            else{row_offer_additional_data2_TV.setVisibility(View.VISIBLE);}

            if (row_offer_additional_data3_TV.getText().toString().trim().isEmpty()){
                row_offer_additional_data3_TV.setVisibility(View.GONE);}
            else{row_offer_additional_data3_TV.setVisibility(View.VISIBLE);}

            if (row_offer_additional_data4_TV.getText().toString().trim().isEmpty()){
                row_offer_additional_data4_TV.setVisibility(View.GONE);}
            else{row_offer_additional_data4_TV.setVisibility(View.VISIBLE);}
        }

        /**
         * Tries Picasso with NetworkPolicy.OFFLINE first so a cached image loads without a
         * request. Only on failure does onError load the same URL again, network allowed, into the
         * same ImageView.
         */
        public void setImage(final String thumb_image, final Context context) {
            Picasso.with(context).load(thumb_image).networkPolicy(NetworkPolicy.OFFLINE).into(row_offer_image, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with(context).load(thumb_image).into(row_offer_image);
                }
            });
        }
    }
    /**
     * Whole days between old (epoch ms) and now, cut down by integer division by 86,400,000. For
     * example, 47 hours ago gives 169,200,000 / 86,400,000 = 1. A future time gives 0 or a
     * negative value, which the caller shows as "اليوم".
     */
    public static int getDateDiff(Long old) {
        Date currentDate = new Date();
        long diff = currentDate.getTime()-old;
        return (int) (diff / (1000 * 60 * 60 * 24));
    }
}
