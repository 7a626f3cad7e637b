/*
 * Shows one property request and lets the viewer contact its owner, mark it as a favorite, add an
 * offer, share it or open its location. The request arrives in one of two ways. It comes
 * serialized in the launching intent, or, when the intent action is "FromNotifications", it is
 * read once from the database by its ID. Both paths fill in a missing location map and then call
 * UpdateUI, which fills the texts, owner data, favorite icon, comments fragment and click
 * listeners. The favorite flag is kept both in SharedPreferences, which drives the icon, and under
 * the signed-in user's favorites node, which is written first.
 */
package com.lorbelix.a3qarat.Activities;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lorbelix.NewFiles.Activities.ChatActivity;
import com.lorbelix.NewFiles.Helpers.MyStatus;
import com.lorbelix.a3qarat.Datas.DBPaths;
import com.lorbelix.a3qarat.Datas.RequestClass;
import com.lorbelix.a3qarat.Dialogs.ExportUserImg;
import com.lorbelix.a3qarat.Fragments.offer_comments;
import com.lorbelix.a3qarat.Helpers.ChatHelper;
import com.lorbelix.a3qarat.R;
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

import java.util.HashMap;

public class view_request extends AppCompatActivity implements offer_comments.OnFragmentInteractionListener {

    /**
     * Coordinates parsed from the request's string fields in UpdateUI and passed to the map
     * screen. They stay 0.0 when the request has no location.
     */
    private double latitude_d;
    private double longitude_d;
    TextView request_row_date_TV;
    TextView request_row_aqar_type_TV;
    TextView request_row_location_TV;
    TextView request_row_price_TV;
    TextView request_row_name_TV;
    LinearLayout view_request_row;
    TextView whatsApp;
    TextView request_row_comment_TV;
    Button show_location_btn;
    LinearLayout offer_comments_fragment;
    TextView min_price_TV;
    TextView max_price_TV;
    /**
     * The request on screen. It is null until getFrmIntents or a successful notification read sets
     * it, and nearly every handler reads it.
     */
    public RequestClass req;
    TextView contact_req_er_btn;
    TextView request_add_offer_btn;
    FirebaseAuth auth;
    DatabaseReference mDatabase;
    Button request_fav_btn;
    /**
     * Local copy of the favorite state, seeded by checkFav from preferences and flipped only after
     * a database write succeeds.
     */
    boolean favorite;
    SharedPreferences sharedPreferences;
    /**
     * Prefix for the per-request preference key: the request id is appended, so each request has
     * its own boolean flag.
     */
    public static final String REQUEST_FAVORITE = "request_favorite";
    TextView view_request_user_phone;
    TextView view_request_user_name;
    TextView view_req_discription_TV;
    public static final String TAG = "#QARAT";
    ImageView user_pic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come before getReq, because the intent path calls UpdateUI at once and it
        // needs the views, the preferences and the favorites reference.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_view);
        initViews();
        getReq();
        MyStatus.UpdateStatus();
    }

    /**
     * Wires the click handlers. It runs from UpdateUI, so the listeners always see the loaded req.
     */
    private void Onclicks() {
        favorite_btn_onclick();
        contact_onclick();
        WhatsOnclick();
        back_to();
    }

    void back_to(){
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getFrmIntents() {
        Bundle bundle =  getIntent().getExtras();
        // Without a "request" extra there is nothing to show, so the screen closes through the
        // default back behaviour.
        if (bundle != null && bundle.containsKey("request")) {
            req = (RequestClass) getIntent().getSerializableExtra("request");
            // Gives the location text a placeholder entry, so set_texts can call values() on the
            // map without a null check.
            if (req.location_selected == null) {
                req.location_selected = new HashMap<>();
                req.location_selected.put("غير محدد", "غير محدد");
            }
            UpdateUI();
        } else super.onBackPressed();

    }


    void WhatsOnclick(){
        whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               try {
                // The greeting, a note about the ad, a separator and the shared text of the
                // request are joined into the prefilled chat message.
                String message = "السلام عليكم ورحمة الله وبركاته" + '\n';
                message += "بخصوص إعلانك في تطبيق معرض العقارات" + '\n';
                message += "............\n\n";
                message += getSharedText.getSharedRequest(req);

                String phone = req.user_phone;
                // The send link expects digits only, so a leading plus is stripped. For example,
                // "+123456" becomes "123456".
                phone = phone.replace("+", "");
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse(
                        "http://api.whatsapp.com/send?phone="
                                + phone
                                + "&text=" + message));
                startActivity(sendIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        });
    }


    /**
     * Sends a signed-out user to phone sign-in and closes this screen so back does not return
     * here.
     */
    private void send_to_start() {
        startActivity(new Intent(this, phone_vertication.class));
        finish();
    }

    private void favorite_btn_onclick() {
        request_fav_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The branch follows the cached flag, not the database. A favorite added on
                    // another device shows as not favorite until this device stores it.
                    if (favorite) {
                        //aquar already favorite
                        //so we gonna remove it from favorite
                        //but first show a dialog to ask user if he want remove it or not
                        dialog.yesDialog yesdialog = new dialog.yesDialog() {
                            @Override
                            public boolean yes(boolean yes) {
                                // The dialog callback returns true whether or not the user agreed.
                                // Signed out, the favorites path is unset: sign in first.
                                if (yes && mDatabase == null) {
                                    send_to_start();
                                } else if (yes){
                                    //user allow remove fav
                                    mDatabase.child(req.request_id).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                sharedPreferences.edit().putBoolean(REQUEST_FAVORITE + req.request_id, false).apply();
                                                request_fav_btn.setBackgroundResource(R.drawable.ic_fav_dis);
                                                favorite = false;
                                            } else {
                                                Toast.makeText(view_request.this, "يرجى التأكد من اتصالك بالإنترنت", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                }
                            return true;
                            }
                        };

                        // Removal happens only after the user confirms in this dialog. The yes
                        // callback above does the delete.
                        dialog.myDialog("إزالة من المفضلة",
                                "هل تريد إزالة هذا الطلب من المفضلة",
                                view_request.this, yesdialog);

                    } else {
                        //it not fav yet so gonna add it to fav
                        mDatabase.child(req.request_id).child("ID").setValue(req.request_id).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // The preference and icon change only after the server write
                                    // succeeds. On failure the toast shows and both states stay as
                                    // they were.
                                    sharedPreferences.edit().putBoolean(REQUEST_FAVORITE + req.request_id, true).apply();
                                    request_fav_btn.setBackgroundResource(R.drawable.ic_fav);
                                    favorite = true;
                                } else {
                                    Toast.makeText(view_request.this, "يرجى التأكد من اتصالك بالإنترنت", Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
                    }
                } catch (NullPointerException ex) {
                    send_to_start();
                }
            }
        });
    }

    private void checkFav() {
        // Defaults to false, so a request never stored as favorite shows the disabled icon.
        favorite = sharedPreferences.getBoolean(REQUEST_FAVORITE + req.request_id, false);
        if (favorite) {
            request_fav_btn.setBackgroundResource(R.drawable.ic_fav);

        } else {
            request_fav_btn.setBackgroundResource(R.drawable.ic_fav_dis);

        }
    }

    private void contact_onclick() {
        // Chat starts disabled and dimmed. The check below re-enables it, so a failed or cancelled
        // read leaves it disabled.
        contact_req_er_btn.setEnabled(false);
        contact_req_er_btn.setAlpha(0.5f);
        // The owner's phone is read once from their user node under the request's uid.
        FirebaseDatabase.getInstance().getReference().child("users").child(req.uid).child("phone").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // chat is only enabled when the request's phone matches the owner's current phone
                if (dataSnapshot.getValue() != null && dataSnapshot.getValue().toString().equals(req.user_phone)){
                    contact_req_er_btn.setEnabled(true);
                    contact_req_er_btn.setAlpha(1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // A disabled view ignores taps, so this listener fires only after the phone check has
        // passed.
        contact_req_er_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(view_request.this, ChatActivity.class);
                in.putExtra("uid",
                        req.uid);
                startActivity(in);


            }
        });
        // The offer screen gets the request id and the owner uid so the offer can be linked to
        // both.
        request_add_offer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(view_request.this, requests_add_comment.class);
                in.putExtra("request_id",
                        req.request_id);
                in.putExtra("uid" ,
                        req.uid);
                startActivity(in);
            }
        });

    }

    private void set_texts() {
        request_row_date_TV.setText(req.date);
        request_row_aqar_type_TV.setText(req.request_type);

        // Shows the map's values in the list format of toString. For example, the placeholder map
        // prints its one value inside square brackets, and two entries print as "[X, Y]" in
        // HashMap order.
        request_row_location_TV.setText(req.location_selected.values().toString());

        // Only this exact type string selects the buy price range. Any other type, or none, shows
        // the rent range.
        if ("طلب شراء".equals(req.request_type)) {
            min_price_TV.setText(req.buy_lowest_price);
            max_price_TV.setText(req.buy_highest_price);
        } else {
            min_price_TV.setText(req.rent_lowest_price);
            max_price_TV.setText(req.rent_highest_price);
        }
        // The name row is blanked with a single space; the owner's name is shown by user_data
        // instead.
        request_row_name_TV.setText(" ");
        view_req_discription_TV.setText(req.aqar_discription);

    }

    void user_data(){
        // Concatenating with "" keeps setText from getting null; a missing name or phone shows as
        // the text "null".
        view_request_user_name.setText(""+req.user_name);
        view_request_user_phone.setText(""+req.user_phone);
        // A lasting listener, unlike the single reads elsewhere, so the avatar updates each time
        // the owner's user node changes while it stays registered.
        FirebaseDatabase.getInstance().getReference().child("users").child(req.uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String thumb = snapshot.child("thumb_image").getValue(String.class);

                // A missing thumbnail, or the value "default", leaves the layout's own image in
                // place.
                if (thumb!=null && !thumb.equals("default")){
                    ChatHelper.setImage(thumb, view_request.this,user_pic);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    void getReq() {
        String  action = getIntent().getAction();
       // Checking for null first avoids calling equals on a missing action. Any other action uses
       // the intent extra.
       if (action != null && action.equals("FromNotifications")) {
            getFrmNotifications();
        } else getFrmIntents();
    }

    private void getFrmNotifications() {
        Bundle bundle = getIntent().getExtras();
        // Reads the request id from the extras. If the extras bundle is missing, this line throws.
        String ID = bundle.getString("ID","");
        DBPaths.getRequestsPath().child(ID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The request is read once. `UpdateUI` runs on each successful read, and a
                // cancelled read leaves the screen empty. A deleted request closes the screen, and
                // one without `location_selected` gets the placeholder, as in `getFrmIntents`.
                req = dataSnapshot.getValue(RequestClass.class);
                if (req == null) {
                    finish();
                    return;
                }
                if (req.location_selected == null) {
                    req.location_selected = new HashMap<>();
                    req.location_selected.put("غير محدد", "غير محدد");
                }
                UpdateUI();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Runs once per loaded request. It needs req non-null with a location map, which both loaders
     * guarantee.
     */
    private void UpdateUI(){
        user_data();
        checkFav();
        set_texts();
        CommentsFrag();
        Onclicks();
        // The literal text "null" counts as no location, like a missing value. Otherwise both
        // strings must parse as numbers, or Double.valueOf throws.
        if (req.latitude != null && !req.latitude.equals("null")) {
            latitude_d = Double.valueOf(req.latitude);
            longitude_d = Double.valueOf(req.longitude);
        } else
            show_location_btn.setVisibility(View.GONE);
    }
    private void CommentsFrag() {
        // The comments fragment learns which request to list only from the "request_id" argument.
        offer_comments fragment = new offer_comments();
        Bundle bundle = new Bundle();
        bundle.putString("request_id", req.request_id);
        fragment.setArguments(bundle);
        // replace, rather than add, means each call swaps out any comments fragment already in the
        // container.
        getSupportFragmentManager().beginTransaction().replace(R.id.offer_comments_fragment, fragment).commit();
    }

    /**
     * Required by the fragment's listener interface; messages from the fragment are ignored here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    void initViews() {
        whatsApp = findViewById(R.id.whatsApp);
        show_location_btn = findViewById(R.id.show_location_btn);
        view_req_discription_TV = findViewById(R.id.view_req_discription_TV);
        contact_req_er_btn = findViewById(R.id.contact_req_er_btn);
        request_add_offer_btn = findViewById(R.id.request_add_offer_btn);
        request_row_comment_TV = findViewById(R.id.request_row_comment_TV);
        offer_comments_fragment = findViewById(R.id.offer_comments_fragment);
        request_row_location_TV = findViewById(R.id.request_row_location_TV);
        request_row_price_TV = findViewById(R.id.request_row_price_TV);
        request_row_name_TV = findViewById(R.id.request_row_name_TV);
        request_row_aqar_type_TV = findViewById(R.id.request_row_aqar_type_TV);
        request_row_date_TV = findViewById(R.id.request_row_date_TV);
        min_price_TV = findViewById(R.id.min_price_TV);
        max_price_TV = findViewById(R.id.max_price_TV);
        request_fav_btn = findViewById(R.id.request_fav_btn);
        view_request_user_phone = findViewById(R.id.view_request_user_phone);
        view_request_user_name = findViewById(R.id.view_request_user_name);
        user_pic = findViewById(R.id.user_pic);
        // Must be the same preferences file name used wherever REQUEST_FAVORITE keys are written,
        // or the flags will not match.
        sharedPreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        auth = FirebaseAuth.getInstance();
        // mDatabase is set only for a signed-in user and stays null otherwise. The favorite
        // handlers rely on that null to detect sign-out.
        if (auth.getCurrentUser() != null && auth.getUid() != null)
            mDatabase = FirebaseDatabase.getInstance().getReference().child("users").child(auth.getUid()).child("favorite").child("requests");
    }


    private void dialContactPhone(final String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call, so it needs
        // no call permission.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Public with a single View parameter, the signature of an XML onClick handler. It opens the
     * messaging app addressed to the request's phone.
     */
    public void sendSMS(View view) {
        startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", req.user_phone, null))
        );
    }

    public void show_location(View view) {
        // Passes the coordinates parsed in UpdateUI as doubles under the keys "latitude" and
        // "longitude".
        Intent in = new Intent(this, map_show_location.class);
        in.putExtra("latitude", latitude_d);
        in.putExtra("longitude", longitude_d);
        startActivity(in);
    }

    public void toUserMa3red(View view) {
            // Opens the owner's listings screen, keyed by the owner's uid.
            Intent i = new Intent(this, userMa3red.class);
            i.putExtra("uid",req.uid);
            startActivity(i);

    }

    public void CallUser(View view) {
        // Like dialContactPhone, but reads the number straight from the loaded request.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", req.user_phone, null)));
    }

    public void ShareAd(View view) {
        // Uses the framework fragment manager, not the support one, because ExportUserImg is shown
        // as an android.app DialogFragment.
        if (getFragmentManager()!= null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
           DialogFragment dialogFragment = new ExportUserImg();
            // The style is set before show so the dialog opens with a no-action-bar dialog theme.
            dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
            dialogFragment.show(ft, "تصدير كصورة");
        }
    }

}
