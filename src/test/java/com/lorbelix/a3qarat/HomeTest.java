/*
 * Checks the launch path and the home screen: the launcher hands off to the splash and the home
 * screen, the offers tab is selected, both lists are filled from the database, the toolbar shows
 * its captions, the ad banner follows the AdImage record, and a published offer id reaches the
 * offers fragment. offer and request build the database records that FiltersTest and
 * NotificationsTest reuse. Each test writes its data with put before starting an activity, so the
 * screen reads it on first load.
 */
package com.lorbelix.a3qarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.MainActivity;
import com.lorbelix.a3qarat.Activities.Splash;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HomeTest extends AppTestBase {

    /**
     * Builds an offer record. The type string chooses the price and coin keys: the sale word
     * writes offer_sell_price and offer_sell_coin, and any other type writes the rent keys. The
     * aqar type is always land and the Number always 1001, and callers may overwrite either.
     */
    static Map<String, Object> offer(String id, String type, String location, String price, String coin) {
        Map<String, Object> o = new HashMap<>();
        o.put("offer_id", id);
        o.put("uid", "owner1");
        o.put("user_name", "سالم");
        o.put("offer_type", type);
        o.put("offer_3qar_type", "أرض");
        o.put("offer_location", location);
        o.put(type.equals("بيع") ? "offer_sell_price" : "offer_rent_price", price);
        o.put(type.equals("بيع") ? "offer_sell_coin" : "offer_rent_coin", coin);
        o.put("Type", "REGULAR");
        o.put("Number", 1001);
        // The date is stored as a string of epoch milliseconds, matching the request records.
        o.put("date", String.valueOf(System.currentTimeMillis()));
        return o;
    }

    @Test
    public void launcherOpensHomeWithOffersTabSelectedAndListed() {
        put("offers/o1", offer("o1", "بيع", "صنعاء - حدة", "5000000", "يمني"));
        put("requests/r1", request("r1"));
        MainActivity launcher = start(MainActivity.class);
        // The launcher finishes itself once it has started the next screens.
        assertTrue(launcher.isFinishing());
        Splash splash = next(launcher, Splash.class);
        // Both activities are started from the launcher and are read in this order, splash first.
        Main2Activity home = next(launcher, Main2Activity.class);
        // Moves the clock 1500 ms forward, after which the splash must already be finishing
        // without any tap.
        idleFor(1500);
        assertTrue(splash.isFinishing());

        // Page index 1 is the offers tab, matching tab 1's title below.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView offers = home.findViewById(R.id.offers_recycler);
        waitUntil(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 1);
        assertEquals(1, offers.getAdapter().getItemCount());

        // MainActivity's own onCreate ran to its end (its last views are set up)
        assertNotNull(launcher.type_filter_spinner.getAdapter());
        // requests tab beside the offers tab, listed from the database too
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("الطلبات", tabs.getTabAt(0).getText());
        assertEquals("العروض", tabs.getTabAt(1).getText());
        RecyclerView requests = home.findViewById(R.id.requests_recycler);
        waitUntil(() -> requests.getAdapter() != null);
        assertEquals(1, requests.getAdapter().getItemCount());
        // toolbar filters, with their captions, and the search button
        assertEquals("اختر المدينة", ((Spinner) home.findViewById(R.id.location_filter_spinner)).getSelectedItem());
        assertEquals("نوع الإعلان", ((Spinner) home.findViewById(R.id.type_filter_spinner)).getSelectedItem());
        assertEquals("اختر العقار", ((Spinner) home.findViewById(R.id.aqar_type_filter)).getSelectedItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.search_btn).getVisibility());
        // the action button shows the three buttons; no ad in the database, no banner
        click(home, R.id.all_btn);
        assertEquals(View.VISIBLE, home.findViewById(R.id.add_offer_btn).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.adIMG).getVisibility());
    }

    /**
     * Builds a buy request for a flat in Aden, ranging from 100 to 200 SAR, with Number 1001.
     */
    static Map<String, Object> request(String id) {
        Map<String, Object> r = new HashMap<>();
        r.put("request_id", id);
        r.put("uid", "owner1");
        r.put("user_name", "سالم");
        r.put("request_type", "طلب شراء");
        r.put("aqar_type", "شقة");
        // location_selected is a map keyed by place name, the form FiltersTest.item extends with a
        // street.
        r.put("location_selected", Collections.singletonMap("عدن", "عدن"));
        r.put("buy_lowest_price", "100");
        r.put("buy_highest_price", "200");
        r.put("buy_coin", "سعودي");
        r.put("Number", 1001);
        r.put("date", String.valueOf(System.currentTimeMillis()));
        return r;
    }

    @Test
    public void splashClosesOnTap() {
        Splash splash = next(start(MainActivity.class), Splash.class);
        click(splash, R.id.splash_image);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adBannerShowsTheAdAndOpensItsLinkThenHides() {
        Map<String, Object> ad = new HashMap<>();
        // The image path does not exist, yet the banner below is visible, so its visibility
        // follows the record and not the image load.
        ad.put("img_url", "file:///nonexistent/ad.png");
        ad.put("ad_url", "https://ads.example/offer");
        put("AdImage", ad);
        Main2Activity home = start(Main2Activity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.adIMG).getVisibility());
        click(home, R.id.adIMG);
        // A click on the banner starts an ACTION_VIEW intent carrying ad_url as its data.
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://ads.example/offer", browse.getDataString());

        // Removing the record hides the banner on the running screen without a restart.
        put("AdImage", null);
        assertEquals(View.GONE, home.findViewById(R.id.adIMG).getVisibility());
    }

    @Test
    public void publishedOfferIdReachesTheOffersTab() {
        // the intent offer_add_new sends once an offer is published
        Main2Activity home = start(Main2Activity.class, new Intent().putExtra("offer_id_published", "o7"));
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Page 1 is the offers fragment; the extra from the starting intent arrives as one of its
        // arguments.
        Fragment offers = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        assertEquals("o7", offers.getArguments().getString("offer_id_published"));
    }
}
