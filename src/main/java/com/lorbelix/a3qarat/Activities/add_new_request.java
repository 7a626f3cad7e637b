/*
 * Walks the user through a multi-step form (request and property type, then a buy or rent price
 * range, then a city plus an optional typed location, then a description) by toggling which layout
 * is visible, and writes the result under the "requests" node of Firebase Realtime Database.
 * onCreate fills the spinners from fixed lists and wires the listeners. When the intent carries
 * update_request_id, onCreate also refills the form from a serialized request map. Publishing goes
 * through complete_adding_request, which writes the field map and then the location map under one
 * key, sends a notification and shows the result in RequestsFragment. "Publish later" instead
 * appends a RequestClass to a list kept in SharedPreferences through gson_helper. A background
 * query for the last request's Number puts the next sequence number into the shared requestsMap
 * that the publish step writes.
 */
package com.lorbelix.a3qarat.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.lorbelix.a3qarat.Datas.RequestClass;
import com.lorbelix.a3qarat.Datas.UserData;
import com.lorbelix.a3qarat.Fragments.PubAdFragment;
import com.lorbelix.a3qarat.Fragments.RequestsFragment;
import com.lorbelix.a3qarat.Helpers.NotificationHelper;
import com.lorbelix.a3qarat.Helpers.gson_helper;
import com.lorbelix.a3qarat.R;
import com.lorbelix.a3qarat.Utils.NumberTextWatcherForThousand;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PubAdListner so that PubAdFragment can hand back a name and phone for a public
 * request through onFragmentInteraction, which then publishes.
 */
public class add_new_request extends AppCompatActivity implements PubAdFragment.PubAdListner {
    /**
     * request_type_layout and request_3qar_type_layout are shown together as the first step, and
     * the other layouts are later steps shown one at a time. The next, back and review handlers
     * find the current step by checking which of these is VISIBLE, in a fixed order.
     */
    LinearLayout request_type_layout, request_3qar_type_layout, request_buy_price_layout, request_rent_price_layout, request_location_layout, request_3qar_discription_layout;
    EditText request_rent_lowest_price, request_rent_highest_price, request_buy_lowest_price, request_buy_highest_price, request_3qar_discription_ET;
    Button add_new_request_btn, add_requsest_publish_later_btn, add_requsest_back_btn, add_requsest_review_btn;
    String user_name, user_phone;
    public String latitude;
    private String longitude;

    /**
     * The request_*_selected fields and selectedCity are written only by the spinner listener in
     * request_type_void. update_request_id comes from the intent and switches the activity into
     * edit mode.
     */
    String request_type_selected, request_3qar_type_selected, request_rent_type_selected, request_buy_coin_selected, request_rent_coin_selected, update_request_id;
    /**
     * Static, so they are shared by every instance and rebuilt by lists() on each onCreate.
     * request_rent_coin_list is the same list object as request_buy_coin_list.
     */
    static List<String> request_type_list, request_3qar_type_list, request_buy_coin_list, request_rent_type_list, request_rent_coin_list, request_location_list;
    /**
     * Each location is both key and value, so a typed location equal to the chosen city collapses
     * into one entry.
     */
    HashMap<String,String> locationMap;
    String request_id;

    String uid;
    FirebaseAuth mAuth;
    DatabaseReference mDatabase;
    DialogFragment pubAd;
    /**
     * Built up by getLastNumber's callback, by ShowPubAd or onFragmentInteraction for public
     * requests, and by complete_adding_request before a single setValue writes it all.
     */
    HashMap<String, Object> requestsMap = new HashMap<>();

    Spinner request_type_spinner, request_3qar_type_spinner, request_buy_coin_spinner, request_rent_type_spinner, request_rent_coin_spinner;
    Spinner request_location_spinner;
    EditText request_location_ُET;
    ArrayList<RequestClass> publish_later_array;
    /**
     * SharedPreferences key of the saved "publish later" list. An empty string there means no list
     * has been saved yet.
     */
    public static final String REQUEST_PUB_LATER = "request_publish_later";
    SharedPreferences shared;
    List<String> selected_locations;
    String selectedCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_request);
        // Mode 0 is Context.MODE_PRIVATE. The same "shared" file is read back in publish_later.
        shared = getApplicationContext().getSharedPreferences("shared", 0);
        // Every write in this activity goes to requests/<request_id> under this reference.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("requests");
        // Started first, so the Number query can run while the user fills in the form.
        LastNumberThread();
        // lists() must run before the request_type_void calls below, because the adapters are
        // built from these lists.
        lists();
        multiSpinner();
        // Finds the views that the listeners, the text watchers and update() use, so it must come
        // before them.
        define_variables();
        // If FirebaseAuth cannot be obtained, the user is sent to phone_vertication and this
        // activity finishes.
        try {
            mAuth = FirebaseAuth.getInstance();
            uid = mAuth.getUid();
        } catch (Exception e) {
            send_to_start();
        }
        // Each call attaches the shared selection listener and an adapter for one spinner.
        // update() later relies on these adapters to select stored values.
        request_type_void(R.id.request_type_spinner, request_type_list);
        request_type_void(R.id.request_3qar_type_spinner, request_3qar_type_list);
        request_type_void(R.id.request_buy_coin_spinner, request_buy_coin_list);
        request_type_void(R.id.request_rent_type_spinner, request_rent_type_list);
        request_type_void(R.id.request_rent_coin_spinner, request_rent_coin_list);
        request_type_void(R.id.request_location_spinner, request_location_list);


        // The watchers insert thousand separators as the user types. The stored price strings keep
        // these separators, because complete_adding_request and publish_later save the raw text.
        request_rent_lowest_price.addTextChangedListener(new NumberTextWatcherForThousand(request_rent_lowest_price));
        request_rent_highest_price.addTextChangedListener(new NumberTextWatcherForThousand(request_rent_highest_price));
        request_buy_lowest_price.addTextChangedListener(new NumberTextWatcherForThousand(request_buy_lowest_price));
        request_buy_highest_price.addTextChangedListener(new NumberTextWatcherForThousand(request_buy_highest_price));

        publish_later_btn_onclick();
        add_requsest_back_btn_onClick();

        // Used as the requester's details for non-public requests, and for publish_later when the
        // intent gives no name.
        user_name = UserData.getUserName(this);
        user_phone = UserData.getUserPhone(this);
        // Runs last, because it needs the views found and the adapters attached to restore an
        // existing request.
        update();
    }

    private void define_variables() {
        request_type_layout = findViewById(R.id.request_type_layout);
        request_3qar_type_layout = findViewById(R.id.request_3qar_type_layout);
        request_buy_price_layout = findViewById(R.id.request_buy_price_layout);
        request_rent_price_layout = findViewById(R.id.request_rent_price_layout);
        request_location_layout = findViewById(R.id.request_location_layout);
        request_3qar_discription_layout = findViewById(R.id.request_3qar_discription_layout);
        request_rent_lowest_price = findViewById(R.id.request_rent_lowest_price);
        request_rent_highest_price = findViewById(R.id.request_rent_highest_price);
        request_buy_lowest_price = findViewById(R.id.request_buy_lowest_price);
        request_buy_highest_price = findViewById(R.id.request_buy_highest_price);
        request_3qar_discription_ET = findViewById(R.id.request_3qar_discription_ET);
        add_new_request_btn = findViewById(R.id.add_new_request_btn);
        add_requsest_publish_later_btn = findViewById(R.id.add_requsest_publish_later_btn);
        add_requsest_back_btn = findViewById(R.id.add_requsest_back_btn);
        add_requsest_review_btn = findViewById(R.id.add_requsest_review_btn);
        request_location_ُET = findViewById(R.id.request_location_ُET);
        request_location_spinner = findViewById(R.id.request_location_spinner);
    }

    private void update() {
        // Edit mode. The intent must also carry "request_hash" (the request's fields) and
        // "locationMap" (its location_selected entries) as serializable HashMaps.
        update_request_id = getIntent().getStringExtra("update_request_id");
        if (update_request_id != null) {
            HashMap hashMap = (HashMap) getIntent().getSerializableExtra("request_hash");
            HashMap locationHashMap = (HashMap) getIntent().getSerializableExtra("locationMap");
            String request_type = (String) hashMap.get("request_type");
            String aqar_type = (String) hashMap.get("aqar_type");
            String aqar_discription = (String) hashMap.get("aqar_discription");
            request_3qar_discription_ET.setText(aqar_discription);
            // The stored point is kept unless a new one is picked on the map.
            latitude = (String) hashMap.get("latitude");
            longitude = (String) hashMap.get("longitude");
            ArrayList<String> list = new ArrayList<>();
            list.addAll(locationHashMap.values());
            // A saved name from the city list goes to the spinner; any other is the typed extra
            // location and goes back into its field.
            for (String loc : list) {
                if (request_location_list.contains(loc)) setSelectionVoid(R.id.request_location_spinner, loc);
                else request_location_ُET.setText(loc);
            }

            setSelectionVoid(R.id.request_3qar_type_spinner, aqar_type);
            setSelectionVoid(R.id.request_type_spinner, request_type);
            // Only the buy value restores the buy coin and buy prices. Any other request type is
            // treated as rent and restores the rent type, rent coin and rent prices.
            if (request_type.equals("طلب شراء")) {
                String buy_coin = (String) hashMap.get("buy_coin");
                setSelectionVoid(R.id.request_buy_coin_spinner, buy_coin);

                String buy_lowest_price = (String) hashMap.get("buy_lowest_price");
                request_buy_lowest_price.setText(buy_lowest_price);
                String buy_highest_price = (String) hashMap.get("buy_highest_price");
                request_buy_highest_price.setText(buy_highest_price);

            } else {
                String rent_type = (String) hashMap.get("rent_type");
                setSelectionVoid(R.id.request_rent_type_spinner, rent_type);

                String rent_coin = (String) hashMap.get("rent_coin");
                setSelectionVoid(R.id.request_rent_coin_spinner, rent_coin);

                String rent_lowest_price = (String) hashMap.get("rent_lowest_price");
                request_rent_lowest_price.setText(rent_lowest_price);
                String rent_highest_price = (String) hashMap.get("rent_highest_price");
                request_rent_highest_price.setText(rent_highest_price);

            }

        }

    }

    /**
     * Selects the adapter entry equal to the given string, so a stored value must match a list
     * entry exactly. ArrayAdapter.getPosition returns -1 for a string that is not in the list.
     */
    void setSelectionVoid(int id, String string) {
        Spinner spinner = (Spinner) findViewById(id);
        ArrayAdapter arrayAdapter = (ArrayAdapter) spinner.getAdapter();
        int myIndex = arrayAdapter.getPosition(string);
        spinner.setSelection(myIndex);
    }

    /**
     * One listener serves every spinner and routes the chosen text into the matching field by
     * spinner id. For example, picking the second item of request_type_spinner sets
     * request_type_selected to that item's text.
     */
    private void request_type_void(final int spinner_id, List<String> list) {
        final Spinner spinner_view = (Spinner) findViewById(spinner_id);
        spinner_view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spinner_id == R.id.request_type_spinner)
                    request_type_selected = parent.getItemAtPosition(position).toString();
                else if (spinner_id == R.id.request_3qar_type_spinner)
                    request_3qar_type_selected = parent.getItemAtPosition(position).toString();
                else if (spinner_id == R.id.request_buy_coin_spinner)
                    request_buy_coin_selected = parent.getItemAtPosition(position).toString();
                else if (spinner_id == R.id.request_rent_type_spinner)
                    request_rent_type_selected = parent.getItemAtPosition(position).toString();
                else if (spinner_id == R.id.request_rent_coin_spinner)
                    request_rent_coin_selected = parent.getItemAtPosition(position).toString();
                else if (spinner_id == R.id.request_location_spinner)
                    selectedCity = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                if (spinner_id == R.id.request_type_spinner)
                    request_type_selected = parent.getItemAtPosition(0).toString();
                else if (spinner_id == R.id.request_3qar_type_spinner)
                    request_3qar_type_selected = parent.getItemAtPosition(0).toString();
                else if (spinner_id == R.id.request_buy_coin_spinner)
                    request_buy_coin_selected = parent.getItemAtPosition(0).toString();
                else if (spinner_id == R.id.request_location_spinner)
                    selectedCity = parent.getItemAtPosition(0).toString();
            }
        });

        //creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

        //dropdown layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //attaching data adapter to spinner
        spinner_view.setAdapter(dataAdapter);
    }

    /**
     * Fixed option lists. Item 0 of each list is the spinner's initial selection and the fallback
     * in onNothingSelected, so reordering the entries changes the defaults.
     */
    private void lists() {
        request_type_list = new ArrayList<String>();
        request_type_list.add("طلب شراء");
        request_type_list.add("طلب تأجير");

        request_3qar_type_list = new ArrayList<String>();
        request_3qar_type_list.add("عمارة، بيت");
        request_3qar_type_list.add("أرض");
        request_3qar_type_list.add("شقة");
        request_3qar_type_list.add("فلة، قصر");
        request_3qar_type_list.add("محل");
        request_3qar_type_list.add("مزرعة");
        request_3qar_type_list.add("مكتب");
        request_3qar_type_list.add("هنجر");
        request_3qar_type_list.add("دور");

        request_buy_coin_list = new ArrayList<String>();
        request_buy_coin_list.add("يمني");
        request_buy_coin_list.add("سعودي");
        request_buy_coin_list.add("دولار");
        // The rent coin spinner is given the same three options by sharing this list.
        request_rent_coin_list = request_buy_coin_list;

        request_rent_type_list = new ArrayList<String>();
        request_rent_type_list.add("شهري");
        request_rent_type_list.add("سنوي");
        request_rent_type_list.add("يومي");

        request_location_list = new ArrayList<String>();
        request_location_list.add("إب");
        request_location_list.add("صنعاء");
        request_location_list.add("تعز");
        request_location_list.add("عدن");
        request_location_list.add("شبوة");
        request_location_list.add("عمران");
        request_location_list.add("البيضاء");
        request_location_list.add("الحديدة");
        request_location_list.add("الجوف");
        request_location_list.add("المحويت");
        request_location_list.add("ذمار");
        request_location_list.add("حجة");
        request_location_list.add("مأرب");
        request_location_list.add("ريمة");
        request_location_list.add("سيئون");
        request_location_list.add("المكلا");
    }

    /**
     * Rebuilds locationMap from the current spinner and field on every call. selected_locations
     * always holds exactly one entry, selectedCity. For example, the city "X" with the typed text
     * "Y" gives {X=X, Y=Y}, and empty typed text gives only {X=X}.
     */
    void get_selected_locations() {
        String ET_string = request_location_ُET.getText().toString();
        locationMap = new HashMap<>();
        selected_locations = new ArrayList<>();
        selected_locations.add(selectedCity);
        locationMap.put(selectedCity,selectedCity);
        if (!ET_string.equals(""))
            locationMap.put(ET_string,ET_string);
    }

    /**
     * The "next" (later "publish") button. It advances from whichever step is visible. The first
     * step leads to the buy or rent price step depending on request_type_selected.
     */
    public void add_new_request_onclick(View view) {
        if (request_3qar_type_layout.getVisibility() == View.VISIBLE) {
            request_3qar_type_layout.setVisibility(View.GONE);
            request_type_layout.setVisibility(View.GONE);
            if (request_type_selected.equals("طلب شراء"))
                request_buy_price_layout.setVisibility(View.VISIBLE);
            else if (request_type_selected.equals("طلب تأجير")) {
                request_rent_price_layout.setVisibility(View.VISIBLE);
            }
        } else if (request_buy_price_layout.getVisibility() == View.VISIBLE) {
            String lowest_price_string = request_buy_lowest_price.getText().toString();
            String highest_price_string = request_buy_highest_price.getText().toString();
            // Thousand separators added by NumberTextWatcherForThousand are stripped before
            // comparing, e.g. "1,500,000" becomes "1500000". The comparison is numeric, of any
            // length, and lowest may equal highest.
            String lowest_price_only_numbers_string = lowest_price_string.replaceAll("\\D+", "");
            String highest_price_only_numbers_string = highest_price_string.replaceAll("\\D+", "");

            // Emptiness is checked on the digits, so text made only of separators counts as empty.
            if (lowest_price_only_numbers_string.equals("") || highest_price_only_numbers_string.equals("")) {
                Toast.makeText(add_new_request.this, "يجب تحديد حدود السعر المطلوب", Toast.LENGTH_SHORT).show();
            } else if (new BigInteger(lowest_price_only_numbers_string).compareTo(new BigInteger(highest_price_only_numbers_string)) > 0) {
                Toast.makeText(add_new_request.this, "يرجى التأكد من كتابة السعر بشكل صحيح", Toast.LENGTH_SHORT).show();
            } else {
                request_buy_price_layout.setVisibility(View.GONE);
                request_location_layout.setVisibility(View.VISIBLE);
            }
        } else if (request_rent_price_layout.getVisibility() == View.VISIBLE) {
            String lowest_price_string = request_rent_lowest_price.getText().toString();
            String highest_price_string = request_rent_highest_price.getText().toString();
            if (lowest_price_string.equals("") || highest_price_string.equals("")) {
                Toast.makeText(add_new_request.this, "يجب تحديد حدود السعر المطلوب", Toast.LENGTH_SHORT).show();
            } else {
                request_rent_price_layout.setVisibility(View.GONE);
                request_location_layout.setVisibility(View.VISIBLE);
            }
        } else if (request_location_layout.getVisibility() == View.VISIBLE) {
            get_selected_locations();
            if (selected_locations.size() > 0) {
                request_location_layout.setVisibility(View.GONE);
                request_3qar_discription_layout.setVisibility(View.VISIBLE);
                add_new_request_btn.setText("نشر");
                add_requsest_publish_later_btn.setVisibility(View.VISIBLE);
                add_requsest_review_btn.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, "يرجى اختيار مدينة واحدة على الأقل", Toast.LENGTH_SHORT).show();
            }
        } else if (request_3qar_discription_layout.getVisibility() == View.VISIBLE) {
            // For "public_request", ShowPubAd fills user_name, user_phone and a fixed uid from the
            // intent extras, or asks for them in PubAdFragment. complete_adding_request then skips
            // its own user fields so these are kept.
            if (BaseActivity.AdType != null && BaseActivity.AdType.equals("public_request")) {
                ShowPubAd();
            } else {
                complete_adding_request();
            }
        }

    }

    /**
     * Takes the name and phone from the intent extras when user_name is present, and then also
     * expects user_phone there. Otherwise it shows PubAdFragment, whose answer comes back through
     * onFragmentInteraction.
     */
    private void ShowPubAd() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.get("user_name") != null) {
                String user_name = bundle.get("user_name").toString();
                String user_phone = bundle.get("user_phone").toString();
                requestsMap.put("user_name", user_name);
                requestsMap.put("user_phone", user_phone);
                requestsMap.put("uid", "undefined_uid");
                complete_adding_request();
                return;
            }
        }
        pubAd = new PubAdFragment();
        pubAd.show(getSupportFragmentManager(), "pubAd");
    }

    private void complete_adding_request() {

        // The creation time in epoch milliseconds, stored as a string. Edits overwrite it with the
        // new time.
        String date = String.valueOf(new Date().getTime());

        // When editing, the existing id is reused, so setValue overwrites that request in place.
        // Otherwise, and for a saved request ("puplishlater"), a new push key is generated.
        if (update_request_id != null && !update_request_id.contains("later")) {
            request_id = update_request_id;
        } else {
            request_id = mDatabase.push().getKey();
        }
        // Recomputed here so that the map reflects the spinner and field as they are now, after
        // any trip back through the review step.
        get_selected_locations();

        // Not cancelable. It is dismissed only on a failed write or by view_published_request
        // after its delay.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("الرجاء الانتظار قليلا...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        requestsMap.put("request_type", request_type_selected);
        requestsMap.put("aqar_type", request_3qar_type_selected);
        requestsMap.put("aqar_discription", request_3qar_discription_ET.getText().toString());
        // For public requests these three keys were already put by ShowPubAd or
        // onFragmentInteraction, and skipping them here keeps those values.
        if (BaseActivity.AdType == null || !BaseActivity.AdType.equals("public_request")) {
            requestsMap.put("user_name", user_name);
            requestsMap.put("user_phone", user_phone);
            requestsMap.put("uid", uid);
        }
        requestsMap.put("date", date);
        requestsMap.put("latitude", latitude);
        requestsMap.put("longitude", longitude);
        requestsMap.put("request_id", request_id);
        // Only the fields of the selected request type are written, and the prices are written
        // with their thousand separators as typed.
        if (request_type_selected.equals("طلب شراء")) {
            String lowest_price_string = request_buy_lowest_price.getText().toString();
            String highest_price_string = request_buy_highest_price.getText().toString();
            requestsMap.put("buy_coin", request_buy_coin_selected);
            requestsMap.put("buy_lowest_price", lowest_price_string);
            requestsMap.put("buy_highest_price", highest_price_string);
        } else if (request_type_selected.equals("طلب تأجير")) {
            String lowest_price_string = request_rent_lowest_price.getText().toString();
            String highest_price_string = request_rent_highest_price.getText().toString();
            requestsMap.put("rent_type", request_rent_type_selected);
            requestsMap.put("rent_coin", request_rent_coin_selected);
            requestsMap.put("rent_lowest_price", lowest_price_string);
            requestsMap.put("rent_highest_price", highest_price_string);
        }
        // The location map is written only after the main setValue succeeds. setValue replaces the
        // whole node, so writing location_selected first would be wiped out. The notification goes
        // out between the two writes.
        mDatabase.child(request_id).setValue(requestsMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    SendNotification();
                    mDatabase.child(request_id).child("location_selected").setValue(locationMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                view_published_request(request_id, progressDialog);
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(add_new_request.this, "" + task.getException().getLocalizedMessage().toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(add_new_request.this, "" + task.getException().getLocalizedMessage().toString(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Joins the location names for the notification by stripping the brackets of the list's
     * toString. For example, "[X, Y]" becomes "X, Y". The category is the request type and the
     * property type joined by a space.
     */
    private void SendNotification() {
        String selected_loc_string = locationMap.values().toString().replace("]","").replace("[","");
        String cat_string = request_type_selected + " " + request_3qar_type_selected;
        NotificationHelper.sendReqNotification(request_id,cat_string,selected_loc_string);
    }

    /**
     * Mirrors the next button in reverse. On the first step it finishes the activity. From the
     * location step it returns to the buy or rent price step, following request_type_selected.
     */
    private void add_requsest_back_btn_onClick() {
        add_requsest_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (request_3qar_type_layout.getVisibility() == View.VISIBLE) {
                    add_new_request.this.finish();
                } else if (request_buy_price_layout.getVisibility() == View.VISIBLE) {
                    request_buy_price_layout.setVisibility(View.GONE);
                    request_3qar_type_layout.setVisibility(View.VISIBLE);
                    request_type_layout.setVisibility(View.VISIBLE);
                } else if (request_rent_price_layout.getVisibility() == View.VISIBLE) {
                    request_rent_price_layout.setVisibility(View.GONE);
                    request_3qar_type_layout.setVisibility(View.VISIBLE);
                    request_type_layout.setVisibility(View.VISIBLE);
                } else if (request_location_layout.getVisibility() == View.VISIBLE) {
                    if (request_type_selected.equals("طلب شراء")) {
                        request_buy_price_layout.setVisibility(View.VISIBLE);
                    } else {
                        request_rent_price_layout.setVisibility(View.VISIBLE);
                    }
                    request_location_layout.setVisibility(View.GONE);
                } else if (request_3qar_discription_layout.getVisibility() == View.VISIBLE) {
                    request_location_layout.setVisibility(View.VISIBLE);
                    add_new_request_btn.setText("التالي");
                    add_requsest_publish_later_btn.setVisibility(View.GONE);
                    add_requsest_review_btn.setVisibility(View.GONE);
                    request_3qar_discription_layout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void publish_later_btn_onclick() {
        add_requsest_publish_later_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish_later();
            }
        });
    }

    /**
     * Saves the current form locally instead of writing to Firebase. The stored list is loaded
     * unless the preference is empty, the new request is appended, and the whole list is saved
     * back.
     */
    private void publish_later() {
        get_selected_locations();
        if (shared.getString(REQUEST_PUB_LATER, "").equals("")) {
            publish_later_array = new ArrayList<>();
        } else {
            publish_later_array = gson_helper.retreive_publish_later_array_request(this);
        }
        // For public requests, the name and phone from the intent extras replace the ones from
        // UserData when present. The uid stays the signed-in user's.
        if (BaseActivity.AdType != null && BaseActivity.AdType.equals("public_request")) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("user_name")) {
                    user_name = bundle.get("user_name").toString();
                    user_phone = bundle.get("user_phone").toString();
                }
            }
        }
        RequestClass requestClass;
        // Buy and rent use different RequestClass constructors. The rent one takes the rent type
        // before the coin.
        if (request_type_selected.equals("طلب شراء")) {
            String lowest_price_string = request_buy_lowest_price.getText().toString();
            String highest_price_string = request_buy_highest_price.getText().toString();
            requestClass = new RequestClass(request_type_selected, request_3qar_type_selected, locationMap, request_3qar_discription_ET.getText().toString(), user_name, user_phone, uid, "puplishlater", "puplishlater", request_buy_coin_selected, lowest_price_string, highest_price_string, latitude, longitude);
        } else {
            String lowest_price_string = request_rent_lowest_price.getText().toString();
            String highest_price_string = request_rent_highest_price.getText().toString();
            requestClass = new RequestClass(request_type_selected, request_3qar_type_selected, locationMap, request_3qar_discription_ET.getText().toString(), user_name, user_phone, uid, "puplishlater", "puplishlater", request_rent_type_selected, request_rent_coin_selected, lowest_price_string, highest_price_string, latitude, longitude);
        }
        publish_later_array.add(requestClass);
        gson_helper.save_publish_later_array_request(publish_later_array, this);
        Toast.makeText(this, "تمت الإضافة إلى النشر لاحقا", Toast.LENGTH_SHORT).show();

        // Returns to Ma3redMain with req_new_published set and removes this activity.
        Intent intent = new Intent(this, Ma3redMain.class);
        intent.putExtra("req_new_published", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFragmentInteraction(String user_name, String user_phone) {
        pubAd.dismiss();
        requestsMap.put("user_name", user_name);
        requestsMap.put("user_phone", user_phone);
        requestsMap.put("uid", "undefined_uid");
        complete_adding_request();
    }

    /**
     * Replaces the activity's root layout with RequestsFragment, given the new id. After 3000 ms
     * the progress dialog is dismissed and the activity finishes.
     */
    public void view_published_request(String request_id_published, ProgressDialog progressDialog) {
        RequestsFragment requestsFragment;
        requestsFragment = new RequestsFragment();
        Bundle args = new Bundle();
        args.putString("request_id_published", request_id_published);
        requestsFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.add_new_request_layout, requestsFragment).commit();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                finish();
            }
        }, 3000);
    }

    /**
     * Request code 963 is matched in onActivityResult to take the picked point.
     */
    public void request_location_onclick(View view) {
        Intent intent = new Intent(add_new_request.this, MapsActivity.class);
        startActivityForResult(intent, 963);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick replaces the point. A cancelled map keeps the previous or stored
        // coordinates.
        if (requestCode == 963 && resultCode == RESULT_OK) {
            latitude = data.getStringExtra("latitude");
            longitude = data.getStringExtra("longitude");
            Toast.makeText(add_new_request.this, "تم تحديد الموقع", Toast.LENGTH_LONG).show();
            Toast.makeText(add_new_request.this, latitude + " - " + longitude, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Jumps from the description step back to the first step with every field kept, so the user
     * can go through the steps again before publishing.
     */
    public void add_requsest_review_btn_onClick(View view) {
        add_requsest_publish_later_btn.setVisibility(View.GONE);
        add_requsest_review_btn.setVisibility(View.GONE);
        add_new_request_btn.setText("التالي");
        request_3qar_discription_layout.setVisibility(View.GONE);
        request_type_layout.setVisibility(View.VISIBLE);
        request_3qar_type_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mAuth.getCurrentUser() == null) {
            send_to_start();
        }
    }

    private void send_to_start() {
        startActivity(new Intent(this, phone_vertication.class));
        finish();
    }

    private void multiSpinner() {
    }

    /**
     * The result is put into requestsMap under "Number". onCancelled does nothing, so on a
     * cancelled read the request is written without a Number.
     */
    private void getLastNumber() {

        // Push keys sort in creation order, so ordering by key and taking the last one reads the
        // most recently added request.
        FirebaseDatabase.getInstance().getReference().child("requests").orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                requestsMap.put("Number", nextNumber(dataSnapshot));
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * The Number after the last request read by getLastNumber's query: its "Number" plus one, e.g.
     * 41 becomes 42. With no request or one without "Number", the count starts at 1000 as
     * RequestsFragment's AddNumber does. The stored value is read back through toString, so it
     * must be an integer-formatted value.
     */
    public static int nextNumber(DataSnapshot dataSnapshot) {
        int Number = 1000;
        // getLastNumber's query returns at most one child. With several children, the last one
        // that has a Number wins.
        for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
            if (snapshot.hasChild("Number")) {
                Number = Integer.valueOf(snapshot.child("Number").getValue().toString()) + 1;
            }
        }
        return Number;
    }

    /**
     * The Firebase query returns at once and delivers its result through the listener, so this
     * thread only issues the request.
     */
    private void LastNumberThread()
    {
        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            public void run() {
                getLastNumber();
            }
        }).start();
    }


}
