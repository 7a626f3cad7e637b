/*
 * A settings screen for one real-estate request, opened by the request_view_my_request activity
 * with the request's id as its argument. The id picks one of two kinds of request. A published one
 * lives in Firebase under requests/<id>, and its buttons read that node to stop publishing,
 * delete, share, refresh or edit. An id containing "later" is a request kept on the device, and
 * its buttons work only from the host activity's req object. Button labels, set in onCreateView,
 * also steer behaviour, because stop_pub_onClick chooses its action by comparing its own label
 * text.
 */
package com.lorbelix.a3qarat.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.lorbelix.a3qarat.Activities.add_new_request;
import com.lorbelix.a3qarat.Activities.request_view_my_request;
import com.lorbelix.a3qarat.Datas.RequestClass;
import com.lorbelix.a3qarat.Dialogs.ExportImg;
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
 * Each click handler is attached once in onCreateView. Firebase reads run asynchronously, and
 * their callbacks call getActivity(), which is null after the fragment detaches.
 */
public class request_settings extends Fragment {
    View view;
    /**
     * Points at requests/<request_id>. It is built even for "later" ids, but none of the buttons
     * left visible for those ids reads it.
     */
    DatabaseReference databaseReference;
    TextView settings_stop_pub;
    TextView settings_share;
    TextView settings_export_img;
    TextView settings_update;
    TextView settings_delete;
    TextView settings_tahdeeth;
    /**
     * Comes from the "request_id" argument; ids containing "later" mark device-stored requests,
     * and every branch below tests for that.
     */
    String request_id;
    /**
     * The host activity, cast in onCreateView; a host of any other class throws ClassCastException
     * there. Its req, req_position and export fields feed the "later" and export paths.
     */
    request_view_my_request request_view_my_request;

    public request_settings() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments request_id stays null, and onCreateView dereferences it at once, so
        // the fragment needs this argument.
        if (getArguments() != null) {
            request_id = getArguments().getString("request_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.request_settings, container, false);

        defineVariables();

        // The cast needs the fragment to be attached, which is true during onCreateView.
        request_view_my_request = (request_view_my_request) getActivity();
        // Must be set before any click can arrive, since stop_pub, delete, update, share and
        // tahdeeth all read it.
        databaseReference = FirebaseDatabase.getInstance().getReference().child("requests").child(request_id);
        // The handlers only register listeners, so their order does not matter; the label changes
        // below must still run for stop_pub_onClick to pick the edit path.
        stop_pub_onClick();
        delete_onClick();
        update_onClick();
        share_onClick();
        tahdeethOnClick();
        export_img_onClick();

        //if it's from requests_publish_later
        if (request_id.contains("later")) {
            // For a stored request the update button becomes "publish" and the stop-publishing
            // button becomes "edit". Delete and refresh are hidden because they work on the
            // Firebase node, which a stored request does not have.
            settings_update.setText("نشر");
            settings_stop_pub.setText("تعديل");
            settings_delete.setVisibility(View.GONE);
            settings_tahdeeth.setVisibility(View.GONE);
        } else {
            settings_update.setText("تعديل");
        }

        return view;
    }

    public void defineVariables() {
        settings_share = (TextView) view.findViewById(R.id.settings_share);
        settings_stop_pub = (TextView) view.findViewById(R.id.settings_stop_pub);
        settings_update = (TextView) view.findViewById(R.id.settings_update);
        settings_delete = (TextView) view.findViewById(R.id.settings_delete);
        settings_export_img = (TextView) view.findViewById(R.id.settings_export_img);
        settings_tahdeeth = (TextView) view.findViewById(R.id.settings_tahdeeth);
    }

    /**
     * The branch is chosen by label text. "تعديل" (edit) is only set on this button for "later"
     * ids, so a published request always reaches the network check and stop_pub.
     */
    public void stop_pub_onClick() {
        settings_stop_pub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing a stored request needs no network, so it skips the connectivity check
                // used by the other branch.
                if (settings_stop_pub.getText().toString().equals("تعديل")) {
                    lateUpdate();
                } else {
                    if (internetConnection()) {
                        stop_pub();
                    } else {
                        Snackbar.make(v, "لا يوجد اتصال بالإنترنت", 2000).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the same extras as update(), but from the in-memory req instead of a Firebase read,
     * so it works offline. add_new_request receives the "later" id as update_request_id.
     */
    private void lateUpdate() {
        RequestClass req = request_view_my_request.req;
        final HashMap request_hash = new HashMap();
        request_hash.put("request_type", req.request_type);
        request_hash.put("aqar_type", req.aqar_type);
        request_hash.put("aqar_discription", req.aqar_discription);
        request_hash.put("latitude", req.latitude);
        request_hash.put("longitude", req.longitude);

        // Only the price fields of the matching type are sent. A purchase request ("طلب شراء")
        // carries buy_* fields, and anything else is treated as a rental with rent_type and rent_*
        // fields.
        if (req.request_type.equals("طلب شراء")) {
            request_hash.put("buy_coin", req.buy_coin);
            request_hash.put("buy_lowest_price", req.buy_lowest_price);
            request_hash.put("buy_highest_price", req.buy_highest_price);
        } else {
            request_hash.put("rent_type", req.rent_type);
            request_hash.put("rent_coin", req.rent_coin);
            request_hash.put("rent_lowest_price", req.rent_lowest_price);
            request_hash.put("rent_highest_price", req.rent_highest_price);
        }

        // Copied into a HashMap because Intent.putExtra needs a Serializable value.
        HashMap locationMap = new HashMap(req.location_selected);
        Intent intent = new Intent(getActivity(), add_new_request.class);
        intent.putExtra("request_hash", request_hash);
        intent.putExtra("locationMap", locationMap);
        intent.putExtra("update_request_id", request_id);
        getActivity().startActivity(intent);

    }

    /**
     * Delete is hidden for "later" ids, so this only ever acts on a Firebase node.
     */
    public void delete_onClick() {
        settings_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (internetConnection()) {
                    delete();
                } else {
                    Snackbar.make(v, "لا يوجد اتصال بالإنترنت", 2000).show();
                }
            }
        });
    }

    /**
     * Nothing is removed until the user confirms in the dialog, and the removal's result decides
     * whether the screen closes.
     */
    private void delete() {
        dialog.myDialog("حذف الطلب", "هل أنت متأكد أنك تريد حذف الإعلان", "حذف", "إلغاء", getActivity(), new dialog.yesDialog() {
            @Override
            public boolean yes(boolean value) {
                // Only a true answer removes the node; cancelling does nothing.
                if (value) databaseReference.removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                        // A failed delete is told and leaves the screen open. If the fragment is
                        // detached by then, getActivity() returns null and finish() throws.
                        if (error != null) {
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(getActivity(), "تم حذف الطلب", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                });
                // The returned value is passed back to the dialog helper, whose use of it is not
                // shown here.
                return false;
            }
        });

    }

    /**
     * Both branches need the network check, even publish, which only swaps fragments.
     */
    public void update_onClick() {
        settings_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (internetConnection()) {
                    // Tests "ater", not "later". Any id containing "later" also contains "ater",
                    // so stored requests go to publish and published ones to update.
                    if (request_id.contains("ater")) {
                        publish();
                    } else {
                        update();
                    }
                } else {
                    Snackbar.make(v, "لا يوجد اتصال بالإنترنت", 2000).show();
                }
            }
        });
    }

    /**
     * Swaps this settings fragment for the publishing fragment inside request_view_layout, passing
     * the host's req_position so the publishing fragment can locate the stored request.
     */
    private void publish() {
        Fragment newFragment = ma3_req_frag.newInstance(request_view_my_request.req_position);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.request_view_layout, newFragment).commit();
    }

    /**
     * A stored request is shared from memory, and a published one is re-read from Firebase first.
     */
    public void share_onClick() {
        settings_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (internetConnection()) {
                    if (request_id.contains("later")) {
                        shareLater();
                    } else {
                        share();
                    }
                } else {
                    Snackbar.make(v, "لا يوجد اتصال بالإنترنت", 2000).show();
                }

            }
        });
    }
    /**
     * Builds the same plain-text message as share(), but from the host's req. For a rental the
     * line reads "مطلوب <aqar_type> للتأجير ال<rent_type>", so the rent type follows the word for
     * renting.
     */
    void shareLater(){
        RequestClass req = request_view_my_request.req;

        String req_message;
        String locationExtra = null;
        // The shown type is kept apart, so req.request_type stays as stored for a later edit or
        // share.
        String request_type;
        if (req.request_type.equals("طلب شراء")) {
            request_type = "شراء";
            req_message = "مطلوب " + req.aqar_type + " لل" + request_type + "\n"
                    + "السعر: من  " + req.buy_lowest_price + " إلى " + req.buy_highest_price + " " + req.buy_coin + "\n"
                    + "الموقع المطلوب: " + req.location_selected.values() + "\n"
                    + " تفاصيل إضافية: " + "\n" + req.aqar_discription + "\n"
                    + "اسم المعلن: " + req.user_name + "\n"
                    + "رقم المعلن: " + req.user_phone + "\n";

        } else {
            request_type = "تأجير";
            req_message = "مطلوب " + req.aqar_type + " لل" + request_type + " ال" + req.rent_type + "\n"
                    + "السعر: من  " + req.rent_lowest_price + "إلى " + req.rent_highest_price + " " + req.rent_coin + "\n"
                    + "الموقع المطلوب: " + req.location_selected.values() + "\n"
                    + " تفاصيل إضافية: " + "\n" + req.aqar_discription + "\n"
                    + "اسم المعلن: " + req.user_name + "\n"
                    + "رقم المعلن: " + req.user_phone + "\n";
        }
        //مكان الاعلان
        if (req.latitude != null && !req.latitude.contains("null")) {
            // The latitude test above also rejects text containing "null". For example, a stored
            // latitude of "null" adds no map link, whereas share() only skips a real Java null.
            locationExtra = "\n" + "موقع على الخريطة: " + "\n" +
                    "http://maps.google.com?q=" + req.latitude + "," + req.longitude;
            req_message = req_message + locationExtra;
        }
        //رابط التطبيق
        req_message = req_message + "\n" + getString(R.string.app_link);

        // Any exception from starting the chooser is caught and ignored, so a failure to share
        // leaves the screen as it was with no message.
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, req_message);
            startActivity(Intent.createChooser(shareIntent, "اختيار:"));

        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Needs no network and no Firebase read. It copies five display fields from the host activity
     * into the dialog's arguments.
     */
    public void export_img_onClick() {
        settings_export_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                request_view_my_request request_view_acti = (request_view_my_request) getActivity();
                // If the fragment has already detached, the dialog still opens, with an empty
                // bundle.
                if (request_view_acti != null) {
                    bundle.putString("title", request_view_acti.request_type);
                    bundle.putString("min_price", request_view_acti.min_price);
                    bundle.putString("max_price", request_view_acti.max_price);
                    bundle.putString("user_name", request_view_acti.user_name);
                    bundle.putString("user_phone", request_view_acti.user_phone);
                }

                // getFragmentManager() is null when the fragment is not attached, and then no
                // dialog is shown.
                if (getFragmentManager() != null) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    DialogFragment newFragment = new ExportImg();
                    newFragment.setArguments(bundle);
                    newFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    newFragment.show(ft, "تصدير كصورة");
                }

            }
        });
    }

    /**
     * Snapshots the activity's export_image_layout through the view drawing cache and hands the
     * bitmap to shareItem.
     */
    private void export_img() {
        //Capture the export layout of the activity as a bitmap
        LinearLayout view_for_export = (LinearLayout) request_view_my_request.findViewById(R.id.export_image_layout);
        // The cache must be enabled and built before getDrawingCache returns a bitmap of the
        // layout's current contents.
        view_for_export.setDrawingCacheEnabled(true);
        view_for_export.buildDrawingCache();
        Bitmap share_image_bitmap = view_for_export.getDrawingCache();

        shareItem(share_image_bitmap);
    }

    /**
     * The image is passed as a content URI from getLocalBitmapUri. When that returns null,
     * EXTRA_STREAM is null and the chooser opens without an image.
     */
    public void shareItem(Bitmap bitmap) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpg");

        share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    // Saves the bitmap as a JPEG file and returns its content URI, or null on failure
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The millisecond timestamp gives each export its own file name, such as
            // share_image_<millis>.jpg, so an earlier file is not overwritten. The app-specific
            // Pictures folder needs no storage permission.
            File file =  new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with
            // this authority covers the folder. That exception is not an IOException, so it is not
            // caught here.
            bmpUri = FileProvider.getUriForFile(getActivity(), "com.lorbelix.a3qarat.provider",file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Renders the view at its current laid-out size. A view that has not been laid out has width
     * or height 0, and createBitmap throws IllegalArgumentException for that.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void share() {
        // Read once, so a later change or removal of this request does not open the share chooser
        // again.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // These reads assume request_type exists; if the node was removed, request_type is
                // null and the equals call below throws inside the callback.
                final String request_type = dataSnapshot.child("request_type").getValue(String.class);
                final String aqar_type = dataSnapshot.child("aqar_type").getValue(String.class);
                final String aqar_discription = dataSnapshot.child("aqar_discription").getValue(String.class);
                final String uid = dataSnapshot.child("uid").getValue(String.class);
                final String user_name = dataSnapshot.child("user_name").getValue(String.class);
                final String user_phone = dataSnapshot.child("user_phone").getValue(String.class);
                final String date = dataSnapshot.child("date").getValue(String.class);

                final String latitude = dataSnapshot.child("latitude").getValue(String.class);
                final String longitude = dataSnapshot.child("longitude").getValue(String.class);

                HashMap location_selected = new HashMap();
                // The map uses each location value as both key and value. Children {0:"A", 1:"B"}
                // become {A=A, B=B}, and two children both holding "A" collapse into one entry, so
                // the message lists each location once.
                for (DataSnapshot data : dataSnapshot.child("location_selected").getChildren()) {
                    location_selected.put(data.getValue().toString(), data.getValue().toString());
                }

                String req_message;
                String locationExtra = null;
                // The same purchase/rental split as shareLater, but with the fields read from the
                // snapshot.
                if (request_type.equals("طلب شراء")) {
                    String buy_coin = dataSnapshot.child("buy_coin").getValue(String.class);
                    String buy_lowest_price = dataSnapshot.child("buy_lowest_price").getValue(String.class);
                    String buy_highest_price = dataSnapshot.child("buy_highest_price").getValue(String.class);
                    req_message = "مطلوب " + aqar_type + " للشراء" + "\n"
                            + "السعر: من  " + buy_lowest_price + "إلى " + buy_highest_price + " " + buy_coin + "\n"
                            + "الموقع المطلوب: " + location_selected.values() + "\n"
                            + " تفاصيل إضافية: " + "\n" + aqar_discription + "\n"
                            + "اسم المعلن: " + user_name + "\n"
                            + "رقم المعلن: " + user_phone + "\n";

                } else {

                    String rent_type = dataSnapshot.child("rent_type").getValue(String.class);
                    String rent_coin = dataSnapshot.child("rent_coin").getValue(String.class);
                    String rent_lowest_price = dataSnapshot.child("rent_lowest_price").getValue(String.class);
                    String rent_highest_price = dataSnapshot.child("rent_highest_price").getValue(String.class);
                    req_message = "مطلوب " + aqar_type + " للتأجير ال" + rent_type + "\n"
                            + "السعر: من  " + rent_lowest_price + "إلى " + rent_highest_price + " " + rent_coin + "\n"
                            + "الموقع المطلوب: " + location_selected.values() + "\n"
                            + " تفاصيل إضافية: " + "\n" + aqar_discription + "\n"
                            + "اسم المعلن: " + user_name + "\n"
                            + "رقم المعلن: " + user_phone + "\n";
                }
                //مكان الاعلان
                if (latitude != null) {
                    // Only a missing latitude is skipped here. A stored text "null" still produces
                    // a map link, unlike in shareLater.
                    locationExtra = "\n" + "موقع على الخريطة: " + "\n" +
                            "http://maps.google.com?q=" + latitude + "," + longitude;
                    req_message = req_message + locationExtra;
                }
                //رابط التطبيق
                req_message = req_message + "\n" + getString(R.string.app_link);

                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, req_message);
                    startActivity(Intent.createChooser(shareIntent, "اختيار:"));

                } catch (Exception e) {
                    e.toString();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Moves a published request to the device's publish-later list and then deletes it from
     * Firebase.
     */
    private void stop_pub() {

        // A persistent listener, unlike the other reads. Deleting the node further down fires it
        // again with an empty snapshot, and that second call is what shows the confirmation and
        // closes the screen.
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // On the second call request_type is null, so request_type.equals throws
                // NullPointerException. The catch below turns that into the "publishing stopped"
                // toast and finish().
                try {
                    final String request_type = dataSnapshot.child("request_type").getValue(String.class);
                    final String aqar_type = dataSnapshot.child("aqar_type").getValue(String.class);
                    final String aqar_discription = dataSnapshot.child("aqar_discription").getValue(String.class);

                    final String uid = dataSnapshot.child("uid").getValue(String.class);
                    final String user_name = dataSnapshot.child("user_name").getValue(String.class);
                    final String user_phone = dataSnapshot.child("user_phone").getValue(String.class);
                    final String date = dataSnapshot.child("date").getValue(String.class);

                    final String latitude = dataSnapshot.child("latitude").getValue(String.class);
                    final String longitude = dataSnapshot.child("longitude").getValue(String.class);

                    HashMap<String, String> location_selected = new HashMap<>();
                    for (DataSnapshot data : dataSnapshot.child("location_selected").getChildren()) {
                        location_selected.put(data.getValue().toString(), data.getValue().toString());
                    }

                    SharedPreferences sp = getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE);
                    // An empty or absent "request_publish_later" string starts a new list instead
                    // of asking gson_helper to parse empty text. Otherwise the saved list is
                    // loaded so the new entry is appended and not replacing it.
                    ArrayList<RequestClass> requests_publish_later_array = sp.getString("request_publish_later", "").equals("") ? new ArrayList<>() : gson_helper.retreive_publish_later_array_request(getActivity());

                    //create new RequestClass
                    RequestClass request = null;

                    if (request_type.equals("طلب شراء")) {
                        final String buy_coin = dataSnapshot.child("buy_coin").getValue(String.class);
                        final String buy_lowest_price = dataSnapshot.child("buy_lowest_price").getValue(String.class);
                        final String buy_highest_price = dataSnapshot.child("buy_highest_price").getValue(String.class);
                        // The two "puplishlater" arguments stand in the RequestClass slots after
                        // uid, in place of values a published request would have. The purchase
                        // constructor takes buy_* fields, and the rental one below takes rent_type
                        // as well.
                        request = new RequestClass(request_type, aqar_type, location_selected, aqar_discription, user_name, user_phone, uid, "puplishlater", "puplishlater", buy_coin, buy_lowest_price, buy_highest_price, latitude, longitude);
                    } else {
                        final String rent_type = dataSnapshot.child("rent_type").getValue(String.class);
                        final String rent_coin = dataSnapshot.child("rent_coin").getValue(String.class);
                        final String rent_lowest_price = dataSnapshot.child("rent_lowest_price").getValue(String.class);
                        final String rent_highest_price = dataSnapshot.child("rent_highest_price").getValue(String.class);
                        request = new RequestClass(request_type, aqar_type, location_selected, aqar_discription, user_name, user_phone, uid, "puplishlater", "puplishlater", rent_type, rent_coin, rent_lowest_price, rent_highest_price, latitude, longitude);
                    }

                    //add request to requests_publish_later list and save it.
                    requests_publish_later_array.add(request);
                    // Saved before the Firebase removal, so the local copy exists by the time the
                    // node disappears.
                    gson_helper.save_publish_later_array_request(requests_publish_later_array, getActivity());

                    //now remove the request from firebase
                    databaseReference.removeValue();


                } catch (NullPointerException npe){
                    // Reached on the listener's second call after the removal. Any other null
                    // field inside the try also lands here and shows the same toast without
                    // removing the node.
                    Toast.makeText(getActivity(), "تم إيقاف النشر", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Refresh is hidden for "later" ids, so it only runs on published requests.
     */
    private void tahdeethOnClick() {
        settings_tahdeeth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (internetConnection()) {
                    tahdeeth();
                }else {
                    Snackbar.make(v, "لا يوجد اتصال بالإنترنت", 2000).show();
                }
            }
        });
    }
    /**
     * Reposts a request as a new Firebase node with a fresh key and date, then deletes the old
     * node, at most once per waiting period.
     */
    private void tahdeeth(){
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("الرجاء الانتظار قليلا");
        progressDialog.show();

        // Read once, so neither a refused tap nor a later change of the request runs the copy
        // again.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Copies every top-level field as text except location_selected. Its nested
                // children would not survive toString, so it is copied separately below.
                final HashMap request_hashmap = new HashMap();
                for (DataSnapshot data : dataSnapshot.getChildren()){
                    if (!data.getKey().equals("location_selected")){
                        request_hashmap.put(data.getKey(), data.getValue().toString());
                    }
                }

                // Unlike share() and update(), this keeps the original child keys. Children
                // {0:"A", 1:"B"} stay {0=A, 1=B}, so the new node has the same shape as the old
                // one.
                final HashMap location_selected = new HashMap();
                for (DataSnapshot data : dataSnapshot.child("location_selected").getChildren()) {
                    location_selected.put(data.getKey(), data.getValue().toString());
                }

                // An empty snapshot means the node no longer exists, and then nothing is copied.
                if (request_hashmap.size() > 0) {
                    //نتحقق أن الفرق بين كل تحديث 24 ساعة على الأقل
                    long diff = TwoFragment.getDateDiff(Long.valueOf(dataSnapshot.child("date").getValue().toString()));

                    // TwoFragment.getDateDiff receives the stored date in milliseconds, and only a
                    // result above 0 allows the repost. Otherwise the toast asks for at least 24
                    // hours between refreshes.
                    if (diff > 0) {
                        //Add a new copy of the request
                        final DatabaseReference DbR = FirebaseDatabase.getInstance().getReference().child("requests").push();
                        final String new_id = DbR.getKey();
                        // setValue replaces the whole new node with the copied fields. request_id,
                        // location_selected and date must therefore be written after it, or they
                        // would be lost or left stale.
                        DbR.setValue(request_hashmap).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    // Overwrites the old request_id copied in the map with the new
                                    // key, so the node refers to itself.
                                    DbR.child("request_id").setValue(new_id);
                                    //wee need to add "location_selected" again
                                    DbR.child("location_selected").setValue(location_selected);
                                    //add current date
                                    String date = String.valueOf(new Date().getTime());
                                    // The copied old date is replaced with the current time in
                                    // milliseconds as text. This is the value the next refresh's
                                    // diff is measured from.
                                    DbR.child("date").setValue(date).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // The old node is deleted only after the new node's
                                            // date is saved, so a failure part-way leaves the
                                            // original in place.
                                            databaseReference.removeValue();
                                            startActivity(new Intent(getActivity(), Main2Activity.class));
                                        }
                                    });

                                }
                            }
                        });
                    }else {
                        // The dialog is dismissed only on this refused path. On success the app
                        // moves to Main2Activity instead.
                        Toast.makeText(getActivity(), "يجب أن يكون الفرق بين كل تحديث 24 ساعة على الأقل", Toast.LENGTH_SHORT).show();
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
     * Loads the published request from Firebase and opens add_new_request in edit mode, with the
     * same extras lateUpdate builds from memory.
     */
    private void update() {
        // Read once, so the save made from the editor does not open add_new_request again.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Holds only the fields the editor is given; uid, user name, phone and date are
                // not passed.
                final HashMap request_hash = new HashMap();
                final String request_type = dataSnapshot.child("request_type").getValue(String.class);
                final String aqar_type = dataSnapshot.child("aqar_type").getValue(String.class);
                final String aqar_discription = dataSnapshot.child("aqar_discription").getValue(String.class);
                request_hash.put("request_type", request_type);
                request_hash.put("aqar_type", aqar_type);
                request_hash.put("aqar_discription", aqar_discription);
                request_hash.put("latitude", dataSnapshot.child("latitude").getValue(String.class));
                request_hash.put("longitude", dataSnapshot.child("longitude").getValue(String.class));

                if (request_type.equals("طلب شراء")) {
                    String buy_coin = dataSnapshot.child("buy_coin").getValue(String.class);
                    String buy_lowest_price = dataSnapshot.child("buy_lowest_price").getValue(String.class);
                    String buy_highest_price = dataSnapshot.child("buy_highest_price").getValue(String.class);
                    request_hash.put("buy_coin", buy_coin);
                    request_hash.put("buy_lowest_price", buy_lowest_price);
                    request_hash.put("buy_highest_price", buy_highest_price);
                } else {
                    String rent_type = dataSnapshot.child("rent_type").getValue(String.class);
                    String rent_coin = dataSnapshot.child("rent_coin").getValue(String.class);
                    String rent_lowest_price = dataSnapshot.child("rent_lowest_price").getValue(String.class);
                    String rent_highest_price = dataSnapshot.child("rent_highest_price").getValue(String.class);
                    request_hash.put("rent_type", rent_type);
                    request_hash.put("rent_coin", rent_coin);
                    request_hash.put("rent_lowest_price", rent_lowest_price);
                    request_hash.put("rent_highest_price", rent_highest_price);
                }

                // Locations are keyed by their value, as in share(), so duplicates collapse to one
                // entry.
                HashMap locationMap = new HashMap();
                for (DataSnapshot data : dataSnapshot.child("location_selected").getChildren()) {
                    locationMap.put(data.getValue().toString(), data.getValue().toString());
                }
                Intent intent = new Intent(getActivity(), add_new_request.class);
                intent.putExtra("request_hash", request_hash);
                intent.putExtra("locationMap", locationMap);
                // Passing the current id tells add_new_request which node to update instead of
                // creating a new one.
                intent.putExtra("update_request_id", request_id);
                getActivity().startActivity(intent);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    /**
     * Only the mobile and Wi-Fi interfaces are checked, and either one being CONNECTED counts as
     * online.
     */
    public boolean internetConnection() {
        ConnectivityManager connect = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // devices without a mobile radio return no info for TYPE_MOBILE
        NetworkInfo mobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Both are null-checked, since getNetworkInfo returns null for an interface the device
        // lacks.
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        } else {
            return false;
        }
    }
}
