/*
 * Shows one request whose fields arrive as intent extras: date, type, location, price range and
 * description, plus a map button, two slide-in panels and a settings panel. onCreate fixes the
 * order: extras are read first, then views and SharedPreferences are bound, and only then can
 * checkFav, set_texts and the click wiring use them. The favorite flag is stored in two places,
 * Firebase under users/<uid>/favorite/requests and a local SharedPreferences boolean, and the
 * local copy changes only after the remote write succeeds. Fragments report their result counts
 * back through the static count methods, which rewrite the panel labels.
 */
package com.lorbelix.a3qarat.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lorbelix.NewFiles.Helpers.MyStatus;
import com.lorbelix.a3qarat.Datas.RequestClass;
import com.lorbelix.a3qarat.Fragments.OffersFragment;
import com.lorbelix.a3qarat.Fragments.ma3_req_frag;
import com.lorbelix.a3qarat.Fragments.offer_comments;
import com.lorbelix.a3qarat.Fragments.request_settings;
import com.lorbelix.a3qarat.R;
import com.lorbelix.a3qarat.Utils.dialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Implements the interaction callbacks of the two panel fragments so that they can be attached to
 * this activity.
 */
public class request_view_my_request extends AppCompatActivity implements offer_comments.OnFragmentInteractionListener, ma3_req_frag.OnFragmentInteractionListener {

    LinearLayout view_request_row;
    TextView view_request_user_name,view_request_user_phone,view_req_discription_TV,min_price_TV,max_price_TV,show_location_btn,
            request_row_comment_TV,request_matched_offers_TV,request_row_location_TV,request_row_aqar_type_TV,request_row_date_TV;
    public String request_type,user_name,user_phone;
    String location,price,aqar_discription,uid,request_id;
    /**
     * Points at the signed-in user's favorite requests node. It stays null if the setup block in
     * onCreate throws before the assignment, and the favorite button relies on that null to send
     * the user to sign in.
     */
    DatabaseReference mDatabase;
    Button request_fav_btn;
    SharedPreferences sharedPreferences;
    /**
     * Mirrors the SharedPreferences flag for this request. It drives both the button icon and
     * which branch the favorite button takes.
     */
    boolean favorite;
    private String latitude,longitude,date;
    private double latitude_d,longitude_d;
    FrameLayout offer_comments_fragment;
    private LinearLayout settings_layout;
    /**
     * Stays at -1 when the caller passes no req_position extra.
     */
    public int req_position=-1;
    public String min_price,max_price;
    private String location_selected;
    private String lowest_price,highest_price,Aqar_type;

    /**
     * Extra key for the serialized RequestClass that getReq reads.
     */
    public static final String REQUEST = "request";
    /**
     * Prefix for the per-request favorite key, so a request_id of "abc" is stored under
     * "request_favoriteabc".
     */
    public static final String REQUEST_FAVORITE = "request_favorite";
    public RequestClass  req;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_view_my_requset);
        // getReq and get_intents must run before define_variables and the wiring below, because
        // those read request_id, location and the price strings.
        getReq();
        get_intents();
        define_variables();
        user_data();
        matched_offers_onclick();
        MyStatus.UpdateStatus();
        try {
            // FirebaseAuth returns a null id when nobody is signed in. Any NullPointerException in
            // this block is swallowed, which leaves the comments panel unwired.
            String uid = FirebaseAuth.getInstance().getUid();
            mDatabase = FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("favorite").child("requests");
            // Only the request's owner (uid from the extras equal to the signed-in id) gets the
            // comments/offers toggle.
            if(this.uid.equals(uid)){
                request_row_comment_TV.setVisibility(View.VISIBLE);
                request_row_comment_TV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation animation;
                        // Toggles the panel: hiding plays trans_up and showing plays trans_down. A
                        // new offer_comments fragment with the request's filters and id is
                        // attached on every show.
                        if (offer_comments_fragment.getVisibility() == View.VISIBLE) {
                            offer_comments_fragment.setVisibility(View.GONE);
                            animation = AnimationUtils.loadAnimation(request_view_my_request.this, R.anim.trans_up);
                            offer_comments_fragment.startAnimation(animation);
                        } else {
                            offer_comments_fragment.setVisibility(View.VISIBLE);
                            animation = AnimationUtils.loadAnimation(request_view_my_request.this, R.anim.trans_down);
                            offer_comments_fragment.startAnimation(animation);
                            offer_comments frag = new offer_comments();
                            Bundle bundle = new Bundle();
                            bundle.putString("location_selected",location_selected);
                            bundle.putString("lowest_price",lowest_price);
                            bundle.putString("highest_price",highest_price);
                            bundle.putString("Aqar_type",Aqar_type);
                            bundle.putString("request_id",request_id);
                            frag.setArguments(bundle);
                            getSupportFragmentManager().beginTransaction().replace(R.id.offer_comments_fragment, frag).commit();
                        }
                    }
                });
            }
        }catch (NullPointerException e){   }


        // checkFav and set_texts need the views and preferences bound in define_variables, so they
        // come after it.
        checkFav();
        favorite_btn_onclick();
        set_texts();
        // "null" is the default given in get_intents when no latitude extra was passed, so the map
        // button is hidden for requests without a location; with no extras at all it stays null.
        if(latitude == null || latitude.equals("null")){
            show_location_btn.setVisibility(View.GONE);
        }
        back_to();
        // Runs on every open, so the settings panel is always visible and holds a request_settings
        // fragment for this request_id.
        showSettings();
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
     * Opens the phone sign-in screen and closes this one. It is used whenever a favorite change is
     * attempted without a usable database reference.
     */
    private void send_to_start() {
        startActivity(new Intent(this, phone_vertication.class));
        finish();
    }

    // Scrolls the page down to the settings section
    void scroll() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Posting the scroll delays it until after layout, so getY returns the settings
                // section's laid-out position rather than 0.
                scrollView.scrollTo(0,(int) settings_layout.getY());
            }
        });
    }

    private void favorite_btn_onclick() {


        request_fav_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Removing a favorite needs confirmation through a yes/no dialog. Adding one
                    // writes straight away.
                    if(favorite){
                        dialog.yesDialog onAnswer = new dialog.yesDialog() {
                            @Override
                            public boolean yes(boolean b) {
                                // Signed out, mDatabase is unset: sign in first, as adding does.
                                if(b && mDatabase == null){
                                    send_to_start();
                                }else if(b){
                                    // Deletes users/<uid>/favorite/requests/<request_id>. The
                                    // local flag and icon turn off only if the delete succeeds,
                                    // and a failure shows a connection toast.
                                    mDatabase.child(request_id).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                sharedPreferences.edit().putBoolean(REQUEST_FAVORITE+request_id,false).apply();
                                                request_fav_btn.setBackgroundResource(R.drawable.ic_fav_dis);
                                                favorite = false;
                                            } else {
                                                Toast.makeText(request_view_my_request.this,"يرجى التأكد من اتصالك بالإنترنت",Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                }
                                // Returns true for both answers, so the return value does not
                                // depend on whether the user confirmed.
                                return true;
                            }
                        };
                        dialog.myDialog("إزالة من المفضلة","هل تريد إزالة هذا الطلب من المفضلة",request_view_my_request.this,onAnswer);

                    }else {
                        // Writes the request id under its own key,
                        // users/<uid>/favorite/requests/<request_id>/ID. If mDatabase is null,
                        // this call throws the NullPointerException that the catch below turns
                        // into a sign-in redirect.
                        mDatabase.child(request_id).child("ID").setValue(request_id).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    sharedPreferences.edit().putBoolean(REQUEST_FAVORITE + request_id, true).apply();
                                    request_fav_btn.setBackgroundResource(R.drawable.ic_fav);
                                    favorite = true;
                                } else {
                                    Toast.makeText(request_view_my_request.this, "يرجى التأكد من اتصالك بالإنترنت",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }catch (NullPointerException e){

                    // Reached when the add branch runs with mDatabase unset, which sends the user
                    // to sign in.
                    send_to_start();
                }
            }
        });


    }

    private void checkFav() {
        // Reads the local flag only, defaulting to false. A favorite added on another device shows
        // as off here until it is toggled on this device.
        favorite = sharedPreferences.getBoolean(REQUEST_FAVORITE+request_id,false);
        if(favorite){
            request_fav_btn.setBackgroundResource(R.drawable.ic_fav);
        }else {
            request_fav_btn.setBackgroundResource(R.drawable.ic_fav_dis);
        }
    }

    private void set_texts() {
        // Fields whose extras were absent stay null or "", so their TextViews show empty text.
        request_row_date_TV.setText(date);
        request_row_aqar_type_TV.setText(request_type);
        request_row_location_TV.setText(location);
        min_price_TV.setText(min_price);
        max_price_TV.setText(max_price);
        view_req_discription_TV.setText(aqar_discription);
    }

    void get_intents() {
        try {
            // If the intent has no extras, getExtras() returns null and the first call throws. The
            // catch then starts Main2Activity.
            request_type = getIntent().getExtras().getString("request_type");
            user_name = getIntent().getExtras().getString("user_name");
            user_phone = getIntent().getExtras().getString("user_phone");
            location = getIntent().getExtras().getString("location");
            price = getIntent().getExtras().getString("price");
            aqar_discription = getIntent().getExtras().getString("aqar_discription");
            uid = getIntent().getExtras().getString("uid");
            request_id = getIntent().getExtras().getString("request_id");
            // The "null" default is a marker that other code tests by string comparison, not a
            // Java null.
            latitude = getIntent().getExtras().getString("latitude","null");
            longitude = getIntent().getExtras().getString("longitude","null");
            req_position = getIntent().getExtras().getInt("req_position",-1);

            // Copies location under the name the panel fragments expect in their argument bundles.
            location_selected = location;
            lowest_price = getIntent().getExtras().getString("lowest_price","");
            highest_price = getIntent().getExtras().getString("highest_price","");
            Aqar_type = getIntent().getExtras().getString("Aqar_type","");
            date = getIntent().getExtras().getString("date","");
            min_price = getIntent().getExtras().getString("min_price","");
            max_price = getIntent().getExtras().getString("max_price","");

            // Parses the coordinates only when a latitude was passed, so "24.7" becomes 24.7.
            // Otherwise latitude_d and longitude_d stay at 0.0.
            if(!latitude.equals("null")){
                latitude_d = Double.valueOf(latitude);
                longitude_d = Double.valueOf(longitude);
            }

        }catch (NullPointerException e){
            startActivity(new Intent(this,Main2Activity.class));
        }
    }

    void define_variables() {
        show_location_btn = (TextView) findViewById(R.id.show_location_btn);
        view_req_discription_TV = (TextView) findViewById(R.id.view_req_discription_TV);
        min_price_TV = (TextView) findViewById(R.id.min_price_TV);
        max_price_TV = (TextView) findViewById(R.id.max_price_TV);
        request_row_comment_TV = (TextView) findViewById(R.id.request_row_comment_TV);
        offer_comments_fragment = (FrameLayout) findViewById(R.id.offer_comments_fragment);
        request_matched_offers_TV = (TextView) findViewById(R.id.request_matched_offers_TV);

        request_row_location_TV = (TextView) findViewById(R.id.request_row_location_TV);
        request_row_aqar_type_TV = (TextView) findViewById(R.id.request_row_aqar_type_TV);
        request_row_date_TV = (TextView) findViewById(R.id.request_row_date_TV);
        request_fav_btn = (Button) findViewById(R.id.request_fav_btn);
        settings_layout = (LinearLayout) findViewById(R.id.settings_layout);

         // Uses the same "shared" preferences file in MODE_PRIVATE for every request, with entries
         // told apart by the key prefix.
         sharedPreferences = getSharedPreferences("shared", MODE_PRIVATE);



    }

    void user_data() {
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    private void dialContactPhone(final String phoneNumber) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
    }

    void matched_offers_onclick(){

        final LinearLayout matched_offers_fragment = (LinearLayout) findViewById(R.id.matched_offers_fragment);

        request_matched_offers_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation;
                // Same toggle animations as the comments panel, but here the OffersFragment is
                // replaced on every click, including clicks that hide the panel.
                if (matched_offers_fragment.getVisibility() == View.VISIBLE) {
                    matched_offers_fragment.setVisibility(View.GONE);
                    animation = AnimationUtils.loadAnimation(request_view_my_request.this, R.anim.trans_up);
                    matched_offers_fragment.startAnimation(animation);
                } else {
                    matched_offers_fragment.setVisibility(View.VISIBLE);
                    animation = AnimationUtils.loadAnimation(request_view_my_request.this, R.anim.trans_down);
                    matched_offers_fragment.startAnimation(animation);
                }
                OffersFragment frag = new OffersFragment();
                Bundle bundle = new Bundle();
                bundle.putString("location_selected",location_selected);
                bundle.putString("lowest_price",lowest_price);
                bundle.putString("highest_price",highest_price);
                bundle.putString("Aqar_type",Aqar_type);
                frag.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.matched_offers_fragment, frag).commit();


            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the comments container is reset to an offer_comments
        // fragment with no arguments before the activity finishes.
        super.onBackPressed();
        getSupportFragmentManager().beginTransaction().replace(R.id.offer_comments_fragment, new offer_comments()).commit();
        finish();
    }

    /**
     * Has the public View-parameter signature that XML onClick attributes require. It opens the
     * SMS app addressed to user_phone from the extras.
     */
    public void sendSMS(View view) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", user_phone, null));
        startActivity(smsIntent);
    }

    public void show_location(View view) {
        Intent intent = new Intent(this,map_show_location.class);
        // Passes the parsed doubles, so a request without coordinates would send 0.0 and 0.0. The
        // button is hidden in that case.
        intent.putExtra("latitude",latitude_d);
        intent.putExtra("longitude",longitude_d);
        startActivity(intent);
    }

    public void toUserMa3red(View view) {
        // Opens the owner's listing screen, keyed by the uid extra of the request's owner.
        Intent intent = new Intent(this,userMa3red.class);
        intent.putExtra("uid",uid);
        startActivity(intent);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    public void showSettings(){
        settings_layout.setVisibility(View.VISIBLE);

        request_settings setting = new request_settings();
        Bundle b = new Bundle();
        b.putString("request_id",request_id);
        setting.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_layout,setting).commit();
    }


    /**
     * Lets a fragment update the matched-offers label through its context. A count of 3 yields the
     * label prefix followed by "3". A count of 0 or less keeps the current text, and a context
     * that is not this activity is cast, fails and is silently ignored. The count is returned
     * unchanged in every case.
     */
    public static int matchedOffersCount(Context context, int count){
        try {
            request_view_my_request activity = (request_view_my_request) context;
            if(count > 0) {
                activity.request_matched_offers_TV.setText("العروض المطابقة "+count );
            }
        }catch (Exception e){ }
        return count;
    }

    /**
     * Works the same way as matchedOffersCount but for the comments/offers label, with the same
     * rules for zero counts and foreign contexts.
     */
    public static int offersCommentsCount(Context context, int count){
        try {
            request_view_my_request activity = (request_view_my_request) context;
            if(count > 0) {
                activity.request_row_comment_TV.setText("العروض "+ count);
            }
        }catch (Exception e){  }
        return count;
    }

    private void getReq(){
        Bundle b = getIntent().getExtras();
        // The serialized request is read only when the REQUEST key is present. Otherwise the
        // default back handling runs, while onCreate still goes on with the remaining setup.
        if(b != null && b.containsKey(REQUEST)){
            req = (RequestClass) getIntent().getSerializableExtra(REQUEST);
        }else {
            super.onBackPressed();
        }
    }

}
