/*
 * Shows offers from the Firebase Realtime Database "offers" node as a RecyclerView list, narrowed
 * by at most one filter passed in the fragment arguments. onCreateView copies those arguments into
 * fields, falling back to empty strings, and onStart then builds a query and a
 * FirebaseRecyclerAdapter from them; onStop stops that adapter. Each bound row gets text, an image
 * and click handlers, and may hide itself when the hosting MainActivity is in favorites mode.
 * Tapping a row, or binding the offer named in the arguments or by MainActivity as newly
 * published, opens the offer's detail activity and finishes the host activity.
 */
package com.lorbelix.a3qarat.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.a3qarat.Activities.MainActivity;
import com.lorbelix.a3qarat.Activities.offer_view;
import com.lorbelix.a3qarat.Activities.offer_view_my_offer;
import com.lorbelix.a3qarat.Activities.userMa3red;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Helpers.favorite_helper;
import com.lorbelix.a3qarat.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class TwoFragment extends Fragment {
    public RecyclerView sub_list;
    public DatabaseReference offers_fb_list;
    View view;
    String location_selected;
    String type_selected;
    String Aqar_type;
    /**
     * Argument key for an offer id; when a row with that id is bound, onBindViewHolder opens it
     * straight away.
     */
    public static final String OFFER_ID_PUBLISHED = "offer_id_published";
    String offer_id_published;
    ArrayList<OfferClass> offers_classes;
    /**
     * Reset to 0 in onCreateView and advanced by favorite_only, never beyond the number of saved
     * favorites minus one.
     */
    int favorite_index;
    String user_id;
    /**
     * Rebuilt on every onStart by startListening, so onStop needs onStart to have run first.
     */
    FirebaseRecyclerAdapter<OfferClass, TwoFragment.viewHolder> adapter;
    public TwoFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    String section;
    ArrayList<String> sections;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
view = inflater.inflate(R.layout.fragment_two, container, false);

// keepSynced below keeps a local copy of this node, so queries on it can be answered from the
// cache while offline.
offers_fb_list = FirebaseDatabase.getInstance().getReference().child("offers");
sub_list = view.findViewById(R.id.offers_recycler);
sub_list.setHasFixedSize(true);
offers_classes = new ArrayList<>();
LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
// With a reversed layout the last item of the query result is drawn first, at the top of the list.
linearLayoutManager.setReverseLayout(true);
linearLayoutManager.setStackFromEnd(true);
sub_list.setLayoutManager(linearLayoutManager);
offers_fb_list.keepSynced(true);
// getArguments() is null when the fragment was made without a bundle, and a stored null value also
// makes equals throw; both NullPointerExceptions are caught and the field falls back to "".
try {location_selected = getArguments().getString("location_selected", "");
    if (location_selected.equals("اختر المدينة")){
        location_selected = "";
    }
}
catch (NullPointerException ex){ location_selected = ""; }
try {location_selected = getArguments().getString("location_selected", "");
    if (location_selected.equals("اختر المدينة")){
        location_selected = "";
    }
}
catch (NullPointerException ex){ location_selected = ""; }
// The first literal counts as no choice and becomes ""; the combined value is cut to its first
// word so the prefix query on offer_type can match it.
try {type_selected = getArguments().getString("type_selected", "");
    if (type_selected.equals("نوع الإعلان")){
    type_selected = "";
    } else  if (type_selected.equals("بيع - شراء")){
        type_selected = "بيع";
    }
}
catch (NullPointerException ex){ type_selected = ""; }
try {Aqar_type = getArguments().getString("Aqar_type", "");
}
catch (NullPointerException ex){ Aqar_type = ""; }
try {offer_id_published = getArguments().getString(OFFER_ID_PUBLISHED, "");
}
catch (NullPointerException ex){ offer_id_published = ""; }
try {user_id = getArguments().getString("user_id", "");
}
catch (NullPointerException ex){ user_id = ""; }
favorite_index = 0;
getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE).getInt("offeritemcount", 0);

return  view;
    }

    @Override
    public void onStart() {
        super.onStart();
        startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the adapter's database listener so no updates arrive while the fragment is
        // stopped.
        adapter.stopListening();
    }

    /**
     * Stores the adapter's current item count under "offeritemcount" in the "shared" preferences,
     * but only when listing one user's offers; it is called on every bind.
     */
    public void published_user_count(int offeritemcount){
        if (!user_id.equals("")){
            getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE).edit().putInt("offeritemcount", offeritemcount).apply();
        }
    }

    /**
     * Only the first non-empty filter is used, in the order user_id, location, Aqar_type,
     * type_selected. For example, with both a location and an Aqar_type set, only the location
     * filters. With none set, the whole offers node is listed.
     */
    public void startListening() {

        Query firebaseSearchQuery = offers_fb_list;
        if (!user_id.equals("")){
            firebaseSearchQuery = offers_fb_list.orderByChild("uid")
                    .startAt(user_id)
                    .endAt(user_id+ "\uf8ff");
        }
        else if (!location_selected.equals("") && !location_selected.equals("اختر المدينة")) {
            firebaseSearchQuery = offers_fb_list.orderByChild("offer_location")
                    .startAt(location_selected)
                    .endAt(location_selected + "\uf8ff");
        } else if (!Aqar_type.equals("")) {
            firebaseSearchQuery = offers_fb_list.orderByChild("offer_3qar_type")
                    .startAt(Aqar_type)
                    .endAt(Aqar_type + "\uf8ff");
        } else if (!type_selected.equals("")) {
            firebaseSearchQuery = offers_fb_list.orderByChild("offer_type")
                    .startAt(type_selected)
                    .endAt(type_selected
                            + "\uf8ff");
        }

        FirebaseRecyclerOptions<OfferClass> options = new FirebaseRecyclerOptions.Builder<OfferClass>()
                .setQuery(firebaseSearchQuery, OfferClass.class)
                .build();

        adapter = new FirebaseRecyclerAdapter<OfferClass, viewHolder>(options) {
            @Override
            public TwoFragment.viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.offer_row, parent, false);
                return new TwoFragment.viewHolder(view);
            }

            @Override
            protected void onBindViewHolder( final TwoFragment.viewHolder holder, final int position, final OfferClass offers_class) {
                // Sets the name and a click listener that opens the poster's profile; the later
                // call below replaces this listener with one built on getActivity().
                holder.get_name(offers_class.user_name, offers_class.uid, getContext());

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.mView.getLayoutParams();
                published_user_count(getItemCount());
                // A host that is not a MainActivity, or a null activity, throws here; the
                // exception is swallowed so the row is still bound, only without favorite hiding
                // or auto-opening a new offer.
                try {
                    MainActivity activity = (MainActivity) getActivity();
                    final boolean favorite = activity.favorite;
                    if (favorite){
                        // In favorites mode each row is sized to show or hide itself, and the type
                        // filter spinner is removed from the layout.
                        favorite_only(holder, offers_class.offer_id);
                        activity.type_filter_spinner.setVisibility(View.GONE);
                    }
                    show_new_published(holder, offers_class);
                }
                catch (Exception ex){
                }
                holder.get_name(offers_class.user_name, offers_class.uid, getActivity());

                holder.row_offer_aqar_type_TV.setText(offers_class.offer_3qar_type + " لل" + offers_class.offer_type);
                // Sale offers show the sale price and coin; any other offer_type shows the rent
                // price and coin.
                if (offers_class.offer_type.equals("بيع")) {
                    holder.row_offer_price_TV.setText(offers_class.offer_sell_price + " " + offers_class.offer_sell_coin);
                } else {
                    holder.row_offer_price_TV.setText(offers_class.offer_rent_price + " " + offers_class.offer_rent_coin);
                }
                // Nulls become "" so the joined text never shows "null"; if all three are empty
                // the text is only spaces, which hide_empty_TV trims and hides.
                if (offers_class.layers_count == null) {
                    offers_class.layers_count = "";
                }
                if (offers_class.offer_sell_qasab == null) {
                    offers_class.offer_sell_qasab = "";
                }
                if (offers_class.ground_own ==null) {
                    offers_class.ground_own = "";
                }
                holder.row_offer_additional_data1_TV.setText(offers_class.layers_count + " " + offers_class.offer_sell_qasab +
                        " " + offers_class.ground_own );
                // Missing counts leave the view blank so hide_empty_TV can hide it.
                if (offers_class.departments_count != null) {

                    holder.row_offer_additional_data2_TV.setText(offers_class.departments_count + " شقق");
                } else {
                    holder.row_offer_additional_data2_TV.setText("");
                }
                if (offers_class.markets_count != null) {

                    holder.row_offer_additional_data3_TV.setText(offers_class.markets_count + " محلات");
                } else {
                    holder.row_offer_additional_data3_TV.setText("");
                }
                if (offers_class.street_width != null) {

                    holder.row_offer_additional_data4_TV.setText("شارع " + offers_class.street_width);
                } else {
                    holder.row_offer_additional_data4_TV.setText("");
                }

                holder.row_offer_location_TV.setText(offers_class.offer_location);
                // date holds epoch milliseconds as a string. An offer posted 36 hours ago gives
                // 129,600,000 ms, which is 1 whole day, so "1" plus the day word is shown;
                // anything under 24 hours gives 0 and the today label.
                if (getDateDiff(Long.valueOf(offers_class.date)) > 0){
                    holder.row_offer_date_TV.setText(getDateDiff(Long.valueOf(offers_class.date)) + " يوم");
                } else {
                    holder.row_offer_date_TV.setText("اليوم");
                }
                // Recycled rows may still carry a previous offer's image, so a row without
                // thumbnails cancels any pending Picasso load for the view and clears it.
                if (offers_class.thumb_image != null) {
                    holder.setImage(offers_class.thumb_image.get("thumb_images0"), getContext());
                } else {
                    Picasso.with(getContext()).cancelRequest(holder.row_offer_image);
                    holder.row_offer_image.setImageDrawable(null);
                }
                // Runs after all four additional text views are set, since their visibility is
                // chosen from that text.
                holder.hide_empty_TV(getContext());

//handle latitude and longitude null
                if (offers_class.latitude == null) {
                    offers_class.latitude = "null";
                    offers_class.longitude = "null";
                }
                // Opening the offer also finishes the host activity, so a matching row ends this
                // list as soon as it is bound.
                if (offer_id_published.equals(offers_class.offer_id)){
                    view_offer(offers_class);
                }
                // Set on every bind so a recycled row opens the offer currently bound to it, not
                // an earlier one.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view_offer(offers_class);

                    }
                });
            }
        };


        sub_list.setAdapter(adapter);
        // A new adapter is built and started on every onStart; the previous adapter is replaced on
        // the RecyclerView after onStop has stopped it.
        adapter.startListening();
    }

    /**
     * When MainActivity's new_offer_id equals this row's offer id, the offer is opened 100 ms
     * later through a Handler on the thread that bound the row.
     */
    void show_new_published(final viewHolder holder, final OfferClass offers_class){
        MainActivity activity = (MainActivity) getActivity();
       if(activity.new_offer_id.equals(offers_class.offer_id)){
           new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                   view_offer(offers_class);
               }
           }, 100);
       }
    }

    /**
     * Chooses the owner's detail screen or the public one, passes the whole offer as the "offer"
     * extra, then finishes the host activity so Back does not return to this list.
     */
    public void view_offer(OfferClass offer_class) {
Intent view_offer = null;
        // The offer is the user's own when its uid is the signed-in uid.
        if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getUid() != null
                && FirebaseAuth.getInstance().getUid().equals(offer_class.uid)) {
            view_offer  = new Intent(getContext(), offer_view_my_offer.class);
        } else {
            view_offer  = new Intent(getContext(), offer_view.class);
        }
        view_offer.putExtra("offer", offer_class);
        startActivity(view_offer);
        getActivity().finish();

    }

    /**
     * Rows whose offer_id is among the saved favorites get wrapped layout params and the rest get
     * zero-size params, so non-favorites are hidden without removing them from the adapter.
     */
    public void favorite_only(final viewHolder holder, String offer_id){
        // The row root's params are passed to the helper, and the result is applied to the inner
        // offer_layout view, not to the root.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.mView.getLayoutParams();

        try {
            if (favorite_helper.split_string_offers(getContext()).contains(offer_id)) {

                holder.mView.findViewById(R.id.offer_layout).setLayoutParams(favorite_helper.wrapParams(getContext(), params));

            } else {
                holder.mView.findViewById(R.id.offer_layout).setLayoutParams(favorite_helper.zeroParams(getContext(), params));

            }
            // Advances the counter while it is below the last favorite index, so with 3 favorites
            // it stops at 2.
            if (favorite_index < favorite_helper.split_string_offers(getContext()).size() - 1) {
                favorite_index = favorite_index + 1;
            }
        }
        catch (Exception ex){
            // Any failure while reading favorites or resizing the row is shown to the user as a
            // short toast of its message.
            Toast.makeText(getContext(), "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Whole days since the given epoch millisecond time, with one day being 1000*60*60*24 =
     * 86,400,000 ms. Integer division truncates toward zero, so a time up to one day in the future
     * also gives 0.
     */
    public static int getDateDiff(Long old) {
        Date currentDate = new Date();
        long diff = currentDate.getTime() - old;
        return (int) (diff / (1000 * 60 * 60 * 24));  // to days
    }

    /**
     * Looks up the offer_row views once per inflated row so binding only sets values on stored
     * references.
     */
    public static class viewHolder extends RecyclerView.ViewHolder {
        public TextView row_offer_user_name_TV;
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

        public View mView;

        public viewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            row_offer_aqar_type_TV = mView.findViewById(R.id.row_offer_aqar_type_TV);
            row_offer_price_TV = mView.findViewById(R.id.row_offer_price_TV);
            row_offer_user_name_TV = mView.findViewById(R.id.row_offer_user_name_TV);
            row_offer_additional_data1_TV = mView.findViewById(R.id.row_offer_additional_data1_TV);
            row_offer_additional_data2_TV = mView.findViewById(R.id.row_offer_additional_data2_TV);
            row_offer_additional_data3_TV = mView.findViewById(R.id.row_offer_additional_data3_TV);
            row_offer_additional_data4_TV = mView.findViewById(R.id.row_offer_additional_data4_TV);
            row_offer_location_TV = mView.findViewById(R.id.row_offer_location_TV);
            row_offer_date_TV = mView.findViewById(R.id.row_offer_date_TV);
            // The image view has the id view_offer_image in the row layout.
            row_offer_image = mView.findViewById(R.id.view_offer_image);
        }

        /**
         * Each of these four views is GONE when its text is blank and VISIBLE otherwise.
         */
        public void hide_empty_TV(Context context) {
            if (row_offer_additional_data1_TV.getText().toString().trim().isEmpty()) {
                row_offer_additional_data1_TV.setVisibility(View.GONE);
            } else { row_offer_additional_data1_TV.setVisibility(View.VISIBLE); }
            if (row_offer_additional_data2_TV.getText().toString().trim().isEmpty()) {
                row_offer_additional_data2_TV.setVisibility(View.GONE);
            } else { row_offer_additional_data2_TV.setVisibility(View.VISIBLE); }
            if (row_offer_additional_data3_TV.getText().toString().trim().isEmpty()) {
                row_offer_additional_data3_TV.setVisibility(View.GONE);
            } else { row_offer_additional_data3_TV.setVisibility(View.VISIBLE); }
            if (row_offer_additional_data4_TV.getText().toString().trim().isEmpty()) {
                row_offer_additional_data4_TV.setVisibility(View.GONE);
            } else { row_offer_additional_data4_TV.setVisibility(View.VISIBLE); }
        }

        /**
         * Looks up the name view again, sets the name and makes a tap open userMa3red with the
         * poster's uid as the "uid" extra. Afterwards it finishes the given context, which it
         * casts to Activity.
         */
        public void get_name(String user_name,final String uid, final Context context) {

            row_offer_user_name_TV = mView.findViewById(R.id.row_offer_user_name_TV);
            row_offer_user_name_TV.setText(user_name);
            row_offer_user_name_TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent view_user = new Intent(context, userMa3red.class);
                    view_user.putExtra("uid", uid);
                    context.startActivity(view_user);
                    ((Activity) context).finish();
                }
            });
        }

        /**
         * Picasso first tries only its local caches because of NetworkPolicy.OFFLINE; if that
         * fails, onError loads the same URL again with the default policy, which can use the
         * network.
         */
        public void setImage(final String image_url, final Context context) {
            Picasso.with(context)
                    .load(image_url)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(row_offer_image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(context).load(image_url).into(row_offer_image);
                        }
                    });
        }
    }
}
