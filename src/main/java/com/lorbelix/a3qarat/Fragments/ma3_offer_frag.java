/*
 * Shows the user's real-estate offers in two tabs: a published tab hosted by TwoFragment, and a
 * locally saved list of unpublished offers shown in a RecyclerView and rebuilt from gson_helper.
 * Long-pressing a saved offer can publish it to Firebase. Publishing runs as a chain: each image
 * listed in the offer's bitmaps_uri map is uploaded in turn together with a 200x200 thumbnail.
 * Then the offer fields, the image URLs and the thumbnail URLs are written under a new pushed key
 * in "offers", and the offer is removed from local storage. The static fields Number and
 * offer_position carry state from the fragment into the static adapter class.
 */
package com.lorbelix.a3qarat.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.offer_view_my_offer;
import com.lorbelix.a3qarat.Activities.userMa3red;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Helpers.gson_helper;
import com.lorbelix.a3qarat.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class ma3_offer_frag extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Sequence number written into each published offer. getLastNumber sets it asynchronously, so
     * until that query answers it keeps the int default of 0.
     */
    private static int Number;
    private String mParam2;
    /**
     * Static so the static MyAdapter can read it. A value of 0 or more makes the next bind start
     * an upload, and -1 means no upload is pending.
     */
    private static int offer_position = -1;
    ArrayList<OfferClass> publish_later_array2;

    RecyclerView ma3_req_RV;
    FrameLayout offer_fragment ;
    TextView published_requests , unpublished_requests ;
    View fragView ;
    private OnFragmentInteractionListener2 mListener;

    public ma3_offer_frag() {
        // Required empty public constructor
    }



    /**
     * Creates the fragment with the position to auto-publish stored in its arguments under
     * "offer_position". onCreate copies that value into the static field.
     */
    public static ma3_offer_frag newInstance(int position) {
        ma3_offer_frag fragment = new ma3_offer_frag();
        Bundle args = new Bundle();
        args.putInt("offer_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            offer_position = getArguments().getInt("offer_position");

        }
    }

    /**
     * Must run after defineRecycler and after the tab views are bound, because the saved-tab label
     * reads publish_later_array2.size(). The published count comes from the "offeritemcount" entry
     * in the "shared" preferences and defaults to 0. It also replaces the offer_fragment container
     * with a TwoFragment that receives the current Firebase uid as "user_id".
     */
    public void currently_published(){

        SharedPreferences shaRef = getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE);
        int itemcount = shaRef.getInt("offeritemcount", 0);
        published_requests.setText("إعلاناتي المنشورة حاليا " + itemcount );
        published_requests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchColors("pub");
                // Only acts when the published container is hidden, so tapping the active tab does
                // not replay the slide animation.
                if (offer_fragment.getVisibility() != View.VISIBLE) {
                    ma3_req_RV.setVisibility(View.GONE);
                    offer_fragment.setVisibility(View.VISIBLE);
                    Animation anim_down = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_down);
                    offer_fragment.startAnimation(anim_down);
                    // Reads the preference again 800 ms later, so the label picks up any count
                    // stored while the published list was loading.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The label's own context, as the screen may be gone by now.
                            SharedPreferences shaRef = published_requests.getContext().getSharedPreferences("shared", Context.MODE_PRIVATE);
                            int itemcount = shaRef.getInt("offeritemcount", 0);
                            published_requests.setText("إعلاناتي المنشورة حاليا " + itemcount );
                            }
                    } , 800 );
                }

            }
        });

        unpublished_requests.setText("إعلاناتي المحفوظة "+publish_later_array2.size());
        unpublished_requests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchColors("unpub");
                if(ma3_req_RV.getVisibility() != View.VISIBLE) {
                    offer_fragment.setVisibility(View.GONE);
                    ma3_req_RV.setVisibility(View.VISIBLE);
                    Animation anim_down = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_down);
                    ma3_req_RV.startAnimation(anim_down);

                }
            }
        });


        TwoFragment cloud_root = new TwoFragment();
        Bundle args = new Bundle();
        args.putString("user_id" , FirebaseAuth.getInstance().getUid());
        cloud_root.setArguments(args);
        // Uses the activity's fragment manager rather than the child manager, so the hosted
        // TwoFragment is attached to the activity.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.offer_fragment, cloud_root).commit();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         fragView = inflater.inflate(R.layout.ma3_offer_frag, container, false);

        // defineRecycler must run first because it binds ma3_req_RV and fills
        // publish_later_array2, and both are used by currently_published below.
        defineRecycler();
        // Starts the count query early so Number is likely to be set before the user publishes an
        // offer.
        LastNumberThread();

        published_requests =(TextView) fragView.findViewById(R.id.published_requests) ;
        unpublished_requests = (TextView) fragView.findViewById(R.id.unpublished_requests);
        offer_fragment = fragView.findViewById(R.id.offer_fragment);

        currently_published();
        ma3_req_RV.setVisibility(View.VISIBLE);

        // Any exception while reading the external flag is ignored, and the saved list stays
        // visible either way.
        try {
            if (ma3_req_frag.ma3redMain.offer_new_published ) {
                ma3_req_RV.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){
        }
        return fragView ;
    }



    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * gson_helper may return null when nothing is saved, and the list is then replaced with an
     * empty one so getItemCount never fails.
     */
    public void defineRecycler(){

        ma3_req_RV =(RecyclerView) fragView.findViewById(R.id.ma3_req_RV);
        publish_later_array2 = new ArrayList<>();
        publish_later_array2 = gson_helper.retreive_publish_later_array_offer(getActivity());
        if(publish_later_array2==null)
        {
            publish_later_array2 = new ArrayList<>();
        }

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // With a reversed layout, the list is drawn in reverse index order, so the most recently
        // appended saved offer appears at the top.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        ma3_req_RV.setLayoutManager(manager);
        MyAdapter adapter = new MyAdapter( publish_later_array2, getActivity());
        ma3_req_RV.setAdapter(adapter );
        ma3_req_RV.setItemAnimator(new DefaultItemAnimator());

    }


    /**
     * Caches the row views of an offer_row layout. The adapter fills them in onBindViewHolder.
     */
    public static class ViewHolder2 extends RecyclerView.ViewHolder {

       public View mView ;
        public TextView row_offer_aqar_type_TV , row_offer_price_TV  ,row_offer_additional_data1_TV ,row_offer_additional_data2_TV ,row_offer_additional_data3_TV ,row_offer_additional_data4_TV ,row_offer_location_TV ,row_offer_date_TV, row_offer_user_name_TV;
       public TextView price_type_tv;
        LinearLayout offer_layout ;
        public ImageView row_offer_image;


        public ViewHolder2(View v) {
            super(v);
            mView = v ;
            row_offer_aqar_type_TV = (TextView) v.findViewById(R.id.row_offer_aqar_type_TV);
            row_offer_price_TV = (TextView) mView.findViewById(R.id.row_offer_price_TV);
            row_offer_additional_data1_TV = (TextView) mView.findViewById(R.id.row_offer_additional_data1_TV);
            row_offer_additional_data2_TV = (TextView) mView.findViewById(R.id.row_offer_additional_data2_TV);
            row_offer_additional_data3_TV = (TextView) mView.findViewById(R.id.row_offer_additional_data3_TV);
            row_offer_additional_data4_TV = (TextView) mView.findViewById(R.id.row_offer_additional_data4_TV);
            row_offer_location_TV = (TextView) mView.findViewById(R.id.row_offer_location_TV);
            row_offer_date_TV = (TextView) mView.findViewById(R.id.row_offer_date_TV);
            row_offer_image = (ImageView) mView.findViewById(R.id.view_offer_image);
            price_type_tv = mView.findViewById(R.id.price_type_tv);



        }

        /**
         * Picks the sale fields when offer_type equals "بيع" exactly and the rent fields
         * otherwise. It puts the bare price in the price view and the currency in price_type_tv.
         */
        public void set_Price(OfferClass offer){
            if(offer.offer_type.equals("بيع"))
            {
                row_offer_price_TV.setText( offer.offer_sell_price );
                price_type_tv.setText( offer.offer_sell_coin  );
            }
            else
            {
                row_offer_price_TV.setText(  offer.offer_rent_price  );
                price_type_tv.setText( offer.offer_rent_coin  );

            }
        }
        public void hide_empty_TV(){
            if(row_offer_additional_data1_TV.getText().toString().contains(""))
            {
                row_offer_additional_data1_TV.setVisibility(View.GONE );
            }
            else
            {
                row_offer_additional_data1_TV.setVisibility(View.VISIBLE );
            }
            if(row_offer_additional_data2_TV.getText().toString().contains(""))
            {
                row_offer_additional_data2_TV.setVisibility(View.GONE );
            }
            else
            {
                row_offer_additional_data2_TV.setVisibility(View.VISIBLE );
            }
            if(row_offer_additional_data3_TV.getText().toString().contains(""))
            {
                row_offer_additional_data3_TV.setVisibility(View.GONE );
            }
            else
            {
                row_offer_additional_data3_TV.setVisibility(View.VISIBLE );
            }
            if(row_offer_additional_data4_TV.getText().toString().contains(""))
            {
                row_offer_additional_data4_TV.setVisibility(View.GONE );
            }
            else
            {
                row_offer_additional_data4_TV.setVisibility(View.VISIBLE );
            }
        }

        public void setImage(Bitmap img)
        {
            row_offer_image.setImageBitmap(img);

        }
        /**
         * Tries Picasso's offline cache first, and only on a cache miss or error loads the same
         * URL again over the network.
         */
        public void setImage(final String thumb_image , final Context context) {



            Picasso.with(context).load(thumb_image).networkPolicy(NetworkPolicy.OFFLINE).into(row_offer_image, new Callback() {
                @Override
                public void onSuccess() {

                }
                @Override
                public void onError() {
                    Picasso.with(context).load(thumb_image
                            ).into(row_offer_image);
                }
            });

        }

        /**
         * The name view is looked up on every call. It becomes clickable, opening userMa3red with
         * the uid, only when the uid is not the placeholder "undefined_uid".
         */
        public void get_name(final String user_name, final String uid, final Context context){
            row_offer_user_name_TV = (TextView)mView.findViewById(R.id.row_offer_user_name_TV);
            row_offer_user_name_TV.setText(user_name);
            if(!uid.equals("undefined_uid")) {
                row_offer_user_name_TV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, userMa3red.class);
                        intent.putExtra("uid", uid);
                        context.startActivity(intent);
                    }
                });
            }

        }
    }

    /**
     * Binds saved offers and runs the publish pipeline. itemsData2 and context2 are static, so
     * they are shared by all adapter instances, and the most recently created adapter sets them.
     * bitmap_position, images_urls and thumb_images_urls hold the progress of one publish run on
     * this instance.
     */
    public static class MyAdapter extends RecyclerView.Adapter<ViewHolder2> {
        static Context context2 ;
        static ArrayList<OfferClass> itemsData2  ;

       private StorageReference storageReference =  FirebaseStorage.getInstance().getReference();
        HashMap<String,String> images_urls = new HashMap<>();
        HashMap<String , String> thumb_images_urls = new HashMap<>();
        private int bitmap_position ;
        public String normal_image , thumb_image;
        /** One dialog for the whole publish, dismissed when a step fails. */
        ProgressDialog progressDialog;
        public MyAdapter(ArrayList<OfferClass> dataArgs , Context context)
        {
            itemsData2 = dataArgs ;
            context2 = context ;
        }




        @Override
        public ViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {

            View rootview = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_row, parent, false);
            return new ViewHolder2(rootview);
        }



        /**
         * Each bind fades the row in, fills its text and first local image, and attaches the click
         * (view) and long-click (publish/delete) actions. The bind also gives the one-shot hooks
         * for auto-publish and auto-open a chance to fire.
         */
        @Override
        public void onBindViewHolder(ViewHolder2 holder, final int position) {
            setFadeAnimation(holder.itemView);
            holder.get_name( itemsData2.get(position).user_name , itemsData2.get(position).uid  ,context2  );


            // The upload uses the item at offer_position, whichever row is bound first.
            // Resetting the field to -1 makes this fire on a single bind only.
            if(offer_position >= 0 ){

                    upload_images(itemsData2.get(offer_position).bitmaps_uri, offer_position);

                offer_position = -1 ;

            }

            // For building offers whose building_type is set, the title uses the building type
            // instead of the general property type, followed by " لل" and the offer type.
            if(itemsData2.get(position).offer_3qar_type.contains("عمارة، بيت") && itemsData2.get(position).building_type!=null) {
                holder.row_offer_aqar_type_TV.setText(itemsData2.get(position).building_type + " لل" + itemsData2.get(position).offer_type);
            }
            else
            {
                holder.row_offer_aqar_type_TV.setText(itemsData2.get(position).offer_3qar_type + " لل" + itemsData2.get(position).offer_type );
            }
            if(itemsData2.get(position).offer_type.contains("بيع"))
            {
                holder.row_offer_price_TV.setText( itemsData2.get(position).offer_sell_price + " " + itemsData2.get(position).offer_sell_coin );
            }
            else
            {
                holder.row_offer_price_TV.setText(itemsData2.get(position).offer_rent_price + " " + itemsData2.get(position).offer_rent_coin);
            }
            // This overwrites the combined price text set just above with the bare price, and
            // moves the currency into price_type_tv.
            holder.set_Price(itemsData2.get(position));


            holder.row_offer_location_TV.setText(itemsData2.get(position).offer_location );

            try {
                // Only the first local image, under the key "image_uri0", is shown. If decoding
                // fails, bitmap stays null, and setImage(null) clears the picture.
                Uri uri = Uri.parse("" + itemsData2.get(position).bitmaps_uri.get("image_uri0"));

                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(context2.getContentResolver(), uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                holder.setImage(bitmap);
            }catch (Exception e){
            }

           // Replaces missing coordinates with the string "null", so complete_adding_offer always
           // writes a string value for latitude and longitude.
           if(itemsData2.get(position).latitude == null)
                {
                    itemsData2.get(position).latitude = "null";
                    itemsData2.get(position).longitude = "null";
                }
            try {
                published_now(holder);
            }catch (Exception e){

            }





            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                // The position is captured when the row is bound. After a delete,
                // notifyItemRangeChanged rebinds the following rows, so their captured positions
                // are refreshed.
                view_offer(position);

                    }




            });
            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final CharSequence items[] = new CharSequence[]{"نشر" ,  "حذف"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(context2);
                    builder.setTitle("اختر القسم");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (items[which].toString().equals("نشر")) {
                                // A new attempt starts from the first image.
                                images_urls = new HashMap<>();
                                thumb_images_urls = new HashMap<>();
                                bitmap_position = 0;
                                upload_images(itemsData2.get(position).bitmaps_uri, position);
                            }
                            else if (items[which].toString().equals("حذف")) {

                                // The removal is saved through gson_helper at once, so the offer
                                // stays deleted after the list is rebuilt.
                                itemsData2.remove(position) ;
                                gson_helper.save_publish_later_array_offer(itemsData2 , context2);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, itemsData2.size());

                            }

                            else
                                Toast.makeText(context2, "قريبا", Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.show();

                    // Consumed, so the click does not also open the offer.
                    return true ;
                }
            });

        }

        /**
         * Called on every bind. Because the flag is cleared after the first launch, the newest
         * saved offer (the last index) is opened once per setting of the flag.
         */
        public void published_now(final ViewHolder2 holder){
            if(ma3_req_frag.ma3redMain.offer_new_published){
                view_offer(itemsData2.size() - 1);
                ma3_req_frag.ma3redMain.offer_new_published = false;
            }
        }


       /**
        * Passes the offer and its index, which let offer_view_my_offer identify the entry in the
        * saved list.
        */
       private void view_offer(final  int position){
           Intent offer_view_intent = new Intent(context2, offer_view_my_offer.class);
           offer_view_intent.putExtra("offer", itemsData2.get(position));
           offer_view_intent.putExtra("offer_position", position);
           context2.startActivity(offer_view_intent);



       }


         /**
          * Runs only after every image upload has finished, or when there are no images. It does
          * three writes in order: the offer map, then the "images" child, then the "thumb_image"
          * child. Each write starts only if the previous one succeeded. On full success, it
          * restarts Main2Activity as a new task, removes the offer from the saved list, and
          * finishes context2. This step needs context2 to be an Activity.
          */
         private void complete_adding_offer(final int position_final){

             final String date_created = String.valueOf(new Date().getTime()) ;
             // push() creates a unique key on the client. That key is also stored in the offer as
             // offer_id.
             final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("offers").push();
             final String key =  mDatabase.getKey();

             if (progressDialog == null) progressDialog = new ProgressDialog(context2 ) ;
             progressDialog.setMessage("الرجاء الانتظار قليلا");
             progressDialog.show();

             HashMap<String,Object>  dataMap = new HashMap<>()  ;
             dataMap.put("Number", ma3_offer_frag.Number);
             if(itemsData2.get(position_final).offer_type.equals("بيع")) {
                 dataMap.put("offer_sell_distance_unit", itemsData2.get(position_final).offer_sell_distance_unit);
                 dataMap.put("offer_sell_coin", itemsData2.get(position_final).offer_sell_coin);
                 dataMap.put("offer_sell_qasab", itemsData2.get(position_final).offer_sell_qasab);
                 dataMap.put("offer_sell_distance", itemsData2.get(position_final).offer_sell_distance);
                 dataMap.put("offer_sell_price", itemsData2.get(position_final).offer_sell_price);
             }
             else {
                 dataMap.put("offer_rent_price", itemsData2.get(position_final).offer_rent_price) ;
                 dataMap.put("offer_rent_distance", itemsData2.get(position_final).offer_rent_distance) ;
                 dataMap.put("offer_rent_distance_unit", itemsData2.get(position_final).offer_rent_distance_unit) ;
                 dataMap.put("offer_rent_coin", itemsData2.get(position_final).offer_rent_coin) ;
                 dataMap.put("offer_rent_type", itemsData2.get(position_final).offer_rent_type) ;
             }
             dataMap.put("offer_type", itemsData2.get(position_final).offer_type) ;
             dataMap.put("offer_3qar_type", itemsData2.get(position_final).offer_3qar_type) ;
             dataMap.put("offer_location", itemsData2.get(position_final).offer_location) ;
             dataMap.put("offer_discription", itemsData2.get(position_final).offer_discription);
             // additionalData is merged after the fixed offer fields, so it can replace them. The
             // entries put afterwards (uid, user name, phone, date, id, coordinates) always take
             // precedence over it.
             dataMap.putAll(itemsData2.get(position_final).additionalData);
             dataMap.put("uid", itemsData2.get(position_final).uid );
             dataMap.put("user_name", itemsData2.get(position_final).user_name );
             dataMap.put("user_phone", itemsData2.get(position_final).user_phone);
             // The creation time is stored as epoch milliseconds in string form.
             dataMap.put("date", date_created);
             dataMap.put("offer_id", key);
             dataMap.put("latitude", itemsData2.get(position_final).latitude);
             dataMap.put("longitude",itemsData2.get(position_final).longitude) ;

                 mDatabase.setValue(dataMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                     @Override
                     public void onComplete(@NonNull Task<Void> task) {
                         if(task.isSuccessful()) {
                             mDatabase.child("images").setValue(images_urls).addOnCompleteListener(new OnCompleteListener<Void>() {
                                 @Override
                                 public void onComplete(@NonNull Task<Void> task) {
                                     if (task.isSuccessful())
                                     {
                                         mDatabase.child("thumb_image").setValue(thumb_images_urls).addOnCompleteListener(new OnCompleteListener<Void>() {
                                             @Override
                                             public void onComplete(@NonNull Task<Void> task) {
                                                 if(task.isSuccessful())
                                                 {



                                                     Intent main2 = new Intent(context2, Main2Activity.class);
                                                     main2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                     context2.startActivity(main2);
                                                     itemsData2.remove(position_final) ;
                                                     gson_helper.save_publish_later_array_offer(itemsData2 , context2);
                                                     progressDialog.dismiss();
                                                     ((Activity)context2).finish();


                                                 } else
                                                 {
                                                     progressDialog.dismiss();
                                                     Toast.makeText(context2, "" + task.getException().getLocalizedMessage().toString(), Toast.LENGTH_LONG).show();
                                                 }

                                             }
                                         });

                                    }
                                 else
                                  {
                                    progressDialog.dismiss();
                                    Toast.makeText(context2, "" + task.getException().getLocalizedMessage().toString(), Toast.LENGTH_LONG).show();
                                 }

                                 }
                             });


                         }
                         else {
                             Toast.makeText(context2, "" + task.getException().getLocalizedMessage().toString(), Toast.LENGTH_LONG).show();
                             progressDialog.dismiss();

                         }
                     }

                 });


         }


        /**
         * Returns null if the content resolver cannot read the URI.
         */
        public Bitmap uri_to_bitmap(Uri uri){
            Bitmap img = null;
            try {
                img = MediaStore.Images.Media.getBitmap(context2.getContentResolver(), uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return img ;
        }

        /**
         * Uploads the image under the key "image_uri" + bitmap_position, which is 0 on the first
         * call. Example: with three images, calls go through image_uri0, image_uri1 and
         * image_uri2. A missing key or an unreadable image throws within the try and leads to the
         * catch. Each call shows the adapter's one progress dialog.
         */
        public void upload_images(final HashMap<String,String> bitmaps , final int position){

            if (progressDialog == null) progressDialog = new ProgressDialog(context2);
            progressDialog.setMessage("الرجاء الانتظار قليلا");
            progressDialog.show();
            try {
                upload_image(uri_to_bitmap(Uri.parse(bitmaps.get("image_uri" + bitmap_position))), bitmaps, position);

            }catch (Exception e){
                // no further image to upload: publish the offer itself
                complete_adding_offer(position);

            }


        }

        /**
         * The file name is the time plus a random number from 0 to 999999, so no other upload takes
         * it. The same image_name is reused for the thumbnail path, so the two files pair up. The
         * full image is encoded as JPEG at quality 100.
         */
        public void upload_image(final Bitmap bitmap_final , final HashMap<String,String> bitmaps  , final int position){
            final Random random = new Random() ;
            final String image_name = System.currentTimeMillis() + "_" + random.nextInt(1000000);
            final StorageReference filepath = storageReference.child("offers_images").child(image_name+".jpg");
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap_final.compress(Bitmap.CompressFormat.JPEG , 100,stream);
            byte[] bb = stream.toByteArray();
            filepath.putBytes(bb).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            normal_image = uri.toString();
                            // Keys grow as images0, images1, and so on, in upload order, because
                            // each key uses the map's size before the insert.
                            images_urls.put( "images" + images_urls.size() , uri.toString());
                            // The thumbnail upload starts only after the full image's URL is
                            // known, which keeps the images and thumb_images entries in step.
                            uplod_thumb_image(bitmap_final , image_name , bitmaps , position);

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(context2, "an error occured", Toast.LENGTH_SHORT).show();
                            Log.d("download_error", e.getMessage());
                            progressDialog.dismiss();
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d("erorr" , e.getMessage());
                    Toast.makeText(context2, "" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            });

        }

        /**
         * Scales the bitmap to exactly 200x200 with filtering, so the aspect ratio is not kept.
         * Then it uploads the result to offers_images/thumb_image/<image_name>.jpg and records its
         * URL.
         */
        public void uplod_thumb_image( final Bitmap bitmap_final , final String image_name , final HashMap<String,String> bitmaps , final int position){

            final StorageReference thumb_filepath = storageReference.child("offers_images").child("thumb_image").child(image_name + ".jpg");

            Bitmap thumb_bitmap  = Bitmap.createScaledBitmap(bitmap_final,200,200,true);

            final ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            thumb_bitmap.compress(Bitmap.CompressFormat.JPEG , 100,stream2);
            byte[] bb_thumb = stream2.toByteArray();
            thumb_filepath.putBytes(bb_thumb).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context2, "failed uploading thumb_image", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }).          addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    thumb_filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            thumb_image = uri.toString();
                            thumb_images_urls.put("thumb_images" + thumb_images_urls.size(), uri.toString());
                            // Compares against the size of the whole bitmaps map, so it relies on
                            // the map holding only consecutive image_uriN entries. Example: with
                            // two images, the second thumbnail makes the size 2, which equals 2,
                            // so the offer is published. Otherwise the index advances and the next
                            // image is uploaded.
                            if (thumb_images_urls.size() == bitmaps.size()) {
                                complete_adding_offer(position);
                            } else {
                                bitmap_position++;
                                upload_images(bitmaps, position);
                            }
                        }
                    });
                }
            });
        }




        @Override
        public int getItemCount() {
            return itemsData2.size() ;
        }


        /**
         * Fades each bound row from fully transparent to opaque over 1.5 seconds.
         */
        private void setFadeAnimation(View view) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1500);
            view.startAnimation(anim);
        }

    }


    public interface OnFragmentInteractionListener2 {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The host activity must implement OnFragmentInteractionListener2; otherwise attaching fails
     * with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener2) {
            mListener = (OnFragmentInteractionListener2) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * The query runs from a new thread, but Firebase delivers the result through the listener
     * later, so Number is not set when this method returns.
     */
    private void LastNumberThread(){
        Thread Number_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getLastNumber();
            }
        }) ;
        Number_thread.start();

    }

    private void getLastNumber(){

        DatabaseReference offers_ref  = FirebaseDatabase.getInstance().getReference().child("offers");
        // Reads the whole "offers" node once. Number becomes the child count plus 1001. Example:
        // with 5 offers, Number becomes 1006. If the read is cancelled, Number keeps its previous
        // value.
        offers_ref.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                long last_number  = dataSnapshot.getChildrenCount() + 1001;
                Number = (int) last_number ;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Underlines the selected tab and sets the other one to a white background. Any string other
     * than "pub" or "unpub" changes nothing.
     */
    private void  SwitchColors(String Tab){
        if(Tab.equals("pub")) {
            published_requests.setBackgroundResource(R.drawable.line);
            unpublished_requests.setBackgroundColor(Color.WHITE);
        }
        else if(Tab.equals("unpub")) {
            unpublished_requests.setBackgroundResource(R.drawable.line);
            published_requests.setBackgroundColor(Color.WHITE);
        }

    }
}
