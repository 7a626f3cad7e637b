/*
 * Shows another user's profile, whose uid comes from the launching intent. It has a header filled
 * live from users/<uid> and two tabs listing that user's requests and offers, and the follow
 * button toggles following through followHelper. uid must be read first, because the tab
 * fragments' arguments and the database path are both built from it. The value listener attached
 * in setTexts stays active until onDestroy removes it. A loading dialog opened in onCreate is
 * closed either straight away, when there is no picture, or by the Picasso callbacks.
 */
package com.lorbelix.a3qarat.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorbelix.a3qarat.Fragments.userOfferMa3;
import com.lorbelix.a3qarat.Fragments.userReqMa3;
import com.lorbelix.a3qarat.Helpers.followHelper;
import com.lorbelix.a3qarat.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class userMa3red extends AppCompatActivity {


    private ViewPager viewPager;
    private TabLayout tabLayout;
    Toolbar toolbar;
    FirebaseAuth mAuth;
    CircleImageView ma3red_user_image;
    TextView ma3red_user_name ,ma3red_user_title,ma3red_user_phone;
    Button follow_btn;
    ProgressDialog progressDialog;
   /**
    * Profile owner's id. It is null if the extras exist but have no "uid", because
    * Bundle.getString then returns null without throwing.
    */
   String uid;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma3red);
         // With no extras, b is null and the catch sends the user to Main2Activity and leaves
         // onCreate.
         try {
             Bundle b =getIntent().getExtras();
              uid = b.getString("uid");
         }catch (Exception e){
            uid="";
             Intent i=new Intent(userMa3red.this, Main2Activity.class);
             startActivity(i);
             finish();
             return;
         }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mAuth=FirebaseAuth.getInstance();

        // Empty title so the toolbar shows no text above the profile header.
        getSupportActionBar().setTitle("");


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager below, so the tabs take their titles
        // from getPageTitle.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        ma3red_user_name=findViewById(R.id.ma3red_user_name); ;
        ma3red_user_title=findViewById(R.id.ma3red_title);
        ma3red_user_phone=findViewById(R.id.ma3red_user_phone);
        ma3red_user_image=findViewById(R.id.ma3red_user_image);
        follow_btn=findViewById(R.id.follow_btn);
        // Sets the filled icon when already following; otherwise the layout's default background
        // stays.
        if(followHelper.checkFollowing(userMa3red.this,uid)){
            follow_btn.setBackgroundResource(R.drawable.ic_fav);
        }
        progressDialog=new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("جاري التحميل");
        progressDialog.show();

        setTexts(uid);

    }
        /**
         * Kept as fields so onDestroy can detach the same listener from the same reference.
         */
        DatabaseReference mref;
        ValueEventListener mref_listener;

        /**
         * addValueEventListener stays attached until onDestroy and runs again on every change to
         * the user node, updating the texts each time.
         */
        void setTexts(String uid){
            mref= FirebaseDatabase.getInstance().getReference().child("users").child(uid);
            mref_listener = mref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing child gives null, which string concatenation below shows as the
                    // text "null".
                    String ma3red_name=dataSnapshot.child("name").getValue(String.class);
                    String ma3red_phone=dataSnapshot.child("phone").getValue(String.class);
                    String thumb_image=dataSnapshot.child("thumb_image").getValue(String.class);

                    ma3red_user_name.setText("الاسم: "+ma3red_name);
                    ma3red_user_title.setText("معرض "+ma3red_name);
                    ma3red_user_phone.setText("رقم الهاتف:  "+ma3red_phone);
                    // "default" means no picture, so the dialog is closed here because no image
                    // load will close it.
                    if (thumb_image != null && !thumb_image.equals("default")) {
                        setImage(thumb_image,userMa3red.this);

                    } else {
                        progressDialog.dismiss();

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mref_listener is null when onCreate returned early and setTexts never ran, so the guard
        // prevents a null dereference.
        if (mref_listener != null) mref.removeEventListener(mref_listener);
    }
        public void setImage(final String thumb_image, final Context context) {


            // Tries the disk cache only first (OFFLINE policy); a cache miss goes to onError,
            // which loads the same URL from the network.
            Picasso.with(context).load(thumb_image)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(ma3red_user_image, new Callback() {


                        @Override

                        public void onSuccess() {
                            progressDialog.dismiss();
                        }

                        @Override

                        public void onError() {

                            Picasso.with(context).load(thumb_image)
                                    .into(ma3red_user_image);

                            // Runs as soon as the network load is started, not when it finishes.
                            progressDialog.dismiss();


                        }

                    });

        }


    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // A single Bundle is shared by both fragments; each reads the owner from "user_id".
        Bundle b=new Bundle();
        b.putString("user_id",uid);

        userReqMa3 fragreq=new userReqMa3(); // all requests
        fragreq.setArguments(b);
        userOfferMa3 fragOffer=new userOfferMa3(); // all offers
        fragOffer.setArguments(b);
        adapter.addFragment(fragreq, "الطلبات");
        adapter.addFragment(fragOffer, "العروض");

        viewPager.setAdapter(adapter);
    }



    /**
     * Keeps fragments and titles in two parallel lists indexed by tab position; addFragment
     * appends to both so their sizes stay equal. Tab 0 is requests and tab 1 is offers, in the
     * order they are added.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Requires a connection and a signed-in user before toggling; a missing user is sent to sign
     * in instead.
     */
    public void follow(View view){
        if(internetConnection()){
            if(FirebaseAuth.getInstance().getUid()!=null){
                follow_onclick();
            }else {
                send_to_start();
            }
        }
        else{
            Toast.makeText(this,"لا يوجد اتصال بالإنترنت",Toast.LENGTH_SHORT).show();
        }
    }
     /**
      * Chooses follow or unfollow from the current followHelper state; each callback changes the
      * icon only when the result matches the requested action.
      */
     public void follow_onclick(){
         String my_uid = FirebaseAuth.getInstance().getUid();
         if(!followHelper.checkFollowing(this,uid)) {
             followHelper.followUser(uid, my_uid, new followHelper.follow() {
                 @Override
                 public void follow(boolean check) {
                    if(check){
                        follow_btn.setBackgroundResource(R.drawable.ic_fav);
                    }
                 }
             }, this);
         }else{
             followHelper.unfollowUser(uid, my_uid, new followHelper.follow() {
                 @Override
                 public void follow(boolean check) {
                     if(!check){
                         follow_btn.setBackgroundResource(R.drawable.ic_fav_dis);
                     }
                 }
             },this);

         }



     }
        private void send_to_start() {
        Intent start = new Intent(userMa3red.this, phone_vertication.class);
        startActivity(start);
        finish();

    }
    /**
     * Looks only at the mobile and Wi-Fi network types, so a connection over any other transport
     * returns false.
     */
    public boolean internetConnection() {
        ConnectivityManager cmg = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cmg.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cmg.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);

    }

}
