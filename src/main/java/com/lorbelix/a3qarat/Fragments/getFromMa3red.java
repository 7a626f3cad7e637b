/*
 * Lists offers saved for later publishing and attaches chosen ones to a request in Firebase. The
 * fragment loads the saved list, shows it in a RecyclerView and gives MyAdapter the list, the host
 * context and the static publish button. Tapping a row toggles its checked flag. The publish
 * button walks the list from selectd_i and, for each checked offer, uploads every image and a
 * 200x200 thumbnail to Firebase Storage one after another, then writes the record and both URL
 * maps under requests/<request_id>/comments. A long press publishes one offer or opens it, and
 * every step of a chain reads and resets the adapter's shared URL maps, bitmap_position and
 * selectd_i.
 */
package com.lorbelix.a3qarat.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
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
import com.lorbelix.a3qarat.Activities.offer_view;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Helpers.gson_helper;
import com.lorbelix.a3qarat.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class getFromMa3red extends Fragment {

    /**
     * Kept so defineRecycler can look up the RecyclerView; defineRecycler must run only after this
     * is assigned in onCreateView.
     */
    View view;
    ArrayList<OfferClass> publish_later_array2;
    RecyclerView ma3_req_RV;
    /**
     * Static so the static nested adapter can attach its click listener; it holds the button of
     * the most recently created view.
     */
    static TextView publish_selected;
    TextView unpublished_requests;



    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static request id under which offers are pushed; set from ARG_PARAM1 in onCreate and read by
     * the adapter for each record.
     */
    public static String request_id;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener2 mListener;

    public getFromMa3red() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment getFromMa3red.
     */
    public static getFromMa3red newInstance(String param1, String param2) {
        getFromMa3red fragment = new getFromMa3red();
        Bundle args = new Bundle();
        // param1 carries the request id that onCreate copies into request_id.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing is read, and the static request_id keeps the value from the
        // last fragment that had arguments.
        if (getArguments() != null) {
            request_id = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.ma3_get_from, container, false);
        // Must be found before defineRecycler, which attaches the adapter's listener to this
        // button.
        publish_selected = view.findViewById(R.id.publish_selected);
        defineRecycler();
        unpublished_requests = view.findViewById(R.id.unpublished_requests);




        return  view;
    }

    /**
     * Forwards to the host activity only while attached, since onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void defineRecycler() {
        ma3_req_RV=(RecyclerView)view.findViewById(R.id.ma3_req_RV);

        //retrieve later array of offers
        publish_later_array2 = new ArrayList<>();
        // Replaces the list just created; a null result falls back to an empty list so the adapter
        // and the size checks never see null.
        publish_later_array2= gson_helper.retreive_publish_later_array_offer(getActivity());
        if (publish_later_array2 == null ){
            publish_later_array2 = new ArrayList<>();
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout puts position 0 at the bottom, so the last entry of the list is drawn at
        // the top.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);

        ma3_req_RV.setLayoutManager(linearLayoutManager);
        MyAdapter myAdapter = new MyAdapter(publish_later_array2,getActivity());
        // The listener captures this adapter, so the publish button works on this list.
        myAdapter.publish_selected_onClick();
        ma3_req_RV.setAdapter(myAdapter);
        ma3_req_RV.setItemAnimator(new DefaultItemAnimator());

    }
    public static class MyAdapter extends RecyclerView.Adapter<ViewHolder2> {
        /**
         * Both fields are static: every constructor call overwrites them, and all adapter
         * instances and callbacks read the last values set.
         */
        static ArrayList<OfferClass> itemsData2;
        static Context context2;
        private StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        /**
         * Keys run images0, images1 and so on in upload order, and thumb_images0 and onward in the
         * map below; both maps are replaced at the start of each offer and after it is written.
         */
        HashMap<String,String> images_urls=new HashMap<>();
        HashMap<String,String> thumb_images_urls = new HashMap<>();
        /**
         * Hold the download URL of the latest full image and the latest thumbnail.
         */
        public  String normal_image;
        public  String thumb_image;
        /**
         * Index of the next image key to upload ("image_uri" + bitmap_position); back to 0, with
         * both URL maps emptied, when an offer starts and once it is written.
         */
        private int bitmap_position;



        /**
         * Created lazily on the first publish and reused by the rest of the chain.
         */
        ProgressDialog progressDialog;

        /**
         * Index of the offer the publish loop is on; it only grows, so pressing publish again
         * after a failed step resumes at the offer that failed, not at 0.
         */
        int selectd_i=0;
        /** True while the publish-selected loop runs; a long-press publish sends one offer only. */
        boolean publishing_selected;

        public MyAdapter(ArrayList<OfferClass> itemsData2, Context context2) {
            this.itemsData2 = itemsData2;
            this.context2 = context2;
        }

        public void publish_selected_onClick(){
            publish_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the list size is checked; with nothing checked the loop walks to the
                    // end and closes the activity.
                    if(itemsData2.size() > 0) {
                        publish_selected();
                    }else{
                        Toast.makeText(context2,"يرجى اختيار عرض واحد على الأقل",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Steps through the list one offer at a time. A checked offer starts the upload chain, and
         * complete_adding_offer calls back here after advancing. An unchecked offer recurses at
         * once. Example with three offers and only index 1 checked: 0 is skipped, 1 is uploaded
         * and written, then the callback moves to 2, which is unchecked and last, so the dialog is
         * dismissed and the activity finished without starting Main2Activity.
         */
        public void publish_selected(){

            publishing_selected = true;
            if (progressDialog == null) progressDialog = new ProgressDialog(context2);
            progressDialog.setMessage("الرجاء الانتظار قليلا");
            progressDialog.show();

            // selectd_i stays in range because the button needs size > 0 and the index only
            // advances while below size - 1.
            if(itemsData2.get(selectd_i).checked){
                //upload offer, from its first image
                images_urls = new HashMap<>();
                thumb_images_urls = new HashMap<>();
                bitmap_position = 0;
                upload_images(itemsData2.get(selectd_i).bitmaps_uri,selectd_i);
            }else{
                if(selectd_i < itemsData2.size() -1) {
                    selectd_i++;
                    publish_selected();
                }else{
                    // The list ended on an unchecked offer, so only the host activity is closed;
                    // Main2Activity is restarted only when the last offer handled was written.
                    progressDialog.dismiss();
                    ((Activity)context2).finish();
                }
            }
        }


        /**
         * Fades the row from transparent to opaque over 1500 ms; it runs on every bind, so
         * recycled rows fade again while scrolling.
         */
        private void setFadeAnimation(View view) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1500);
            view.startAnimation(anim);
        }
        @Override
        public ViewHolder2 onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with a null parent, so the layout_ attributes of the row's root are not
            // applied against the RecyclerView.
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.offer_row_get_from, null);
            return new ViewHolder2(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder2 viewHolder, final int position) {

            setFadeAnimation(viewHolder.itemView);

            // A rebound (recycled) row shows the marker of its own offer's checked flag.
            viewHolder.mView.findViewById(R.id.select_CB).setVisibility(itemsData2.get(position).checked ? View.VISIBLE : View.GONE);
            // Shows the property type, then " لل" joined to the offer type.
            viewHolder.row_offer_aqar_type_TV.setText(itemsData2.get(position).offer_3qar_type+" لل"+ itemsData2.get(position).offer_type);
            // Uses contains here, while complete_adding_offer needs an exact match with the same
            // word before it writes the sale fields.
            if(itemsData2.get(position).offer_type.contains("بيع")){
                viewHolder.row_offer_additional_data1_TV.setText(itemsData2.get(position).offer_sell_price + " "+ itemsData2.get(position).offer_sell_coin);
            }else{
                viewHolder.row_offer_additional_data1_TV.setText(itemsData2.get(position).offer_rent_price + " "+ itemsData2.get(position).offer_rent_coin);
            }

            viewHolder.row_offer_location_TV.setText(itemsData2.get(position).offer_location);

            try {
                // The "" + turns a missing image_uri0 key into the text "null" rather than a null
                // argument; only this first image is shown in the row.
                Uri uri_offers =Uri.parse(""+itemsData2.get(position).bitmaps_uri.get("image_uri0"));


                Bitmap bitmap_offers = null;
                try {
                    // Decodes the full-size image on the UI thread while binding.
                    bitmap_offers = MediaStore.Images.Media.getBitmap(context2.getContentResolver(), uri_offers);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // After an IOException the bitmap is null, which clears the row image; other
                // exceptions skip this call, so a recycled row keeps its earlier picture.
                viewHolder.setImage(bitmap_offers,context2);
            }catch (Exception e){

            }


            // position is captured at bind time, and the listener flips the checked flag at that
            // list index.
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {

                    // The marker's visibility serves as the toggle state; checkbox_visible also
                    // loads select_CB, which the holder constructor never sets, so it has to run
                    // before select_CB is used below.
                    if(viewHolder.checkbox_visible()){
                        viewHolder.select_CB.setVisibility(View.GONE);
                        itemsData2.get(position).checked=false;
                    }else{
                        viewHolder.select_CB.setVisibility(View.VISIBLE);
                        itemsData2.get(position).checked=true;
                    }

                }
            });
            viewHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final CharSequence[] items = {"نشر العرض","عرض"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(MyAdapter.context2 );
                    builder.setTitle("اختر القسم");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // Publishing a single offer clears the loop flag, so on completion
                            // Main2Activity is restarted instead of moving on to selectd_i + 1.
                            if (items[item].toString().equals("نشر العرض")) {
                                publishing_selected = false;
                                images_urls = new HashMap<>();
                                thumb_images_urls = new HashMap<>();
                                bitmap_position = 0;
                                // position goes in as the selectd_i parameter, which the upload
                                // methods use in place of the field.
                                upload_images(itemsData2.get(position).bitmaps_uri,position);

                            } else if (items[item].toString().equals("عرض")) {

                                view_offer(position);
                            }else{
                                Toast.makeText(context2,"قريبا",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.show();
                    // Consumed, so the normal click handler does not also toggle the row.
                    return true;
                }
            });

        }
        /**
         * Passes the whole OfferClass as the "offer" extra, so offer_view gets every field without
         * another lookup.
         */
        private void view_offer(int position) {
            {
                Intent intent = new Intent(context2, offer_view.class);
                intent.putExtra("offer",itemsData2.get(position));
                context2.startActivity(intent);
            }

        }
        /**
         * Writes one offer in three chained writes: the main fields, then the images child, then
         * the thumb_image child. Each starts only after the one before succeeds. A failure shows
         * the error and dismisses the dialog, stops the chain and leaves the earlier writes in
         * place.
         */
        private void complete_adding_offer(int position) {

            Date d =new Date();
            // The date is stored as epoch milliseconds in text form, e.g. "1700000000000".
            String date = String.valueOf(d.getTime());

            // push() creates a new unique child key on the client; that key is also stored inside
            // the record as offer_id.
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("requests").child(request_id).child("comments").push();
            final String offer_id = mDatabase.getKey();


            HashMap<String,Object> result = new HashMap<String,Object>();
            // Only an exact match writes the sale fields; any other type, even one that merely
            // contains the word, writes the rent fields.
            if(itemsData2.get(position).offer_type.equals("بيع")) {
                result.put("offer_sell_distance_unit",itemsData2.get(position).offer_sell_distance_unit);
                result.put("offer_sell_coin", itemsData2.get(position).offer_sell_coin);
                result.put("offer_sell_qasab", itemsData2.get(position).offer_sell_qasab);
                result.put("offer_sell_distance", itemsData2.get(position).offer_sell_distance);
                result.put("offer_sell_price", itemsData2.get(position).offer_sell_price);
            }else{

                result.put("offer_rent_price", itemsData2.get(position).offer_rent_price);
                result.put("offer_rent_distance",itemsData2.get(position).offer_rent_distance);
                result.put("offer_rent_distance_unit", itemsData2.get(position).offer_rent_distance_unit);
                result.put("offer_rent_coin", itemsData2.get(position).offer_rent_coin);
                result.put("offer_rent_type", itemsData2.get(position).offer_rent_type);

            }


            result.put("offer_type",itemsData2.get(position).offer_type);
            result.put("offer_3qar_type",itemsData2.get(position).offer_3qar_type);
            result.put("offer_location",itemsData2.get(position).offer_location);
            result.put("offer_discription",itemsData2.get(position).offer_discription);
            // additionalData is merged after the type fields and may replace them; uid, user_name,
            // user_phone, date and offer_id are put afterward, so those values always win.
            result.putAll(itemsData2.get(position).additionalData);
            result.put("uid",itemsData2.get(position).uid);
            result.put("user_name",itemsData2.get(position).user_name);
            result.put("user_phone", itemsData2.get(position).user_phone);
            result.put("date",date);
            result.put("offer_id",offer_id);


            mDatabase.setValue(result).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // The URL maps go to child nodes only after the parent exists, because a later
                    // setValue on the parent would replace children written earlier.
                    if (task.isSuccessful()) {

                        //add images
                        mDatabase.child("images").setValue(images_urls).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if(task.isSuccessful()){

                                    //add thumb images

                                    mDatabase.child("thumb_image").setValue(thumb_images_urls).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {

                                                Intent intent = new Intent(context2, Main2Activity.class);
                                                // Restarts Main2Activity as a fresh task, clearing
                                                // the back stack, once the loop is over (or the one
                                                // long-pressed offer is written).
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                // Cleared so the next offer's keys start again at
                                                // images0 and thumb_images0.
                                                images_urls = new HashMap<>();
                                                thumb_images_urls = new HashMap<>();
                                                bitmap_position = 0;


                                                // The loop goes on only in publish-selected mode and
                                                // only while there is a later index.
                                                if(publishing_selected && selectd_i < itemsData2.size()-1) {
                                                    selectd_i++;
                                                    publish_selected();
                                                }else{
                                                    // Main2Activity starts as a new task and the host
                                                    // activity is finished, which ends both the loop and
                                                    // a single long-press publish.
                                                    context2.startActivity(intent);
                                                    ((Activity)context2).finish();
                                                }

                                            } else {
                                                // A failed write stops here with the dialog
                                                // dismissed; later offers in the loop are not tried.
                                                progressDialog.dismiss();
                                                Toast.makeText(context2,""+task.getException().getLocalizedMessage(),Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });

                                }else{
                                    progressDialog.dismiss();
                                    Toast.makeText(context2,""+task.getException().getLocalizedMessage(),Toast.LENGTH_LONG).show();
                                }
                            }
                        });


                    } else {
                        Toast.makeText(context2,""+task.getException().getLocalizedMessage(),Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }
            });



        }

        /**
         * Returns null when the stream cannot be read; upload_image then fails while compressing,
         * and upload_images catches that.
         */
        public  Bitmap uri_to_bitmap(Uri uri) {
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context2.getContentResolver(), uri);

            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Loads the image stored at key "image_uri" + bitmap_position, e.g. "image_uri2" when
         * bitmap_position is 2. The selectd_i parameter hides the field of the same name.
         */
        public void upload_images(HashMap<String, String> bitmaps_uri, final int selectd_i) {
            // One dialog for the whole publish, dismissed when a step fails.
            if (progressDialog == null) progressDialog = new ProgressDialog(context2);
            progressDialog.setMessage("الرجاء الانتظار قليلا");
            progressDialog.show();
            Bitmap bitmap_final ;
            try {
                // Any exception here, such as a missing key or a null bitmap that makes compress
                // throw before the upload starts, sends the offer to be written with only the URLs
                // gathered so far. An offer with no image_uri0 is written with empty image maps.
                bitmap_final= uri_to_bitmap(Uri.parse(bitmaps_uri.get("image_uri"+bitmap_position)));
                upload_image(bitmap_final,bitmaps_uri,selectd_i);
            }catch (Exception e){
                complete_adding_offer(selectd_i);

            }


        }
        public void upload_image(final Bitmap bitmap,final HashMap<String, String> bitmaps_uri, final int selectd_i){


            final Random random = new Random();
            // The time plus a random number names both the full image and its thumbnail, so the
            // two files share a name, e.g. 1700000000000_4821.jpg under offers_images and
            // offers_images/thumb_image, and no other upload takes it.
            final String image_name = System.currentTimeMillis() + "_" + random.nextInt(1000000);

            // Full-size images go to offers_images/<name>.jpg.
            final StorageReference filepath =storageReference.child("offers_images").child(image_name+".jpg");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compresses as JPEG at quality 100 and keeps the whole image in memory as one byte
            // array.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();
            // The download URL is requested only after the upload succeeds, and the thumbnail only
            // after the URL arrives, so the images go up strictly one at a time.
            filepath.putBytes(data).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {

                            normal_image = uri.toString();
                            // The key index is the map's current size, and the map is new for each
                            // offer, so keys count up from images0 in upload order.
                            images_urls.put("images"+images_urls.size(), uri.toString());

                            // The thumbnail reuses the same bitmap and file name.
                            uplod_thumb_image(bitmap,image_name,bitmaps_uri,selectd_i);



                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failed URL fetch dismisses the dialog and stops the chain; this
                            // offer is not written.
                            Toast.makeText(context2, "an error occured", Toast.LENGTH_SHORT).show();
                            Log.d("download_error", e.getMessage());
                            progressDialog.dismiss();

                        }
                    });




                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed upload also ends the chain with nothing written for this offer, and
                    // the publish loop does not move on.
                    Log.d("erorr",e.getMessage());
                    Toast.makeText(context2,""+e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();

                }
            });

        }
        public void uplod_thumb_image(Bitmap thumb_bitmap,final String image_name, final HashMap<String, String> bitmaps_uri, final int selectd_i){

            // Thumbnails go to offers_images/thumb_image/<name>.jpg, under the same name as the
            // full image.
            final StorageReference thumb_filepath = storageReference.child("offers_images").child("thumb_image").child(image_name+".jpg");


            // Scales to exactly 200x200 with filtering and does not keep the aspect ratio; a
            // 1600x1200 image also becomes 200x200.
            Bitmap thumb_bitmap_new = Bitmap.createScaledBitmap(thumb_bitmap,200,200,true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumb_bitmap_new.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();

            // The order in which the listeners are registered does not change which one fires.
            thumb_filepath.putBytes(data).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    Toast.makeText(context2, "failed uploading thumb_image", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();



                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    thumb_filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {

                            thumb_image = uri.toString();
                            // Keys count up from thumb_images0 in the same way as the full-image
                            // keys.
                            thumb_images_urls.put("thumb_images"+thumb_images_urls.size(), uri.toString());
                            // Completion is decided by comparing the thumbnail count with the
                            // number of image keys. With three keys, the record is written after
                            // the third thumbnail URL arrives.
                            if(thumb_images_urls.size() == bitmaps_uri.size()) {
                                complete_adding_offer(selectd_i);
                            }else{
                                // Moves to the next image key and repeats the upload for it.
                                bitmap_position++;
                                upload_images(bitmaps_uri,selectd_i);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count follows the shared static list.
            return itemsData2.size();
        }
    }

    /**
     * Caches the row's views so binding does not search the layout each time.
     */
    public static class ViewHolder2 extends RecyclerView.ViewHolder{
        View mView;
        LinearLayout offer_layout;

        /**
         * Set only by checkbox_visible, not by the constructor.
         */
        Button select_CB;
        TextView row_offer_aqar_type_TV;
        TextView row_offer_price_TV;
        TextView row_offer_additional_data1_TV;
        TextView row_offer_additional_data2_TV;
        TextView row_offer_additional_data3_TV;
        TextView row_offer_additional_data4_TV;
        TextView row_offer_location_TV;
        TextView row_offer_date_TV;
        ImageView row_offer_image;

        public ViewHolder2(View itemView) {
            super(itemView);
            mView=itemView;

            row_offer_aqar_type_TV = mView.findViewById(R.id.row_offer_aqar_type_TV);
            row_offer_price_TV = mView.findViewById(R.id.row_offer_price_TV);

            row_offer_additional_data1_TV = mView.findViewById(R.id.row_offer_additional_data1_TV);
            row_offer_additional_data2_TV = mView.findViewById(R.id.row_offer_additional_data2_TV);
            row_offer_additional_data3_TV = mView.findViewById(R.id.row_offer_additional_data3_TV);
            row_offer_additional_data4_TV = mView.findViewById(R.id.row_offer_additional_data4_TV);
            row_offer_location_TV = mView.findViewById(R.id.row_offer_location_TV);
            row_offer_date_TV = mView.findViewById(R.id.row_offer_date_TV);
            // The row image uses the id view_offer_image.
            row_offer_image = mView.findViewById(R.id.view_offer_image);
        }

        boolean checkbox_visible() {
            select_CB = mView.findViewById(R.id.select_CB);

            return select_CB.getVisibility() == View.VISIBLE;
        }

        /**
         * Shows the given bitmap; a null bitmap clears the image.
         */
        public void setImage(Bitmap offer_bitmap,Context context) {

            row_offer_image.setImageBitmap(offer_bitmap);


        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws, so the fragment cannot
        // be added there.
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
        // Cleared so onButtonPressed no longer calls into a detached activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener2 {
        /**
         * Single callback through which onButtonPressed passes its uri to the host.
         */
        void onFragmentInteraction(Uri uri);
    }
}
