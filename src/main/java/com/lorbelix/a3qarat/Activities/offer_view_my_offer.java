/*
 * Shows one offer that arrives in the launching Intent as a serialized OfferClass, inside the
 * drawer layout that BaseActivity provides. onCreate reads the offer first and then fills, in
 * order: an image slider, a title and price line, an alternating-colour list of detail rows chosen
 * by property type, and the advertiser's name and phone. A favourite toggle keeps a per-offer
 * boolean in SharedPreferences in step with a node under the signed-in user's Firebase favourites.
 * An offer_settings fragment is then placed in settings_layout with the offer id. Several display
 * steps rewrite fields of ofr in place, so each must run once and in the order onCreate uses.
 */
package com.lorbelix.a3qarat.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbelix.NewFiles.Helpers.MyStatus;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Fragments.ma3_offer_frag;
import com.lorbelix.a3qarat.Fragments.offer_comments;
import com.lorbelix.a3qarat.Fragments.offer_settings;
import com.lorbelix.a3qarat.R;
import com.lorbelix.a3qarat.Utils.alternateColorList;
import com.lorbelix.a3qarat.Utils.dialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

/**
 * Implements both fragment listener interfaces: onFragmentInteraction does nothing, and
 * send_to_start opens phone_vertication.
 */
public class offer_view_my_offer extends BaseActivity implements offer_comments.OnFragmentInteractionListener, ma3_offer_frag.OnFragmentInteractionListener2 {
    /**
     * OFFER is the Intent extra key for the Serializable OfferClass. OFFER_FAVORITE is a prefix
     * joined to offer_id to form a preference key, e.g. offer_id "abc" gives "offer_favoriteabc".
     */
    public static final String OFFER = "offer";
    public static final String OFFER_FAVORITE = "offer_favorite";
    public OfferClass ofr;
    public ImageView view_offer_image;
    /**
     * Stays -1 unless the launcher passed an "offer_position" extra.
     */
    public int offer_position = -1;
    TextView view_offer_aqar_type_TV, view_offer_price_TV, view_offer_discription_TV, view_offer_user_name, view_offer_user_phone, images_count_TV, show_location_btn;
    ImageView next_image_btn, previous_image_btn;
    ArrayList<String> image_slider_array;
    /**
     * Index of the image now shown; the slider buttons keep it between 0 and
     * image_slider_array.size() - 1.
     */
    int position;
    /**
     * Rows for the ListView, appended first by standard_data and then by the type-specific method
     * that AdditionalData picks.
     */
    ArrayList<String> dataList;
    Button offer_fav_btn;
    /**
     * Mirrors the stored preference flag; it changes only in the success callbacks of the Firebase
     * writes.
     */
    boolean favorite;
    /**
     * Points at users/<uid>/favorite/offers. It stays null if building it throws, because the
     * exception is swallowed.
     */
    DatabaseReference mDatabase;
    SharedPreferences sharedPreferences;
    private LinearLayout settings_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates the page without a parent, adds it as the drawer's first child and hides the
        // toolbar's toolbarLL row.
        LayoutInflater inflater = (LayoutInflater) getSystemService(offer_view_my_offer.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.offer_view_my_offer, null, false);
        drawer.addView(contentView, 0);
        LinearLayout toolbarLL = toolbar.findViewById(R.id.toolbarLL);
        toolbarLL.setVisibility(View.GONE);

        toolbar.setTitle("معرضي");
        // Must run before any step that touches a view, image_slider_array or sharedPreferences.
        defineVariables();

        MyStatus.UpdateStatus();


        dataList = new ArrayList<>();
        ListView lv = findViewById(R.id.lv);
        // Rows take the two given colours in turn; the adapter is set up before the rows are
        // added.
        new alternateColorList(lv, dataList, this, "#F3F8FB", "#C0E2EE").setList();


        //favorite database
        try {
            mDatabase = FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getUid()).child("favorite").child("offers");
        } catch (Exception ignored) {
        }


        // getOfr must run before everything below that reads ofr; if the extra is missing,
        // onBackPressed only schedules finishing, so onCreate stops here.
        getOfr();
        if (ofr == null) return;

        // getOfr has already returned early when there were no extras, so getExtras() is non-null
        // inside getIntents.
        getIntents();


        // standard_data writes the title before AdditionalData, so a building_type in AmarahData
        // can overwrite it. Its area and location rows also come before the type-specific rows.
        slider();
        standard_data();
        AdditionalData();

        user_data();

        // checkFav must run before a click can happen, so the toggle begins from the stored state.
        checkFav();
        favorite_btn_onclick();

        //if there is no location
        if (ofr.latitude.equals("null")) {
            show_location_btn.setVisibility(View.GONE);
        }

        //if it doesn't have uid
        if (ofr.uid == null) {
            // Gives toUserMa3red a non-null "uid" extra.
            ofr.uid = "";
        }

        back_to();

        showSettings();
    }

    private void getOfr() {
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey(OFFER)) {
            ofr = (OfferClass) getIntent().getSerializableExtra(OFFER);
            // Defaulting to "000" lets standard_data's Integer.valueOf run: "000" parses to 0, so
            // the title starts "0- ".
            if (ofr.Number == null) {
                ofr.Number = "000";
            }
        } else {
            super.onBackPressed();
        }
    }

    void back_to() {
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Starts phone_vertication and closes this screen. The favourite click handler's catch also
     * calls it.
     */
    @Override
    public void send_to_start() {
        Intent intent = new Intent(this, phone_vertication.class);
        startActivity(intent);
        finish();
    }

    /**
     * Posting defers the scroll until after layout, so getY() returns settings_layout's laid-out
     * position.
     */
    @SuppressLint("ClickableViewAccessibility")
    void scroll() {

        final ScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, (int) settings_layout.getY());
            }
        });
    }


    /**
     * Removing asks for confirmation through dialog.myDialog, while adding writes {ID: offer_id}
     * at once. favorite, the preference and the icon change only when the write succeeds, so a
     * failed write leaves them as they were and shows a connectivity toast. A null mDatabase
     * throws inside the try only on the adding path, which leads to send_to_start; the removal
     * runs later in the dialog callback.
     */
    private void favorite_btn_onclick() {
        offer_fav_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (favorite) {
                        //item is in firebase database so you need to remove it
                        dialog.yesDialog onAnswer = new dialog.yesDialog() {
                            @Override
                            public boolean yes(boolean confirmed) {
                                if (confirmed) {
                                    //remove it from database
                                    mDatabase.child(ofr.offer_id).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                //check id to remove it from sharedpreference
                                                sharedPreferences.edit().putBoolean(OFFER_FAVORITE + ofr.offer_id, false).apply();

                                                favorite = false;
                                                offer_fav_btn.setBackgroundResource(R.drawable.ic_fav_dis);

                                            } else {
                                                Toast.makeText(offer_view_my_offer.this, "يرجى التأكد من اتصالك بالإنترنت", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                                // Returns true whether the user confirmed or not; only the value
                                // of confirmed decides the removal.
                                return true;
                            }
                        };
                        dialog.myDialog("إزالة من المفضلة", "هل تريد إزالة هذا العرض من المفضلة", offer_view_my_offer.this, onAnswer);
                    } else {
                        //item isn't in firebase database so you need to add it
                        mDatabase.child(ofr.offer_id).child("ID").setValue(ofr.offer_id).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    sharedPreferences.edit().putBoolean(OFFER_FAVORITE + ofr.offer_id, true).apply();
                                    favorite = true;
                                    offer_fav_btn.setBackgroundResource(R.drawable.ic_fav);
                                } else {
                                    Toast.makeText(offer_view_my_offer.this, "يرجى التأكد من اتصالك بالإنترنت", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    send_to_start();
                }
            }
        });
    }

    private void checkFav() {
        // Reads only the local flag and does not query Firebase. A missing key counts as not
        // favourite.
        favorite = sharedPreferences.getBoolean(OFFER_FAVORITE + ofr.offer_id, false);
        if (favorite) {
            //item is in favorite
            offer_fav_btn.setBackgroundResource(R.drawable.ic_fav);
        } else {
            //item isn't in favorite
            offer_fav_btn.setBackgroundResource(R.drawable.ic_fav_dis);
        }
    }


    public void defineVariables() {
        show_location_btn = findViewById(R.id.show_location_btn);
        next_image_btn = findViewById(R.id.next_image_btn);
        previous_image_btn = findViewById(R.id.previous_image_btn);


        view_offer_image = findViewById(R.id.view_offer_image);

        view_offer_aqar_type_TV = findViewById(R.id.view_offer_aqar_type_TV);
        view_offer_price_TV = findViewById(R.id.view_offer_price_TV);
        view_offer_discription_TV = findViewById(R.id.view_offer_discription_TV);

        view_offer_user_name = findViewById(R.id.view_offer_user_name);
        view_offer_user_phone = findViewById(R.id.view_offer_user_phone);
        view_offer_image = findViewById(R.id.view_offer_image);

        offer_fav_btn = findViewById(R.id.offer_fav_btn);

        images_count_TV = findViewById(R.id.images_count_TV);

        // Starts empty; slider fills it from ofr.images.
        image_slider_array = new ArrayList<>();
        sharedPreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);

        settings_layout = findViewById(R.id.settings_layout);
    }

    /**
     * Copies the values of ofr.images in the order the map returns them and shows the first. When
     * images is null, the whole slider layout is hidden and no button handlers are set.
     */
    public void slider() {
        position = 0;
        if (ofr.images != null) {
            image_slider_array.addAll(ofr.images.values());

            setImage(image_slider_array.get(0), offer_view_my_offer.this);
            images_count_TV.setText((position + 1) + " / " + image_slider_array.size());
            next_image_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops at the last image instead of wrapping. With 3 images at position 2,
                    // "next" keeps 2, reloads that image and still shows "3 / 3".
                    if (position < image_slider_array.size() - 1) {
                        position += 1;
                    }
                    setImage(image_slider_array.get(position), offer_view_my_offer.this);
                    images_count_TV.setText((position + 1) + " / " + image_slider_array.size());
                }
            });

            previous_image_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops at the first image in the same way, so position never goes below 0.
                    if (position > 0) {
                        position -= 1;
                    }
                    setImage(image_slider_array.get(position), offer_view_my_offer.this);
                    images_count_TV.setText((position + 1) + " / " + image_slider_array.size());
                }
            });
        } else {
            //hide slider relative layout if offer doesn't have images
            RelativeLayout sliderLayout = findViewById(R.id.sliderLayout);
            sliderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The one-element array lets the anonymous Target store the bitmap. The placeholder is built
     * right after the request returns, so it wraps the thumbnail only if onBitmapLoaded has
     * already run; otherwise it wraps null. The thumbnail is always the "thumb_images0" entry,
     * whatever link is loaded.
     */
    public void setImage(String link, Context cont) {
        final Bitmap[] bitmap = {null};
        Picasso.with(cont).load(ofr.thumb_image.get(("thumb_images" + 0))).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap1, Picasso.LoadedFrom from) {
                bitmap[0] = bitmap1;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
        Drawable placeholder = new BitmapDrawable(getResources(), bitmap[0]);
        Picasso.with(cont).load(link).placeholder(placeholder).into(view_offer_image, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
    }

    public void getIntents() {
        // Falls back to -1 when the extra is absent.
        offer_position = getIntent().getExtras().getInt("offer_position", -1);
    }


    public void standard_data() {
        // Turns a missing ground_own into "" so the area row does not end in "null".
        if (ofr.ground_own == null || ofr.ground_own.equals("null")) {
            ofr.ground_own = "";
        }
        //means that offer isn't for rent it's for selling
        if (ofr.offer_type.equals("بيع")) {
            view_offer_aqar_type_TV.setText(Integer.valueOf(ofr.Number.toString()) + "- " + ofr.offer_3qar_type + " لل" + ofr.offer_type);
            view_offer_price_TV.setText(ofr.offer_sell_price + " " + ofr.offer_sell_coin);
            dataList.add("المساحة = " + ofr.offer_sell_distance + ofr.offer_sell_distance_unit + " " + ofr.ground_own);

        } else {
            view_offer_aqar_type_TV.setText(Integer.valueOf(ofr.Number.toString()) + "- " + ofr.offer_3qar_type + " لل" + ofr.offer_type + " - " + ofr.offer_rent_type);
            view_offer_price_TV.setText(ofr.offer_rent_price + " " + ofr.offer_rent_coin);
            dataList.add("المساحة = " + ofr.offer_rent_distance + ofr.offer_rent_distance_unit + " " + ofr.ground_own);
        }
        dataList.add(ofr.offer_location);
        if (ofr.offer_discription != null) {
            view_offer_discription_TV.setText(ofr.offer_discription);
        }
    }

    public void AdditionalData() {
        // Exact string matches. Any other property type adds no extra rows.
        if (ofr.offer_3qar_type.equals("عمارة، بيت")) {
            AmarahData();
        } else if (ofr.offer_3qar_type.equals("أرض")) {
            GroundData();
        } else if (ofr.offer_3qar_type.equals("شقة")) {
            DepartmentData();
        } else if (ofr.offer_3qar_type.equals("محل")) {
            MarketData();
        } else if (ofr.offer_3qar_type.equals("مزرعة")) {
            FarmData();
        }
    }

    /**
     * Rewrites ofr's fields by adding labels, so a second call would add them twice. Example:
     * usage "سكني", departments_count "4", rooms_count null gives the row "سكني - 4 شقق". When all
     * three are null they all become "", and no row is added.
     */
    public void AmarahData() {
        //numbers
        if (ofr.rooms_count == null) {
            ofr.rooms_count = "";
        } else {
            ofr.rooms_count = ofr.rooms_count + " - غرف";
        }

        if (ofr.departments_count == null) {
            ofr.departments_count = "";
        } else {
            ofr.departments_count = ofr.departments_count + " شقق";
        }

        if (ofr.usage == null) {
            ofr.usage = "";
        } else {
            ofr.usage = ofr.usage + " - ";
        }

        if (!(ofr.usage + ofr.departments_count + ofr.rooms_count).equals("")) {
            dataList.add(ofr.usage + ofr.departments_count + ofr.rooms_count);
        }


        if (ofr.markets_count != null) {
            dataList.add(ofr.markets_count + " محلات");
        }
        if (ofr.street_width != null) {
            dataList.add("شارع " + ofr.street_width);
        }
        if (ofr.aqar_old != null) {
            dataList.add("عمر العقار: " + ofr.aqar_old + " سنوات");
        }

        //change building type
        if (ofr.building_type != null) {
            if (ofr.offer_type.equals("بيع")) {
                view_offer_aqar_type_TV.setText(ofr.building_type + " " + ofr.offer_type);
            } else {
                view_offer_aqar_type_TV.setText(ofr.building_type + " " + ofr.offer_type + " - " + ofr.offer_rent_type);

            }
        }

        // Any non-null value only signals that the feature exists and is swapped for a fixed
        // label. With khazzan and park set and hosh null, the row is "يوجد: خزان - موقف سيارات".
        if (ofr.khazzan == null) {
            ofr.khazzan = "";
        } else {
            ofr.khazzan = "خزان - ";
        }

        if (ofr.hosh == null) {
            ofr.hosh = "";
        } else {
            ofr.hosh = "حوش - ";
        }

        if (ofr.park == null) {
            ofr.park = "";
        } else {
            ofr.park = "موقف سيارات";
        }

        if (!(ofr.khazzan + ofr.hosh + ofr.park).equals("")) {
            dataList.add("يوجد: " + ofr.khazzan + ofr.hosh + ofr.park);
        }

        //if null don't add string
        if (ofr.building_level != null) {
            dataList.add("مرحلة البناء: " + ofr.building_level);
        }
    }

    /**
     * The rooms row is added only when rooms_count is present. The feature flags work as in
     * AmarahData and add a balcony. With khazzan and balkoneh set, the row is "يوجد: خزان -
     * بلكونة".
     */
    public void DepartmentData() {
        if (ofr.rooms_count == null) {
            ofr.rooms_count = "";
        } else {
            ofr.rooms_count = ofr.rooms_count + " غرف";
            dataList.add(ofr.rooms_count);
        }
//layer
        if (ofr.layer_num != null) {
            dataList.add("الطابق " + ofr.layer_num);
        }
//baths_count
        if (ofr.baths_count != null) {
            dataList.add(ofr.baths_count + " حمامات");
        }
        //foreground
        if (ofr.foreground != null) {
            dataList.add("الواجهة: " + ofr.foreground);
        }

        if (ofr.khazzan == null) {
            ofr.khazzan = "";
        } else {
            ofr.khazzan = "خزان - ";
        }

        if (ofr.hosh == null) {
            ofr.hosh = "";
        } else {
            ofr.hosh = "حوش - ";
        }


        if (ofr.park == null) {
            ofr.park = "";
        } else {
            ofr.park = "موقف سيارات - ";
        }


        if (ofr.balkoneh == null) {
            ofr.balkoneh = "";
        } else {
            ofr.balkoneh = "بلكونة";
        }


        if (!(ofr.khazzan + ofr.hosh + ofr.park + ofr.balkoneh).equals("")) {
            dataList.add("يوجد: " + ofr.khazzan + ofr.hosh + ofr.park + ofr.balkoneh);
        }

    }

    /**
     * UnitPrice and usage are added as they are. foreground_width is rewritten with its label
     * before it is added, and the foreground row is added with no null check.
     */
    public void GroundData() {
//meterPrice
        if (ofr.UnitPrice != null) {
            dataList.add(ofr.UnitPrice);
        }

        if (ofr.usage != null) {
            dataList.add(ofr.usage);
        }

        if (ofr.street_width != null) {
            dataList.add("شارع " + ofr.street_width);
        }
        if (ofr.foreground_width != null) {
            ofr.foreground_width = "عرض الواجهة: " + ofr.foreground_width;
            dataList.add(ofr.foreground_width);
        }
        dataList.add("الواجهة: " + ofr.foreground);
        if (ofr.ground_state != null) {
            dataList.add("حالة الأرض: " + ofr.ground_state);
        }
    }

    /**
     * Adds the foreground row with no null check, and the street row only when street_width is
     * present.
     */
    public void MarketData() {
        //foreground
        //StreetWidth
        dataList.add("الواجهة: " + ofr.foreground);
        if (ofr.street_width != null) {
            dataList.add("شارع " + ofr.street_width);
        }
    }

    public void FarmData() {
        //wells count
        //trees count
        if (ofr.wells_count != null) {
            dataList.add("عدد الآبار: " + ofr.wells_count);
        }
        if (ofr.trees_count != null) {
            dataList.add("عدد الأشجار المثمرة" + ofr.trees_count);
        }
    }

    /**
     * Concatenation writes "null" for a missing name or phone.
     */
    void user_data() {
        view_offer_user_name.setText("المعلن: " + ofr.user_name);
        view_offer_user_phone.setText("رقم الهاتف: " + " " + ofr.user_phone);
    }

    /**
     * Public, taking a View, so it fits an XML onClick binding. It opens an "sms" URI addressed to
     * the advertiser's phone with ACTION_VIEW.
     */
    public void sendSMS(View view) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", ofr.user_phone, null));
        startActivity(smsIntent);
    }

    /**
     * Parses the stored coordinate strings to doubles for map_show_location. onCreate hides this
     * button when latitude is "null".
     */
    public void show_location(View view) {
        Intent intent = new Intent(this, map_show_location.class);
        intent.putExtra("latitude", Double.parseDouble(ofr.latitude));
        intent.putExtra("longitude", Double.parseDouble(ofr.longitude));
        startActivity(intent);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Passes the advertiser's uid, or "" when the offer had none.
     */
    public void toUserMa3red(View view) {
        Intent intent = new Intent(this, userMa3red.class);
        intent.putExtra("uid", ofr.uid);
        startActivity(intent);
    }

    /**
     * Makes the container visible and replaces its content with a new offer_settings fragment that
     * carries the offer id as its "offer_id" argument.
     */
    public void showSettings() {
        settings_layout.setVisibility(View.VISIBLE);
        offer_settings offer_settings_fragment = new offer_settings();
        Bundle args = new Bundle();
        args.putString("offer_id", ofr.offer_id);
        offer_settings_fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_layout, offer_settings_fragment).commit();
    }

    /**
     * Calls finish() after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
