package com.lorbelix.a3qarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.MainActivity;
import com.lorbelix.a3qarat.Activities.Splash;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class HomeTest extends AppTestBase {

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
        o.put("date", String.valueOf(System.currentTimeMillis()));
        return o;
    }

    @Test
    public void launcherOpensHomeWithOffersTabSelectedAndListed() {
        put("offers/o1", offer("o1", "بيع", "صنعاء - حدة", "5000000", "يمني"));
        MainActivity launcher = start(MainActivity.class);
        assertTrue(launcher.isFinishing());
        Splash splash = next(launcher, Splash.class);
        Main2Activity home = next(launcher, Main2Activity.class);
        idleFor(1500);
        assertTrue(splash.isFinishing());

        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView offers = home.findViewById(R.id.offers_recycler);
        waitUntil(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 1);
        assertEquals(1, offers.getAdapter().getItemCount());
    }
}
