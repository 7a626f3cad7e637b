/*
 * Although it finishes itself early in onCreate, the activity still builds its full layout and
 * wires its controls. onCreate reads the published request and offer ids and the "favorite" flag
 * from the intent, and calls favorite_helper.split_string_offers. It then sets up a floating menu
 * of three buttons toggled by all_btn, a two-tab pager of OneFragment and TwoFragment, and
 * location and type spinners on the toolbar. Every filter choice writes its value into the one
 * bundle field, whether it comes from a spinner or from the row built in filter_aqar_type. Each
 * choice then replaces the fragments in fragment_one and fragment_two with new instances given
 * that bundle.
 */
package com.lorbelix.a3qarat.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorbelix.a3qarat.Adapters.filter_aqar_type_adapter;
import com.lorbelix.a3qarat.Datas.spinner_lists;
import com.lorbelix.a3qarat.Fragments.OneFragment;
import com.lorbelix.a3qarat.Fragments.TwoFragment;
import com.lorbelix.a3qarat.Helpers.favorite_helper;
import com.lorbelix.a3qarat.Interfaces.filte_interface;
import com.lorbelix.a3qarat.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private ViewPager viewPager;

    FirebaseAuth mAuth;
    public String new_req_id,new_offer_id;
    /**
     * Starts false while the menu buttons are shown, so the first tap on all_btn hides them.
     */
    boolean hidden = false;
        
    public Button show_filter_btn;
    public Spinner type_filter_spinner;
    
    /**
     * Hold the text of the last chosen spinner entry; the same value is also stored in bundle.
     */
    String location_selected,type_selected;
    private TabLayout tabLayout;
    public boolean favorite;
    /**
     * Collects every filter value under its own key: "location_selected", "type_selected" and
     * "Aqar_type". One instance serves all selections, so a new choice overwrites only its own key
     * and keeps the others.
     */
    Bundle bundle ;
    ArrayList<String> location_list , type_list;

    Animation rotate,trans_in,trans_out,trans_out2,trans_in2;
    RecyclerView show_filter_RV;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // This activity hands off to Main2Activity, with Splash shown over it, and finishes, but the rest of onCreate still
        // runs until it returns.
        startActivity(new Intent(MainActivity.this,Main2Activity.class));
        startActivity(new Intent(MainActivity.this,Splash.class));
        finish();
        id_new_pub();
        View contentView = inflater.inflate(R.layout.activity_main, null, false);
        drawer.addView(contentView, 0);

        favorite = getIntent().getBooleanExtra("favorite",false);
        favorite_helper.split_string_offers(this);

        all_button();

        setSupportActionBar(toolbar);
        mAuth = FirebaseAuth.getInstance();
        // getSupportActionBar returns null when no action bar is set, so the empty title is
        // applied only if one exists.
        if(getSupportActionBar() !=null){getSupportActionBar().setTitle("");}
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Unlike the other views, the type spinner is looked up inside the toolbar.
        type_filter_spinner = toolbar.findViewById(R.id.type_filter_spinner);

        location_filter(location_filter_spinner);
        type_filter(type_filter_spinner);



        // The spinner listeners touch bundle only when a selection event is delivered, which
        // happens after onCreate returns, so it exists by the time they write to it.
        bundle = new Bundle();

    }

    /**
     * Reads the ids of a just-published request and offer. A missing extra becomes the empty
     * string, so afterwards new_req_id and new_offer_id are never null.
     */
    public void id_new_pub(){
        new_req_id  = getIntent().getStringExtra("request_id_published");

        if (new_req_id==null) new_req_id ="";

        new_offer_id =  getIntent().getStringExtra("offer_id_published");

        if (new_offer_id==null) new_offer_id ="";

    }


    /**
     * The order of the addFragment calls sets the pages: OneFragment at 0, TwoFragment at 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new OneFragment(), "الطلبات");
        adapter.addFragment(new TwoFragment(), "العروض");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        mAuth.getCurrentUser();



    }




    CircleImageView all_btn ;
    Button ma3red_btn,add_offer_btn,add_request_btn;
    /**
     * Finds all_btn and the three menu buttons, and loads the animations they share once.
     * ma3red_btn opens Ma3redMain with the Firebase uid under "uid"; the other two buttons open
     * add_new_request and offer_add_new.
     */
    public void all_button() {

        all_btn  = (CircleImageView) findViewById(R.id.all_btn);
        ma3red_btn = (Button) findViewById(R.id.ma3red_btn);
        add_offer_btn = (Button) findViewById(R.id.add_offer_btn);
        add_request_btn = (Button) findViewById(R.id.add_request_btn);


        trans_in = AnimationUtils.loadAnimation(this, R.anim.trans_in);
        trans_out = AnimationUtils.loadAnimation(this, R.anim.trans_out);
        rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);


        ma3red_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,Ma3redMain.class);
                // getUid() gives null when no user is signed in, so this extra can be null.
                intent.putExtra("uid",mAuth.getUid());
                startActivity(intent);
            }
        });
        add_request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(MainActivity.this,add_new_request.class));

            }
        });

        add_offer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(MainActivity.this,offer_add_new.class));

            }
        });

        // Keeps all_btn drawn above the three buttons it toggles, which may overlap it.
        all_btn.bringToFront();

        all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap flips hidden and plays rotate on all_btn. Showing plays trans_in,
                // hiding plays trans_out. While hidden, the buttons are disabled as well as
                // invisible, and they are re-enabled when shown.
                if (hidden==true){
                    hidden = false;
                    all_btn.startAnimation(rotate);
                    ma3red_btn.startAnimation(trans_in);
                    add_offer_btn.startAnimation(trans_in);
                    add_request_btn.startAnimation(trans_in);
                    ma3red_btn.setVisibility(View.VISIBLE);
                    add_offer_btn.setVisibility(View.VISIBLE);
                    add_request_btn.setVisibility(View.VISIBLE);

                    ma3red_btn.setEnabled(true);
                    add_offer_btn.setEnabled(true);
                    add_request_btn.setEnabled(true);

                }else{
                    hidden = true;
                    all_btn.startAnimation(rotate);
                    ma3red_btn.startAnimation(trans_out);
                    add_offer_btn.startAnimation(trans_out);
                    add_request_btn.startAnimation(trans_out);
                    ma3red_btn.setVisibility(View.INVISIBLE);
                    add_offer_btn.setVisibility(View.INVISIBLE);
                    add_request_btn.setVisibility(View.INVISIBLE);

                    ma3red_btn.setEnabled(false);
                    add_offer_btn.setEnabled(false);
                    add_request_btn.setEnabled(false);
                }

            }
        });


    }

    /**
     * Builds a fixed list of 16 entries and uses spinner_item2 for both the closed spinner and its
     * dropdown. The listener is attached before the adapter, and every selection, position 0
     * included, is passed on as the entry's text.
     */
    private void location_filter(Spinner location_filter_spinner) {

        location_list = new ArrayList<String>();

        location_list.add("اختر المدينة"); location_list.add("إب");location_list.add("حضرموت");location_list.add("صنعاء");location_list.add("تعز");
        location_list.add("عدن"); location_list.add("شبوة");location_list.add("عمران");location_list.add("البيضاء");location_list.add("الحديدة");
        location_list.add("الجوف");location_list.add("المحويت");location_list.add("ذمار");location_list.add("حجة");location_list.add("مأرب");
        location_list.add("ريمة");



        location_filter_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Example: choosing position 3 stores the fourth list entry's text under
                // "location_selected", replacing any earlier location.
                location_selected = parent.getItemAtPosition(position).toString();

                //to send bundle to fragments
                OneFragment requestsFragment = new OneFragment();

                bundle.putString("location_selected", location_selected);
                requestsFragment.setArguments(bundle);
                // commit() schedules the transaction to run later on the main thread rather than
                // running it immediately.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_one,requestsFragment)
                        .commit();

                TwoFragment offersFragment = new TwoFragment();

                offersFragment.setArguments(bundle);

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_two,offersFragment)
                        .commit();
            }



            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ArrayAdapter adapter2 = new ArrayAdapter(MainActivity.this, R.layout.spinner_item2, location_list);
        adapter2.setDropDownViewResource(R.layout.spinner_item2);
        location_filter_spinner.setAdapter(adapter2);
    }



    /**
     * Same pattern as location_filter over three entries, but it writes the chosen text under
     * "type_selected".
     */
    private void type_filter(Spinner type_filter_spinner){
        type_list = new ArrayList<String>();

        type_list.add("كل الطلبات / العروض");
        type_list.add("بيع - شراء");
        type_list.add("تأجير");

        type_filter_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                type_selected = parent.getItemAtPosition(position).toString();

                //to send bundle to fragments
                OneFragment requestsFragment = new OneFragment();

                // Example: choosing position 2 stores the third entry's text, and any location
                // already in bundle travels with it.
                bundle.putString("type_selected", type_selected);
                requestsFragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_one,requestsFragment)
                        .commit();

                TwoFragment offersFragment = new TwoFragment();

                offersFragment.setArguments(bundle);

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_two,offersFragment)
                        .commit();
            }



            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ArrayAdapter adapter2 = new ArrayAdapter(MainActivity.this, R.layout.spinner_item2, type_list);
        adapter2.setDropDownViewResource(R.layout.spinner_item2);
        type_filter_spinner.setAdapter(adapter2);
    }

    /**
     * Builds a horizontal row of filter choices from spinner_lists.aqar_type_list and wires
     * show_filter_btn to toggle it. The filte_interface callback is handed to
     * filter_aqar_type_adapter as the way a chosen value comes back here.
     */
    public void filter_aqar_type() {

        filte_interface filter_interface_req = new filte_interface() {
            @Override
            public void Aqar_type_filter(String aqar_type_filtered) {
                // The value is stored under "Aqar_type" next to any location and type already in
                // bundle; both fragments are then rebuilt the same way the spinners do it.
                bundle.putString("Aqar_type", aqar_type_filtered);
                //send_to_fragments
                OneFragment requestsFragment = new OneFragment();
                TwoFragment offersFragment = new TwoFragment();
                requestsFragment.setArguments(bundle);

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_one, requestsFragment)
                        .commit();

                offersFragment.setArguments(bundle);

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_two, offersFragment)
                        .commit();


            }

        };



            show_filter_RV = findViewById(R.id.show_filter_RV);
            show_filter_btn = findViewById(R.id.show_filter_btn);


            // Runs before spinner_lists.aqar_type_list is read for the adapter below.
            spinner_lists.lists();

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);

            show_filter_RV.setLayoutManager(linearLayoutManager);

            filter_aqar_type_adapter filter_aqar_type_recycler_adapter = new filter_aqar_type_adapter(spinner_lists.aqar_type_list, MainActivity.this, filter_interface_req);
            show_filter_RV.setAdapter(filter_aqar_type_recycler_adapter);
            show_filter_RV.setItemAnimator(new DefaultItemAnimator());


        show_filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                    // A visible row becomes GONE with trans_out2; otherwise trans_in2 is attached
                    // before the row becomes VISIBLE. Both animations are reloaded from the
                    // application context on every tap and applied to the button as well.
                    if (show_filter_RV.getVisibility()==View.VISIBLE) {


                        show_filter_RV.setVisibility(View.GONE);
                        trans_out2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.trans_out2);
                        show_filter_RV.setAnimation(trans_out2);
                        show_filter_btn.setAnimation(trans_out2);

                    } else {

                        trans_in2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.trans_in2);
                        show_filter_RV.setAnimation(trans_in2);
                        show_filter_btn.setAnimation(trans_in2);

                        show_filter_RV.setVisibility(View.VISIBLE);
                    }

            }
        });



    }




    /**
     * Same structure as the adapter in Ma3redMain: parallel fragment and title lists, filled
     * through addFragment before setAdapter.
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
}
