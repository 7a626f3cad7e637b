/*
 * Runs a step-by-step form for creating or editing a property offer and then publishes it to
 * Firebase or saves it to a local publish-later list. Each step is a layout.
 * offer_add_next_onclick and add_offer_back_btn_onClick move between steps by checking which
 * layout is visible, in a fixed order. Form values go into two maps: offer_add_hash holds the main
 * fields and Aqar_hash holds the extras for the chosen property type. Picked images are kept as
 * URI strings in image_uris. At publish time each image is uploaded, with its thumbnail, one after
 * another; the last finished thumbnail triggers a chain of database writes. Before publishing,
 * offer_add_next_onclick2 and offer_add_hash_void must run to fill both maps.
 */
package com.lorbelix.a3qarat.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.a3qarat.Adapters.AmarahAdapter1;
import com.lorbelix.a3qarat.Datas.AdditionalInfoClass;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Datas.UserData;
import com.lorbelix.a3qarat.Datas.spinner_lists;
import com.lorbelix.a3qarat.Fragments.PubAdFragment;
import com.lorbelix.a3qarat.Helpers.NotificationHelper;
import com.lorbelix.a3qarat.Helpers.gson_helper;
import com.lorbelix.a3qarat.Interfaces.MyInterface;
import com.lorbelix.a3qarat.R;
import com.lorbelix.a3qarat.Utils.MeterEditTextWatcher;
import com.lorbelix.a3qarat.Utils.Notification;
import com.lorbelix.a3qarat.Utils.NumberTextWatcherForThousand;
import com.lorbelix.a3qarat.Utils.RotateImage2;
import com.lorbelix.a3qarat.Utils.bit_to_uri;
import com.lorbelix.a3qarat.Utils.dialog;
import com.lorbelix.a3qarat.Utils.writeOnImage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * The form screen. It receives type-specific selections from AmarahAdapter1 through
 * MyInterface.amarahSelections. It receives advertiser details from PubAdFragment through
 * onFragmentInteraction.
 */
public class offer_add_new extends AppCompatActivity implements MyInterface, PubAdFragment.PubAdListner {
    /**
     * Request code for the gallery picker. The camera uses request code 0 and the map picker uses
     * 963, so onActivityResult can tell the three results apart.
     */
    public static final int GET_FROM_GALLERY = 3;
    Button add_offer_back_btn;

    Spinner offer_type_spinner, offer_3qar_type_spinner;
    EditText offer_rent_price_ET, offer_sell_price_ET, offer_rent_distance_ET, offer_3qar_discription_ET,
            offer_location_ET, offer_sell_distance_ET, offer_add_images_ET;
    Spinner offer_sell_coin_spinner, offer_rent_coin_spinner, offer_qasab_spinner,
            offer_location_spinner, offer_sell_distance_unit_spinner, offer_rent_distance_unit_spinner;
    Button offer_add_next_btn;
    Button offer_add_new_image_btn;
    String uid;
    Uri selectedImage;
    EditText unit_price_ET;
    FirebaseAuth mAuth;
    DatabaseReference mDatabase;
    ProgressDialog mimg_upload_progerss;
    FirebaseStorage storage;
    StorageReference storageReference;
    SharedPreferences shared;
    /**
     * Image URI map that arrives in the intent when an existing offer is edited. onCreate uses it
     * as image_uris in that case.
     */
    private HashMap<String, String> bitmaps_uri;
    public static final String OFFER_PUB_LATER = "offer_publish_later";
    public static final String UNIT_PRICE = "UnitPrice";
    Button add_offer_publish_later_btn;
    /**
     * The publish-later list loaded through gson_helper; publish_later_offer adds one OfferClass
     * to it and saves it back.
     */
    ArrayList<OfferClass> publish_later_array;
    /**
     * Main fields written to the database record. It is filled by offer_add_hash_void, ShowPubAd,
     * onFragmentInteraction, getLastNumber and publish_offer0.
     */
    HashMap<String, Object> offer_add_hash;
    /**
     * Extras for the chosen property type, gathered by the *_offer_add_next_onclick2 methods and
     * amarahSelections. publish_offer0 merges it into offer_add_hash, and publish_later_offer
     * passes it to OfferClass.
     */
    HashMap<String, Object> Aqar_hash;
    LinearLayout fragment_offer_add_new2_layout, offer_add_added_images_layout, offer_rent_price_layout, offer_sell_price_layout,
            offer_location_layout, offer_distance_coin_spinner_layout, discription_layout, offer_location_spinner_layout,
            offer_add_images_layout, offer_add_camera_studio_layout;

    ImageView offer_add_images_imageView;
    TextView offer_add_write_on_image_btn;
    /**
     * Local image URIs keyed "image_uri0", "image_uri1" and so on. New entries use the current
     * size as their index, and delete removes the highest index. This keeps the keys contiguous,
     * so size() is both the count and the next free index.
     */
    HashMap<String, String> image_uris;
    Button upload_frm_camera_btn, upload_frm_studio_btn, offre_add_delete_pic_btn;
    /**
     * Index into image_uris of the image being uploaded. It starts at 0 and uplod_thumb_image
     * advances it after each finished thumbnail.
     */
    int bitmap_position;
    ArrayList<Bitmap> bitmaps;
    /**
     * offer_id is fixed in publish_offer0. latitude and longitude come from the map picker result
     * (request 963), or from the intent when editing.
     */
    public String offer_id, latitude, longitude;
    LinearLayout offer_type_layout, offer_3qar_type_layout, offer_farm_type_layout, offer_market_type_layout,
            offer_ground_type_layout, offer_apartment_type_layout, offer_amarah_type_layout;

    Spinner offer_ground_foreground_type_spinner, offer_apartment_foreground_type_spinner, offer_market_foreground_type_spinner;


    private TextView rentMeterTV, sellMeterTV;

    EditText offer_ground_street_width_ET, offer_ground_foreground_width_ET, offer_market_street_width_ET,
            offer_amarah_street_width_ET, offer_amarah_old_ET, offer_farm_trees_ET, offer_farm_wells_ET;
    TextView offer_ground_street_additional_TV, offer_amarah_street_additional_TV;
    TextView offer_location_TV;
    Button offer_location_btn, add_offer_review_btn;
    CheckBox offer_amarah_khazzan_CB, offer_amarah_hosh_CB,
            offer_amarah_park_CB, offer_apartment_hosh_CB,
            offer_apartment_park_CB, offer_apartment_khazzan_CB, offer_apartment_balkoneh_CB;


    /**
     * normal_image and thumb_image hold the most recent download URLs. user_name and user_phone
     * are the signed-in user's details from UserData.
     */
    String offer_qasab_selected, normal_image, user_name, user_phone;

    String offer_location_selected;
    String offer_sell_coin_selected, offer_rent_coin_selected, offer_type_selected;
    String offer_rent_type_selected, offer_sell_distance_unit_selected, offer_rent_distance_unit_selected;
    String offer_3qar_type_selected;
    String offer_ground_foreground_type_selected;
    /**
     * Download URLs of uploaded images and thumbnails, keyed "images"+n and "thumb_images"+n in
     * the order the uploads finish. They are written under "images" and "thumb_image" in the
     * record.
     */
    HashMap<String, String> images_urls, thumb_images_urls;
    String thumb_image;
    RecyclerView offer_amarah_RV, offer_ground_RV, offer_apartment_RV;
    TextView offer_type_TV, offer_3qar_type_TV;
    DialogFragment pubAd;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    public static final String OFFER_ID_PUBLISHED = "offer_id_published";
    public static final String NOTIFICATIONS = "notifications";
    /**
     * Id of the offer being edited, read from the intent in update(). It is null for a new offer.
     */
    private String update_offer_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_add_new);
        // Starts the count read that stores "Number" in offer_add_hash; that map is only created
        // further down in this method, before the listener's result is delivered.
        LastNumberThread();

        shared = this.getApplicationContext().getSharedPreferences("shared", MODE_PRIVATE);
        bitmap_position = 0;
        // Views must be bound before the click handlers, spinners and text watchers below
        // reference them.
        defineVariables();
        offer_add_btns_onClick();

        publish_later_btn_onclick();
        // Fills the static spinner lists before they are handed to the adapters.
        spinner_lists.lists();
        // setSpinnerVoid sets the listener before the adapter. The spinner then reports its
        // initial selection through that listener, which is how the *_selected fields get their
        // first value before the user picks anything.
        setSpinnerVoid(R.id.offer_type_spinner,spinner_lists.type_list);
        setSpinnerVoid(R.id.offer_3qar_type_spinner, spinner_lists.aqar_type_list);
        setSpinnerVoid(R.id.offer_rent_type_spinner, spinner_lists.rent_type_list);
        setSpinnerVoid(R.id.offer_sell_coin_spinner, spinner_lists.buy_coin_list);
        setSpinnerVoid(R.id.offer_rent_coin_spinner, spinner_lists.buy_coin_list);
        setSpinnerVoid(R.id.offer_distance_unit_spinner, spinner_lists.distance_list);
        setSpinnerVoid(R.id.offer_qasab_spinner, spinner_lists.qasab_list);
        setSpinnerVoid(R.id.offer_location_spinner, spinner_lists.location_list);
        setSpinnerVoid(R.id.offer_rent_distance_unit_spinner, spinner_lists.distance_list);


        // Each distance field gets a meter watcher tied to its unit spinner and label. The
        // thousands-separator watcher is registered after it.
        offer_sell_distance_ET.addTextChangedListener(new MeterEditTextWatcher(sellMeterTV, offer_sell_distance_unit_spinner));
        offer_rent_distance_ET.addTextChangedListener(new MeterEditTextWatcher(rentMeterTV,offer_rent_distance_unit_spinner));


        // Distance and price fields show thousands separators. Code that parses them, such as the
        // unit-price watcher, strips the commas first with trimCommaOfString.
        offer_sell_distance_ET.addTextChangedListener(new NumberTextWatcherForThousand(offer_sell_distance_ET));
        offer_rent_distance_ET.addTextChangedListener(new NumberTextWatcherForThousand(offer_rent_distance_ET));
        offer_sell_price_ET.addTextChangedListener(new NumberTextWatcherForThousand(offer_sell_price_ET));
        offer_rent_price_ET.addTextChangedListener(new NumberTextWatcherForThousand(offer_rent_price_ET));



        offer_add_hash = new HashMap<String, Object>();
        Aqar_hash = new HashMap<String, Object>();


        // Used as the advertiser by publish_offer0 unless the ad type is "public_offer".
        user_name = UserData.getUserName(this);
        user_phone = UserData.getUserPhone(this);

        // update() selects spinner entries through their adapters, so it must run after the
        // setSpinnerVoid calls above.
        update();
        // When editing, image_uris is the map passed in the intent, so the existing image URIs
        // count towards the size checks and key numbering below.
        if (update_offer_id == null) {
            image_uris = new HashMap<>();

        } else image_uris = bitmaps_uri;

        // When editing an offer that already has images, the delete button is available right
        // away.
        if (image_uris.size() != 0) {
            offre_add_delete_pic_btn.setVisibility(View.VISIBLE);
        }
        // Keeps the sale price equal to unit price × sale distance. For example, unit price 250
        // with distance "1,200" becomes 1200 after the comma is removed, so the sale price is set
        // to 300000. The product is cast to int, so fractions are dropped. If either field is
        // empty, the sale price is cleared.
        unit_price_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String sell_distance = offer_sell_distance_ET.getText().toString();
                if (!charSequence.toString().equals("") && !sell_distance.equals("")) {
                    Double doubleDistance = Double.valueOf(NumberTextWatcherForThousand.trimCommaOfString(sell_distance));
                    Double doublePrice = Double.valueOf(charSequence.toString());
                    offer_sell_price_ET.setText((int) (doublePrice * doubleDistance) + "");
                } else
                    offer_sell_price_ET.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reminds the user to fill the area first whenever the unit price is typed while
                // the sale distance is empty.
                String sell_distance = offer_sell_distance_ET.getText().toString();
                if (sell_distance.equals("")) {
                    Toast.makeText(offer_add_new.this, "يرجى تحديد المساحة اولا", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Takes the advertiser from the intent extras, or, when none came (the drawer's entry), asks
     * for them in PubAdFragment and returns false: onFragmentInteraction then publishes.
     */
    private boolean ShowPubAd() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.get("user_name") != null) {
                String user_name = b.get("user_name").toString();
                String user_phone = b.get("user_phone").toString();

                offer_add_hash.put("user_name", user_name);
                offer_add_hash.put("user_phone", user_phone);
                // A public offer's advertiser is not the signed-in user, so the record gets the
                // fixed uid "undefined_uid" together with the supplied name and phone.
                offer_add_hash.put("uid", "undefined_uid");
                return true;
            }
        }
        // No advertiser came with the intent, so the dialog asks for one. Returning false tells
        // the caller to stop; publishing then continues from onFragmentInteraction.
        pubAd = new PubAdFragment();
        pubAd.show(getSupportFragmentManager(), "pubAd");
        return false;
    }


    /**
     * Edit mode, triggered by the "update_offer_id" extra. It refills spinners, text fields,
     * coordinates and the image strip from the serialized maps and the OfferClass passed in the
     * intent.
     */
    private void update() {
        update_offer_id = getIntent().getStringExtra("update_offer_id");
        if (update_offer_id != null) {
            HashMap Aqar_hash2 = (HashMap) getIntent().getSerializableExtra("Aqar_hash2");
            HashMap offer_hash2 = (HashMap) getIntent().getSerializableExtra("offer_hash2");
            bitmaps_uri = (HashMap<String, String>) getIntent().getSerializableExtra("bitmaps_uri");
            String offer_type = (String) offer_hash2.get("offer_type");
            String offer_3qar_type = (String) offer_hash2.get("offer_3qar_type");
            String offer_location = (String) offer_hash2.get("offer_location");


            // Spinners are matched by their stored text, so a stored value only selects correctly
            // if it appears in the list that setSpinnerVoid gave that spinner.
            setSelectionVoid(R.id.offer_type_spinner, offer_type);
            setSelectionVoid(R.id.offer_3qar_type_spinner, offer_3qar_type);
            setSelectionVoid(R.id.offer_location_spinner, offer_location);

            latitude = (String) offer_hash2.get("latitude");
            longitude = (String) offer_hash2.get("longitude");


            OfferClass offerClass = (OfferClass) getIntent().getSerializableExtra("offer");
            offer_3qar_discription_ET.setText(offerClass.offer_discription);

            // Stored locations look like "region - detail", as built by offer_add_hash_void. For
            // "A - B", the spinner selects "A" and the text field gets "B". A location without " -
            // " leaves both untouched.
            String location = offerClass.offer_location;
            if (location.contains(" - ")) {
                String loc1 = location.split(" - ")[0];
                String loc2 = location.split(" - ")[1];
                offer_location_ET.setText(loc2);
                setSelectionVoid(R.id.offer_location_spinner, loc1);
            }

            // Thumbnails are read by key, thumb_images0 up to size-1. Each one is prepended to the
            // strip, and the last one is also shown in the main image view. NetworkPolicy.OFFLINE
            // makes Picasso load only from its cache.
            if (offerClass != null && offerClass.thumb_image != null) {
                for (int i = 0; i < offerClass.thumb_image.size(); i++) {
                    String imagePath = offerClass.thumb_image.get("thumb_images" + i);
                    setImage(imagePath);

                    if (i == offerClass.thumb_image.size() - 1) {
                        Picasso.with(this)
                                .load(imagePath)
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(offer_add_images_imageView);
                    }
                }
            }


            // Sale offers restore the sale fields, unit and qasab. Every other type restores the
            // rent fields.
            if (offer_type.equals("بيع")) {
                String offer_sell_distance_unit = (String) offer_hash2.get("offer_sell_distance_unit");
                String offer_sell_coin = (String) offer_hash2.get("offer_sell_coin");
                String offer_sell_qasab = (String) offer_hash2.get("offer_sell_qasab");
                String offer_sell_distance = (String) offer_hash2.get("offer_sell_distance");
                String offer_sell_price = (String) offer_hash2.get("offer_sell_price");

                offer_sell_price_ET.setText(offer_sell_price);
                offer_sell_distance_ET.setText(offer_sell_distance);
                setSelectionVoid(R.id.offer_sell_coin_spinner, offer_sell_coin);
                setSelectionVoid(R.id.offer_qasab_spinner, offer_sell_qasab);
                setSelectionVoid(R.id.offer_distance_unit_spinner, offer_sell_distance_unit);
            } else {
                String offer_rent_price = (String) offer_hash2.get("offer_rent_price");
                String offer_rent_distance = (String) offer_hash2.get("offer_rent_distance");
                String offer_rent_distance_unit = (String) offer_hash2.get("offer_rent_distance_unit");
                String offer_rent_coin = (String) offer_hash2.get("offer_rent_coin");
                String offer_rent_type = (String) offer_hash2.get("offer_rent_type");

                offer_rent_price_ET.setText(offer_rent_price);
                offer_rent_distance_ET.setText(offer_rent_distance);

                setSelectionVoid(R.id.offer_rent_coin_spinner, offer_rent_coin);
                setSelectionVoid(R.id.offer_rent_distance_unit_spinner, offer_rent_distance_unit);
                setSelectionVoid(R.id.offer_rent_type_spinner, offer_rent_type);


                offer_add_images_imageView.setImageBitmap(null);
            }
        }
    }

    /**
     * Selects the entry whose text equals l, using ArrayAdapter.getPosition to find its index in
     * the spinner's adapter.
     */
    void setSelectionVoid(int id, String l) {
        Spinner spiner = findViewById(id);
        ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>) spiner.getAdapter();
        int spinnerPosition = arrayAdapter.getPosition(l);
        spiner.setSelection(spinnerPosition);
    }

    /**
     * Saving for later needs the same type extras as publishing, so it collects them into
     * Aqar_hash before building the saved OfferClass.
     */
    public void publish_later_btn_onclick() {
        add_offer_publish_later_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offer_add_next_onclick2();
                publish_later_offer();
            }
        });

    }


    /**
     * Copies the visible form into offer_add_hash. Sale offers get the sale fields, and UnitPrice
     * only when it was typed. Other offers get the rent fields. Then the shared fields and
     * coordinates are added.
     */
    public void offer_add_hash_void() {
        if (offer_type_selected.equals("بيع")) {
            offer_add_hash.put("offer_sell_distance_unit", offer_sell_distance_unit_selected);
            offer_add_hash.put("offer_sell_coin", offer_sell_coin_selected);
            offer_add_hash.put("offer_sell_qasab", offer_qasab_selected);
            offer_add_hash.put("offer_sell_distance", offer_sell_distance_ET.getText().toString());
            offer_add_hash.put("offer_sell_price", offer_sell_price_ET.getText().toString());

            offer_add_hash.put("offer_sell_price", offer_sell_price_ET.getText().toString());
            String unitPrice = unit_price_ET.getText().toString();
            if (!unitPrice.equals(""))
                offer_add_hash.put(UNIT_PRICE, unitPrice);

        } else {

            offer_add_hash.put("offer_rent_price", offer_rent_price_ET.getText().toString());
            offer_add_hash.put("offer_rent_distance", offer_rent_distance_ET.getText().toString());

            offer_add_hash.put("offer_rent_distance_unit", offer_rent_distance_unit_selected);
            offer_add_hash.put("offer_rent_coin", offer_rent_coin_selected);
            offer_add_hash.put("offer_rent_type", offer_rent_type_selected);
        }
        // A typed detail is appended to the chosen region, so "X" plus "Y" becomes "X - Y".
        // update() splits it back on " - ". The field itself is rewritten, so a second call
        // appends again.
        String specific_loc = offer_location_ET.getText().toString();
        if (!specific_loc.equals(""))
            offer_location_selected = offer_location_selected + " - " + specific_loc;
        offer_add_hash.put("offer_type", offer_type_selected);
        offer_add_hash.put("offer_3qar_type", offer_3qar_type_selected);
        offer_add_hash.put("offer_location", offer_location_selected);
        offer_add_hash.put("offer_discription", offer_3qar_discription_ET.getText().toString());

        offer_add_hash.put("latitude", latitude);
        offer_add_hash.put("longitude", longitude);
    }

    /**
     * Also creates the storage reference and the two URL maps that the upload chain fills. It must
     * run before update() and before any click handler fires.
     */
    public void defineVariables() {//defines all variables in the activity
        offer_add_next_btn = (Button) findViewById(R.id.offer_add_next_btn);
        offre_add_delete_pic_btn = (Button) findViewById(R.id.offre_add_delete_pic_btn);
        offer_add_new_image_btn = (Button) findViewById(R.id.offer_add_new_image_btn);
        offer_add_added_images_layout = (LinearLayout) findViewById(R.id.offer_add_added_images_layout);
        offer_add_images_layout = (LinearLayout) findViewById(R.id.offer_add_images_layout);
        offer_add_camera_studio_layout = (LinearLayout) findViewById(R.id.offer_add_camera_studio_layout);
        offer_add_images_ET = (EditText) findViewById(R.id.offer_add_images_ET);
        offer_add_images_imageView = (ImageView) findViewById(R.id.offer_add_images_imageView);
        offer_add_write_on_image_btn = (TextView) findViewById(R.id.offer_add_write_on_image_btn);
        upload_frm_studio_btn = (Button) findViewById(R.id.upload_frm_studio_btn);
        upload_frm_camera_btn = (Button) findViewById(R.id.upload_frm_camera_btn);

        add_offer_back_btn = (Button) findViewById(R.id.add_offer_back_btn);
        offer_type_layout = (LinearLayout) findViewById(R.id.offer_type_layout);
        offer_type_TV = (TextView) findViewById(R.id.offer_type_TV);
        offer_type_spinner = (Spinner) findViewById(R.id.offer_type_spinner);
        offer_3qar_type_layout = (LinearLayout) findViewById(R.id.offer_3qar_type_layout);
        offer_3qar_type_TV = (TextView) findViewById(R.id.offer_3qar_type_TV);
        offer_3qar_type_spinner = (Spinner) findViewById(R.id.offer_3qar_type_spinner);

        offer_rent_price_layout = (LinearLayout) findViewById(R.id.offer_rent_price_layout);
        offer_rent_price_ET = (EditText) findViewById(R.id.offer_rent_price);
        offer_rent_coin_spinner = (Spinner) findViewById(R.id.offer_rent_coin_spinner);
        offer_rent_distance_ET = (EditText) findViewById(R.id.offer_rent_distance_ET);
        offer_rent_distance_unit_spinner = (Spinner) findViewById(R.id.offer_rent_distance_unit_spinner);
        offer_location_layout = (LinearLayout) findViewById(R.id.offer_location_layout);
        offer_location_spinner_layout = (LinearLayout) findViewById(R.id.offer_location_spinner_layout);
        offer_location_TV = (TextView) findViewById(R.id.offer_location_TV);
        offer_location_spinner = (Spinner) findViewById(R.id.offer_location_spinner);
        offer_location_btn = (Button) findViewById(R.id.offer_location_btn);

        offer_sell_price_layout = (LinearLayout) findViewById(R.id.offer_sell_price_layout);
        offer_distance_coin_spinner_layout = (LinearLayout) findViewById(R.id.offer_distance_coin_spinner_layout);
        offer_sell_distance_ET = (EditText) findViewById(R.id.offer_sell_distance_ET);
        offer_sell_price_ET = (EditText) findViewById(R.id.offer_sell_price_ET);
        offer_sell_distance_unit_spinner = (Spinner) findViewById(R.id.offer_distance_unit_spinner);
        offer_sell_coin_spinner = (Spinner) findViewById(R.id.offer_sell_coin_spinner);
        fragment_offer_add_new2_layout = (LinearLayout) findViewById(R.id.fragment_offer_add_new2_layout);

        offer_qasab_spinner = (Spinner) findViewById(R.id.offer_qasab_spinner);


        add_offer_publish_later_btn = (Button) findViewById(R.id.add_offer_publish_later_btn);

        mimg_upload_progerss = new ProgressDialog(this);
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        images_urls = new HashMap<>();
        thumb_images_urls = new HashMap<>();

        offer_location_ET = (EditText) findViewById(R.id.offer_location_ET);
        add_offer_review_btn = (Button) findViewById(R.id.add_offer_review_btn);

        discription_layout = (LinearLayout) findViewById(R.id.discription_layout);
        offer_3qar_discription_ET = (EditText) findViewById(R.id.offer_3qar_discription_ET);

        unit_price_ET = (EditText) findViewById(R.id.unit_price_ET);
        rentMeterTV = (TextView) findViewById(R.id.rentMeterTV);
        sellMeterTV = (TextView) findViewById(R.id.sellMeterTV);


    }


    /**
     * Advances one step per click. The first branch whose layout is visible wins, in this order:
     * images, camera/gallery chooser, type, rent price, sale price, location, description, and
     * finally publish from the extras step. Validation failures show a toast and stay on the
     * current step.
     */
    public void offer_add_next_onclick(View view) {

        if (offer_add_images_layout.getVisibility() == View.VISIBLE) {
            // With no images the user must confirm publishing without pictures. Only a positive
            // answer moves on to the type step.
            if (image_uris.size() != 0) {
                offer_add_images_layout.setVisibility(View.GONE);
                offer_type_layout.setVisibility(View.VISIBLE);
                offer_3qar_type_layout.setVisibility(View.VISIBLE);
            } else {
                dialog.myDialog("لا يوجد صورة", "هل تريد نشر العرض بدون صور", this, new dialog.yesDialog() {
                    @Override
                    public boolean yes(boolean isPositiveAnswer) {
                        if (isPositiveAnswer) {
                            offer_add_images_layout.setVisibility(View.GONE);
                            offer_type_layout.setVisibility(View.VISIBLE);
                            offer_3qar_type_layout.setVisibility(View.VISIBLE);
                            bitmaps = new ArrayList<Bitmap>();
                        }
                        return true;
                    }
                });

            }
        } else if (offer_add_camera_studio_layout.getVisibility() == View.VISIBLE) {
            offer_add_next_btn.setVisibility(View.GONE);
            add_offer_back_btn.setVisibility(View.GONE);
        } else if (offer_type_layout.getVisibility() == View.VISIBLE) {
            offer_type_layout.setVisibility(View.GONE);
            offer_3qar_type_layout.setVisibility(View.GONE);


            // The qasab value only applies to land sold as "أرض". For any other sale type it is
            // blanked so offer_add_hash_void stores an empty string.
            if (offer_type_selected.equals("بيع")) {
                if (!offer_3qar_type_selected.equals("أرض"))
                    offer_qasab_selected = "";
                offer_sell_price_layout.setVisibility(View.VISIBLE);
            } else {
                offer_rent_price_layout.setVisibility(View.VISIBLE);
            }
        } else if (offer_rent_price_layout.getVisibility() == View.VISIBLE) {
            // Both price and area are required before the location step. Only emptiness is checked
            // here.
            String price = offer_rent_price_ET.getText().toString();
            if (price.equals(""))
                Toast.makeText(this, "لايمكن ترك حقل السعر فارغا", Toast.LENGTH_LONG).show();
            else {
                String distance = offer_rent_distance_ET.getText().toString();
                if (distance.equals(""))
                    Toast.makeText(this, "لايمكن ترك حقل المساحة فارغا", Toast.LENGTH_LONG).show();
                else {
                    offer_location_layout.setVisibility(View.VISIBLE);
                    offer_rent_price_layout.setVisibility(View.GONE);
                }
            }
        } else if (offer_sell_price_layout.getVisibility() == View.VISIBLE) {
            String price = offer_sell_price_ET.getText().toString();
            if (price.equals(""))
                Toast.makeText(this, "لايمكن ترك حقل السعر فارغا", Toast.LENGTH_LONG).show();
            else {
                String distance = offer_sell_distance_ET.getText().toString();
                if (distance.equals(""))
                    Toast.makeText(this, "لايمكن ترك حقل المساحة فارغا", Toast.LENGTH_LONG).show();

                else {
                    offer_location_layout.setVisibility(View.VISIBLE);
                    offer_sell_price_layout.setVisibility(View.GONE);
                }
            }
        } else if (offer_location_layout.getVisibility() == View.VISIBLE) {
            offer_location_layout.setVisibility(View.GONE);
            discription_layout.setVisibility(View.VISIBLE);
        } else if (discription_layout.getVisibility() == View.VISIBLE) {
            // The button label doubles as state. The first click on the description step shows the
            // type extras and switches the label to publish. The next click publishes.
            if (!offer_add_next_btn.getText().toString().equals("نشر")) {
                discription_layout.setVisibility(View.GONE);
                fragment_offer_add_new2_layout.setVisibility(View.VISIBLE);
                offer_add_next_btn.setText("نشر");
                add_offer_publish_later_btn.setVisibility(View.VISIBLE);
                add_offer_review_btn.setVisibility(View.VISIBLE);


                // defineLayouts binds the per-type layouts that aqar_type_cases shows, so it has
                // to come first.
                defineLayouts();
                aqar_type_cases();
            } else {
                // Dimming and disabling the button keeps a second tap from starting another
                // publish.
                view.setAlpha(.5f);
                view.setEnabled(false);
                // Order matters here. Type extras go into Aqar_hash, the form goes into
                // offer_add_hash, a public offer may stop to ask for its advertiser, and then the
                // offer is published directly or after uploading the images.
                offer_add_next_onclick2();
                offer_add_hash_void();
                // A public offer first asks for the advertiser, while this screen is still open.
                if ("public_offer".equals(BaseActivity.AdType) && !ShowPubAd()) return;
                if (image_uris.size() == 0) {
                    publish_offer();
                } else {
                    upload_images();
                }
            }

        } else if (offer_add_next_btn.getText().toString().equals("نشر")) {
            offer_add_next_onclick2();
            offer_add_hash_void();
            view.setAlpha(.5f);
            view.setEnabled(false);
            if ("public_offer".equals(BaseActivity.AdType) && !ShowPubAd()) return;
            if (image_uris.size() == 0) {

                publish_offer();
            } else {
                try {
                    upload_images();
                } catch (Exception e) {
                    Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        }


    }

    /**
     * Decodes the image at bitmap_position in the background, then starts its upload.
     * uplod_thumb_image calls this again for each following image.
     */
    public void upload_images() {

        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] objects) {
                final Bitmap bitmap;
                // This reads the URI for the current bitmap_position from image_uris and builds
                // the rotated bitmap off the main thread before the upload starts.
                bitmap = RotateImage2.Rotated(Uri.parse(image_uris.get("image_uri" + bitmap_position)), offer_add_new.this);
                upload_image(bitmap);
                return null;

            }
        };
        task.execute();
        Toast.makeText(offer_add_new.this, "جاري رفع الإعلان، يرجى عدم إغلاق التطبيق", Toast.LENGTH_SHORT).show();
        // The screen closes right after the first upload starts. The toast asks the user to keep
        // the app open because the upload callbacks still have to write the record.
        finish();
    }

    private void publish_offer() {
        // A public offer's advertiser was taken before publishing began (ShowPubAd).
        publish_offer0();
    }

    /**
     * Writes the offer. With a "request_id" extra the record goes under requests/<id>/comments;
     * otherwise it goes under offers.
     */
    public void publish_offer0() {
        String request_id = getIntent().getStringExtra("request_id");

        if (request_id != null) {
            Bundle b = getIntent().getExtras();
            if (b.containsKey("user_id")) {
                String user_id = b.getString("user_id");
            }
            mDatabase = FirebaseDatabase.getInstance().getReference().child("requests").child(request_id).child("comments");
        } else
            mDatabase = FirebaseDatabase.getInstance().getReference().child("offers");

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("الرجاء الانتظار قليلا");


        mAuth = FirebaseAuth.getInstance();
        uid = mAuth.getUid();
        // Milliseconds since the epoch as a string, stored as the record's "date".
        String time_ID = String.valueOf(new Date().getTime());

        // When editing, the existing id is reused so updateChildren overwrites that record. A new
        // offer, or a saved one ("publishLater" has no record yet), gets a fresh push key.
        if (update_offer_id != null && !update_offer_id.contains("Later")) {
            // Example: editing id "-Nabc" reuses it. A saved draft's id "publishLater" contains
            // "Later", so it gets a new key like a new offer.
            offer_id = update_offer_id;
        } else {
            offer_id = mDatabase.push().getKey();
        }

        // Type extras are merged into the main map so they are written as fields of the same
        // record.
        offer_add_hash.putAll(Aqar_hash);

        // Only non-public offers take the signed-in user's name, phone and uid. Public offers
        // already carry the advertiser from ShowPubAd or onFragmentInteraction.
        if (BaseActivity.AdType == null || !BaseActivity.AdType.equals("public_offer")) {
            offer_add_hash.put("user_name", user_name);
            offer_add_hash.put("user_phone", user_phone);
            offer_add_hash.put("uid", uid);
        }

        offer_add_hash.put("date", time_ID);
        offer_add_hash.put("offer_id", offer_id);

        // Four writes run in sequence, each only after the previous one succeeds: the fields, then
        // images (followed by the new-offer notification), then thumb_image, then bitmaps_uri. Any
        // failure dismisses the dialog and shows the error. Full success opens the published offer
        // and closes this screen.
        mDatabase.child(offer_id).updateChildren(offer_add_hash).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    mDatabase.child(offer_id).child("images").setValue(images_urls).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                NotificationHelper.SendOfrNotification(offer_id, offer_3qar_type_selected + " لل" + offer_type_selected, offer_location_selected);

                                mDatabase.child(offer_id).child("thumb_image").setValue(thumb_images_urls).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {

                                            mDatabase.child(offer_id).child("bitmaps_uri").setValue(image_uris).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        progressDialog.dismiss();
                                                        view_published_offer(offer_id);
                                                        finish();
                                                    } else {
                                                        progressDialog.dismiss();
                                                        Toast.makeText(offer_add_new.this, "" + task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                        } else {
                                            progressDialog.dismiss();
                                            Toast.makeText(offer_add_new.this, "" + task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });

                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(offer_add_new.this, "" + task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });


                } else {
                    Toast.makeText(offer_add_new.this, "" + task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();

                    progressDialog.dismiss();
                }

            }
        });

    }

    /**
     * Writes the whole offer map to notifications/offers.
     */
    private void SendNotification() {
        FirebaseDatabase.getInstance().getReference().child(NOTIFICATIONS).child("offers").setValue(offer_add_hash);
    }


    /**
     * Opens Main2Activity with the new offer id under OFFER_ID_PUBLISHED.
     */
    public void view_published_offer(String offer_id) {
        Intent intent = new Intent(this, Main2Activity.class);
        intent.putExtra(OFFER_ID_PUBLISHED, offer_id);
        startActivity(intent);
    }


    /**
     * Saves the form as an OfferClass in the local publish-later list instead of uploading. Image
     * URIs stay local, and "publishLater" is stored in the id and date-related arguments.
     */
    public void publish_later_offer() {
        mAuth = FirebaseAuth.getInstance();
        uid = mAuth.getUid();
        String specific_loc = offer_location_ET.getText().toString();
        // Same "region - detail" joining as offer_add_hash_void, because the draft does not go
        // through that method.
        if (!specific_loc.equals(""))
            offer_location_selected = offer_location_selected + " - " + specific_loc;

        publish_later_array = gson_helper.retreive_publish_later_array_offer(this);
        // A public offer started with advertiser extras saves those details; otherwise the
        // signed-in user's details are used.
        if (BaseActivity.AdType != null && BaseActivity.AdType.equals("public_offer")) {
            Bundle b = getIntent().getExtras();
            if ((b != null) && b.containsKey("user_name")) {
                user_name = b.get("user_name").toString();
                user_phone = b.get("user_phone").toString();
            }
        }
        OfferClass oc;
        // Sale and rent drafts use different OfferClass constructors with different argument
        // orders. The rent one takes an extra "nulll" string argument.
        if ("بيع".equals(offer_type_selected)) {
            String unitPrice = unit_price_ET.getText().toString();
            oc = new OfferClass(offer_sell_distance_unit_selected,
                    offer_sell_coin_selected, offer_qasab_selected,
                    offer_sell_distance_ET.getText().toString(), offer_sell_price_ET.getText().toString(),
                    image_uris, offer_type_selected, offer_3qar_type_selected,
                    offer_location_selected, offer_3qar_discription_ET.getText().toString(),
                    "publishLater", uid, user_name, user_phone, "publishLater", Aqar_hash, latitude, longitude);
            if (!unitPrice.equals(""))
                oc.UnitPrice = unitPrice;

        } else {
            oc = new OfferClass(offer_rent_price_ET.getText().toString(), offer_rent_distance_ET.getText().toString(),
                    offer_rent_distance_unit_selected, offer_rent_coin_selected, offer_rent_type_selected,
                    image_uris,
                    offer_type_selected, offer_3qar_type_selected,
                    offer_location_selected, offer_3qar_discription_ET.getText().toString(),
                    "publishLater", uid, user_name, user_phone, "publishLater", "nulll", Aqar_hash, latitude, longitude);
        }
        // If the retrieved list is null, add throws and a new list holding only this draft is
        // started.
        try {
            publish_later_array.add(oc);
        } catch (Exception e) {
            publish_later_array = new ArrayList<>();
            publish_later_array.add(oc);
        }
        gson_helper.save_publish_later_array_offer(publish_later_array, this);

        Toast.makeText(this, "تمت الإضافة إلى النشر لاحقا", Toast.LENGTH_SHORT).show();

        // Returns to Ma3redMain with the "offer_new_published" flag set and closes this screen.
        Intent intent = new Intent(this, Ma3redMain.class);
        intent.putExtra("offer_new_published", true);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the extras layout for the chosen property type, binds its views and, for some types,
     * builds the option list or the frontage spinner. Any other type has no extras, so the form
     * falls back to the location step.
     */
    public void aqar_type_cases() {
        if (offer_3qar_type_selected.equals("عمارة، بيت")) {
            offer_amarah_type_layout.setVisibility(View.VISIBLE);
            AmarhaDefineVariable();
            amarahList();
        } else if (offer_3qar_type_selected.equals("أرض")) {
            offer_ground_type_layout.setVisibility(View.VISIBLE);
            GroundDefineVariable();
            groundList();
            setSpinnerVoid(R.id.offer_ground_foreground_type_spinner, spinner_lists.get_ForeGround_type_list());

        } else if (offer_3qar_type_selected.equals("شقة")) {
            offer_apartment_type_layout.setVisibility(View.VISIBLE);
            apartmentDefineVariable();
            apartmentList();
            setSpinnerVoid(R.id.offer_apartment_foreground_type_spinner, spinner_lists.get_ForeGround_type_list());


        } else if (offer_3qar_type_selected.equals("محل")) {
            offer_market_type_layout.setVisibility(View.VISIBLE);
            marketDefineVariable();
            setSpinnerVoid(R.id.offer_market_foreground_type_spinner, spinner_lists.get_ForeGround_type_list());


        } else if (offer_3qar_type_selected.equals("مزرعة")) {
            offer_farm_type_layout.setVisibility(View.VISIBLE);
            farmDefineVariable();

        } else {
            offer_location_layout.setVisibility(View.VISIBLE);
            fragment_offer_add_new2_layout.setVisibility(View.GONE);
        }
    }

    public void offer_add_btns_onClick() {
        // Removes the newest image. The last key (size-1) and child 0 of the strip both refer to
        // it, because setImage prepends. For keys image_uri0..2, image_uri2 is removed and
        // image_uri1 is shown next. With none left, the placeholder returns and the button hides.
        offre_add_delete_pic_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_uris.remove("image_uri" + (image_uris.size() - 1));
                offer_add_added_images_layout.removeViewAt(0);
                if (image_uris.size() != 0) {
                    Uri myUri = Uri.parse(image_uris.get("image_uri" + (image_uris.size() - 1)));
                    try {
                        Bitmap bitmap_utils = MediaStore.Images.Media
                                .getBitmap(getContentResolver(),
                                        myUri);
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                    Bitmap bitmap = RotateImage2.Rotated(myUri, offer_add_new.this);
                    offer_add_images_imageView.setImageBitmap(bitmap);
                } else {
                    offer_add_images_imageView.setImageResource(R.drawable.rectangle);
                    offre_add_delete_pic_btn.setVisibility(View.GONE);
                }
            }
        });
        // Tapping either the add button or the preview opens the camera/gallery chooser and hides
        // navigation until a picture returns or back_to runs.
        offer_add_new_image_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offer_add_images_layout.setVisibility(View.GONE);
                offer_add_camera_studio_layout.setVisibility(View.VISIBLE);
                offer_add_next_btn.setVisibility(View.GONE);
                add_offer_back_btn.setVisibility(View.GONE);
            }
        });
        offer_add_images_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offer_add_images_layout.setVisibility(View.GONE);
                offer_add_camera_studio_layout.setVisibility(View.VISIBLE);
                offer_add_next_btn.setVisibility(View.GONE);
                add_offer_back_btn.setVisibility(View.GONE);
            }
        });
        // The gallery needs storage permission. If it is not granted yet, the check requests it
        // and onRequestPermissionsResult opens the picker after the user allows it.
        upload_frm_studio_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(offer_add_new.this)) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, GET_FROM_GALLERY);
                    offer_add_next_btn.setVisibility(View.GONE);
                    add_offer_back_btn.setVisibility(View.GONE);
                }

            }
        });
        // Request code 0. The camera result delivers a small bitmap in the "data" extra, which
        // onActivityResult turns into a URI.
        upload_frm_camera_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, 0);
                offer_add_next_btn.setVisibility(View.GONE);
                add_offer_back_btn.setVisibility(View.GONE);
            }
        });
        // Toggles on the button label. Writing overlays the typed text on selectedImage and
        // replaces the newest entry (size-1) with the new image's URI. Clearing empties the text
        // and shows the plain image again. Any exception, such as having no picked image, shows
        // the "choose an image first" toast.
        offer_add_write_on_image_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (offer_add_write_on_image_btn.getText().toString().equals("كتابة على الصورة")) {
                        if (offer_add_images_ET.getText().toString().equals("")) {
                            Toast.makeText(offer_add_new.this, "يرجى كتابة نص أولا", Toast.LENGTH_SHORT).show();
                        } else {
                            offer_add_images_imageView.setImageBitmap(writeOnImge());
                            Uri uri = bit_to_uri.getImageUri(offer_add_new.this, writeOnImge());
                            image_uris.put("image_uri" + (image_uris.size() - 1), uri.toString());
                            offer_add_write_on_image_btn.setText("مسح الكتابة");
                        }
                    } else {
                        offer_add_images_ET.setText("");
                        offer_add_images_imageView.setImageBitmap(writeOnImge());
                        offer_add_write_on_image_btn.setText("كتابة على الصورة");
                    }
                } catch (Exception e) {
                    Toast.makeText(offer_add_new.this, "يرجى اختيار صورة أولا", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Renders the text field's drawing cache into a bitmap and combines it with the given bitmap.
     * Empty text returns the input unchanged.
     */
    public Bitmap writeOnImge(Bitmap rotated_bitmap) {
        Bitmap bitmap = rotated_bitmap;
        if (!offer_add_images_ET.getText().toString().equals("")) {
            offer_add_images_ET.setDrawingCacheEnabled(true);
            Bitmap textBitmap = Bitmap.createBitmap(offer_add_images_ET.getDrawingCache());
            offer_add_images_ET.setDrawingCacheEnabled(false);
            bitmap = writeOnImage.combineImages(rotated_bitmap, textBitmap, this);
        }
        return bitmap;
    }

    /**
     * Same overlay as above, but it starts from selectedImage rotated without resizing. It
     * therefore needs a picked or captured image.
     */
    public Bitmap writeOnImge() {
        Bitmap bitmap = RotateImage2.RotatedNoResize(selectedImage, offer_add_new.this);
        if (!offer_add_images_ET.getText().toString().equals("")) {
            offer_add_images_ET.setDrawingCacheEnabled(true);
            Bitmap textBitmap = Bitmap.createBitmap(offer_add_images_ET.getDrawingCache());
            offer_add_images_ET.setDrawingCacheEnabled(false);
            bitmap = writeOnImage.combineImages(bitmap, textBitmap, offer_add_new.this);
        }
        return bitmap;
    }

    /**
     * One listener serves every spinner and routes by spinner id to the matching *_selected field.
     * The ground, market and apartment frontage spinners all share
     * offer_ground_foreground_type_selected.
     */
    private void setSpinnerVoid(int spinner_id, final List<String> spinner_list) {//sets both the array to be shown
        //in string format and add onclick listener to the spinner
        Spinner spinner = (Spinner) findViewById(spinner_id);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (spinner_id == R.id.offer_type_spinner) {
                    offer_type_selected = parentView.getItemAtPosition(position).toString();
                } else if (spinner_id == R.id.offer_3qar_type_spinner) {
                    offer_3qar_type_selected = parentView.getItemAtPosition(position).toString();
                } else if (spinner_id == R.id.offer_sell_coin_spinner) {
                    offer_sell_coin_selected = parentView.getItemAtPosition(position).toString();
                } else if (spinner_id == R.id.offer_rent_type_spinner) {
                    offer_rent_type_selected = parentView.getItemAtPosition(position).toString();
                } else if (spinner_id == R.id.offer_rent_coin_spinner) {
                    offer_rent_coin_selected = parentView.getItemAtPosition(position).toString();
                } else if (spinner_id == R.id.offer_distance_unit_spinner) {
                    offer_sell_distance_unit_selected = parentView.getItemAtPosition(position).toString();
                    // Changing the sale unit also updates the unit-price hint to match.
                    unitPriceHint(offer_sell_distance_unit_selected, position);
                } else if (spinner_id == R.id.offer_rent_distance_unit_spinner) {
                    offer_rent_distance_unit_selected = parentView.getItemAtPosition(position).toString();
                } else if (spinner_id == R.id.offer_qasab_spinner) {
                    offer_qasab_selected = parentView.getItemAtPosition(position).toString();

                } else if (spinner_id == R.id.offer_location_spinner) {
                    offer_location_selected = parentView.getItemAtPosition(position).toString();
                } else if (spinner_id == R.id.offer_ground_foreground_type_spinner || spinner_id == R.id.offer_market_foreground_type_spinner ||
                        spinner_id == R.id.offer_apartment_foreground_type_spinner) {
                    offer_ground_foreground_type_selected = parentView.getItemAtPosition(position).toString();
                }
            }

            // With nothing selected, the matching field falls back to the first list entry.
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                if (spinner_id == R.id.request_type_spinner) {
                    offer_type_selected = parentView.getItemAtPosition(0).toString();
                } else if (spinner_id == R.id.request_3qar_type_spinner) {
                    offer_3qar_type_selected = parentView.getItemAtPosition(0).toString();

                } else if (spinner_id == R.id.request_buy_coin_spinner) {
                    offer_sell_coin_selected = parentView.getItemAtPosition(0).toString();
                } else if (spinner_id == R.id.request_rent_type_spinner) {
                    offer_rent_type_selected = parentView.getItemAtPosition(0).toString();
                } else if (spinner_id == R.id.request_rent_coin_spinner) {
                    offer_rent_coin_selected = parentView.getItemAtPosition(0).toString();
                } else if (spinner_id == R.id.offer_distance_unit_spinner) {
                    offer_sell_distance_unit_selected = parentView.getItemAtPosition(0).toString();
                } else if (spinner_id == R.id.offer_rent_distance_unit_spinner) {
                    offer_rent_distance_unit_selected = parentView.getItemAtPosition(0).toString();
                } else if (spinner_id == R.id.offer_qasab_spinner) {
                    offer_qasab_selected = parentView.getItemAtPosition(0).toString();
                } else if (spinner_id == R.id.offer_location_spinner) {
                    offer_location_selected = parentView.getItemAtPosition(0).toString();
                } else if (spinner_id == R.id.offer_ground_foreground_type_spinner) {
                    offer_ground_foreground_type_selected = parentView.getItemAtPosition(0).toString();
                }
            }
        });

        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinner_list);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(myAdapter);

    }

    /**
     * Picks the unit-price hint by checking which unit word the spinner text contains. The first
     * match in this order wins, and the last hint is the default.
     */
    private void unitPriceHint(String spinnerValue, int position) {
        String hint;
        if (spinnerValue.contains("قصب"))
            hint = "سعر القصبة";
        else if (spinnerValue.contains("متر"))
            hint = "سعر المتر";
        else if (spinnerValue.contains("لبنة"))
            hint = "سعر اللبنة";
        else if (spinnerValue.contains("معاد"))
            hint = "سعر المعاد";
        else
            hint = "سعر الوحدة";

        unit_price_ET.setHint(hint);
    }

    //-------------------------------------------------------------------offer_upload_images
    public void upload_image(final Bitmap bitmap) {
        // File names are unique per upload, so repeated uploads of the same image never overwrite
        // each other.
        Random rng = new Random();
        // File names are the upload time in millis, "_", a random number from 0 to 999999 and
        // ".jpg". The thumbnail reuses the same name under thumb_image/, which pairs it with its
        // full image.
        final String rand_num = System.currentTimeMillis() + "_" + rng.nextInt(1000000);
        final StorageReference filepath = storageReference.child("offers_images").child(rand_num + ".jpg");

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Scales to width 512 and keeps the aspect ratio. For example, 2048×1536 gives x = 0.25,
        // so the result is 512×384. It is then JPEG-compressed at quality 90.
        double height1 = bitmap.getHeight();
        double width1 = bitmap.getWidth();
        double x = 512.0 / width1;
        int width = 512;
        int height = (int) (x * height1);
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

        final byte[] image_data = baos.toByteArray();
        final UploadTask uploadTask = filepath.putBytes(image_data);

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The URL is stored only after the upload succeeds. Keys follow completion order,
                // "images"+size(). The thumbnail is then made from the same scaled bitmap and file
                // name.
                filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {

                        normal_image = uri.toString();
                        images_urls.put("images" + images_urls.size(), uri.toString());
                        uplod_thumb_image(rand_num, scaledBitmap);


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(offer_add_new.this, "an error occured", Toast.LENGTH_SHORT).show();
                        Log.d("download_error", exception.getMessage());
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(offer_add_new.this, "failed uploading image", Toast.LENGTH_SHORT).show();
                Log.d("erorr", e.getMessage());
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Percent is transferred divided by total, truncated. For example, 30000 of 60000
                // bytes gives 50. Below 100 the notification shows progress; at 100 the builder
                // gets the done text and its progress bar is removed.
                double progress = ((double) taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                int uploadProgress = (int) (progress * 100);
                if (uploadProgress < 100)
                    Notification.ShowNotification(offer_add_new.this, uploadProgress);
                else {
                    NotificationCompat.Builder builder = Notification.ShowNotification(offer_add_new.this, uploadProgress);
                    builder.setContentText("اكتمل الرفع");
                    builder.setProgress(0, 0, false);
                }
            }
        });
    }

    /**
     * Uploads the thumbnail under offers_images/thumb_image/ with the same file name as its full
     * image, and moves the upload chain on once it finishes.
     */
    public void uplod_thumb_image(String rand_num, Bitmap bitmap) {

        final StorageReference thumb_filepath = storageReference.child("offers_images").child("thumb_image").child(rand_num + ".jpg");

        final Drawable imageDrawable;
        // The drawable uses the text-overlaid image only when an image was picked or taken.
        // Otherwise the plain scaled bitmap is used.
        if (this.selectedImage != null)
            imageDrawable = new BitmapDrawable(getResources(), writeOnImge(bitmap));
        else imageDrawable = new BitmapDrawable(getResources(), bitmap);

        // The thumbnail is forced to 200×200, so the aspect ratio is not kept. It includes the
        // text overlay when the text field is not empty, and is JPEG-compressed at quality 100.
        Bitmap bitmapThumb = Bitmap.createScaledBitmap(writeOnImge(bitmap), 200, 200, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] thumb_byte = baos.toByteArray();

        UploadTask uploadTask2 = thumb_filepath.putBytes(thumb_byte);
        uploadTask2.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(offer_add_new.this, "failed uploading thumb_image", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                thumb_filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        thumb_image = uri.toString();
                        thumb_images_urls.put("thumb_images" + thumb_images_urls.size(), uri.toString());
                        // Images are uploaded one after another. Each finished thumbnail either
                        // triggers publishing, once every entry in image_uris has a thumbnail
                        // URL, or moves bitmap_position on and starts the next upload.
                        if (thumb_images_urls.size() == image_uris.size()) {
                            // Example: with three images, the third thumbnail makes both sizes 3
                            // and publishing starts. After the first and second, bitmap_position
                            // becomes 1 and then 2.
                            publish_offer();
                            mimg_upload_progerss.dismiss();
                            setImage(imageDrawable);
                        } else {
                            bitmap_position++;
                            upload_images();
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(offer_add_new.this, "failed uploading thumb_image", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                double progress = ((double) taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                int uploadProgress = (int) (progress * 100);
                if (uploadProgress < 100)
                    Notification.ShowNotification(offer_add_new.this, uploadProgress);
                else {
                    NotificationCompat.Builder builder = Notification.ShowNotification(offer_add_new.this, uploadProgress);
                    builder.setContentText("اكتمل الرفع");
                    builder.setProgress(0, 0, false);
                    // The finished state is posted under notification id 1.
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(1, builder.build());
                }
            }
        });
    }

    //-----------------------------------------------------------------offer add new images
    private void setImage(Drawable drawable) {
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(drawable);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(70, 70);

        lp.setMargins(5, 5, 5, 5);
        lp.gravity = Gravity.CENTER;

        imageView.setLayoutParams(lp);

        offer_add_added_images_layout.addView(imageView, 0);
    }

    /**
     * Same preview as the Drawable version, but loaded from a stored URL through Picasso's cache
     * only.
     */
    private void setImage(String path) {
        ImageView imageView = new ImageView(this);
        Picasso.with(this)
                .load(path)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(imageView);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(70, 70);

        lp.setMargins(5, 5, 5, 5);
        lp.gravity = Gravity.CENTER;

        imageView.setLayoutParams(lp);

        offer_add_added_images_layout.addView(imageView, 0);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        // Gallery result: keeps the URI for writeOnImge, adds it at the next free index, and shows
        // it both in the main view and in the strip.
        if (reqCode == GET_FROM_GALLERY && resCode == RESULT_OK) {
            this.selectedImage = data.getData();


            offer_add_images_layout.setVisibility(View.VISIBLE);
            offer_add_camera_studio_layout.setVisibility(View.GONE);
            offer_add_next_btn.setVisibility(View.VISIBLE);
            add_offer_back_btn.setVisibility(View.VISIBLE);

            Bitmap bitmap_ = RotateImage2.Rotated(selectedImage, this);
            image_uris.put("image_uri" + image_uris.size(), selectedImage.toString());
            offer_add_images_imageView.setImageBitmap(bitmap_);

            setImage(new BitmapDrawable(getResources(), bitmap_));
            offre_add_delete_pic_btn.setVisibility(View.VISIBLE);
        } else if (resCode == RESULT_OK && reqCode == 0) {
            offer_add_images_layout.setVisibility(View.VISIBLE);
            offer_add_camera_studio_layout.setVisibility(View.GONE);
            offer_add_next_btn.setVisibility(View.VISIBLE);
            add_offer_back_btn.setVisibility(View.VISIBLE);
            offre_add_delete_pic_btn.setVisibility(View.VISIBLE);
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            Uri imageUri = bit_to_uri.getImageUri(this, bitmap);
            this.selectedImage = imageUri;
            image_uris.put("image_uri" + image_uris.size(), imageUri.toString());
            offer_add_images_imageView.setImageBitmap(bitmap);

            setImage(new BitmapDrawable(getResources(), bitmap));
        }
        // Map picker result (request 963): coordinates arrive as strings and are stored as-is in
        // the offer.
        if (reqCode == 963 && resCode == RESULT_OK) {
            latitude = data.getStringExtra("latitude");
            longitude = data.getStringExtra("longitude");
            Toast.makeText(this, "تم تحديد الموقع", Toast.LENGTH_LONG).show();
            Toast.makeText(this, latitude + " - " + longitude, Toast.LENGTH_LONG).show();


        }


    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // Granting the permission opens the gallery picker that the original tap could not
                // open.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, GET_FROM_GALLERY);

                } else {

                    Toast.makeText(this, "GET_ACCOUNTS Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns true when the picker may open now. Before API 23 (M) there are no runtime
     * permissions, so it returns true. Otherwise both read and write storage must be granted; if
     * not, it shows a rationale dialog or requests both, and returns false.
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE(
            final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showDialog("External storage", context,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat
                            .requestPermissions(
                                    (Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * The rationale dialog's positive button requests only the permission passed in, under the
     * same request code, so onRequestPermissionsResult handles it.
     */
    public void showDialog(final String msg, final Context context,
                           final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission necessary");
        alertBuilder.setMessage(msg + " permission is necessary");
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission},
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    @Override
    public void onStart() {
        super.onStart();

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in Firebase user the form is left for phone_vertication, and this
        // screen finishes.
        if (currentUser == null) {
            send_to_start();
        }
    }

    private void send_to_start() {
        Intent RegisterIntent = new Intent(this, phone_vertication.class);
        startActivity(RegisterIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Leaves the camera/gallery chooser and returns to the images step with navigation shown
     * again.
     */
    public void back_to(View view) {
        offer_add_images_layout.setVisibility(View.VISIBLE);
        offer_add_camera_studio_layout.setVisibility(View.GONE);
        offer_add_next_btn.setVisibility(View.VISIBLE);
        add_offer_back_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Opens MapsActivity. Its result (request 963) supplies latitude and longitude.
     */
    public void offer_location_onclick(View view) {
        Intent intent = new Intent(this, MapsActivity.class);
        startActivityForResult(intent, 963);


    }

    //these are the variables and functions of the additional information
    public void defineLayouts() {
        offer_farm_type_layout = (LinearLayout) findViewById(R.id.offer_farm_type_layout);
        offer_market_type_layout = (LinearLayout) findViewById(R.id.offer_market_type_layout);
        offer_ground_type_layout = (LinearLayout) findViewById(R.id.offer_ground_type_layout);
        offer_apartment_type_layout = (LinearLayout) findViewById(R.id.offer_apartment_type_layout);
        offer_amarah_type_layout = (LinearLayout) findViewById(R.id.offer_amarah_type_layout);
    }

    /**
     * Each *DefineVariable binds only its own type's views. The matching collector in
     * offer_add_next_onclick2 reads them, so aqar_type_cases must have run for the same type
     * first.
     */
    private void AmarhaDefineVariable() {
        offer_amarah_street_width_ET = (EditText) findViewById(R.id.offer_amarah_street_width_ET);
        offer_amarah_old_ET = (EditText) findViewById(R.id.offer_amarah_old_ET);
        offer_amarah_street_additional_TV = (TextView) findViewById(R.id.offer_amarah_street_additional_TV);
        offer_amarah_khazzan_CB = (CheckBox) findViewById(R.id.offer_amarah_khazzan_CB);
        offer_amarah_hosh_CB = (CheckBox) findViewById(R.id.offer_amarah_hosh_CB);
        offer_amarah_park_CB = (CheckBox) findViewById(R.id.offer_amarah_park_CB);
    }

    private void apartmentDefineVariable() {
        offer_apartment_foreground_type_spinner = (Spinner) findViewById(R.id.offer_apartment_foreground_type_spinner);
        offer_apartment_khazzan_CB = (CheckBox) findViewById(R.id.offer_apartment_khazzan_CB);
        offer_apartment_hosh_CB = (CheckBox) findViewById(R.id.offer_apartment_hosh_CB);
        offer_apartment_park_CB = (CheckBox) findViewById(R.id.offer_apartment_park_CB);
        offer_apartment_balkoneh_CB = (CheckBox) findViewById(R.id.offer_apartment_balkoneh_CB);
    }

    private void GroundDefineVariable() {
        offer_ground_street_width_ET = (EditText) findViewById(R.id.offer_ground_street_width_ET);
        offer_ground_street_additional_TV = (TextView) findViewById(R.id.offer_ground_street_additional_TV);
        offer_ground_foreground_type_spinner = (Spinner) findViewById(R.id.offer_ground_foreground_type_spinner);
        offer_ground_foreground_width_ET = (EditText) findViewById(R.id.offer_ground_foreground_width_ET);
    }

    private void marketDefineVariable() {
        offer_market_street_width_ET = (EditText) findViewById(R.id.offer_market_street_width_ET);
        offer_market_foreground_type_spinner = (Spinner) findViewById(R.id.offer_market_foreground_type_spinner);
    }

    private void farmDefineVariable() {
        offer_farm_trees_ET = (EditText) findViewById(R.id.offer_farm_trees_ET);
        offer_farm_wells_ET = (EditText) findViewById(R.id.offer_farm_wells_ET);

    }

    /**
     * Collects the chosen type's extras into Aqar_hash. A type without extras just sets the
     * publish label and hides the extras layout.
     */
    public void offer_add_next_onclick2() {//collects the additional info of the selected aqar type
        if (offer_3qar_type_selected.equals("عمارة، بيت")) {
            amarah_offer_add_next_onclick2();
        } else if (offer_3qar_type_selected.equals("أرض")) {
            ground_offer_add_next_onclick2();
        } else if (offer_3qar_type_selected.equals("شقة")) {
            apartment_offer_add_next_onclick2();
        } else if (offer_3qar_type_selected.equals("محل")) {
            market_offer_add_next_onclick2();
        } else if (offer_3qar_type_selected.equals("مزرعة")) {
            farm_offer_add_next_onclick2();
        } else {
            offer_add_next_btn.setText("نشر");
            fragment_offer_add_new2_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Each building extra is either put or removed, so re-collecting after the user clears a field
     * or unchecks a box drops the old value from Aqar_hash.
     */
    public void amarah_offer_add_next_onclick2() {
        String street_width = offer_amarah_street_width_ET.getText().toString();
        if (!street_width.equals(""))
            Aqar_hash.put("street_width", street_width);
        else Aqar_hash.remove("street_width");

        String amarah_old = offer_amarah_old_ET.getText().toString();
        if (!amarah_old.equals(""))
            Aqar_hash.put("aqar_old", amarah_old);
        else Aqar_hash.remove("aqar_old");

        if (offer_amarah_hosh_CB.isChecked())
            Aqar_hash.put("hosh", "متوفر");
        else Aqar_hash.remove("hosh");

        if (offer_amarah_park_CB.isChecked())
            Aqar_hash.put("park", "متوفر");
        else Aqar_hash.remove("park");

        if (offer_amarah_khazzan_CB.isChecked())
            Aqar_hash.put("khazzan", "متوفر");
        else Aqar_hash.remove("khazzan");

    }

    /**
     * Apartment extras are only added, never removed. A frontage equal to the prompt entry is
     * skipped.
     */
    public void apartment_offer_add_next_onclick2() {
        if (offer_apartment_hosh_CB.isChecked())
            Aqar_hash.put("hosh", "متوفر");

        if (offer_apartment_park_CB.isChecked())
            Aqar_hash.put("park", "متوفر");

        if (offer_apartment_khazzan_CB.isChecked())
            Aqar_hash.put("khazzan", "متوفر");

        if (offer_apartment_balkoneh_CB.isChecked())
            Aqar_hash.put("balkoneh", "متوفر");

        if (!offer_ground_foreground_type_selected.equals("اختر الواجهة"))
            Aqar_hash.put("foreground", offer_ground_foreground_type_selected);
    }

    /**
     * Land extras: street and frontage widths only when typed, and the frontage type only when a
     * real entry, not the prompt, is selected.
     */
    public void ground_offer_add_next_onclick2() {
        String street_width = offer_ground_street_width_ET.getText().toString();
        if (!street_width.equals(""))
            Aqar_hash.put("street_width", street_width);


        String foreground_width = offer_ground_foreground_width_ET.getText().toString();
        if (!foreground_width.equals(""))
            Aqar_hash.put("foreground_width", foreground_width);

        if (!offer_ground_foreground_type_selected.equals("اختر الواجهة"))
            Aqar_hash.put("foreground", offer_ground_foreground_type_selected);
    }

    /**
     * Shop extras: street width when typed and the frontage type unless the prompt entry is
     * selected.
     */
    public void market_offer_add_next_onclick2() {
        String street_width = offer_market_street_width_ET.getText().toString();
        if (!street_width.equals(""))
            Aqar_hash.put("street_width", street_width);

        if (!offer_ground_foreground_type_selected.equals("اختر الواجهة"))
            Aqar_hash.put("foreground", offer_ground_foreground_type_selected);
    }

    /**
     * Farm extras: wells and trees counts, each only when typed.
     */
    public void farm_offer_add_next_onclick2() {
        String wells_count = offer_farm_wells_ET.getText().toString();
        if (!wells_count.equals(""))
            Aqar_hash.put("wells_count", wells_count);

        String trees_count = offer_farm_trees_ET.getText().toString();
        if (!trees_count.equals(""))
            Aqar_hash.put("trees_count", trees_count);
    }

    /**
     * Builds the building option list. Each entry gives a label, a key such as building_type or
     * rooms_count, option strings and a final string. AmarahAdapter1 receives this activity as
     * MyInterface and reports the chosen values through amarahSelections.
     */
    public void amarahList() {
        offer_amarah_RV = (RecyclerView) findViewById(R.id.offer_amarah_RV);

        AdditionalInfoClass[] additionalInfo = {
                new AdditionalInfoClass("نوع البناية", "building_type", "عمارة", "فلة", "بيت", "بيت شعبي",
                        ""),
                new AdditionalInfoClass("ملكية الأرض", "ground_own", "حر", "وقف دولة", "وقف ذرية", "",
                        ""),
                new AdditionalInfoClass("غرض العقار", "usage", "سكنية", "تجارية", "سكنية تجارية", "",
                        ""),
                new AdditionalInfoClass("مرحلة البناء", "building_level", "عظم", "مشطب", "جزء مشطب وجزء غير مشطب", "",
                        ""),
                new AdditionalInfoClass("عدد الطوابق", "layers_count", "1", "2", "3", "4",
                        "اكتب عدد الطوابق"),
                new AdditionalInfoClass("عدد الشقق", "departments_count", "1", "2", "3", "4",
                        "اكتب عدد الشقق"),
                new AdditionalInfoClass("عدد الغرف", "rooms_count", "1", "2", "3", "4",
                        "اكتب عدد الغرف"),
                new AdditionalInfoClass("عدد المحلات", "markets_count", "1", "2", "3", "4",
                        "اكتب عدد المحلات")
        };

        offer_amarah_RV.setLayoutManager(new LinearLayoutManager(this));
        offer_amarah_RV.setAdapter(new AmarahAdapter1(additionalInfo, this, this));
        offer_amarah_RV.setItemAnimator(new DefaultItemAnimator());
    }

    public void groundList() {
        offer_ground_RV = (RecyclerView) findViewById(R.id.offer_ground_RV);
        AdditionalInfoClass[] additionalInfo;

        // Sale land shows three entries, starting with the ownership entry (ground_own). Rent land
        // shows only the usage and ground-state entries.
        if (offer_type_selected.equals("بيع"))
            additionalInfo = new AdditionalInfoClass[]{
                    new AdditionalInfoClass("ملكية الأرض", "ground_own", "حر", "وقف دولة", "وقف ذرية", "", ""),
                    new AdditionalInfoClass("غرض العقار", "usage", "سكنية", "تجارية", "سكنية تجارية", "", ""),
                    new AdditionalInfoClass("حالة الأرض", "ground_state", "مستوية", "فوق الشارع", "تحت الشارع", "", "")
            };

        else
            additionalInfo = new AdditionalInfoClass[]{

                    new AdditionalInfoClass("غرض العقار", "usage", "سكنية", "تجارية", "سكنية تجارية", "", ""),
                    new AdditionalInfoClass("حالة الأرض", "ground_state", "مستوية", "فوق الشارع", "تحت الشارع", "", "")
            };

        offer_ground_RV.setLayoutManager(new LinearLayoutManager(this));
        offer_ground_RV.setAdapter(new AmarahAdapter1(additionalInfo, this, this));
        offer_ground_RV.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Apartment option list with rooms, floor position and bath count. It is wired to
     * amarahSelections the same way as the other lists.
     */
    public void apartmentList() {

        offer_apartment_RV = (RecyclerView) findViewById(R.id.offer_apartment_RV);

        AdditionalInfoClass[] additionalInfo = {
                new AdditionalInfoClass("عدد الغرف مع المجلس", "rooms_count", "1", "2", "3", "4",
                        "اكتب عدد الغرف"),
                new AdditionalInfoClass("موقع الشقة في الطابق", "layer_num", "1", "2", "3", "4",
                        "اكتب رقم الطابق"),
                new AdditionalInfoClass("عدد الحمامات", "baths_count", "1", "2", "3", "4", "اكتب العدد"),
        };

        offer_apartment_RV.setLayoutManager(new LinearLayoutManager(this));
        offer_apartment_RV.setAdapter(new AmarahAdapter1(additionalInfo, this, this));
        offer_apartment_RV.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void amarahSelections(HashMap<String, String> selections) {
        // putAll overwrites keys already present, so a later selection for the same key replaces
        // the earlier one.
        Aqar_hash.putAll(selections);
    }


    /**
     * Mirrors offer_add_next_onclick step by step, checking layouts in the same order. From the
     * images step it closes the screen. Leaving the location or extras step resets the publish
     * label to "next".
     */
    public void add_offer_back_btn_onClick(View view) {
        if (offer_add_images_layout.getVisibility() == View.VISIBLE)
            finish();
        else if (offer_type_layout.getVisibility() == View.VISIBLE) {
            offer_add_images_layout.setVisibility(View.VISIBLE);
            offer_type_layout.setVisibility(View.GONE);
            offer_3qar_type_layout.setVisibility(View.GONE);
        } else if (offer_rent_price_layout.getVisibility() == View.VISIBLE) {
            offer_rent_price_layout.setVisibility(View.GONE);
            offer_type_layout.setVisibility(View.VISIBLE);
            offer_3qar_type_layout.setVisibility(View.VISIBLE);
        } else if (offer_sell_price_layout.getVisibility() == View.VISIBLE) {
            offer_sell_price_layout.setVisibility(View.GONE);
            offer_type_layout.setVisibility(View.VISIBLE);
            offer_3qar_type_layout.setVisibility(View.VISIBLE);
        } else if (offer_location_layout.getVisibility() == View.VISIBLE) {
            if (offer_add_next_btn.getText().equals("نشر"))
                offer_add_next_btn.setText("التالي");
            offer_location_layout.setVisibility(View.GONE);
            if (offer_type_selected.equals("بيع"))
                offer_sell_price_layout.setVisibility(View.VISIBLE);
            else
                offer_rent_price_layout.setVisibility(View.VISIBLE);
        } else if (discription_layout.getVisibility() == View.VISIBLE) {
            offer_location_layout.setVisibility(View.VISIBLE);
            discription_layout.setVisibility(View.GONE);
        } else if (fragment_offer_add_new2_layout.getVisibility() == View.VISIBLE) {
            // Leaving the extras step also hides publish-later and review, which only belong to
            // that step.
            fragment_offer_add_new2_layout.setVisibility(View.GONE);
            add_offer_publish_later_btn.setVisibility(View.GONE);
            add_offer_review_btn.setVisibility(View.GONE);
            discription_layout.setVisibility(View.VISIBLE);
            if (offer_add_next_btn.getText().equals("نشر"))
                offer_add_next_btn.setText("التالي");

        }

    }

    /**
     * Jumps straight back to the images step to review from the start, and resets the label so the
     * steps run again.
     */
    public void add_offer_review_btn_onClick(View view) {
        add_offer_review_btn.setVisibility(View.GONE);
        add_offer_publish_later_btn.setVisibility(View.GONE);

        offer_add_images_layout.setVisibility(View.VISIBLE);
        offer_add_next_btn.setText("التالي");
        fragment_offer_add_new2_layout.setVisibility(View.GONE);
        offer_location_layout.setVisibility(View.GONE);
    }

    @Override
    public void onFragmentInteraction(String user_name, String user_phone) {
        offer_add_hash.put("user_name", user_name);
        offer_add_hash.put("user_phone", user_phone);
        offer_add_hash.put("uid", "undefined_uid");
        // The fragment supplies the contact details, which are put into the map before publishing
        // so they are part of the written offer; then the pictures are uploaded, if any.
        if (image_uris.size() == 0) publish_offer0();
        else upload_images();
    }

    private void LastNumberThread() {
        // The thread only registers the database listener; the listener's result is delivered by
        // Firebase's callback.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getLastNumber();
            }
        });
        thread.start();
    }

    private void getLastNumber() {
        FirebaseDatabase.getInstance().getReference()
                .child("offers").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Offer number is the current count of children under offers plus 1000, stored as
                // a double. For example, 57 offers give 1057.0, and an empty node gives 1000.0. A
                // cancelled read leaves "Number" unset.
                double data = dataSnapshot.getChildrenCount() + 1000L;
                offer_add_hash.put("Number",data);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
