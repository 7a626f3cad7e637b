/*
 * The "my requests" tab of the showroom, the requests twin of ma3_offer_frag: a published tab
 * hosted by OneFragment (the signed-in user's requests) and the list of requests saved to publish
 * later, kept by gson_helper. Long-pressing a saved request publishes it under "requests" or
 * deletes it.
 */
package com.lorbelix.a3qarat.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorbelix.a3qarat.Activities.Ma3redMain;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.add_new_request;
import com.lorbelix.a3qarat.Activities.request_view_my_request;
import com.lorbelix.a3qarat.Datas.RequestClass;
import com.lorbelix.a3qarat.Helpers.gson_helper;
import com.lorbelix.a3qarat.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Much of the state is static and shared by every instance: req_position, ma3redMain, and the
 * adapter's list and context. The newest instance or adapter overwrites what earlier ones set.
 */
public class ma3_req_frag extends Fragment {

    /**
     * Set when the host is the showroom; ma3_offer_frag reads its offer_new_published through it.
     */
    public static Ma3redMain ma3redMain;
    /**
     * A value of 0 or more publishes that saved request on the next bind; -1 means none pending.
     */
    private static int req_position = -1;
    /**
     * Read from gson_helper on each onCreateView. The adapter and the saved-tab count share this
     * same list object.
     */
    ArrayList<RequestClass> publish_later_array;
    RecyclerView ma3_req_RV;
    FrameLayout request_fragment;
    TextView published_requests, unpublished_requests;
    View fragView;
    /**
     * Set only in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public ma3_req_frag() {
        // Required empty public constructor
    }

    /**
     * The position travels through the arguments. onCreate copies it into the static req_position,
     * so the next row bind publishes that saved request.
     */
    public static ma3_req_frag newInstance(int position) {
        ma3_req_frag fragment = new ma3_req_frag();
        Bundle args = new Bundle();
        args.putInt("req_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, req_position keeps whatever static value it already had.
        if (getArguments() != null) {
            req_position = getArguments().getInt("req_position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.ma3_req_frag, container, false);
        // Only assigned here, never cleared. With another host, a showroom set by an earlier
        // instance stays in place.
        if (getActivity() instanceof Ma3redMain) {
            ma3redMain = (Ma3redMain) getActivity();
        }
        published_requests = fragView.findViewById(R.id.published_requests);
        unpublished_requests = fragView.findViewById(R.id.unpublished_requests);
        request_fragment = fragView.findViewById(R.id.request_fragment);
        ma3_req_RV = fragView.findViewById(R.id.ma3_req_RV);

        // A null result means nothing has been saved yet, so an empty list is used instead.
        publish_later_array = gson_helper.retreive_publish_later_array_request(getActivity());
        if (publish_later_array == null) {
            publish_later_array = new ArrayList<>();
        }
        // Same settings as ReverseLayoutManager: the last saved request is drawn at the top.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        ma3_req_RV.setLayoutManager(manager);
        ma3_req_RV.setAdapter(new MyAdapter(publish_later_array, getActivity()));

        currently_published();
        return fragView;
    }

    /**
     * Fills both tab labels and hosts the signed-in user's published requests in OneFragment.
     */
    public void currently_published() {
        // The published count is read from the "requestitemcount" key of prefs "shared",
        // defaulting to 0. It is not counted from the database here.
        int itemcount = getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE).getInt("requestitemcount", 0);
        published_requests.setText("طلباتي المنشورة حاليا " + itemcount);
        unpublished_requests.setText("طلباتي المحفوظة " + publish_later_array.size());
        // Each tab label underlines itself, blanks the other, and shows only its own area.
        published_requests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                published_requests.setBackgroundResource(R.drawable.line);
                unpublished_requests.setBackgroundColor(Color.WHITE);
                ma3_req_RV.setVisibility(View.GONE);
                request_fragment.setVisibility(View.VISIBLE);
            }
        });
        unpublished_requests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unpublished_requests.setBackgroundResource(R.drawable.line);
                published_requests.setBackgroundColor(Color.WHITE);
                request_fragment.setVisibility(View.GONE);
                ma3_req_RV.setVisibility(View.VISIBLE);
            }
        });

        // Each call replaces whatever fragment is in request_fragment with a new OneFragment for
        // the current uid. The activity's fragment manager is used, not a child manager.
        OneFragment cloud_root = new OneFragment();
        Bundle args = new Bundle();
        args.putString("user_id", FirebaseAuth.getInstance().getUid());
        cloud_root.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.request_fragment, cloud_root).commit();
    }

    /**
     * A request_row holder whose views are bound once, so callers can read them before any setter
     * runs.
     */
    public static class ViewHolder extends OneFragment.viewHolder {
        public TextView min_price_TV, max_price_TV, request_row_date_TV;
        public Button addOfrBTN;

        /**
         * Binding every view in the constructor means the setters inherited from
         * OneFragment.viewHolder find them already set.
         */
        public ViewHolder(View v) {
            super(v);
            request_row_location_TV = v.findViewById(R.id.request_row_location_TV);
            request_row_price_TV = v.findViewById(R.id.request_row_price_TV);
            request_row_aqar_type_TV = v.findViewById(R.id.request_row_aqar_type_TV);
            request_row_date_TV = v.findViewById(R.id.request_row_date_TV);
            min_price_TV = v.findViewById(R.id.min_price_TV);
            max_price_TV = v.findViewById(R.id.max_price_TV);
            addOfrBTN = v.findViewById(R.id.addOfrBTN);
        }
    }

    /**
     * Binds the saved requests and publishes them. itemsData and context are static like the
     * adapter of ma3_offer_frag.
     */
    public static class MyAdapter extends RecyclerView.Adapter<ViewHolder> {
        static ArrayList<RequestClass> itemsData;
        static Context context;

        /**
         * Overwrites the static list and context, so the most recently created adapter's data is
         * what every instance binds and publishes.
         */
        public MyAdapter(ArrayList<RequestClass> itemsData, Context context) {
            MyAdapter.itemsData = itemsData;
            MyAdapter.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.request_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            RequestClass rc = itemsData.get(position);
            // The pending index is cleared before publishing so it runs only once, from whichever
            // row is bound first. For example, req_position 2 still publishes index 2 even when
            // row 0 binds first. It needs the list to hold that index at that moment.
            if (req_position >= 0) {
                int pending = req_position;
                req_position = -1;
                publish(pending);
            }
            holder.get_name(rc.user_name, rc.uid, context);
            // location_selected is a map, and only its values are shown. For example, values a and
            // b render as "[a, b]".
            holder.get_location(rc.location_selected == null ? "" : rc.location_selected.values().toString());
            // Any request_type other than the buy label is treated as a rent request.
            if (rc.request_type.equals("طلب شراء")) {
                holder.get_price(rc.buy_lowest_price + " إلى " + rc.buy_highest_price + "   " + rc.buy_coin);
                holder.get_aqar_type("مطلوب شراء " + rc.aqar_type);
            } else {
                holder.get_price(rc.rent_lowest_price + " إلى " + rc.rent_highest_price + "   " + rc.rent_coin);
                holder.get_aqar_type("مطلوب " + rc.aqar_type + " للتأجير - " + rc.rent_type);
            }
            holder.set_Price(rc);
            holder.addOfrBTN.setVisibility(View.GONE);
            // The showroom's req_new_published flag is consumed on the first bind and opens the
            // last saved request, at index size - 1.
            if (ma3redMain != null && ma3redMain.req_new_published) {
                ma3redMain.req_new_published = false;
                view_request(itemsData.size() - 1);
            }
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is used. After a deletion,
                    // notifyItemRangeChanged rebinds the later rows so their captured positions
                    // are refreshed.
                    view_request(position);
                }
            });
            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final CharSequence[] items = new CharSequence[]{"نشر", "حذف"};
                    new AlertDialog.Builder(context).setTitle("اختر القسم").setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                publish(position);
                            } else {
                                // The item is removed, the list is saved, and then the removal and
                                // the shifted range are notified, so rows after it rebind with new
                                // positions.
                                itemsData.remove(position);
                                gson_helper.save_publish_later_array_request(itemsData, context);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, itemsData.size());
                            }
                        }
                    }).show();
                    return false;
                }
            });
        }

        /**
         * Opens the saved request in the owner's screen with its list position, as RequestsFragment
         * does for published ones.
         */
        private void view_request(int position) {
            RequestClass rc = itemsData.get(position);
            boolean buy = rc.request_type.equals("طلب شراء");
            Intent intent = new Intent(context, request_view_my_request.class);
            intent.putExtra("request", rc);
            // The list index is passed along so the opened screen can refer back to this saved
            // entry.
            intent.putExtra("req_position", position);
            intent.putExtra("request_id", rc.request_id);
            intent.putExtra("request_type", rc.request_type + " " + rc.aqar_type);
            intent.putExtra("user_name", rc.user_name);
            intent.putExtra("user_phone", rc.user_phone);
            intent.putExtra("location", rc.location_selected == null ? "" : rc.location_selected.values().toString());
            intent.putExtra("aqar_discription", rc.aqar_discription);
            intent.putExtra("uid", rc.uid);
            // A missing coordinate is sent as the literal string "null", not as an absent extra.
            intent.putExtra("latitude", rc.latitude == null ? "null" : rc.latitude);
            intent.putExtra("longitude", rc.longitude == null ? "null" : rc.longitude);
            intent.putExtra("Aqar_type", rc.aqar_type);
            intent.putExtra("date", rc.date);
            intent.putExtra("min_price", buy ? rc.buy_lowest_price : rc.rent_lowest_price);
            intent.putExtra("max_price", buy ? rc.buy_highest_price : rc.rent_highest_price);
            // min/max and lowest/highest carry the same two values under both pairs of names.
            intent.putExtra("lowest_price", buy ? rc.buy_lowest_price : rc.rent_lowest_price);
            intent.putExtra("highest_price", buy ? rc.buy_highest_price : rc.rent_highest_price);
            context.startActivity(intent);
        }

        /**
         * Numbers the saved request as add_new_request numbers a new one, then writes it.
         */
        private void publish(final int position) {
            final RequestClass rc = itemsData.get(position);
            // Ordering by key and keeping the last one fetches only the newest entry of
            // "requests". add_new_request.nextNumber derives the next number from that snapshot.
            FirebaseDatabase.getInstance().getReference().child("requests").orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    rc.Number = add_new_request.nextNumber(dataSnapshot);
                    write(rc);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }

        /**
         * Writes the saved request under a new key of "requests" with the current date, removes it
         * from the saved list and restarts the home screen, as ma3_offer_frag does for offers.
         */
        private void write(final RequestClass rc) {
            // push() creates a new unique key that sorts after earlier pushed keys, which is what
            // the orderByKey/limitToLast read in publish depends on.
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("requests").push();
            rc.request_id = mDatabase.getKey();
            // The saved date is overwritten with the publish time in milliseconds, as a string.
            rc.date = String.valueOf(new Date().getTime());
            mDatabase.setValue(rc).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // The item is removed by object rather than by position, because the list
                        // can change while the write is pending.
                        itemsData.remove(rc);
                        gson_helper.save_publish_later_array_request(itemsData, context);
                        Intent main2 = new Intent(context, Main2Activity.class);
                        // NEW_TASK with CLEAR_TASK clears the current task before the home screen
                        // opens. The context is also cast to Activity and finished, which needs
                        // the adapter to have been built with an Activity.
                        main2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(main2);
                        ((Activity) context).finish();
                    } else {
                        // On failure, the request stays in the saved list and the error message is
                        // shown.
                        Toast.makeText(context, "" + task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemsData.size();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching this fragment throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
