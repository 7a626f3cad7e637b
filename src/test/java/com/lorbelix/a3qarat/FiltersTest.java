/*
 * Seeds three matching offer and request pairs in the test database, opens the home screen, and
 * checks that the toolbar spinners and the search popup narrow the offers list and the requests
 * list to the same Numbers. item writes one pair, home seeds the fixed three before starting the
 * activity, choose, toolbar and search drive the spinners and popup fields, and shown reads the
 * Numbers back out of a list. Every filter step idles before a list is read. Toolbar choices stack
 * on the ones made before them, so the order of calls inside each test decides what is expected.
 */
package com.lorbelix.a3qarat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorbelix.Settings;
import com.lorbelix.a3qarat.Activities.Main2Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen's filters (toolbar spinners and the search popup) on both lists. Each item is
 * posted both as an offer and as a request with the same Number, so both lists must show the same
 * Numbers: 1001 sale/buy land in Sanaa (الخمسين) 5000000 YER, 1002 rent flat in Aden 100000 YER,
 * 1003 sale/buy flat in Sanaa (حدة) 1000 SAR.
 */
public class FiltersTest extends AppTestBase {

    /**
     * Writes an offer and a request under the same key "i" plus number, both carrying that Number,
     * so each list gets one entry for it. The offer starts from HomeTest.offer, whose aqar type
     * and Number are always land and 1001, so both are overwritten here. For 1001 the offer
     * location becomes "صنعاء - الخمسين", and the request location becomes a map keyed by the city
     * and the street.
     */
    static void item(int number, boolean sale, String aqar, String city, String street, String price, String coin) {
        String id = "i" + number;
        // An empty street leaves the offer location as the city alone; item 1002 stores just
        // "عدن".
        Map<String, Object> o = HomeTest.offer(id, sale ? "بيع" : "تأجير", street.isEmpty() ? city : city + " - " + street, price, coin);
        o.put("offer_3qar_type", aqar);
        o.put("Number", number);
        put("offers/" + id, o);

        Map<String, Object> r = new HashMap<>();
        // The prefix picks the request's price and coin keys; a sale item writes buy_lowest_price,
        // buy_highest_price and buy_coin.
        String kind = sale ? "buy_" : "rent_";
        Map<String, Object> location = new HashMap<>(Collections.singletonMap(city, city));
        if (!street.isEmpty()) location.put(street, street);
        r.put("request_id", id);
        r.put("uid", "owner1");
        r.put("user_name", "سالم");
        r.put("request_type", sale ? "طلب شراء" : "طلب تأجير");
        r.put("aqar_type", aqar);
        r.put("location_selected", location);
        r.put(kind + "lowest_price", price);
        // Appending "0" makes the highest price ten times the lowest; item 1003 asks for 1000 to
        // 10000.
        r.put(kind + "highest_price", price + "0");
        r.put(kind + "coin", coin);
        r.put("Number", number);
        r.put("date", String.valueOf(System.currentTimeMillis()));
        put("requests/" + id, r);
    }

    /**
     * The data is written before start, so the lists load all three items on their first read.
     */
    static Main2Activity home() {
        item(1001, true, "أرض", "صنعاء", "الخمسين", "5000000", "يمني");
        item(1002, false, "شقة", "عدن", "", "100000", "يمني");
        item(1003, true, "شقة", "صنعاء", "حدة", "1000", "سعودي");
        return start(Main2Activity.class);
    }

    /** Touches the spinner as a finger does (the toolbar spinners act only after a touch), then picks item. */
    static void choose(View root, int spinnerId, String item) {
        Spinner spinner = root.findViewById(spinnerId);
        // Only a down event is sent, at time 0 and position 0,0, with no up event after it.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < spinner.getCount(); i++) {
            // The loop does not stop at a match, so a label that appears twice selects its last
            // position, and an absent label leaves the selection as it was.
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        }
        // Lets the selection listener and any reload it starts finish before the next step reads
        // or changes anything.
        idle();
    }

    static void toolbar(Main2Activity home, int spinnerId, String item) {
        // The toolbar spinners belong to the activity's window, so its decor view is the root that
        // is searched.
        choose(home.getWindow().getDecorView(), spinnerId, item);
    }

    /** Opens the search popup from the toolbar and returns its view. */
    static View popup(Main2Activity home) {
        click(home, R.id.search_btn);
        // The popup is not in the activity's view tree, so it is reached through the shadow
        // application's most recently shown popup window. The tests therefore open a fresh popup
        // before each search.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Fills the popup's fields and presses its search button. */
    static void search(View popup, String city, String street, String typed, String aqar, String low, String high, String coin) {
        // Fields are filled from top to bottom, and choose idles after each spinner, so anything
        // the city choice changes in the popup has happened before the street is picked.
        choose(popup, R.id.location_spinner, city);
        choose(popup, R.id.streets_spinner, street);
        ((EditText) popup.findViewById(R.id.streetWriteET)).setText(typed);
        choose(popup, R.id.aqar_type_spinner, aqar);
        ((EditText) popup.findViewById(R.id.lowest_Price_ET)).setText(low);
        ((EditText) popup.findViewById(R.id.highest_Price_ET)).setText(high);
        choose(popup, R.id.currencySP, coin);
        // The search starts only on this click; the idle after it lets both lists reload before
        // they are checked.
        popup.findViewById(R.id.begin_search).performClick();
        idle();
    }

    /** Both lists (the fragments the user sees last) show exactly the items with these Numbers. */
    static void assertShown(Main2Activity home, String... numbers) {
        // shown returns the Numbers sorted, so callers must pass them in ascending order, and an
        // empty argument list asserts that both lists are empty.
        assertEquals("offers", Arrays.asList(numbers), shown(home, R.id.offers_recycler));
        assertEquals("requests", Arrays.asList(numbers), shown(home, R.id.requests_recycler));
    }

    /**
     * Walks the fragments from the most recently added back to the first and stops at the first
     * one whose view contains the list. It waits for an adapter, then creates and binds a holder
     * for every position itself, because only rows that fit on screen are ever laid out. Each
     * Number is taken from the row's aqar type label, and the result is sorted.
     */
    static List<String> shown(Main2Activity home, int listId) {
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        RecyclerView found = null;
        for (int i = fragments.size() - 1; found == null && i >= 0; i--) {
            View view = fragments.get(i).getView();
            if (view != null) found = view.findViewById(listId);
        }
        RecyclerView list = found;
        waitUntil(() -> list.getAdapter() != null);
        // each row as the list binds it (only the rows that fit on the screen are laid out)
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // Offer rows and request rows show their label under different view ids.
            TextView type = row.itemView.findViewById(listId == R.id.offers_recycler ? R.id.row_offer_aqar_type_TV : R.id.request_row_aqar_type_TV);
            // The label starts with the Number followed by a dash, so "1001- أرض للبيع" yields
            // "1001".
            out.add(type.getText().toString().split("-")[0]);
        }
        // Sorting makes the comparison independent of the order in which each list shows its
        // items.
        Collections.sort(out);
        return out;
    }

    @Test
    public void toolbarFiltersNarrowBothLists() {
        Main2Activity home = home();
        assertShown(home, "1001", "1002", "1003");
        // Only item 1002 is in Aden.
        toolbar(home, R.id.location_filter_spinner, "عدن");
        assertShown(home, "1002");
        // The type filter stacks on the city filter; 1002 is a rental, so nothing is left.
        toolbar(home, R.id.type_filter_spinner, "بيع - شراء");
        assertShown(home);
        // Changing the city keeps the sale type, so the two Sanaa sales, 1001 and 1003, are shown.
        toolbar(home, R.id.location_filter_spinner, "صنعاء");
        assertShown(home, "1001", "1003");
        // Adding the flat filter drops the land item 1001.
        toolbar(home, R.id.aqar_type_filter, "شقة");
        assertShown(home, "1003");

        // the city chosen last is shown and applied again at the next start
        Main2Activity again = start(Main2Activity.class);
        assertEquals("صنعاء", ((Spinner) again.findViewById(R.id.location_filter_spinner)).getSelectedItem());
        // 1001 is shown again, so only the city is restored at the new start, not the aqar type
        // filter.
        assertShown(again, "1001", "1003");
    }

    @Test
    public void searchPopupFiltersByStreetTypePriceAndCurrency() {
        Main2Activity home = home();
        View popup = popup(home);
        // The street choice drops 1003, which is on a different street in the same city.
        search(popup, "صنعاء", "الخمسين", "", "اختر العقار", "", "", "يمني");
        assertShown(home, "1001");
        // Here the street is typed instead of picked. 1003 is priced in SAR yet still appears with
        // YER chosen, so without price bounds the currency does not exclude anything.
        search(popup(home), "صنعاء", "كل الأحياء", "حدة", "اختر العقار", "", "", "يمني");
        assertShown(home, "1003");
        // With no city chosen, only the flat filter and the 500 to 2000 range apply: 1003 at 1000
        // passes, and 1002 at 100000 does not.
        search(popup(home), "اختر المدينة", "كل الأحياء", "", "شقة", "500", "2000", "سعودي");
        assertShown(home, "1003");
    }

    @Test
    public void currencyRatesFromTheDatabaseConvertPrices() {
        // The rates are stored in the database under Currencies, keyed by currency code.
        put("Currencies/SAR", 0.25);
        put("Currencies/YER", 0.002);
        try {
            Main2Activity home = home();
            // Waits until Settings holds the SAR rate read from the database, so the search uses
            // the rates and not the 1:1 default.
            waitUntil(() -> Settings.getCurrencyVal("SAR") == 0.25);
            // 100000..200000 YER is 200..400 at these rates: 1000 SAR is 250, 100000 YER is 200
            search(popup(home), "اختر المدينة", "كل الأحياء", "", "اختر العقار", "100000", "200000", "يمني");
            // 1001 converts to 10000, which is above the range, and 1002 converts to exactly 200,
            // the lower bound, which is excluded because the bounds are exclusive.
            assertShown(home, "1003");
        } finally {
            // Removes the cached rates from Settings even when the test fails, so later tests
            // count every currency at 1:1.
            Settings.getEditor().remove("SAR").remove("YER").commit();
        }
    }

    @Test
    public void filterRules() {
        Main2Activity home = home();
        // price bounds are exclusive; without rates every currency counts 1:1
        search(popup(home), "اختر المدينة", "كل الأحياء", "", "اختر العقار", "1000", "100000", "يمني");
        assertShown(home);
        // Widening each bound by one lets 1002 and 1003 through.
        search(popup(home), "اختر المدينة", "كل الأحياء", "", "اختر العقار", "999", "100001", "يمني");
        assertShown(home, "1002", "1003");
        // Empty bounds lift the price filter entirely.
        search(popup(home), "اختر المدينة", "كل الأحياء", "", "اختر العقار", "", "", "يمني");
        assertShown(home, "1001", "1002", "1003");

        // each toolbar filter's first entry (its caption) lifts that filter again
        toolbar(home, R.id.type_filter_spinner, "تأجير");
        // 1002 is the only rental.
        assertShown(home, "1002");
        toolbar(home, R.id.type_filter_spinner, "نوع الإعلان");
        toolbar(home, R.id.location_filter_spinner, "صنعاء");
        assertShown(home, "1001", "1003");
        // The city caption is chosen before the aqar filter, so only land remains as a filter,
        // which leaves 1001.
        toolbar(home, R.id.location_filter_spinner, "اختر المدينة");
        toolbar(home, R.id.aqar_type_filter, "أرض");
        assertShown(home, "1001");
        toolbar(home, R.id.aqar_type_filter, "اختر العقار");
        // By now all three captions are selected, so every item is back.
        assertShown(home, "1001", "1002", "1003");
    }

    /** Pulls down the list the user sees last: its SwipeRefreshLayout tells its listener. */
    static void pull(Main2Activity home, int listId) {
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            View view = fragments.get(i).getView();
            if (view != null && view.findViewById(listId) != null) {
                SwipeRefreshLayout layout = view.findViewById(R.id.refresh_layout);
                ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
                idle();
                return;
            }
        }
    }

    @Test
    public void priceWithoutHighestBoundAndPulledListsKeepTheRange() {
        Main2Activity home = home();
        // Only the lower bound is set: 1001 and 1002 are above 1000, and 1003 equals 1000 and is
        // excluded.
        search(popup(home), "اختر المدينة", "كل الأحياء", "", "اختر العقار", "1000", "", "يمني");
        assertShown(home, "1001", "1002");
        search(popup(home), "اختر المدينة", "كل الأحياء", "", "اختر العقار", "999", "100001", "يمني");
        // Both lists are refreshed after the search; the check below shows that the reload keeps
        // the 999 to 100001 range.
        pull(home, R.id.requests_recycler);
        pull(home, R.id.offers_recycler);
        assertShown(home, "1002", "1003");
    }
}
