/*
 * Shows one offer's details taken from intent extras: type, price, description, one image, a
 * location row and an optional map button. The advertiser's name and phone are read live from
 * users/<uid>. onCreate must keep its order. defineVariables binds views and creates dataList,
 * getIntents fills the string fields and parses coordinates, and slider and standard_data put
 * those values on screen. user_data then attaches a listener that onDestroy removes. The string
 * "null" marks a missing position or image.
 */
package com.lorbelix.a3qarat.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelix.a3qarat.Fragments.offer_comments;
import com.lorbelix.a3qarat.R;
import com.lorbelix.a3qarat.Utils.alternateColorList;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class offer_view_comment extends AppCompatActivity implements offer_comments.OnFragmentInteractionListener{
    public String offer_id;
    public String offer_type;
    public HashMap<String, String> images;
    public HashMap<String, String> thumb_image;
    public String thumb_image_S;
    public String normal_image_s;
    public double longitude_d;
    public double latitude_d;
    public String longitude;
    public String latitude;
    ArrayList<String> dataList;

    ArrayList<String> image_slider_array;
    TextView discription_TV;
    public String name,dicription,building_type,building_level,foreground,foreground_width,street_width,departments_count,rooms_count,offer_sell_qasab;
    public String offer_3qar_type;
    public String layer_num,layers_count,offer_sell_distance_unit,offer_sell_price,offer_rent_type,offer_rent_price,offer_rent_coin,offer_rent_distance,offer_rent_distance_unit,location,ground_own,ground_state;

    public String uid;
    public String date;

    public String trees_count ,baths_count;
    public String hosh ,aqar_old,usage;

    public String park,balkoneh,markets_count,khazzan,wells_count;

    TextView view_offer_aqar_type_TV;
    TextView view_offer_price_TV;
    ImageView view_offer_image;
    TextView view_offer_user_name;
    TextView view_offer_user_phone;

    TextView show_location_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_offer_view);
        defineVariables();

        getIntents();
        slider();
        standard_data();

        user_data(uid);
        // latitude cannot be null here because getIntents defaults it to "null". That marker hides
        // the map button, which also keeps show_location from sending coordinates that were never
        // parsed.
        if (latitude.equals("null")){
            show_location_btn.setVisibility(View.GONE);
        }

        ListView mListView = findViewById(R.id.lv);
        // By this point dataList holds the single location entry added in standard_data. It is
        // handed to alternateColorList with two colour strings.
        new alternateColorList(mListView, dataList, this, "#F3F8FB", "#C0E2EE").setList();

    }

    public void defineVariables() {
        dataList = new ArrayList<>();
        discription_TV = findViewById(R.id.discription_TV);
        show_location_btn = findViewById(R.id.show_location_btn);

        next_image_btn = findViewById(R.id.next_image_btn);
        previous_image_btn = findViewById(R.id.previous_image_btn);

        view_offer_image = findViewById(R.id.view_offer_image);
        view_offer_aqar_type_TV = findViewById(R.id.view_offer_aqar_type_TV);
        view_offer_price_TV = findViewById(R.id.view_offer_price_TV);
        view_offer_user_name = findViewById(R.id.view_offer_user_name);

        view_offer_user_phone = findViewById(R.id.view_offer_user_phone);
        view_offer_image = findViewById(R.id.view_offer_image);


        image_slider_array = new ArrayList<>();
    }

    ImageView next_image_btn;
    ImageView previous_image_btn;
    int position;
    /**
     * Only normal_image_s is shown, through setImage.
     */
    public void slider() {
        setImage(normal_image_s, offer_view_comment.this);

    }
    public void setImage(String normal_image, Context context) {
        // contains rather than equals is used, so any image string holding the text "null" hides
        // the image view instead of loading it.
        if (normal_image.contains("null")){
            view_offer_image.setVisibility(View.GONE);

        }else {Picasso.with(context).load(normal_image).into(view_offer_image, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {

            }
        });}

    }
    /**
     * Every getString passes a default, so a missing extra gives "" or, for the two coordinates,
     * the "null" marker.
     */
    public void getIntents(){
        Bundle extras = getIntent().getExtras();
        date = extras.getString("date","");

        name = extras.getString("user_name","");
        uid = extras.getString("uid","");
        offer_id = extras.getString("offer_id","");
        latitude = extras.getString("latitude","null");
        longitude = extras.getString("longitude","null");
        // Both coordinates are parsed on latitude's check alone, so the two extras are expected
        // together. For example, "15.3" becomes 15.3 in latitude_d.
        if (!latitude.equals("null")) {
            latitude_d = Double.valueOf(latitude);
            longitude_d = Double.valueOf(longitude);
        }
        dicription = extras.getString("dicription","");
        offer_3qar_type = extras.getString("offer_3qar_type","");
        location = extras.getString("offer_location","");
        offer_sell_price = extras.getString("offer_sell_price","");
        normal_image_s = extras.getString("normal_image_s","");

        thumb_image_S = extras.getString("thumb_image_S","");
    }

    public void standard_data(){
        // getIntents never sets ground_own, so it is null on first use here and becomes an empty
        // string.
        if (ground_own == null){
            ground_own = "";
        }

        view_offer_aqar_type_TV.setText(offer_3qar_type +" ");
        view_offer_price_TV.setText(offer_sell_price + " ");
        discription_TV.setText("التفاصيل: \n\n"+ dicription);

        // location is the only row the list gets.
        dataList.add(location);


    }

    DatabaseReference user_ref;
    ValueEventListener user_listener;

    void user_data(String uid) {
        // The listener stays registered, so profile changes update the name and phone while the
        // screen is open; onDestroy removes it.
        user_ref = FirebaseDatabase.getInstance().getReference().child("users").child(uid);
        // addValueEventListener returns the listener it was given. Keeping it in user_listener is
        // what lets onDestroy remove it.
        user_listener = user_ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue(String.class) returns null for a missing child, and the string
                // concatenation then shows "null" after the label.
                String user_name = dataSnapshot.child("name").getValue(String.class);
                view_offer_user_name.setText("المعلن: "+user_name);
                String user_phone = dataSnapshot.child("phone").getValue(String.class);
                view_offer_user_phone.setText("رقم الهاتف:  "+user_phone);


            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // user_listener is only set once user_data has run, hence the null check before removing
        // it.
        if (user_listener != null) user_ref.removeEventListener(user_listener);
    }
    public void show_location(View view) {
        Intent profile_intent = new Intent(offer_view_comment.this, map_show_location.class);

        // The coordinates go out as double extras, the values parsed in getIntents, not the
        // original strings.
        profile_intent.putExtra("latitude", latitude_d);
        profile_intent.putExtra("longitude", longitude_d);

        startActivity(profile_intent);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
