/*
 * Builds a screen with two swipeable tabs inside the drawer layout supplied by BaseActivity: a
 * request fragment at position 0 and an offer fragment at position 1. onCreate inflates the
 * content, hides the toolbar's extra row and links the tabs to the pager. It also copies the
 * "req_new_published" and "offer_new_published" intent extras into public flags, and opens the
 * offer tab when the "comment" extra is true. onStart calls send_to_start whenever Firebase
 * reports no signed-in user.
 */
package com.lorbelix.a3qarat.Activities;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorbelix.a3qarat.Fragments.ma3_offer_frag;
import com.lorbelix.a3qarat.Fragments.ma3_req_frag;
import com.lorbelix.a3qarat.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

public class Ma3redMain extends BaseActivity   implements ma3_req_frag.OnFragmentInteractionListener, ma3_offer_frag.OnFragmentInteractionListener2{

    private ViewPager viewPager;
    LinearLayout toolbarLL;

    private TabLayout tabLayout;
    FirebaseAuth mAuth;
    Bundle bundle ;

    /**
     * Both flags are set by view_published_request in onCreate. Each is false when its intent
     * extra is missing or reading it throws.
     */
    public boolean req_new_published,offer_new_published;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent so nothing is attached yet; the next line inserts it at
        // index 0, before the drawer's existing children.
        View contentView = inflater.inflate(R.layout.ma3red_main, null, false);
        drawer.addView(contentView, 0);

        toolbarLL = toolbar.findViewById(R.id.toolbarLL);
        toolbarLL.setVisibility(View.GONE);

        mAuth = FirebaseAuth.getInstance();


        toolbar.setTitle("معرضي");
        toolbar.setTitleTextColor(Color.BLACK);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Runs after setupViewPager so the adapter is already set, and the tabs take their labels
        // from its getPageTitle.
        tabLayout.setupWithViewPager(viewPager);




        view_published_request();

        bundle = new Bundle();

        // Position 1 is the offer fragment because setupViewPager adds it second.
        if (getComment()){viewPager.setCurrentItem(1);}


    }

    /**
     * Returns the "comment" intent extra. A missing extra, or any exception while reading it,
     * gives false.
     */
    public boolean getComment(){
        boolean getComment;
        try {
            getComment = getIntent().getBooleanExtra("comment",false);
        }catch (Exception e){
            getComment = false;
        }

        return getComment;
    }

    void view_published_request(){
        try {
            req_new_published = getIntent().getBooleanExtra("req_new_published",false);
        }catch (Exception e){
            req_new_published =false;
        }

        try {
            offer_new_published = getIntent().getBooleanExtra("offer_new_published",false);
        }catch (Exception e){
            offer_new_published =false;
        }

    }


    @Override
    public void onFragmentInteraction(Uri uri) { }


    /**
     * The order of the addFragment calls fixes the page positions: requests at 0, offers at 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        Ma3redMain.ViewPagerAdapter adapter = new Ma3redMain.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ma3_req_frag(), "طلباتي");
        adapter.addFragment(new ma3_offer_frag(), "عروضي");

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if(currentUser == null){send_to_start();}

    }

    /**
     * Keeps fragments and titles in two parallel lists, so entry i of each describes page i. Every
     * addFragment call must come before setAdapter, because getCount reads the list size.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager rather than creating a new one.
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
}
