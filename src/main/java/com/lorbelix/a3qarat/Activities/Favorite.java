/*
 * Shows the favourites tabs only after favourite data has been read. onCreate sets the static
 * favorite flag and starts favorite_helper's two loads. It then waits on a one-shot read of
 * users/<uid>/favorite before building the pages. setPages fills a ViewPager with the requests
 * page at index 0 and the offers page at index 1, and binds the TabLayout to it so the tab labels
 * come from getPageTitle.
 */
package com.lorbelix.a3qarat.Activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorbelix.a3qarat.Fragments.OffersFragment;
import com.lorbelix.a3qarat.Fragments.RequestsFragment;
import com.lorbelix.a3qarat.Helpers.favorite_helper;
import com.lorbelix.a3qarat.R;

/**
 * The favourites screen: RequestsFragment and OffersFragment in favourite mode, which they enter
 * when their host is this activity and favorite is set.
 */
public class Favorite extends AppCompatActivity {

    /**
     * Set to true in onCreate and never reset in this class, so it stays true for the rest of the
     * process once this screen has opened.
     */
    public static boolean favorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        favorite = true;
        // The pages read the favourite IDs that favorite_helper cached in "Shared1", so both are
        // loaded first; a read of their parent answers after both loads.
        favorite_helper.fb_SP_offers(this);
        favorite_helper.fb_SP_requests(this);
        String uid = FirebaseAuth.getInstance().getUid();
        // With no signed-in user, the empty string is passed instead of a null uid.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid == null ? "" : uid).child("favorite")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        setPages();
                    }

                    // If the read is cancelled, setPages never runs and the screen shows no pages.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }

    private void setPages() {
        // Each index of titles must match the same index of pages: 0 is requests and 1 is offers.
        final Fragment[] pages = {new RequestsFragment(), new OffersFragment()};
        final String[] titles = {"الطلبات المفضلة", "العروض المفضلة"};
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }
}
