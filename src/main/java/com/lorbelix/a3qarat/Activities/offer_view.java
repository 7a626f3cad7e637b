/*
 * Shows a single property offer and lets the viewer contact its owner, chat, mark it as a
 * favorite, share it as an image, and open its location or photos. onCreate binds the views and
 * the Firebase favorites path, then obtains the OfferClass, either synchronously from the "offer"
 * intent extra or asynchronously from the offers path when the action is "FromNotifications". Once
 * the offer is available, UpdateUI fills the slider, text views and detail list, and starts the
 * owner-picture listener and the chat-permission check. Favorite state is kept both in Firebase
 * under the signed-in user and in the "shared" SharedPreferences, and the button reflects only the
 * local copy.
 */
package com.lorbelix.a3qarat.Activities;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lorbelix.NewFiles.Activities.ChatActivity;
import com.lorbelix.NewFiles.Helpers.MyStatus;
import com.lorbelix.a3qarat.Datas.DBPaths;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Dialogs.ExportUserImgOffer;
import com.lorbelix.a3qarat.Fragments.PicFragment;
import com.lorbelix.a3qarat.Fragments.offer_comments;
import com.lorbelix.a3qarat.Helpers.ChatHelper;
import com.lorbelix.a3qarat.R;
import com.lorbelix.a3qarat.Utils.ShowDialog;
import com.lorbelix.a3qarat.Utils.alternateColorList;
import com.lorbelix.a3qarat.Utils.dialog;
import com.lorbelix.a3qarat.Utils.getSharedText;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class offer_view extends AppCompatActivity implements offer_comments.OnFragmentInteractionListener {
    /**
     * Prefix of the SharedPreferences key; the offer_id is appended to it, so each offer gets its
     * own boolean flag.
     */
    public final static String OFFER_FAVORITE = "offer_favorite";
    public static final String TAG = " tag";
    /**
     * Points at users/<uid>/favorite/offers. It is assigned in initViews only when a user is
     * signed in, so it stays null otherwise.
     */
    DatabaseReference mDatabase;
    FirebaseAuth auth;
    SharedPreferences sharedPreferences;
    public ImageView view_offer_image;
    /**
     * Local favorite state that the toggle reads. checkFav loads it from preferences, and it
     * changes only after a successful database write.
     */
    boolean favorite;
    /**
     * URLs of the offer's images, in the order the images map returns its values. position indexes
     * into this list.
     */
    ArrayList<String> image_slider_array;
    /**
     * Current slider index, clamped by the next and previous handlers to the range 0 to size-1.
     */
    int position;
    TextView whatsApp;
    TextView show_location_btn;
    ImageView next_image_btn;
    ImageView previous_image_btn;
    TextView images_count_TV;
    TextView view_offer_aqar_type_TV;
    TextView view_offer_price_TV;
    TextView view_offer_discription_TV;
    TextView view_offer_user_name;
    TextView view_offer_user_phone;
    /**
     * Rows for the detail ListView. standard_data adds area and location first, and the per-type
     * methods then add their own rows.
     */
    ArrayList<String> dataList;
    public OfferClass ofr;
    ImageView user_pic;
    Button offer_fav_btn;
    /**
     * Static holder for the drawable shown when the image is tapped, filled just before
     * PicFragment is displayed.
     */
    public static Drawable offerImage;
    TextView share_Ad_btn;


    /**
     * Display number of the offer, parsed from ofr.Number and prefixed to the type title, as in
     * "7- ...".
     */
    int Number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_view);
        // The order matters. Views and mDatabase must exist before getOfr can reach UpdateUI, and
        // click handlers read ofr only when clicked, so they can be attached after an asynchronous
        // load has started.
        initViews();
        MyStatus.UpdateStatus();
        getOfr();
        OnClicks();
    }

    private void initLV() {
        ListView listView=findViewById(R.id.lv);
        // Hands over the dataList reference while it is still empty; the rows are added later by
        // UpdateUI's helpers.
        new alternateColorList(listView,dataList,this,"#409FA8DA","#10ffffff").setList();
    }

    private void OnClicks() {
        favorite_btn_onclick();
        WhatsOnclick();
        share_Ad_btnOnClick();
        back_to();
        OnImageClicked();
    }

    private void UpdateUI() {
        // Throws NumberFormatException unless ofr.Number's text is a plain integer. It runs first,
        // so no view is filled in that case.
        Number = Integer.parseInt(ofr.Number.toString());

        //image slider
        slider();
        //standerd data
        standard_data();
        //Additional data
        AdditionalData();
        // uid is used as a database child key in user_data and ChatUser. Null would throw there,
        // so it is replaced by "" before either runs.
        if (ofr.uid == null)
            ofr.uid = "";
        // user data
        user_data();
        //offer fav check
        checkFav();
        // Both a real null and the literal text "null" count as having no location, and
        // show_location relies on this hiding the button.
        if (ofr.latitude == null || ofr.latitude.equals("null"))
            show_location_btn.setVisibility(View.GONE);
        // Needs ofr.uid to be non-null, which the replacement above guarantees.
        ChatUser();


    }

    private void OnImageClicked() {
        view_offer_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the drawable currently displayed, which may still be the placeholder if
                // the full image has not loaded yet.
                offerImage=view_offer_image.getDrawable();
                ShowDialog.ShowDialog(new PicFragment(),offer_view.this);
            }
        });
    }


    private void share_Ad_btnOnClick() {
        share_Ad_btn = findViewById(R.id.share_Ad_btn);
        share_Ad_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the framework FragmentManager, because ExportUserImgOffer is shown as an
                // android.app.DialogFragment rather than an AndroidX one.
                if (getFragmentManager() != null) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    DialogFragment popupDialogFragment = new ExportUserImgOffer();
                    popupDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    popupDialogFragment.show(ft, "تصدير كصورة");
                }
            }
        });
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
     * Opens phone_vertication and closes this screen. The favorite handler calls it when any
     * exception occurs.
     */
    private void send_to_start() {
        startActivity(new Intent(this, phone_vertication.class));
        finish();
    }

    private void favorite_btn_onclick() {
        offer_fav_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Removing a favorite goes through a confirmation dialog first, while adding
                    // one writes straight away.
                    if (favorite) {
                        dialog.yesDialog onAnswer = new dialog.yesDialog() {
                            @Override
                            public boolean yes(boolean state) {
                                // A negative answer leaves everything unchanged. The callback
                                // returns true in both cases.
                                if (state) {
                                    mDatabase.child(ofr.offer_id)
                                            .removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // Local state and the button icon change only after
                                            // Firebase confirms the write, so a failed removal
                                            // keeps the offer marked and shows a connection toast.
                                            if (task.isSuccessful()) {
                                                sharedPreferences.edit().putBoolean(OFFER_FAVORITE + ofr.offer_id, false).apply();
                                                offer_fav_btn.setBackgroundResource(R.drawable.ic_fav_dis);
                                                favorite = false;
                                            } else
                                                Toast.makeText(offer_view.this, "يرجى التأكد من اتصالك بالإنترنت", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                return true;
                            }
                        };

                        dialog.myDialog("إزالة من المفضلة", "هل تريد إزالة هذا العرض من المفضلة"
                                , offer_view.this, onAnswer);

                    } else {
                        // Adds the favorite by writing the offer id under
                        // users/<uid>/favorite/offers/<offer_id>/ID. If no user is signed in,
                        // mDatabase is null, the call throws, and the catch below routes to
                        // send_to_start.
                        mDatabase.child(ofr.offer_id).child("ID").setValue(ofr.offer_id)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            sharedPreferences.edit().putBoolean(OFFER_FAVORITE + ofr.offer_id, true).apply();
                                            offer_fav_btn.setBackgroundResource(R.drawable.ic_fav);
                                            favorite = true;
                                        } else
                                            Toast.makeText(offer_view.this, "يرجى التأكد من اتصالك بالإنترنت", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                } catch (Exception e) {
                    // Catches anything thrown while building the calls, including a null mDatabase
                    // or a null ofr.
                    send_to_start();
                }


            }
        });
    }

    /**
     * Reads only the local preference, so a favorite added on another device shows as not favorite
     * here.
     */
    private void checkFav() {
        favorite = sharedPreferences.getBoolean(OFFER_FAVORITE + ofr.offer_id, false);
        if (favorite) {
            offer_fav_btn.setBackgroundResource(R.drawable.ic_fav);
        } else {
            offer_fav_btn.setBackgroundResource(R.drawable.ic_fav_dis);
        }
    }

    void WhatsOnclick() {
        whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String openWhat = "";
                    String msg;

                    msg = "السلام عليكم ورحمة الله وبركاته"
                            + "\n"
                            + "بخصوص إعلانك في تطبيق معرض العقارات" + "\n"
                            + "............" + "\n\n";


                    // The greeting and a dotted separator come first, followed by the text that
                    // getSharedText builds from the offer.
                    msg = msg + getSharedText.getSharedOffer(ofr);
                    // Strips every '+' so the number is plain digits in the link. For example,
                    // "+9665..." becomes "9665...".
                    String toNumber= ofr.user_phone.replace("+" ,"");
                    openWhat = "http://api.whatsapp.com/send?phone=" + toNumber + "&text=" + msg;

                    // ACTION_VIEW on an http URL lets the system choose a handler. Any failure,
                    // such as a null user_phone, is only logged.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse(openWhat));
                    startActivity(sendIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Binds the views, creates the empty lists, opens SharedPreferences "shared", and builds the
     * favorites reference. It must run before UpdateUI, which writes into all of these.
     */
    public void initViews() {
        dataList=new ArrayList<>();
        whatsApp = findViewById(R.id.whatsApp);
        show_location_btn = findViewById(R.id.show_location_btn);
        //image slider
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


        image_slider_array = new ArrayList<>();

        auth = FirebaseAuth.getInstance();
        sharedPreferences = getSharedPreferences("shared", MODE_PRIVATE);

        // Both checks must pass before mDatabase is built from the uid. Otherwise it remains null,
        // and the favorite button falls into its catch path.
        if (auth.getCurrentUser() != null) {
            if (auth.getUid() != null){
                    mDatabase = FirebaseDatabase.getInstance()
                            .getReference().child("users").
                                    child(auth.getUid()).
                                    child("favorite")
                            .child("offers");
            }

        }
        initLV();
    }


    /**
     * Shows the first image and wires the arrows to step through image_slider_array. When
     * ofr.images is null, the whole slider layout is hidden instead.
     */
    public void slider() {

        position = 0;

        if (ofr.images != null) {
            image_slider_array.addAll(ofr.images.values());
            // Expects at least one entry whenever the map is non-null, because index 0 is read
            // directly.
            setImage(image_slider_array.get(0), offer_view.this);
            images_count_TV.setText((position + 1) + " / " + image_slider_array.size());
            next_image_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops at the last image. For example, with 3 images and position 2, a
                    // further tap keeps position 2 and redraws "3 / 3".
                    if (position < image_slider_array.size() - 1)
                        position++;

                    setImage(image_slider_array.get(position), offer_view.this);
                    images_count_TV.setText((position + 1) + " / " + image_slider_array.size());
                }
            });

            previous_image_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops at the first image, so repeated taps at position 0 keep showing "1 /
                    // N".
                    if (position > 0)
                        position--;
                    setImage(image_slider_array.get(position), offer_view.this);
                    images_count_TV.setText((position + 1) + " / " + image_slider_array.size());
                }
            });
        } else {

            RelativeLayout sliderLayout = findViewById(R.id.sliderLayout);
            sliderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads image_url into view_offer_image, using the offer's first thumbnail as a placeholder.
     * On success the view becomes opaque, clickable and enabled; on error one plain reload is
     * tried with no callback.
     */
    public void setImage(String image_url, Context context) {
        final Bitmap[] bitmap = {null};
        // Always requests the thumbnail under the key "thumb_images0", whatever image_url is. The
        // Target only stores the result in bitmap[0].
        Picasso.with(context).load(ofr.thumb_image.get("thumb_images" + "0"))
                .into(new Target() {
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


        // Wraps bitmap[0] as it stands at this moment, which is whatever the Target above has
        // delivered so far.
        BitmapDrawable placeholder
                = new BitmapDrawable(getResources(), bitmap[0]);

        Picasso.with(context).load(image_url)
                .placeholder(placeholder)
                .into(
                        view_offer_image, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Restores full opacity and enables tapping once the real image is
                                // shown, which lets OnImageClicked open it.
                                view_offer_image.setAlpha(1f);
                                view_offer_image.setClickable(true);
                                view_offer_image.setEnabled(true);

                            }

                            @Override
                            public void onError() {

                                // A second load of the same URL without a placeholder or callback,
                                // so a second failure leaves the view as it is.
                                Picasso.with(context).load(image_url).into(view_offer_image);
                            }
                        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }


    /**
     * Builds the title, the price and the first two list rows. offer_type, offer_3qar_type and
     * offer_discription are dereferenced, so they must be non-null.
     */
    public void standard_data() {

        // Replacing null with "" keeps string concatenation from printing the word "null" in the
        // area row.
        if (ofr.ground_own == null)
            ofr.ground_own = "";


        // The sale literal picks the offer_sell_* fields. Any other offer_type uses the rent
        // fields and appends offer_rent_type to the title.
        if (ofr.offer_type.equals("بيع")) {
            //making type in textview
            String temp_aqar_type = "";

            temp_aqar_type = Number + "- " + ofr.offer_3qar_type;
            temp_aqar_type = temp_aqar_type + " لل" + ofr.offer_type;
            view_offer_aqar_type_TV.setText(temp_aqar_type);

            //setting price
            view_offer_price_TV.setText(ofr.offer_sell_price + " " + ofr.offer_sell_coin);

            //making distance in listView

            dataList.add("المساحة" +" = " + ofr.offer_sell_distance +
                    ofr.offer_sell_distance_unit + " " + ofr.ground_own);
            
        } else {
            //making type in textview
            String temp_aqar_type = "";
            temp_aqar_type = Number + "- " + ofr.offer_3qar_type;
            temp_aqar_type += " لل" + ofr.offer_type;
            // For a rent offer with Number 7, the title reads "7- <type> لل<offer_type> - <rent
            // type>".
            temp_aqar_type += " - " + ofr.offer_rent_type;
            view_offer_aqar_type_TV.setText(temp_aqar_type);
            //setting price
            view_offer_price_TV.setText(ofr.offer_rent_price + " " + ofr.offer_rent_coin);
            //making distance in listView
            dataList.add(ofr.offer_rent_distance + ofr.offer_rent_distance_unit + " " + ofr.ground_own);

        }
        // adding location in list view
        dataList.add(ofr.offer_location);

        //description
        if (!ofr.offer_discription.equals("")) {
            // Only a non-empty description replaces the text view's content, so an empty one keeps
            // whatever the layout set.
            view_offer_discription_TV.setText("التفاصيل: " +"\n" +"\n" + ofr.offer_discription);
        }
    }


    /**
     * Adds the rows specific to each property type by matching offer_3qar_type against five
     * literals. Any other value adds nothing. It runs after standard_data so AmarahData can
     * overwrite the title.
     */
    public void AdditionalData() {

        if (ofr.offer_3qar_type.equals("عمارة، بيت")) {
            //just for amarah
            AmarahData();

        } else if ((ofr.offer_3qar_type.equals("أرض"))) {
            // just for ground
            GroundData();

        } else if ((ofr.offer_3qar_type.equals("شقة"))) {
            DepartmentData();

        } else if ((ofr.offer_3qar_type.equals("محل"))) {
            MarketData();

        } else if ((ofr.offer_3qar_type.equals("مزرعة"))) {
            FarmData();


        }

    }

    /**
     * These per-type helpers rewrite ofr's own fields, adding suffixes or replacing them with
     * labels. They must therefore run once per loaded offer, or the suffixes would be added twice.
     */
    public void AmarahData() {
        if (ofr.rooms_count == null)
            ofr.rooms_count = "";
        else
            ofr.rooms_count = ofr.rooms_count + " - غرف";
        if (ofr.departments_count == null)
            ofr.departments_count = "";
        else
            ofr.departments_count = ofr.departments_count + " شقق";

        if (ofr.usage == null)
            ofr.usage = "";
        else
            ofr.usage = ofr.usage + " - ";
        // Joins the three parts without separators between them. For example, usage "X",
        // departments_count "4" and rooms_count "10" give "X - 4 شقق10 - غرف", and the row is
        // skipped only when all three are null.
        if (!(ofr.usage + ofr.departments_count + ofr.rooms_count).equals(""))
            dataList.add(ofr.usage + ofr.departments_count + ofr.rooms_count);

        if (ofr.markets_count != null)
            dataList.add(ofr.markets_count + " محلات");


        if (ofr.street_width != null)
            dataList.add("شارع" + " " + ofr.street_width);


        if (ofr.aqar_old != null)
            dataList.add("عمر العقار: " + ofr.aqar_old + " " + "سنوات");
        // A non-null building_type replaces offer_3qar_type in the title that standard_data
        // already set.
        if (ofr.building_type != null)
            if (ofr.offer_type.equals("بيع")) {
                view_offer_aqar_type_TV.setText(Number + "- " + ofr.building_type + " لل" + ofr.offer_type);
            } else {
                view_offer_aqar_type_TV.setText(Number + "- " + ofr.building_type + " لل" + ofr.offer_type + " - " +
                        ofr.offer_rent_type);
            }


        // Each amenity field only needs to be non-null; its stored value is replaced by a fixed
        // label. For example, khazzan and park set with hosh null gives "يوجد: خزان - موقف
        // سيارات".
        if (ofr.khazzan == null)
            ofr.khazzan = "";
        else
            ofr.khazzan = "خزان" + " - ";
        if (ofr.hosh == null)
            ofr.hosh = "";
        else
            ofr.hosh = "حوش" + " - ";
        if (ofr.park == null)
            ofr.park = "";
        else
            ofr.park = ("موقف سيارات");

        if (!(ofr.khazzan + ofr.hosh + ofr.park).equals(""))
            dataList.add(("يوجد:" + " ") + (ofr.khazzan + ofr.hosh + ofr.park));
        if (ofr.building_level != null)
            dataList.add(("مرحلة البناء: ") + (ofr.building_level));


    }

    /**
     * Apartment rows: rooms, floor, baths and facade. Rooms are added here directly rather than
     * combined as in AmarahData.
     */
    public void DepartmentData() {
        if (ofr.rooms_count == null)
            ofr.rooms_count = "";
        else {
            ofr.rooms_count = ofr.rooms_count + " " + "غرف";
            dataList.add(ofr.rooms_count);
        }

        if (ofr.layer_num != null)
            dataList.add("الطابق" + " " + ofr.layer_num);

        if (ofr.baths_count != null)

            dataList.add(ofr.baths_count + " حمامات");

        if (ofr.foreground != null)

            dataList.add("الواجهة" + ": " + ofr.foreground);


        if (ofr.khazzan == null)
            ofr.khazzan = "";
        else
            ofr.khazzan = ("خزان" + " - ");
        if (ofr.hosh == null)
            ofr.hosh = "";
        else
            ofr.hosh = ("حوش" + " - ");
        if (ofr.park == null)
            ofr.park = "";
        else
            ofr.park = ("موقف سيارات" + " - ");
        if (ofr.balkoneh == null)
            ofr.balkoneh = "";
        else
            ofr.balkoneh = ("بلكونة");


        // Adds the amenities row only when at least one of the four fields was non-null.
        if ((ofr.khazzan + ofr.hosh + ofr.park + ofr.balkoneh).equals("") == false)

            dataList.add(("يوجد:" + " ") + (ofr.khazzan + ofr.hosh + ofr.park + ofr.balkoneh));


    }

    /**
     * Land rows. UnitPrice and usage are added without a label, and foreground_width is stored
     * back into ofr with its label prefix.
     */
    public void GroundData() {


        if (ofr.UnitPrice != null)

            dataList.add((ofr.UnitPrice));
        if (ofr.usage != null)

            dataList.add((ofr.usage));

        if (ofr.street_width != null)
            dataList.add(("شارع" + " ") + ofr.street_width);

        if (ofr.foreground_width != null) {

            ofr.foreground_width = "عرض الواجهة: " + ofr.foreground_width;
            dataList.add(ofr.foreground_width);
        }
        if (ofr.foreground != null)

            dataList.add("الواجهة" + ": " + ofr.foreground);
        if (ofr.ground_state != null)
            dataList.add("حالة الأرض: " + ofr.ground_state);


    }

    /**
     * Shop rows: facade and street width, each only when present.
     */
    public void MarketData() {
        if (ofr.foreground != null)

            dataList.add("الواجهة" + ": " + ofr.foreground);
        if (ofr.street_width != null)
            dataList.add(("شارع" + " ") + ofr.street_width);
    }

    /**
     * Farm rows: wells and fruit-tree counts. Each is skipped when null.
     */
    public void FarmData() {
        if (ofr.wells_count != null)
            dataList.add("عدد الآبار: " + ofr.wells_count);
        if (ofr.trees_count != null)
            dataList.add("عدد الأشجار المثمرة" + ofr.trees_count);



    }

    /**
     * Kept as fields so onDestroy can detach the listener that user_data attaches.
     */
    DatabaseReference thumbRef;
    ValueEventListener thumbListener;

    void user_data() {
        // A one-element array, because the anonymous listener can only assign into an effectively
        // final variable.
        final String[] user_pic_url = new String[1];
        view_offer_user_name.setText(ofr.user_name);
        view_offer_user_phone.setText(ofr.user_phone);
        user_pic = findViewById(R.id.user_pic);
        thumbRef = FirebaseDatabase.getInstance().getReference()
                .child("users").child(ofr.uid);
        // A persistent listener, removed in onDestroy, so it keeps updating user_pic while the
        // screen lives. "default" means no custom picture, and the existing image is left as is.
        thumbListener = thumbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                user_pic_url[0] = dataSnapshot.child("thumb_image").getValue(String.class);
                if (user_pic_url[0] != null) {
                    if (!user_pic_url[0].equals("default"))
                        ChatHelper.setImage(user_pic_url[0], offer_view.this, user_pic);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // thumbListener is set only after thumbRef, so a non-null listener means thumbRef is also
        // set. Both stay null if UpdateUI never ran, for example when a notification load has not
        // returned.
        if (thumbListener != null) thumbRef.removeEventListener(thumbListener);
    }

    /**
     * The single View parameter is the signature Android's android:onClick layout attribute needs.
     * It opens an sms: URI addressed to the owner's phone.
     */
    public void sendSMS(View view) {
        String phone = ofr.user_phone;


        startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone, null)));
    }

    /**
     * parseDouble throws on null or non-numeric text. The button is hidden only when latitude is
     * null or "null", so longitude must be valid whenever latitude is.
     */
    public void show_location(View view) {
        Intent intent = new Intent(this, map_show_location.class);
        intent.putExtra("latitude", Double.parseDouble(ofr.latitude));
        intent.putExtra("longitude", Double.parseDouble(ofr.longitude));
        startActivity(intent);


    }

    /**
     * Passes the owner's uid, which may be "" after UpdateUI's null replacement, to userMa3red.
     */
    public void toUserMa3red(View v) {
        Intent goToUserMa3red = new Intent(this, userMa3red.class);
        goToUserMa3red.putExtra("uid", ofr.uid);
        startActivity(goToUserMa3red);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    public void CallUser(View v){
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", ofr.user_phone, null)));

    }


    /**
     * Chat is allowed only when the phone stored at users/<uid>/phone equals the phone shown on
     * the offer.
     */
    public void ChatUser() {
        TextView button = findViewById(R.id.button);
        // The button starts disabled and half transparent. A disabled view delivers no clicks, so
        // the listener below does nothing until the check passes.
        button.setEnabled(false);
        button.setAlpha(0.5f);

        FirebaseDatabase.getInstance().getReference().child("users").child(ofr.uid).child("phone").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A one-time read. A missing value, a mismatch or a cancelled read leaves the
                // button disabled.
                if (dataSnapshot.getValue() != null && dataSnapshot.getValue().toString().equals(ofr.user_phone)) {
                    button.setEnabled(true);
                    button.setAlpha(1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chatUser = new Intent(offer_view.this, ChatActivity.class);
                chatUser.putExtra("uid", ofr.uid);
                startActivity(chatUser);
            }
        });
    }

    /**
     * Required by offer_comments.OnFragmentInteractionListener; this screen takes no action on it.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
    /**
     * Chooses the source of ofr. For a notification, UpdateUI runs inside the database callback;
     * otherwise it runs right after the extra is read.
     */
    private void getOfr() {
        if(getIntent().getAction()!=null&&getIntent().getAction().equals("FromNotifications")){
            getFrmNotifications();
        }else{
            getFrmIntent();
            UpdateUI();
        }
    }
    /**
     * Leaves ofr null if the extras or the "offer" key are missing, and UpdateUI needs it
     * non-null.
     */
    private void getFrmIntent(){
        Bundle extras=getIntent().getExtras();
        if(extras!=null)
            if (extras.containsKey("offer"))
                ofr= (OfferClass) getIntent().getSerializableExtra("offer");
    }

    private void getFrmNotifications(){
        // The offer id comes from the "ID" extra and defaults to "" when that key is absent.
        // getExtras itself must be non-null here.
        String offerID=getIntent().getExtras().getString("ID","");
        DBPaths.getOffersPath().child(offerID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A cancelled read calls nothing, so the screen stays unfilled in that case.
                ofr=dataSnapshot.getValue(OfferClass.class);
                UpdateUI();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


}
