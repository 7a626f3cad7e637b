/*
 * Shows the settings actions for one offer, whose id comes from the "offer_id" argument. Each
 * TextView in the request_settings layout gets a click handler that works either on the Firebase
 * node offers/<offer_id> or on the OfferClass held by the host offer_view_my_offer activity.
 * Actions that reach the server first pass internetConnection() and otherwise show a Snackbar. An
 * id containing "Later" marks an offer kept only on the device, and onCreateView relabels the
 * buttons for it so the stop button opens the editor through lateUpdate(). lateUpdate() and
 * update() hand offer_add_new the same five extras, stop_pub() moves a server offer into the list
 * saved through gson_helper, and tahdeeth() re-posts the offer under a new push key with the
 * current time.
 */
package com.lorbelix.a3qarat.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.offer_add_new;
import com.lorbelix.a3qarat.Activities.offer_view_my_offer;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Dialogs.ExportImgOffer;
import com.lorbelix.a3qarat.Helpers.gson_helper;
import com.lorbelix.a3qarat.R;
import com.lorbelix.a3qarat.Utils.dialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Must be hosted by an offer_view_my_offer activity and be given an "offer_id" argument, because
 * onCreateView casts the activity and dereferences offer_id. If either is wrong, creating the view
 * throws.
 */
public class offer_settings extends Fragment {
    int Number;
    /**
     * Root inflated in onCreateView. defineVariables looks up the six buttons inside it, so it
     * must be set before that call.
     */
    View view;
    /**
     * The six action buttons, each filled in by defineVariables and given one listener by the
     * matching *_onClick method.
     */
    TextView settings_share,settings_update,settings_delete,settings_stop_pub,settings_export_img,settings_tahdeeth;
    /**
     * Points at offers/<offer_id>. Every server read, removal and copy in this class goes through
     * it, and tahdeeth deletes this node after copying it to a new key.
     */
    DatabaseReference databaseReference ;
    /**
     * Stays null when the fragment has no arguments or no "offer_id" key. An id containing "Later"
     * switches the screen into the mode for locally kept offers.
     */
    String offer_id;
    /**
     * Host activity cast in onCreateView. Its ofr field feeds lateUpdate, shareLater and the
     * "offer" extra, and its offer_position field picks between publish and update.
     */
    offer_view_my_offer offer_view_my_offer;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before onCreateView runs, because onCreateView needs offer_id for both
        // the database path and the label switch.
        if (getArguments() != null) {
            offer_id = getArguments().getString("offer_id");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.request_settings, container, false);
        // Must run before the *_onClick calls below, since each of them attaches a listener to a
        // TextView this method fills in.
        defineVariables();
        // Throws ClassCastException if the fragment is placed in any other activity.
        offer_view_my_offer = (offer_view_my_offer)getActivity();
        // Assigned before any click can happen. The handlers below read it only when a button is
        // tapped.
        databaseReference = FirebaseDatabase.getInstance().getReference().child("offers").child(offer_id);
        stop_pub_onClick();
        delete_onClick();
        update_onClick();
        share_onClick();
        export_img_onClick();
        tahdeethOnClick();
        // For locally kept offers, settings_update gets a different label. The stop button gets
        // the exact text that stop_pub_onClick compares with, so a tap on it goes to lateUpdate
        // instead of stop_pub. The delete and repost buttons are hidden.
        if(offer_id.contains("Later")){
            settings_update.setText("نشر");
            settings_stop_pub.setText("تعديل");
            settings_delete.setVisibility(View.GONE);
            settings_tahdeeth.setVisibility(View.GONE);
        }else{
            // Only settings_update is relabelled here. The stop button keeps its layout text, and
            // stop_pub runs only if that text differs from the one compared in stop_pub_onClick.
            settings_update.setText("تعديل");
        }
        return view;
    }
    /**
     * Each id must exist in request_settings. Otherwise findViewById returns null for it, and the
     * matching *_onClick call throws when it sets the listener.
     */
    public void defineVariables(){
        settings_share = view.findViewById(R.id.settings_share);
        settings_stop_pub = view.findViewById(R.id.settings_stop_pub);
        settings_update = view.findViewById(R.id.settings_update);
        settings_delete = view.findViewById(R.id.settings_delete);
        settings_export_img = view.findViewById(R.id.settings_export_img);
        settings_tahdeeth = view.findViewById(R.id.settings_tahdeeth);

    }


    private void tahdeethOnClick() {
        settings_tahdeeth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                // Connectivity is checked at tap time, not when the listener is attached, so the
                // same button can work later once a network is back.
                if(internetConnection()){
                    tahdeeth();
                }else {
                    // Snackbar.make takes a duration in milliseconds as well as the LENGTH_
                    // constants, so 2000 keeps the message up for two seconds.
                    Snackbar.make(view,"لا يوجد اتصال بالإنترنت",2000).show();
                }
            }
        });
    }

    /**
     * Reposts the offer: copies every child of offers/<offer_id> to a new push key, overwrites
     * offer_id and date there, deletes the old node and opens Main2Activity. The steps are chained
     * so the old node is removed only after the thumb_image write on the new node has succeeded.
     */
    private void tahdeeth() {
        // Shown before the read. It is dismissed in the refused branch or after the old node has
        // been removed.
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("الرجاء الانتظار قليلا");
        progressDialog.show();
        // Read once, so neither a refused tap nor a later change of the node runs the copy again.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Holds only the flat children. The three nested image maps are left out because
                // ds.getValue().toString() would turn a map into one string such as "{a=b}".
                HashMap<String, String> offer_class_hashmap = new HashMap<>();
                for(DataSnapshot ds:dataSnapshot.getChildren()){
                    // The test uses contains, so any key holding one of these words, such as
                    // "images2", is also left out of the flat copy.
                    if (!(ds.getKey().contains("bitmaps_uri") || ds.getKey().contains("images") || ds.getKey().contains("thumb_image"))){
                        offer_class_hashmap.put(ds.getKey(), ds.getValue().toString());
                    }
                }
                // Each nested map is copied with its stored child keys unchanged, unlike update
                // and stop_pub, which renumber bitmaps_uri.
                final HashMap<String,String> bitmaps_uri = new HashMap<>();
                for(DataSnapshot ds:dataSnapshot.child("bitmaps_uri").getChildren()){
                    bitmaps_uri.put(ds.getKey(),ds.getValue().toString());
                }
                final HashMap<String,String> images = new HashMap<>();
                for(DataSnapshot ds:dataSnapshot.child("images").getChildren()){
                    images.put(ds.getKey(),ds.getValue().toString());
                }
                final HashMap<String,String> thumb_image = new HashMap<>();
                for(DataSnapshot ds:dataSnapshot.child("thumb_image").getChildren()){
                    thumb_image.put(ds.getKey(),ds.getValue().toString());
                }
                // An empty map means the node no longer exists. A null "date" child on a non-empty
                // node would throw in the parsing line.
                if(offer_class_hashmap.size()>0){
                    // The stored date is a millisecond count kept as a string. The new node's date
                    // is written back below in the same form, so the next repost can parse it
                    // again.
                    Long offer_date = Long.valueOf(dataSnapshot.child("date").getValue().toString());
                    // TwoFragment.getDateDiff decides whether enough time has passed. A result of
                    // zero or less refuses the repost with a toast and leaves the old node
                    // untouched.
                    if(TwoFragment.getDateDiff(offer_date) > 0){
                        // push() creates the key on the client, so new_id is known before anything
                        // is written.
                        final DatabaseReference DbR = FirebaseDatabase.getInstance().getReference().child("offers").push();
                        final String new_id = DbR.getKey();
                        // The flat map goes first because setValue replaces the whole new node.
                        // The nested maps and the new offer_id and date are written only after it
                        // completes, or this write would erase them.
                        DbR.setValue(offer_class_hashmap).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if(task.isSuccessful()){
                                    // These child writes are not awaited. Only the thumb_image
                                    // write below gates the removal of the old node.
                                    DbR.child("bitmaps_uri").setValue(bitmaps_uri);
                                    DbR.child("images").setValue(images);
                                    // Replaces the old id that came along in the flat map, so the
                                    // node's offer_id equals its own key.
                                    DbR.child("offer_id").setValue(new_id);
                                    // The current time in milliseconds as a string, the same form
                                    // the parse above expects on the next repost.
                                    String date = String.valueOf(new Date().getTime());
                                    DbR.child("date").setValue(date);
                                    DbR.child("thumb_image").setValue(thumb_image).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // The old node is deleted only after the thumb_image
                                            // write on the new node succeeds, so the old node
                                            // stays in place if that write fails.
                                            databaseReference.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    progressDialog.dismiss();
                                                    // Opens Main2Activity on top. The current host
                                                    // activity is not finished here.
                                                    startActivity(new Intent(getActivity(), Main2Activity.class));
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        });

                    }else {
                        // Uses the host activity as the context. No copy, removal or navigation
                        // happens in this branch.
                        Toast.makeText(offer_view_my_offer,"يجب أن يكون الفرق بين كل تحديث 24 ساعة على الأقل",Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

    }

    /**
     * Routes by the button's current text, which onCreateView sets for locally kept offers. The
     * same button either opens the editor for a local offer or moves a server offer into local
     * storage.
     */
    public void stop_pub_onClick(){
        settings_stop_pub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                // Editing a local offer needs no server access, so only the else branch checks
                // connectivity.
                if(settings_stop_pub.getText().toString().equals("تعديل")){
                    lateUpdate();
                }else {
                    if(internetConnection()){
                        stop_pub();
                    }else {
                        Snackbar.make(view,"لا يوجد اتصال بالإنترنت",2000).show();
                    }
                }

            }
        });

    }

    /**
     * Builds the editor input from the activity's in-memory OfferClass instead of the database,
     * for offers that have no server node. The maps use the same keys as update(), so
     * offer_add_new gets the same shape from both paths.
     */
    private void lateUpdate() {
        OfferClass ofr = offer_view_my_offer.ofr;
        HashMap<String,String> offer_class_hashmap = new HashMap<>();
        // ofr and its offer_3qar_type and offer_type fields must be non-null, because equals is
        // called on both type values below.
        final String offer_3qar_type = ofr.offer_3qar_type;
        //aqar location things
        offer_class_hashmap.put("offer_type",ofr.offer_type);
        offer_class_hashmap.put("offer_3qar_type",ofr.offer_3qar_type);
        offer_class_hashmap.put("offer_location",ofr.offer_location);
        offer_class_hashmap.put("offer_discription",ofr.offer_discription);
        offer_class_hashmap.put("latitude",ofr.latitude);
        offer_class_hashmap.put("longitude",ofr.longitude);
        //::::::::::::::::::        AQAR DATA    ::::::::::::::::::::::
        HashMap<String,String> Aqargrandhashmap = new HashMap<>();
        if(offer_3qar_type.equals("عمارة، بيت")){
            Aqargrandhashmap.put("street_width",ofr.street_width);
            Aqargrandhashmap.put("aqar_old",ofr.aqar_old);
            Aqargrandhashmap.put("hosh",ofr.hosh);
            Aqargrandhashmap.put("park",ofr.park);
            Aqargrandhashmap.put("khazzan",ofr.khazzan);
            Aqargrandhashmap.put("building_type",ofr.building_type);
            Aqargrandhashmap.put("ground_own",ofr.ground_own);
            Aqargrandhashmap.put("usage",ofr.usage);
            Aqargrandhashmap.put("building_level",ofr.building_level);
            Aqargrandhashmap.put("layers_count",ofr.layers_count);
            Aqargrandhashmap.put("departments_count",ofr.departments_count);
            Aqargrandhashmap.put("rooms_count",ofr.rooms_count);
            Aqargrandhashmap.put("markets_count",ofr.markets_count);

        }else if(offer_3qar_type.equals("أرض")){
            Aqargrandhashmap.put("street_width",ofr.street_width);
            Aqargrandhashmap.put("ground_state",ofr.ground_state);
            Aqargrandhashmap.put("foreground",ofr.foreground);
            Aqargrandhashmap.put("foreground_width",ofr.foreground_width);
            Aqargrandhashmap.put("ground_own",ofr.ground_own);
            Aqargrandhashmap.put("usage",ofr.usage);
        }else if(offer_3qar_type.equals("شقة")){
            Aqargrandhashmap.put("balkoneh",ofr.balkoneh);
            Aqargrandhashmap.put("foreground",ofr.foreground);
            Aqargrandhashmap.put("hosh",ofr.hosh);
            Aqargrandhashmap.put("park",ofr.park);
            Aqargrandhashmap.put("khazzan",ofr.khazzan);
            Aqargrandhashmap.put("layer_num",ofr.layer_num);
            Aqargrandhashmap.put("layer_num",ofr.layer_num);
            Aqargrandhashmap.put("baths_count",ofr.baths_count);
            Aqargrandhashmap.put("rooms_count",ofr.rooms_count);
        }else if(offer_3qar_type.equals("محل")){
            Aqargrandhashmap.put("street_width",ofr.street_width);
            Aqargrandhashmap.put("foreground",ofr.foreground);
        }else if(offer_3qar_type.equals("مزرعة")){
            Aqargrandhashmap.put("wells_count",ofr.wells_count);
            Aqargrandhashmap.put("trees_count",ofr.trees_count);
        }
        // Any offer_type other than this one string is treated as rent and gets the offer_rent_*
        // fields.
        if(ofr.offer_type.equals("بيع")){
            offer_class_hashmap.put("offer_sell_distance_unit",ofr.offer_sell_distance_unit);
            offer_class_hashmap.put("offer_sell_coin",ofr.offer_sell_coin);
            offer_class_hashmap.put("offer_sell_qasab",ofr.offer_sell_qasab);
            offer_class_hashmap.put("offer_sell_distance",ofr.offer_sell_distance);
            offer_class_hashmap.put("offer_sell_price",ofr.offer_sell_price);
        }else {
            offer_class_hashmap.put("offer_rent_price",ofr.offer_rent_price);
            offer_class_hashmap.put("offer_rent_distance",ofr.offer_rent_distance);
            offer_class_hashmap.put("offer_rent_distance_unit",ofr.offer_rent_distance_unit);
            offer_class_hashmap.put("offer_rent_coin",ofr.offer_rent_coin);
            offer_class_hashmap.put("offer_rent_type",ofr.offer_rent_type);
        }
        // Any exception while building or starting the intent is swallowed, so a failure leaves
        // this screen open with no message.
        try {
            Intent intent = new Intent(getContext(), offer_add_new.class);
            intent.putExtra("Aqar_hash2", Aqargrandhashmap);
            intent.putExtra("offer_hash2", offer_class_hashmap);
            // Passes ofr.bitmaps_uri directly, with its stored keys, where update() sends a
            // renumbered copy.
            intent.putExtra("bitmaps_uri",ofr.bitmaps_uri);
            // Uses the same extra key as update(), so the editor receives the current offer_id
            // whatever kind of offer it is.
            intent.putExtra("update_offer_id",offer_id);
            intent.putExtra("offer",ofr);

            getActivity().startActivity(intent);
            // The host activity is finished right after the editor starts, so pressing back in
            // offer_add_new does not return to it.
            getActivity().finish();
        }catch (Exception e){

        }
    }



    public void delete_onClick(){
        settings_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                // Connectivity is checked before the confirmation dialog, so the dialog appears
                // only when internetConnection() reports a connected network.
                if(internetConnection()){
                    delete();
                }else {
                    Snackbar.make(view,"لا يوجد اتصال بالإنترنت",2000).show();
                }
            }
        });

    }

    /**
     * Asks for confirmation through dialog.myDialog. offers/<offer_id> is removed only when yes is
     * called with true.
     */
    private void delete() {
        dialog.myDialog("حذف العرض","هل أنت متأكد أنك تريد حذف الإعلان","حذف","إلغاء",getActivity(),new dialog.yesDialog(){
            @Override
            public boolean yes(boolean b) {
                // The toast and finish run only from the success listener of the removal.
                if (b) databaseReference.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(getActivity(),"تم حذف الطلب",Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                });
                return false;
            }
        });


    }

    /**
     * offer_position on the host activity picks the action. For example, a position of 0 calls
     * publish(), while -1 calls update() and opens the editor.
     */
    public void update_onClick(){
        settings_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                if(internetConnection()){
                    if(offer_view_my_offer.offer_position >= 0 ){
                        publish();
                    }else {
                        update();
                    }
                }else {
                    Snackbar.make(view,"لا يوجد اتصال بالإنترنت",2000).show();
                }
            }
        });

    }

    /**
     * Shows a short toast, then replaces the content of R.id.offer_layout in the host activity
     * with a ma3_offer_frag built for offer_view_my_offer.offer_position.
     */
    private void publish() {


        Toast.makeText(offer_view_my_offer,"s",Toast.LENGTH_SHORT).show();
        final ma3_offer_frag offer_frag = ma3_offer_frag.newInstance(offer_view_my_offer.offer_position);
        // commit() only schedules the replacement. It is carried out after this click handler
        // returns.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.offer_layout,offer_frag).commit();

    }

    public void share_onClick(){
        settings_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                // The connectivity check guards both branches, including shareLater, which reads
                // only in-memory data.
                if(internetConnection()){
                    // offers kept for later publishing exist only locally
                    if(offer_id.contains("Later")){
                        shareLater();
                    }else {
                        share();
                    }
                }else {
                    Snackbar.make(view,"لا يوجد اتصال بالإنترنت",2000).show();
                }

            }
        });

    }

    /**
     * Opens ExportImgOffer as a dialog without any network check. Nothing happens while
     * getFragmentManager() returns null, which is the case when the fragment is not attached.
     */
    public void export_img_onClick(){
        settings_export_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getFragmentManager()!=null){
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    DialogFragment df = new ExportImgOffer();
                    // setStyle must be called before show so the style is in place when the dialog
                    // is created.
                    df.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    // The string is the tag under which the fragment manager keeps this dialog.
                    df.show(fragmentTransaction, "تصدير كصورة");
                }
            }
        });

    }




    /**
     * Captures the activity's export_image_layout through its drawing cache and shares the result.
     * The layout must already be laid out with a non-zero size, or getDrawingCache can return
     * null.
     */
    private void export_img(){
        LinearLayout offer_export_layout = offer_view_my_offer.findViewById(R.id.export_image_layout);
        // Enabling the cache before buildDrawingCache makes the view keep the bitmap it draws,
        // which getDrawingCache then returns.
        offer_export_layout.setDrawingCacheEnabled(true);
        offer_export_layout.buildDrawingCache();
        Bitmap bm = offer_export_layout.getDrawingCache();
        shareItem(bm);

    }
    /**
     * Sends one JPEG through the system chooser. The stream extra comes from getLocalBitmapUri and
     * is null if writing the file failed.
     */
    public void shareItem(Bitmap bitmap) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    /**
     * Writes the bitmap as a JPEG into the app's external Pictures folder and returns a content
     * Uri for it. The millisecond timestamp gives each call its own file name,
     * share_image_<millis>.jpg, and the files are not deleted here.
     */
    public Uri getLocalBitmapUri(Bitmap bitmap) {
        Uri bmpUri = null;
        try {
            File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, giving the most detail and the largest
            // file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The authority must match a FileProvider declared for this app, and the Pictures
            // folder must be among its paths. Otherwise getUriForFile throws
            // IllegalArgumentException, which the IOException catch below does not cover.
            bmpUri = FileProvider.getUriForFile(getActivity(), "com.lorbelix.a3qarat.provider", file);
        } catch (IOException e) {
            // On an I/O failure the method returns the initial null.
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Builds the share text from the stored server node rather than from the activity's
     * OfferClass, so it shows the values currently saved.
     */
    private void share() {
        // The share chooser runs from onDataChange. The node is read once, so a later change or
        // removal of the offer does not open the chooser again.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // offer_type must exist, because equals is called on it directly below.
                String offer_type = dataSnapshot.child("offer_type").getValue(String.class);
                String offer_3qar_type = dataSnapshot.child("offer_3qar_type").getValue(String.class);
                String offer_location = dataSnapshot.child("offer_location").getValue(String.class);
                String latitude = dataSnapshot.child("latitude").getValue(String.class);
                String longitude = dataSnapshot.child("longitude").getValue(String.class);
                String uid = dataSnapshot.child("uid").getValue(String.class);
                String user_name = dataSnapshot.child("user_name").getValue(String.class);
                String user_phone = dataSnapshot.child("user_phone").getValue(String.class);
                String date = dataSnapshot.child("date").getValue(String.class);
                String offer_discription = dataSnapshot.child("offer_discription").getValue(String.class);
                // The text has seven lines: headline, price with currency, area with unit,
                // location, description, advertiser name and phone. An optional map link and the
                // app link follow.
                String message = null;
                // Sale offers read the offer_sell_* children. Every other type reads offer_rent_*
                // and adds the rent type after " - " in the headline.
                if(offer_type.equals("بيع")){
                    String offer_sell_distance_unit = dataSnapshot.child("offer_sell_distance_unit").getValue(String.class);
                    String offer_sell_coin = dataSnapshot.child("offer_sell_coin").getValue(String.class);
                    String offer_sell_qasab = dataSnapshot.child("offer_sell_qasab").getValue(String.class);
                    String offer_sell_distance = dataSnapshot.child("offer_sell_distance").getValue(String.class);
                    String offer_sell_price = dataSnapshot.child("offer_sell_price").getValue(String.class);


                    // A missing child is joined in as the text "null". For example, a missing coin
                    // gives a price line ending in " null".
                    message = offer_3qar_type + " لل" + offer_type + "\n" +"السعر:  " + offer_sell_price + " " + offer_sell_coin + "\n" +
                            "المساحة: " + " " + offer_sell_distance+" "+offer_sell_distance_unit + "\n" +
                            "الموقع : " + offer_location +"\n"+
                            "تفاصيل إضافية: " + offer_discription +"\n"+
                            "اسم المعلن: " + user_name + "\n" +
                            "رقم المعلن: " + user_phone+"\n" ;


                }else {
                    String offer_rent_price = dataSnapshot.child("offer_rent_price").getValue(String.class);
                    String offer_rent_distance = dataSnapshot.child("offer_rent_distance").getValue(String.class);
                    String offer_rent_distance_unit = dataSnapshot.child("offer_rent_distance_unit").getValue(String.class);
                    String offer_rent_coin = dataSnapshot.child("offer_rent_coin").getValue(String.class);
                    String offer_rent_type = dataSnapshot.child("offer_rent_type").getValue(String.class);

                    message = offer_3qar_type + " لل" + offer_type + " - " +offer_rent_type+ "\n" +"السعر:  "+ offer_rent_price + " " + offer_rent_coin + "\n" +
                            "المساحة: " + " " + offer_rent_distance+" "+offer_rent_distance_unit + "\n" +
                            "الموقع : " + offer_location+"\n"+
                            "تفاصيل إضافية: " + offer_discription+"\n"+
                            "اسم المعلن: " + user_name + "\n" +
                            "رقم المعلن: " + user_phone+"\n" ;

                }

                // The link is added whenever latitude exists. Latitude "24.7" and longitude "46.6"
                // produce a link ending in q=24.7,46.6.
                if(latitude!=null){
                    message += "\n" +"موقع على الخريطة: " + "\n"+("http://maps.google.com?q="+latitude+","+longitude);
                }
                // The app link string resource is appended in every case as the last line.
                message += "\n"+getString(R.string.app_link);
                // Any failure to start the chooser is caught and dropped, so nothing is shown to
                // the user.
                try {
                    Intent sendMassage=new Intent(Intent.ACTION_SEND);
                    sendMassage.setType("text/plain");
                    sendMassage.putExtra(Intent.EXTRA_TEXT,message);
                    startActivity(Intent.createChooser(sendMassage, "اختيار:"));
                }catch (Exception e){
                    String t = e.toString();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



    }

    /**
     * Same text layout as share(), built from the activity's OfferClass, so it works for offers
     * that have no server node.
     */
    private void shareLater() {
        OfferClass ofr = offer_view_my_offer.ofr;
        String message;
        if(ofr.offer_type.equals("بيع")){

            message = ofr.offer_3qar_type + " لل" + ofr.offer_type + "\n" +"السعر:  " + ofr.offer_sell_price + " " + ofr.offer_sell_coin + "\n" +
                    "المساحة: " + " " + ofr.offer_sell_distance+" "+ofr.offer_sell_distance_unit + "\n" +
                    "الموقع : " + ofr.offer_location +"\n"+
                    "تفاصيل إضافية: " + ofr.offer_discription +"\n"+
                    "اسم المعلن: " + ofr.user_name + "\n" +
                    "رقم المعلن: " + ofr.user_phone+"\n" ;

        }else {
            message = ofr.offer_3qar_type + " لل" + ofr.offer_type + " - " +ofr.offer_rent_type+ "\n" +"السعر:  "+ ofr.offer_rent_price + " " + ofr.offer_rent_coin + "\n" +
                    "المساحة: " + " " + ofr.offer_rent_distance+" "+ofr.offer_rent_distance_unit + "\n" +
                    "الموقع : " + ofr.offer_location+"\n"+
                    "تفاصيل إضافية: " + ofr.offer_discription+"\n"+
                    "اسم المعلن: " + ofr.user_name + "\n" +
                    "رقم المعلن: " + ofr.user_phone+"\n" ;
        }


        // Skips the map line when latitude is null or contains the text "null", so a coordinate
        // stored as the string "null" does not produce a link like q=null,null.
        if(ofr.latitude!=null && !ofr.latitude.contains("null")){
            message += "\n" +"موقع على الخريطة: " + "\n"+("http://maps.google.com?q="+ofr.latitude+","+ofr.longitude);
        }
        message += "\n"+getString(R.string.app_link);
        try {
            Intent sendMassage=new Intent(Intent.ACTION_SEND);
            sendMassage.setType("text/plain");
            sendMassage.putExtra(Intent.EXTRA_TEXT,message);
            startActivity(Intent.createChooser(sendMassage, "اختيار:"));
        }catch (Exception e){
            String t = e.toString();
        }

    }


    /**
     * Loads the stored offer once and opens offer_add_new. It passes the shared and price fields,
     * the property fields as a second map, the image uris, the id and the activity's OfferClass.
     */
    private void update() {
        // Read once, so the save made from the editor does not open offer_add_new again.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Gets the shared fields and then either the sale or the rent fields.
                // Property-type fields go into Aqargrandhashmap instead.
                HashMap<String,String> offer_class_hashmap = new HashMap<>();
                String offer_type = dataSnapshot.child("offer_type").getValue(String.class);
                String offer_3qar_type = dataSnapshot.child("offer_3qar_type").getValue(String.class);
                String offer_location = dataSnapshot.child("offer_location").getValue(String.class);
                String latitude = dataSnapshot.child("latitude").getValue(String.class);
                String longitude = dataSnapshot.child("longitude").getValue(String.class);
                String uid = dataSnapshot.child("uid").getValue(String.class);
                String user_name = dataSnapshot.child("user_name").getValue(String.class);
                String user_phone = dataSnapshot.child("user_phone").getValue(String.class);
                String date = dataSnapshot.child("date").getValue(String.class);
                String discription = dataSnapshot.child("offer_discription").getValue(String.class);
                //aqar location things
                offer_class_hashmap.put("offer_type",offer_type);
                offer_class_hashmap.put("offer_3qar_type",offer_3qar_type);
                offer_class_hashmap.put("offer_location",offer_location);
                offer_class_hashmap.put("offer_discription",discription);
                offer_class_hashmap.put("latitude",latitude);
                offer_class_hashmap.put("longitude",longitude);
                //::::::::::::::::::        AQAR DATA    ::::::::::::::::::::::
                HashMap<String,String> Aqargrandhashmap = new HashMap<>();
                // offer_3qar_type must exist, as equals is called on it. A type outside these five
                // leaves the property map empty.
                if(offer_3qar_type.equals("عمارة، بيت")){
                    String street_width = dataSnapshot.child("street_width").getValue(String.class);
                    String aqar_old = dataSnapshot.child("aqar_old").getValue(String.class);
                    String hosh = dataSnapshot.child("hosh").getValue(String.class);
                    String park = dataSnapshot.child("park").getValue(String.class);
                    String khazzan = dataSnapshot.child("khazzan").getValue(String.class);
                    String building_type = dataSnapshot.child("building_type").getValue(String.class);
                    String ground_own = dataSnapshot.child("ground_own").getValue(String.class);
                    String usage = dataSnapshot.child("usage").getValue(String.class);
                    String building_level = dataSnapshot.child("building_level").getValue(String.class);
                    String layers_count = dataSnapshot.child("layers_count").getValue(String.class);
                    String departments_count = dataSnapshot.child("departments_count").getValue(String.class);
                    String rooms_count = dataSnapshot.child("rooms_count").getValue(String.class);
                    String markets_count = dataSnapshot.child("markets_count").getValue(String.class);

                    Aqargrandhashmap.put("street_width",street_width);
                    Aqargrandhashmap.put("aqar_old",aqar_old);
                    Aqargrandhashmap.put("hosh",hosh);
                    Aqargrandhashmap.put("park",park);
                    Aqargrandhashmap.put("khazzan",khazzan);
                    Aqargrandhashmap.put("building_type",building_type);
                    Aqargrandhashmap.put("ground_own",ground_own);
                    Aqargrandhashmap.put("usage",usage);
                    Aqargrandhashmap.put("building_level",building_level);
                    Aqargrandhashmap.put("layers_count",layers_count);
                    Aqargrandhashmap.put("departments_count",departments_count);
                    Aqargrandhashmap.put("rooms_count",rooms_count);
                    Aqargrandhashmap.put("markets_count",markets_count);

                }else if(offer_3qar_type.equals("أرض")){
                    String street_width = dataSnapshot.child("street_width").getValue(String.class);
                    String ground_own = dataSnapshot.child("ground_own").getValue(String.class);
                    String usage = dataSnapshot.child("usage").getValue(String.class);
                    String ground_state = dataSnapshot.child("ground_state").getValue(String.class);
                    String foreground = dataSnapshot.child("foreground").getValue(String.class);
                    String foreground_width = dataSnapshot.child("foreground_width").getValue(String.class);

                    Aqargrandhashmap.put("street_width",street_width);
                    Aqargrandhashmap.put("ground_state",ground_state);
                    Aqargrandhashmap.put("foreground",foreground);
                    Aqargrandhashmap.put("foreground_width",foreground_width);
                    Aqargrandhashmap.put("ground_own",ground_own);
                    Aqargrandhashmap.put("usage",usage);

                }else if(offer_3qar_type.equals("شقة")){

                    String hosh = dataSnapshot.child("hosh").getValue(String.class);
                    String park = dataSnapshot.child("park").getValue(String.class);
                    String khazzan = dataSnapshot.child("khazzan").getValue(String.class);
                    String balkoneh = dataSnapshot.child("balkoneh").getValue(String.class);
                    String foreground = dataSnapshot.child("foreground").getValue(String.class);
                    String rooms_count = dataSnapshot.child("rooms_count").getValue(String.class);
                    String layer_num = dataSnapshot.child("layer_num").getValue(String.class);
                    String baths_count = dataSnapshot.child("baths_count").getValue(String.class);

                    Aqargrandhashmap.put("balkoneh",balkoneh);
                    Aqargrandhashmap.put("foreground",foreground);
                    Aqargrandhashmap.put("hosh",hosh);
                    Aqargrandhashmap.put("park",park);
                    Aqargrandhashmap.put("khazzan",khazzan);
                    Aqargrandhashmap.put("layer_num",layer_num);
                    Aqargrandhashmap.put("layer_num",layer_num);
                    Aqargrandhashmap.put("baths_count",baths_count);
                    Aqargrandhashmap.put("rooms_count",rooms_count);

                }else if(offer_3qar_type.equals("محل")){
                    String street_width = dataSnapshot.child("street_width").getValue(String.class);
                    String foreground = dataSnapshot.child("foreground").getValue(String.class);

                    Aqargrandhashmap.put("street_width",street_width);
                    Aqargrandhashmap.put("foreground",foreground);
                }else if(offer_3qar_type.equals("مزرعة")){
                    String wells_count = dataSnapshot.child("wells_count").getValue(String.class);
                    String trees_count = dataSnapshot.child("trees_count").getValue(String.class);

                    Aqargrandhashmap.put("wells_count",wells_count);
                    Aqargrandhashmap.put("trees_count",trees_count);
                }
                // Keys are rebuilt from the map's current size at each step. Children in snapshot
                // order become image_uri0, image_uri1 and so on, whatever their stored keys were.
                final HashMap<String,String> bitmaps_uri = new HashMap<>();
                for(DataSnapshot ds:dataSnapshot.child("bitmaps_uri").getChildren()){
                    // For example, stored keys "x" and "y" arrive in the editor as image_uri0 and
                    // image_uri1 with their values unchanged.
                    bitmaps_uri.put("image_uri"+bitmaps_uri.size(),ds.getValue().toString());
                }
                if(offer_type.equals("بيع")){
                    String offer_sell_distance_unit = dataSnapshot.child("offer_sell_distance_unit").getValue(String.class);
                    String offer_sell_coin = dataSnapshot.child("offer_sell_coin").getValue(String.class);
                    String offer_sell_qasab = dataSnapshot.child("offer_sell_qasab").getValue(String.class);
                    String offer_sell_distance = dataSnapshot.child("offer_sell_distance").getValue(String.class);
                    String offer_sell_price = dataSnapshot.child("offer_sell_price").getValue(String.class);

                    offer_class_hashmap.put("offer_sell_distance_unit",offer_sell_distance_unit);
                    offer_class_hashmap.put("offer_sell_coin",offer_sell_coin);
                    offer_class_hashmap.put("offer_sell_qasab",offer_sell_qasab);
                    offer_class_hashmap.put("offer_sell_distance",offer_sell_distance);
                    offer_class_hashmap.put("offer_sell_price",offer_sell_price);


                }else {
                    String offer_rent_price = dataSnapshot.child("offer_rent_price").getValue(String.class);
                    String offer_rent_distance = dataSnapshot.child("offer_rent_distance").getValue(String.class);
                    String offer_rent_distance_unit = dataSnapshot.child("offer_rent_distance_unit").getValue(String.class);
                    String offer_rent_coin = dataSnapshot.child("offer_rent_coin").getValue(String.class);
                    String offer_rent_type = dataSnapshot.child("offer_rent_type").getValue(String.class);

                    offer_class_hashmap.put("offer_rent_price",offer_rent_price);
                    offer_class_hashmap.put("offer_rent_distance",offer_rent_distance);
                    offer_class_hashmap.put("offer_rent_distance_unit",offer_rent_distance_unit);
                    offer_class_hashmap.put("offer_rent_coin",offer_rent_coin);
                    offer_class_hashmap.put("offer_rent_type",offer_rent_type);
                }
                // Same extras as lateUpdate, with the image map taken from the server instead of
                // from ofr.
                try {
                    Intent intent = new Intent(getContext(), offer_add_new.class);
                    intent.putExtra("Aqar_hash2", Aqargrandhashmap);
                    intent.putExtra("offer_hash2", offer_class_hashmap);
                    intent.putExtra("bitmaps_uri",bitmaps_uri);
                    intent.putExtra("update_offer_id",offer_id);
                    // The "offer" extra still comes from the activity's in-memory OfferClass, not
                    // from this snapshot.
                    intent.putExtra("offer",offer_view_my_offer.ofr);

                    getActivity().startActivity(intent);
                    getActivity().finish();
                }catch (Exception e){

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



    }

    /**
     * Moves a published offer into local storage. It reads the node, rebuilds it as an OfferClass
     * marked "publishLater", appends it to the list kept through gson_helper, saves that list and
     * removes the server node. The listener stays registered, so the removal fires onDataChange
     * again with an empty snapshot. The first equals on a null field then throws, and the
     * NullPointerException handler shows the toast and finishes the activity.
     */
    private void stop_pub() {

        // A persistent listener rather than a single read. Its second call, after the removal, is
        // the one that closes the screen.
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    String offer_type = dataSnapshot.child("offer_type").getValue(String.class);
                    String offer_3qar_type = dataSnapshot.child("offer_3qar_type").getValue(String.class);
                    String offer_location = dataSnapshot.child("offer_location").getValue(String.class);
                    String offer_discription = dataSnapshot.child("offer_discription").getValue(String.class);
                    String latitude = dataSnapshot.child("latitude").getValue(String.class);
                    String longitude = dataSnapshot.child("longitude").getValue(String.class);
                    String uid = dataSnapshot.child("uid").getValue(String.class);
                    String user_name = dataSnapshot.child("user_name").getValue(String.class);
                    String user_phone = dataSnapshot.child("user_phone").getValue(String.class);
                    String date = dataSnapshot.child("date").getValue(String.class);
                    //::::::::::::::::::        AQAR DATA    ::::::::::::::::::::::
                    HashMap<String,Object> Aqargrandhashmap = new HashMap<>();
                    // A missing offer_3qar_type throws here and lands in the NullPointerException
                    // handler. The empty snapshot that follows the removal ends the same way.
                    if(offer_3qar_type.equals("عمارة، بيت")){
                        String street_width = dataSnapshot.child("street_width").getValue(String.class);
                        String aqar_old = dataSnapshot.child("aqar_old").getValue(String.class);
                        String hosh = dataSnapshot.child("hosh").getValue(String.class);
                        String park = dataSnapshot.child("park").getValue(String.class);
                        String khazzan = dataSnapshot.child("khazzan").getValue(String.class);
                        String building_type = dataSnapshot.child("building_type").getValue(String.class);
                        String ground_own = dataSnapshot.child("ground_own").getValue(String.class);
                        String usage = dataSnapshot.child("usage").getValue(String.class);
                        String building_level = dataSnapshot.child("building_level").getValue(String.class);
                        String layers_count = dataSnapshot.child("layers_count").getValue(String.class);
                        String departments_count = dataSnapshot.child("departments_count").getValue(String.class);
                        String rooms_count = dataSnapshot.child("rooms_count").getValue(String.class);
                        String markets_count = dataSnapshot.child("markets_count").getValue(String.class);

                        Aqargrandhashmap.put("street_width",street_width);
                        Aqargrandhashmap.put("aqar_old",aqar_old);
                        Aqargrandhashmap.put("hosh",hosh);
                        Aqargrandhashmap.put("park",park);
                        Aqargrandhashmap.put("khazzan",khazzan);
                        Aqargrandhashmap.put("building_type",building_type);
                        Aqargrandhashmap.put("ground_own",ground_own);
                        Aqargrandhashmap.put("usage",usage);
                        Aqargrandhashmap.put("building_level",building_level);
                        Aqargrandhashmap.put("layers_count",layers_count);
                        Aqargrandhashmap.put("departments_count",departments_count);
                        Aqargrandhashmap.put("rooms_count",rooms_count);
                        Aqargrandhashmap.put("markets_count",markets_count);

                    }else if(offer_3qar_type.equals("أرض")){
                        String street_width = dataSnapshot.child("street_width").getValue(String.class);
                        String ground_own = dataSnapshot.child("ground_own").getValue(String.class);
                        String usage = dataSnapshot.child("usage").getValue(String.class);
                        String ground_state = dataSnapshot.child("ground_state").getValue(String.class);
                        String foreground = dataSnapshot.child("foreground").getValue(String.class);
                        String foreground_width = dataSnapshot.child("foreground_width").getValue(String.class);

                        Aqargrandhashmap.put("street_width",street_width);
                        Aqargrandhashmap.put("ground_state",ground_state);
                        Aqargrandhashmap.put("foreground",foreground);
                        Aqargrandhashmap.put("foreground_width",foreground_width);
                        Aqargrandhashmap.put("ground_own",ground_own);
                        Aqargrandhashmap.put("usage",usage);

                    }else if(offer_3qar_type.equals("شقة")){

                        String hosh = dataSnapshot.child("hosh").getValue(String.class);
                        String park = dataSnapshot.child("park").getValue(String.class);
                        String khazzan = dataSnapshot.child("khazzan").getValue(String.class);
                        String balkoneh = dataSnapshot.child("balkoneh").getValue(String.class);
                        String foreground = dataSnapshot.child("foreground").getValue(String.class);
                        String rooms_count = dataSnapshot.child("rooms_count").getValue(String.class);
                        String layer_num = dataSnapshot.child("layer_num").getValue(String.class);
                        String baths_count = dataSnapshot.child("baths_count").getValue(String.class);

                        Aqargrandhashmap.put("balkoneh",balkoneh);
                        Aqargrandhashmap.put("foreground",foreground);
                        Aqargrandhashmap.put("hosh",hosh);
                        Aqargrandhashmap.put("park",park);
                        Aqargrandhashmap.put("khazzan",khazzan);
                        Aqargrandhashmap.put("layer_num",layer_num);
                        Aqargrandhashmap.put("layer_num",layer_num);
                        Aqargrandhashmap.put("baths_count",baths_count);
                        Aqargrandhashmap.put("rooms_count",rooms_count);

                    }else if(offer_3qar_type.equals("محل")){
                        String street_width = dataSnapshot.child("street_width").getValue(String.class);
                        String foreground = dataSnapshot.child("foreground").getValue(String.class);

                        Aqargrandhashmap.put("street_width",street_width);
                        Aqargrandhashmap.put("foreground",foreground);
                    }else if(offer_3qar_type.equals("مزرعة")){
                        String wells_count = dataSnapshot.child("wells_count").getValue(String.class);
                        String trees_count = dataSnapshot.child("trees_count").getValue(String.class);

                        Aqargrandhashmap.put("wells_count",wells_count);
                        Aqargrandhashmap.put("trees_count",trees_count);
                    }

                    HashMap<String,String> bitmaps_uri = new HashMap<>();

                    for(DataSnapshot ds:dataSnapshot.child("bitmaps_uri").getChildren()){
                        // The numbering and the "image_uri" keys match update(), as republishing
                        // reads them.
                        bitmaps_uri.put("image_uri"+bitmaps_uri.size(),ds.getValue().toString());
                    }

                    // If adding to this list throws, for example because it is null, the catch
                    // below starts a new list holding only this offer.
                    ArrayList<OfferClass> later_publish_array = gson_helper.retreive_publish_later_array_offer(getActivity());
                    OfferClass offerClass;
                    if(offer_type.equals("بيع")){
                        String offer_sell_distance_unit = dataSnapshot.child("offer_sell_distance_unit").getValue(String.class);
                        String offer_sell_coin = dataSnapshot.child("offer_sell_coin").getValue(String.class);
                        String offer_sell_qasab = dataSnapshot.child("offer_sell_qasab").getValue(String.class);
                        String offer_sell_distance = dataSnapshot.child("offer_sell_distance").getValue(String.class);
                        String offer_sell_price = dataSnapshot.child("offer_sell_price").getValue(String.class);
                        // "publishLater" is passed as offer_id and date to mark the offer as local.
                        // The rent constructor below takes one extra argument before the detail
                        // map.
                        offerClass = new OfferClass(offer_sell_distance_unit,offer_sell_coin,offer_sell_qasab,offer_sell_distance,offer_sell_price,bitmaps_uri,offer_type,offer_3qar_type,offer_location,offer_discription,"publishLater",uid,user_name,user_phone,"publishLater",Aqargrandhashmap,latitude,longitude);
                        //get UnitPrice
                        if (dataSnapshot.hasChild("UnitPrice")){
                            offerClass.UnitPrice = dataSnapshot.child("UnitPrice").getValue(String.class);
                        }


                    }else {
                        String offer_rent_price = dataSnapshot.child("offer_rent_price").getValue(String.class);
                        String offer_rent_distance = dataSnapshot.child("offer_rent_distance").getValue(String.class);
                        String offer_rent_distance_unit = dataSnapshot.child("offer_rent_distance_unit").getValue(String.class);
                        String offer_rent_coin = dataSnapshot.child("offer_rent_coin").getValue(String.class);
                        String offer_rent_type = dataSnapshot.child("offer_rent_type").getValue(String.class);
                        // The rent branch sets no UnitPrice, even when the node has one.
                        offerClass = new OfferClass(offer_rent_price,offer_rent_distance,offer_rent_distance_unit,offer_rent_coin,offer_rent_type,bitmaps_uri,offer_type,offer_3qar_type,offer_location,offer_discription,"publishLater",uid,user_name,user_phone,"publishLater","nulll",Aqargrandhashmap, latitude, longitude);
                    }

                    try {
                        later_publish_array.add(offerClass);
                    }catch (Exception e){
                        later_publish_array = new ArrayList<>();
                        later_publish_array.add(offerClass);
                    }
                    // The list is saved before the server node is removed, so the local copy
                    // exists even if the removal does not go through.
                    gson_helper.save_publish_later_array_offer(later_publish_array,getActivity());
                    // Fires the still-attached listener again with an empty snapshot, which ends
                    // in the handler below.
                    databaseReference.removeValue();
                }catch (NullPointerException npe){
                    //offer already deleted by his owner
                    Toast.makeText(getActivity(),"تم إيقاف النشر",Toast.LENGTH_SHORT).show();
                    // Finishes the host activity after the local save. A first read of a node that
                    // is already missing also ends here without saving anything.
                    getActivity().finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }
    /**
     * Returns true when either the mobile or the Wi-Fi network reports CONNECTED. On a device
     * without one of these network types, getNetworkInfo returns null for it.
     */
    public boolean internetConnection(){
        // Needs the fragment attached, because getActivity() returns null otherwise and this line
        // throws.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only mobile and Wi-Fi are checked, so a link of another type, such as Ethernet, counts
        // as offline here.
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // For example, Wi-Fi CONNECTED with mobile null gives true, while both reporting
        // DISCONNECTED gives false.
        return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
    }


}
