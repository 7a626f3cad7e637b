/*
 * Shows the offers posted under one request, read live from the Firebase node
 * requests/<request_id>/comments, as a reversed RecyclerView of offer_row items. onCreate reads
 * request_id and other strings from the arguments, and onCreateView builds the database reference
 * and the list. Each onStart then builds a fresh FirebaseRecyclerAdapter over that reference and
 * onStop stops it, so onCreateView must have run first. Each bound row fills the nested viewHolder
 * from an OfferClass, and a tap opens offer_view with the whole object or offer_view_comment with
 * string extras. Each data change reports the item count to request_view_my_request, and an empty
 * result swaps in a textFragment.
 */
package com.lorbelix.a3qarat.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.lorbelix.a3qarat.Activities.offer_view_comment;
import com.lorbelix.a3qarat.Activities.request_view_my_request;
import com.lorbelix.a3qarat.Activities.userMa3red;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class offer_comments extends Fragment {

    /**
     * Name of the child under each request that holds its offers; onCreateView appends it after
     * requests/<request_id>.
     */
    public static final String COMMENTS = "comments";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public RecyclerView offer_comments_RV;
    /**
     * Set once in onCreateView and read by startListening, so the adapter can only be built after
     * the view exists.
     */
    public DatabaseReference offers_fb_comments;
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    private String request_id;
    private String location_selected;
    private String Aqar_type;
    private String highest_price;
    private String lowest_price;
    /**
     * Replaced on every startListening call, so onStop always reaches the adapter built by the
     * latest onStart.
     */
    private FirebaseRecyclerAdapter firebaseRecyclerAdapter;

    public offer_comments() {
        // Required empty public constructor
    }

    public static offer_comments newInstance(String param1) {
        offer_comments fragment = new offer_comments();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each argument is read in its own try, so a missing Bundle (getArguments() returning
        // null) sets that field to an empty string. A Bundle without the key leaves the field
        // null, because getString returns null then.
        try {
            request_id=this.getArguments().getString("request_id");
        }catch (Exception e){
            request_id="";
        }
        try {
            location_selected=this.getArguments().getString("location_selected");
        }catch (Exception e){
            location_selected="";
        }
        try {
            Aqar_type=this.getArguments().getString("Aqar_type");
        }catch (Exception e){
            Aqar_type="";
        }
        try {
            highest_price=this.getArguments().getString("highest_price");
        }catch (Exception e){
            highest_price="";
        }
        try {
            lowest_price=this.getArguments().getString("lowest_price");
        }catch (Exception e){
            lowest_price="";
        }
    }

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.comments_fragment_offer, container, false);

        // The path is fixed here, so changing request_id after onCreateView does not change which
        // node the list follows.
        offers_fb_comments= FirebaseDatabase.getInstance().getReference().child("requests").child(request_id).child(COMMENTS);
        offer_comments_RV = ((RecyclerView) view.findViewById(R.id.offer_comments_RV));
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip a
        // full relayout on each insert or removal.
        offer_comments_RV.setHasFixedSize(true);
        offer_comments_RV.setFocusable(false);
        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        // Reverse layout puts adapter position 0 at the bottom, so the last child in the query's
        // key order is drawn at the top.
        layout.setReverseLayout(true);
        layout.setStackFromEnd(true);


        offer_comments_RV.setLayoutManager(layout);




        //---------------------------------------------For Offline-------------------------------
        offers_fb_comments.keepSynced(true);




        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Building the adapter here rather than in onCreateView pairs each start with the
        // stopListening call in onStop.
        startListening();
        
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the adapter built by the latest onStart, so its database listener is not left
        // running while the fragment is stopped.
        firebaseRecyclerAdapter.stopListening();
    }

    /**
     * Builds a new adapter and attaches it on each call. Since onStart calls this, every return to
     * the fragment replaces the adapter and opens a fresh listener; onStop stops the old one.
     */
    public void startListening() {
        DatabaseReference query = offers_fb_comments;

        FirebaseRecyclerOptions<OfferClass> options =
                new FirebaseRecyclerOptions.Builder<OfferClass>()
                        .setQuery(query, OfferClass.class)
                        .build();

        // The adapter is kept in a raw-typed field so onStop can stop it.
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<OfferClass, viewHolder>(options) {


            @Override
            public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_row, parent, false);
                return new viewHolder(view);
            }


            @Override
            protected void onBindViewHolder(final viewHolder viewHolder, int i, final OfferClass ofr) {


                // Sets the poster's name and rebinds its click to this row's uid, since holders
                // are reused for other offers.
                viewHolder.get_name(ofr.user_name,ofr.uid,getContext());

                // A null offer_type is replaced on the model object with a single space, so the
                // type line shows the property type followed by blanks instead of the text "null".
                if (ofr.offer_type==null){
                    ofr.offer_type=" ";
                }
                viewHolder.row_offer_aqar_type_TV.setText(ofr.offer_3qar_type+" "+ofr.offer_type);
                    // يقوم بعرض السعر الخاص بعرض البيع، اذا كان عرض الشراء يقوم بعرض عرض الايجار
                    if(ofr.offer_type==" "){ofr.offer_type="بيع";}
                    // Only the sale type "بيع" shows the sell price; any other type shows the rent
                    // price and coin. A null sell coin is blanked first, so offer_sell_price
                    // 250000 with no coin prints "250000 " rather than ending in "null".
                    if (ofr.offer_type.equals("بيع")) {
                        if (ofr.offer_sell_coin==null){
                            ofr.offer_sell_coin="";
                        }
                        viewHolder.row_offer_price_TV.setText(ofr.offer_sell_price + " " + ofr.offer_sell_coin);
                    } else {
                        viewHolder.row_offer_price_TV.setText(ofr.offer_rent_price + " " + ofr.offer_rent_coin);
                    }

                //يعد هنا بطباعة البيانات الاضافية
                if (ofr.layers_count==null){
                    ofr.layers_count="";
                }
                if (ofr.offer_sell_qasab==null){
                    ofr.offer_sell_qasab="";
                }
                if (ofr.ground_own==null){
                    ofr.ground_own="";
                }
                // The three fields were blanked above when null, so this line never shows "null".
                // With only layers_count "3" set, it reads "3" followed by two spaces.
                viewHolder.row_offer_additional_data1_TV.setText(ofr.layers_count+" "+ofr.offer_sell_qasab+" "+ofr.ground_own);
                // Rows 2 to 4 are emptied when their field is missing, so a recycled holder does
                // not keep the text from the row it last showed.
                if (ofr.departments_count!=null){
                    viewHolder.row_offer_additional_data2_TV.setText(ofr.departments_count+" شقق");
                } else {
                    viewHolder.row_offer_additional_data2_TV.setText("");
                }
                if (ofr.markets_count!=null){
                    viewHolder.row_offer_additional_data3_TV.setText(ofr.markets_count+" محلات");
                } else {
                    viewHolder.row_offer_additional_data3_TV.setText("");
                }
                if (ofr.street_width!=null){
                    viewHolder.row_offer_additional_data4_TV.setText("شارع "+ofr.street_width);
                } else {
                    viewHolder.row_offer_additional_data4_TV.setText("");
                }

                //طباعة الموقع
                viewHolder.row_offer_location_TV.setText(ofr.offer_location);

                // The stored date is treated as epoch milliseconds. A result of 0 or less (less
                // than a day old, or in the future) shows "اليوم" instead of a count. For example,
                // 3 days and 5 hours ago gives 3 and prints "3 يوم".
                if(getDateDiff(Long.valueOf(ofr.date)) > 0) {
                    viewHolder.row_offer_date_TV.setText(getDateDiff(Long.valueOf(ofr.date))+" يوم");
                } else {
                    viewHolder.row_offer_date_TV.setText("اليوم");
                }


                // A thumb_image map means a list-style offer, and its first image is the entry
                // keyed "thumb_images0". Otherwise the single thumb_image_S string is used. When
                // both are null, the holder's previous image is cleared.
                if (ofr.thumb_image != null) {
                    viewHolder.setImage(ofr.thumb_image.get("thumb_images0"), getContext());
                } else if (ofr.thumb_image_S!= null) {
                    viewHolder.setImage(ofr.thumb_image_S, getContext());
                } else {
                    Picasso.with(getContext()).cancelRequest(viewHolder.row_offer_image);
                    viewHolder.row_offer_image.setImageDrawable(null);
                }
                    // A missing latitude turns both coordinates into the text "null", so
                    // offer_view_comment always gets string extras for them. A present latitude
                    // leaves longitude as stored.
                    if (ofr.latitude==null){
                        ofr.latitude="null";
                        ofr.longitude="null";
                    }
                    // Must run after all four additional-data lines are set, because it decides
                    // their visibility from the text they now hold.
                    viewHolder.hide_empty_TV(getContext());
                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Whether the thumb_image map is present decides the target screen, the
                        // same test that chose the image source above.
                        String type=(ofr.thumb_image!=null)?"list":"comments";
                        if (type.equals("list")){
                            // Offers picked from the showroom have no Number; offer_view parses it
                            // ("000" gives the title prefix "0- ", as in offer_view_my_offer).
                            if (ofr.Number == null) {
                                ofr.Number = "000";
                            }
                            Intent i = new Intent(getContext(), offer_view.class);
                            i.putExtra("offer", ofr);
                            startActivity(i);
                        }else{

                        Intent i = new Intent(getContext(), offer_view_comment.class);
                            // Each value is concatenated onto "" so it is passed as a String, and
                            // a null field arrives as the text "null".
                            i.putExtra("date",""+ofr.date);
                            i.putExtra("dicription",""+ofr.dicription);
                            i.putExtra("normal_image_s",""+ofr.normal_image_s);
                            i.putExtra("offer_3qar_type",""+ofr.offer_3qar_type);
                            i.putExtra("offer_id",""+ofr.offer_id);
                            i.putExtra("offer_location",""+ofr.offer_location);
                            i.putExtra("offer_sell_price",""+ofr.offer_sell_price);
                            i.putExtra("thumb_image_S",""+ofr.thumb_image_S);
                            i.putExtra("uid",""+ofr.uid);
                            i.putExtra("user_name",""+ofr.user_name);
                            i.putExtra("latitude",ofr.latitude);
                            i.putExtra("longitude",ofr.longitude);
                        startActivity(i);
                        }
                    }
                });

            }

            // Runs once the comments have loaded (and after each later change), then reports the
            // item count to the host screen. If the count is zero or less, it shows a "no offers"
            // text fragment in its place.
            @Override
            public void onDataChanged() {
                    // Called before the empty check, so a count of 0 is also reported to the host
                    // screen.
                    request_view_my_request.offersCommentsCount(getActivity(),getItemCount());
                if (getItemCount() <= 0) {
                    Bundle b = new Bundle();
                    b.putString("text", "لا يوجد عروض حاليا");
                    textFragment fragment = new textFragment();
                    fragment.setArguments(b);
                    // The replace is wrapped in a try block so that a detached fragment or a
                    // missing activity is silently ignored.
                    try {
                        // Replaces whatever the offer_comments_fragment container holds with the
                        // message fragment built above.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.offer_comments_fragment, fragment).commit();
                    } catch (Exception e) {
                    }
                }

            }

        };


        // The adapter is attached before startListening so the first snapshot goes to a list that
        // can already display it.
        offer_comments_RV.setAdapter(firebaseRecyclerAdapter);
        //startListining
        firebaseRecyclerAdapter.startListening();
    }
    /**
     * Looks up the offer_row child views once in the constructor, so each bind only sets text,
     * images and listeners.
     */
    public static class viewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView row_offer_aqar_type_TV;
        TextView row_offer_price_TV;
        TextView row_offer_additional_data1_TV;
        TextView row_offer_additional_data2_TV;
        TextView row_offer_additional_data3_TV;
        TextView row_offer_additional_data4_TV;
        TextView row_offer_location_TV;
        TextView row_offer_date_TV;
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
         * opens the profile of the uid it was last bound to.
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
         * Hides a line only when its text contains "غير محدد". A line of blanks, such as the data1
         * line built from three null fields, stays visible.
         */
        public void hide_empty_TV(Context context) {
            if (row_offer_additional_data1_TV.getText().toString().contains("غير محدد")){
                row_offer_additional_data1_TV.setVisibility(View.GONE);}
            else{row_offer_additional_data1_TV.setVisibility(View.VISIBLE);}

            if (row_offer_additional_data2_TV.getText().toString().contains("غير محدد")){
                row_offer_additional_data2_TV.setVisibility(View.GONE);}
            else{row_offer_additional_data2_TV.setVisibility(View.VISIBLE);}

            if (row_offer_additional_data3_TV.getText().toString().contains("غير محدد")){
                row_offer_additional_data3_TV.setVisibility(View.GONE);}
            else{row_offer_additional_data3_TV.setVisibility(View.VISIBLE);}

            if (row_offer_additional_data4_TV.getText().toString().contains("غير محدد")){
                row_offer_additional_data4_TV.setVisibility(View.GONE);}
            else{row_offer_additional_data4_TV.setVisibility(View.VISIBLE);}
        }

        /**
         * Tries Picasso with NetworkPolicy.OFFLINE first, so a cached image loads without a
         * request. Only if that fails does onError load the same URL again, with the network
         * allowed, into the same ImageView.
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
     * Whole days between old (epoch ms) and now, cut down by integer division. For example,
     * 90,000,000 ms ago gives 90,000,000 / 86,400,000 = 1. A time 2 hours ahead gives -7,200,000 /
     * 86,400,000 = 0. The divisor 86,400,000 fits in an int.
     */
    public static int getDateDiff(Long old) {
        Date currentDate = new Date();
        long diff = currentDate.getTime()-old;
        return (int) (diff / (1000 * 60 * 60 * 24));
    }

    /**
     * Forwards the uri only while attached, because mListener is null before onAttach and after
     * onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement OnFragmentInteractionListener throws, so
        // every host of this fragment must implement it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
