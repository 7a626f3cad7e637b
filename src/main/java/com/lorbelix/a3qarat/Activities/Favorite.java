package com.lorbelix.a3qarat.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorbelix.a3qarat.Fragments.OffersFragment;
import com.lorbelix.a3qarat.Fragments.RequestsFragment;
import com.lorbelix.a3qarat.R;

/**
 * The favourites screen: RequestsFragment and OffersFragment in favourite mode, which they enter
 * when their host is this activity and favorite is set.
 */
public class Favorite extends AppCompatActivity {

    public static boolean favorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        favorite = true;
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
