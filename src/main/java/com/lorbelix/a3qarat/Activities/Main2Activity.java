/*
 * Builds the main screen: two tabs of request and offer listings in a ViewPager, three toolbar
 * filter spinners, a search popup and a floating button that opens a small menu for adding ads.
 * Every filter writes its choice into one shared Bundle, then replaces the fragments in the
 * fragment_one (requests) and fragment_two (offers) containers with new instances that take that
 * Bundle as their arguments. Because the same Bundle object is reused, keys set by earlier filters
 * stay in place for later ones. onCreate must assign bundle before any filter runs, and the search
 * popup is built later in onAttachedToWindow, once the toolbar views exist.
 */
package com.lorbelix.a3qarat.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorbelix.NewFiles.Helpers.AdImage;
import com.lorbelix.NewFiles.Helpers.MyStatus;
import com.lorbelix.Settings;
import com.lorbelix.a3qarat.Datas.spinner_lists;
import com.lorbelix.a3qarat.Fragments.OffersFragment;
import com.lorbelix.a3qarat.Fragments.RequestsFragment;
import com.lorbelix.a3qarat.Helpers.NotificationReceiveHelper;
import com.lorbelix.a3qarat.Helpers.favorite_helper;
import com.lorbelix.a3qarat.R;
import com.lorbelix.a3qarat.Threads.UpdateCurrencyVals;
import com.lorbelix.a3qarat.Utils.SpinnerVoid;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers the spinner touch listeners, which only set a flag and return false
 * without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class Main2Activity extends BaseActivity {

    /**
     * Opened in onCreate on the preferences file "shared"; it holds the toolbar city spinner's
     * last chosen position across launches.
     */
    SharedPreferences shared;
    ArrayList <String> location_list;
    String location_selected;
    /**
     * open records whether the floating menu is expanded. isSpinnerTouched stays false until the
     * user touches a toolbar spinner, so the onItemSelected calls caused by setAdapter or
     * setSelection do not reload the fragments; once it is true it stays true for every toolbar
     * spinner.
     */
    boolean open = false, isSpinnerTouched;
    Animation trans_in, trans_in2, trans_out, trans_out2, rotate;
    CircleImageView all_btn;
    Button ma3red_btn, add_offer_btn, add_request_btn;
    ArrayList <String> type_list;
    Spinner type_filter_spinner, aqar_type_filter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    String type_selected;
    /**
     * Read from the launching intent's "favorite" extra, false when absent.
     */
    public boolean favorite;
    private Spinner location_spinner,streets_spinner,currencySP;
    private PopupWindow popupWindow;
    private String street_selected,Aqar_type2;
    private String location_selected2;
    private ImageView adIMG;
    String new_req_id;
    /**
     * Filled by id_new_pub from the launching intent; never null after that, because a missing
     * extra becomes "".
     */
    public String new_offer_id;
    RelativeLayout splash2, aqar_type_spinner_rl;
    FirebaseAuth mAuth;
    RecyclerView show_filter_RV;
    public Button show_filter_btn;
    private boolean shown;
    /**
     * Starts as "YER" and is replaced by whatever the currency spinner in the search popup
     * reports.
     */
    public String currency="YER";
    /**
     * The single argument Bundle shared by every fragment this activity creates; filters add or
     * overwrite keys in it, such as location_selected, type_selected, Aqar_type, lowest_price,
     * highest_price and offer_id_published.
     */
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        MyStatus.UpdateStatus();

        new NotificationReceiveHelper(this).CheckAll();

        // Topic subscriptions happen only while the NOTIFY_ME preference is true, and a missing
        // preference counts as true.
        if (Settings.getShared().getBoolean("NOTIFY_ME", true)) {
            LoginActivity.SubToTopics("NewOffers");
            LoginActivity.SubToTopics("NewRequests");
            LoginActivity.SubToTopics("requests");
            LoginActivity.SubToTopics("offers");
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Mode 0 is the private mode; the location filter reads and writes its saved position
        // through this object, so it must be set before location_filter runs.
        shared = getSharedPreferences("shared", 0);
        new UpdateCurrencyVals().execute();


        // Must run before setupViewPager, which copies new_offer_id into the Bundle; otherwise the
        // offers tab would receive null.
        id_new_pub();

        // Inflated without a parent and then inserted at index 0 of the inherited drawer
        // container, so it comes before the container's existing children; the findViewById calls
        // below depend on this insertion.
        View view = inflater.inflate(R.layout.activity_main, null, false);
        drawer.addView(view, 0);


        favorite = getIntent().getBooleanExtra("favorite", false);

        favorite_helper.split_string_offers(this);

        aqar_type_filter = findViewById(R.id.aqar_type_filter);

        all_button();


        setSupportActionBar(toolbar);

        mAuth = FirebaseAuth.getInstance();

        getSupportActionBar().setTitle("");


        viewPager = findViewById(R.id.viewpager);
        // Created before setupViewPager and the filter setup, since both write into it.
        bundle = new Bundle();
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Needs tabLayout to be assigned and linked to the pager first.
        ChangeSelectedTabBackground();

        type_filter_spinner = toolbar.findViewById(R.id.type_filter_spinner);
        search_btn = toolbar.findViewById(R.id.search_btn);
        // location_filter_spinner and search_btn are inherited fields; the toolbar view search_btn
        // is looked up here, before onAttachedToWindow uses it.
        location_filter(location_filter_spinner);
        type_filter(type_filter_spinner);
        aqar_type_filter(aqar_type_filter);

        // Index 1 is the second page added in setupViewPager, the offers tab, so the screen opens
        // on offers.
        selectPage(1);


        // ad show
        adIMG = findViewById(R.id.adIMG);
        new AdImage(adIMG, this);

    }


    /**
     * Attaching to the window happens after onCreate, so search_btn and the other toolbar views
     * are already looked up when the popup is built.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        searchDropdown();
    }

    /**
     * Moves the tab indicator and the pager together so the two stay in step even before the user
     * swipes.
     */
    void selectPage(int pageIndex) {
        tabLayout.setScrollPosition(pageIndex, 0f, true);
        viewPager.setCurrentItem(pageIndex);
    }

    /**
     * Two TextViews are created once and reused: textView is set as the custom view of whichever
     * tab becomes selected, and textView2 as that of the tab being unselected. With two tabs,
     * switching moves each view from one tab to the other instead of making a new one. The
     * selected tab shows white text on colorPrimary at position 0 or colorPrimary2 at any other
     * position, and an unselected tab shows black on white.
     */
    void ChangeSelectedTabBackground() {

        // Loaded from the app's assets by this exact file name, so renaming the font asset
        // requires changing this string.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "DIN NEXT™ ARABIC REGULAR.otf");

        final TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setTypeface(typeface);

        final TextView textView2 = new TextView(this);
        textView2.setGravity(Gravity.CENTER);
        textView2.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textView2.setTypeface(typeface);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                textView.setText(tab.getText());
                textView.setTextColor(Color.WHITE);
                if (tab.getPosition() == 0) {
                    textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary2));
                }
                tab.setCustomView(textView);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                textView2.setText(tab.getText());
                textView2.setTextColor(Color.BLACK);
                textView2.setBackgroundColor(Color.WHITE);
                tab.setCustomView(textView2);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Requests go in at index 0 and offers at index 1; selectPage and the tab colouring both
     * depend on this order. Both fragments receive the same Bundle, and the offer id is added to
     * it just before the offers fragment takes it.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        RequestsFragment requestsFragment = new RequestsFragment();
        requestsFragment.setArguments(bundle);
        adapter.addFragment(requestsFragment, "الطلبات");
        OffersFragment offersFragment = new OffersFragment();
        bundle.putString("offer_id_published", new_offer_id);
        offersFragment.setArguments(bundle);
        adapter.addFragment(offersFragment, "العروض");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and their titles in two parallel lists that addFragment always extends
     * together, so getItem and getPageTitle at the same position describe the same page.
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
     * Reads the ids of a just-published request and offer from the launching intent and turns a
     * missing value into "", so later code can pass them on without null checks.
     */
    public void id_new_pub(){
        new_req_id = getIntent().getStringExtra("request_id_published");
        if (new_req_id==null){
            new_req_id = "";
        }
        new_offer_id= getIntent().getStringExtra("offer_id_published");
        if (new_offer_id==null){
            new_offer_id = "";
        }
    }
    /**
     * Looks up the floating menu button and its three child buttons and wires their clicks.
     * all_btn is brought to the front so it draws above the child buttons that overlap it. Each
     * press of all_btn flips open: opening plays trans_in, makes the children VISIBLE and enables
     * them; closing plays trans_out and makes them INVISIBLE, which keeps their layout space.
     */
    public void all_button(){

        all_btn = findViewById(R.id.all_btn);
        ma3red_btn = findViewById(R.id.ma3red_btn);
        add_offer_btn = findViewById(R.id.add_offer_btn);
        add_request_btn = findViewById(R.id.add_request_btn);

        trans_in = AnimationUtils.loadAnimation(this, R.anim.trans_in);
        trans_out = AnimationUtils.loadAnimation(this, R.anim.trans_out);

        rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);

        ma3red_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Main2Activity.this, Ma3redMain.class);
                // Passes the signed-in user's id, taken from FirebaseAuth at click time, to the
                // next screen.
                i.putExtra("uid", mAuth.getUid());
                startActivity(i);
            }
        });

        add_request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                REQ_dialog();
            }
        });

        add_offer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OFR_dialog();
            }
        });


        all_btn.bringToFront();
        all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!open){
                    open = true;
                    all_btn.setImageResource(R.drawable.ic_settings_2);

                    ma3red_btn.startAnimation(trans_in);
                    add_offer_btn.startAnimation(trans_in);
                    add_request_btn.startAnimation(trans_in);

                    ma3red_btn.setVisibility(View.VISIBLE);
                    add_offer_btn.setVisibility(View.VISIBLE);
                    add_request_btn.setVisibility(View.VISIBLE);

                    ma3red_btn.setEnabled(true);
                    add_offer_btn.setEnabled(true);
                    add_request_btn.setEnabled(true);

                }else {
                    open = false;
                    all_btn.setImageResource(R.drawable.ic_settings_);

                    ma3red_btn.startAnimation(trans_out);
                    add_offer_btn.startAnimation(trans_out);
                    add_request_btn.startAnimation(trans_out);

                    ma3red_btn.setVisibility(View.INVISIBLE);
                    add_offer_btn.setVisibility(View.INVISIBLE);
                    add_request_btn.setVisibility(View.INVISIBLE);

                    ma3red_btn.setEnabled(false);
                    add_request_btn.setEnabled(false);
                }
            }
        });

    }

    /**
     * Fills the toolbar city spinner with a prompt entry at index 0 followed by sixteen place
     * names, then restores the saved position. A selection made by touch stores the chosen text in
     * location_selected, saves its position and rebuilds both tab fragments with the updated
     * Bundle.
     */
    private void location_filter(Spinner location_spinner) {
        //================================= spinner for location==================================

        location_list = new ArrayList<>();

        location_list.add("اختر المدينة");
        location_list.add("إب");
        location_list.add("صنعاء");
        location_list.add("تعز");
        location_list.add("عدن");
        location_list.add("شبوة");
        location_list.add("عمران");
        location_list.add("البيضاء");
        location_list.add("الحديدة");
        location_list.add("الجوف");
        location_list.add("المحويت");
        location_list.add("ذمار");
        location_list.add("حجة");
        location_list.add("مأرب");
        location_list.add("ريمة");
        location_list.add("سيئون");
        location_list.add("المكلا");


        // Creating adapter for spinner
        final ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.spinner_item3, location_list);

        location_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {


                // Takes the row view from the adapter so it can be recoloured: white for the
                // prompt at position 0, yellow for any real choice, showing whether this filter is
                // active.
                View v = dataAdapter.getView(position, view, parent);


                if (position == 0) {
                    v.findViewById(R.id.tv).setBackgroundColor(Color.WHITE);

                } else {
                    v.findViewById(R.id.tv).setBackgroundColor(Color.YELLOW);
                }

                if (isSpinnerTouched) {
                    // On selecting a spinner item
                    location_selected = parent.getItemAtPosition(position).toString();

                    // shared
                    shared.edit().putInt("location_selected_position", position).apply();

                    // New fragment instances are created on every change, so each one reads the
                    // Bundle, including keys left by the other filters, when it starts.
                    RequestsFragment requestsFragment = new RequestsFragment();
                    bundle.putString("location_selected", location_selected);
                    requestsFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_one, requestsFragment).commitAllowingStateLoss();

                    OffersFragment offersFragment = new OffersFragment();
                    offersFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_two, offersFragment).commitAllowingStateLoss();

                }


            }

            @Override
            public void onNothingSelected(AdapterView <?> arg0) {

            }

        });

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_item2);


        // attaching data adapter to spinner
        location_spinner.setAdapter(dataAdapter);

        // Restoring the saved position fires onItemSelected. Because isSpinnerTouched is still
        // false at that point, this does not reload the fragments; the tabs, not built yet, read
        // the restored city from the shared Bundle.
        location_spinner.setSelection(shared.getInt("location_selected_position", 0));
        bundle.putString("location_selected", location_spinner.getSelectedItem().toString());

        // Returning false lets the spinner still handle the touch and open its dropdown; the
        // listener only marks that the next selection comes from the user.
        location_spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSpinnerTouched = true;
                return false;
            }
        });
    }

    /**
     * Sets up the popup's city spinner with the same prompt-plus-sixteen entries. Each selection
     * stores the text in location_selected2 and rebuilds the street spinner: eight of the cities
     * have their own list from spinner_lists, while the prompt and the other cities get a
     * one-entry list. For example, picking the fourth place name, which has no list of its own,
     * leaves the street spinner with only that single entry.
     */
    private void location_filter2(Spinner location_spinner,Spinner streets_spinner) {

        location_list = new ArrayList<>();

        location_list.add("اختر المدينة");
        location_list.add("إب");
        location_list.add("صنعاء");
        location_list.add("تعز");
        location_list.add("عدن");
        location_list.add("شبوة");
        location_list.add("عمران");
        location_list.add("البيضاء");
        location_list.add("الحديدة");
        location_list.add("الجوف");
        location_list.add("المحويت");
        location_list.add("ذمار");
        location_list.add("حجة");
        location_list.add("مأرب");
        location_list.add("ريمة");
        location_list.add("سيئون");
        location_list.add("المكلا");

        // Listener called when spinner item selected
        location_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {

                // On selecting a spinner item
                location_selected2 = parent.getItemAtPosition(position).toString();

                if (location_selected2.equals("صنعاء")) {
                    // Creating adapter for spinner
                    street_spinner(streets_spinner,spinner_lists.san3aa());
                } else if (location_selected2.equals("إب")) {
                    // Creating adapter for spinner
                    street_spinner(streets_spinner,spinner_lists.ebb());
                } else if (location_selected2.equals("عدن")) {
                    // Creating adapter for spinner
                    street_spinner(streets_spinner,spinner_lists.adn());
                } else if (location_selected2.equals("عمران")) {
                    // Creating adapter for spinner
                    street_spinner(streets_spinner,spinner_lists.omran());
                }else if (location_selected2.equals("الحديدة")) {
                    street_spinner(streets_spinner,spinner_lists.hadida());

                }else if (location_selected2.equals("مأرب")) {
                    street_spinner(streets_spinner,spinner_lists.ma2reb());

                }else if (location_selected2.equals("سيئون")) {
                    street_spinner(streets_spinner,spinner_lists.sai2oun());
                }else if (location_selected2.equals("المكلا")) {
                    street_spinner(streets_spinner,spinner_lists.makalla());

                } else {

                    List<String> main_list = new ArrayList<>();
                    main_list.add("كل الأحياء");
                    street_spinner(streets_spinner,main_list);

                }

            }

            @Override
            public void onNothingSelected(AdapterView <?> arg0) {
                // Reset to empty, so the search button then puts an empty location into the
                // Bundle.
                location_selected2 = "";
            }

        });


        // Creating adapter for spinner
        ArrayAdapter dataAdapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, location_list);

        // Drop down layout style
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        location_spinner.setAdapter(dataAdapter2);

    }

    /**
     * Replaces the street spinner's listener and adapter every time the city changes; the chosen
     * street is kept only in street_selected, which the search button reads.
     */
    private void street_spinner(Spinner spinner, List<String> modify_street_list){


        // Listener called when spinner item selected
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // On selecting a spinner item
                street_selected = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                street_selected = "";
            }

        });


        // Creating adapter for spinner
        ArrayAdapter dataAdapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, modify_street_list);

        // Drop down layout style
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter2);

    }

    /**
     * Builds the toolbar ad-type spinner with a prompt and two choices. It resets isSpinnerTouched
     * to false first, which also clears any touch flag left from the location spinner before this
     * adapter is attached and fires its own first selection. A touched selection writes
     * type_selected into the Bundle and rebuilds both fragments; the prompt entry is passed on as
     * its text, not cleared.
     */
    private void type_filter(Spinner type_filter_spinner) {

        isSpinnerTouched = false;
        type_list = new ArrayList <>();

        type_list.add("نوع الإعلان");
        type_list.add("بيع - شراء");
        type_list.add("تأجير");

        // Creating adapter for spinner
        final ArrayAdapter dataAdapter2 = new ArrayAdapter(this, R.layout.spinner_item3, type_list);


        type_filter_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {

                // Same recolouring as the city spinner: white for the prompt, yellow for a chosen
                // type.
                View v = dataAdapter2.getView(position, view, parent);


                if (position == 0) {
                    v.findViewById(R.id.tv).setBackgroundColor(Color.WHITE);

                } else {
                    v.findViewById(R.id.tv).setBackgroundColor(Color.YELLOW);
                }

                if (isSpinnerTouched) {
                    // On selecting a spinner item
                    type_selected = parent.getItemAtPosition(position).toString();


                    RequestsFragment requestsFragment = new RequestsFragment();
                    bundle.putString("type_selected", type_selected);
                    requestsFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_one, requestsFragment).commit();

                    OffersFragment offersFragment = new OffersFragment();
                    offersFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_two, offersFragment).commit();

                }



            }

            @Override
            public void onNothingSelected(AdapterView <?> arg0) {

            }

        });

        // attaching data adapter to spinner
        dataAdapter2.setDropDownViewResource(R.layout.spinner_item2);
        type_filter_spinner.setAdapter(dataAdapter2);


        type_filter_spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSpinnerTouched = true;
                return false;
            }
        });


    }

    /**
     * Builds the toolbar property-type spinner from spinner_lists.aqar_type_list. lists() is
     * called first so that static list is filled before it is copied, and the copy lets the prompt
     * be inserted at index 0 without changing the shared list.
     */
    private void aqar_type_filter(Spinner spinner) {

        spinner_lists.lists();
        List<String> list = new ArrayList <>();
        list.addAll(spinner_lists.aqar_type_list);
        list.add(0, "اختر العقار");

        // Creating adapter for spinner
        final ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.spinner_item3, list);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {

                View v = dataAdapter.getView(position, view, parent);


                if (position == 0) {
                    v.findViewById(R.id.tv).setBackgroundColor(Color.WHITE);

                } else {
                    v.findViewById(R.id.tv).setBackgroundColor(Color.YELLOW);
                }

                if (isSpinnerTouched) {
                    // On selecting a spinner item
                    String Aqar_type = parent.getItemAtPosition(position).toString();

                    // The prompt is turned into "" so the fragments receive an empty type rather
                    // than the prompt text.
                    if (Aqar_type.equals("اختر العقار")) {
                        Aqar_type = "";
                    }

                    bundle.putString("Aqar_type", Aqar_type);
                    RequestsFragment requestsFragment = new RequestsFragment();
                    OffersFragment offersFragment = new OffersFragment();

                    requestsFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_one, requestsFragment).commit();
                    offersFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_two, offersFragment).commit();

                }


            }

            @Override
            public void onNothingSelected(AdapterView <?> arg0) {

            }

        });

        // attaching data adapter to spinner
        dataAdapter.setDropDownViewResource(R.layout.spinner_item2);
        spinner.setAdapter(dataAdapter);
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSpinnerTouched = true;
                return false;
            }
        });
    }

    /**
     * Same list building as aqar_type_filter, but for the search popup: a selection only records
     * Aqar_type2, with the prompt mapped to "", and nothing is reloaded until the search button is
     * pressed.
     */
    private void aqar_type_filter2(Spinner aqar_type_filter) {

        spinner_lists.lists();
        List<String> list = new ArrayList <>();
        list.addAll(spinner_lists.aqar_type_list);
        list.add(0, "اختر العقار");

        aqar_type_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // On selecting a spinner item
                Aqar_type2 = parent.getItemAtPosition(position).toString();

                if (Aqar_type2.equals("اختر العقار")) {
                    Aqar_type2 = "";
                }


            }

            @Override
            public void onNothingSelected(AdapterView <?> arg0) {

            }

        });

        // Creating adapter for spinner
        ArrayAdapter dataAdapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, list);

        // Drop down layout style
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        aqar_type_filter.setAdapter(dataAdapter2);

        aqar_type_filter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSpinnerTouched = true;
                return false;
            }
        });
    }

    /**
     * Builds the search popup from its own layout and wires its spinners and buttons; the
     * toolbar's search_btn only shows it as a dropdown. The popup's inputs are read only when
     * begin_search is pressed, which writes them into the shared Bundle and replaces both
     * fragments.
     */
    public void searchDropdown() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dropdownView = inflater.inflate(R.layout.search_dropdown, null);

        location_spinner = dropdownView.findViewById(R.id.location_spinner);
        streets_spinner = dropdownView.findViewById(R.id.streets_spinner);
        currencySP = dropdownView.findViewById(R.id.currencySP);

        Spinner aqar_type_spinner = dropdownView.findViewById(R.id.aqar_type_spinner);
        EditText lowest_Price_ET = dropdownView.findViewById(R.id.lowest_Price_ET);
        EditText highest_Price_ET = dropdownView.findViewById(R.id.highest_Price_ET);
        EditText streetWriteET = dropdownView.findViewById(R.id.streetWriteET);

        Button begin_search = dropdownView.findViewById(R.id.begin_search);
        Button dismiss = dropdownView.findViewById(R.id.dismiss);

        // Must follow the lookup of currencySP, which setCurrency fills.
        setCurrency();

        location_filter2(location_spinner,streets_spinner);
        aqar_type_filter2(aqar_type_spinner);

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        // Created focusable so the price and street text fields can take keyboard input; with
        // outside touches enabled, a tap outside the popup also dismisses it.
        popupWindow = new PopupWindow(
                dropdownView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);


        begin_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();


                String lower = lowest_Price_ET.getText().toString();
                String high = highest_Price_ET.getText().toString();


                // Text typed into the street field overrides any street chosen in the spinner.
                if (!streetWriteET.getText().toString().equals("")){
                    street_selected = streetWriteET.getText().toString();
                }

                // location_selected gets the street when a specific one is set and otherwise the
                // city. For example, a city with its street spinner left on its all-districts
                // entry sends the city name.
                if (street_selected!=null && street_selected!="" && !street_selected.contains("كل الأحياء")){
                    bundle.putString("location_selected", street_selected);
                }else {
                    bundle.putString("location_selected", location_selected2);
                }

                OffersFragment offersFragToApplyFilterTo = new OffersFragment();
                RequestsFragment reqFragToApplyFilterTo = new RequestsFragment();

                // Prices are passed as raw text, so an empty field arrives as "".
                bundle.putString("lowest_price", lower);
                bundle.putString("highest_price", high);
                bundle.putString("Aqar_type", Aqar_type2);

                offersFragToApplyFilterTo.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_two,offersFragToApplyFilterTo).commit();


                reqFragToApplyFilterTo.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_one,reqFragToApplyFilterTo).commit();

            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the popup directly below the search button with no offset.
                popupWindow.showAsDropDown(search_btn, 0, 0);

            }
        });

    }


    /**
     * Sets the inherited AdType and opens ad_rules with the "add_tpye" extra set to "request";
     * OFR_dialog does the same for offers.
     */
    public void REQ_dialog() {
        AdType = "private_request";
        Intent intent = new Intent(this, ad_rules.class);
        intent.putExtra("add_tpye", "request");
        startActivity(intent);

    }//req_dialog

    public void OFR_dialog() {
        AdType = "private_offer";

        Intent intent = new Intent(this, ad_rules.class);
        intent.putExtra("add_tpye", "offer");
        startActivity(intent);
    }//ofrdialog

    /**
     * Delegates filling the currency spinner to SpinnerVoid with spinner_lists.buy_coin_list; the
     * callback stores the chosen item in currency.
     */
    public void setCurrency() {
        SpinnerVoid.spinner_void(currencySP,spinner_lists.buy_coin_list,this,
                new SpinnerVoid.Select() {
                    @Override
                    public void selected(String item, int p) {
                        currency = item;
                    }
                });
    }
}
