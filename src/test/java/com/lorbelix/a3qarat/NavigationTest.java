/*
 * Opens each entry of the home screen's navigation drawer through AccountTest.drawer and checks
 * which screen it starts and which shared static or preference it sets. The notify entry is
 * checked by the NOTIFY_ME flag and the toast it shows. Statics survive from test to test in the
 * same JVM, so resetStatics clears every value these tests write.
 */
package com.lorbelix.a3qarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorbelix.Settings;
import com.lorbelix.a3qarat.Activities.BaseActivity;
import com.lorbelix.a3qarat.Activities.Favorite;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.MyOffers;
import com.lorbelix.a3qarat.Activities.MyRequsts;
import com.lorbelix.a3qarat.Activities.RigesterActivity;
import com.lorbelix.a3qarat.Activities.ad_rules;

import org.junit.After;
import org.junit.Test;

public class NavigationTest extends AppTestBase {

    /**
     * Clears BaseActivity.AdType, Favorite.favorite and the stored NOTIFY_ME after each test,
     * since both tests change them and later tests would see the old values.
     */
    @After
    public void resetStatics() {
        BaseActivity.AdType = null;
        Favorite.favorite = false;
        Settings.getEditor().remove("NOTIFY_ME").commit();
    }

    /**
     * Taps the drawer item, takes the next activity started from home, and asserts that it is of
     * the given class and still running.
     */
    static <T extends Activity> T open(Activity home, int item, Class<T> cls) {
        AccountTest.drawer(home, item);
        T screen = next(home, cls);
        assertFalse(screen.isFinishing());
        return screen;
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        signIn("سالم", "771234567");
        Main2Activity home = start(Main2Activity.class);
        open(home, R.id.nav_register, RigesterActivity.class);
        open(home, R.id.nav_my_offers, MyOffers.class);
        open(home, R.id.nav_my_requests, MyRequsts.class);
        open(home, R.id.nav_favorite, Favorite.class);
        assertTrue(Favorite.favorite);
        // The public-offer entry passes "offer" under the extra key add_tpye and sets AdType to
        // public_offer; the request entry below mirrors it.
        assertEquals("offer", open(home, R.id.nav_public_offer, ad_rules.class).getIntent().getStringExtra("add_tpye"));
        assertEquals("public_offer", BaseActivity.AdType);
        assertEquals("request", open(home, R.id.nav_public_request, ad_rules.class).getIntent().getStringExtra("add_tpye"));
        assertEquals("public_request", BaseActivity.AdType);
    }

    /**
     * Main2Activity subscribes to the topics at start only while Settings' NOTIFY_ME holds; offline,
     * firebase-messaging queues the subscriptions behind its own sync, so the flag is what is checked.
     */
    @Test
    public void notifyEntrySwitchesTheFlagTheStartReads() {
        Main2Activity home = start(Main2Activity.class);
        AccountTest.drawer(home, R.id.nav_notify);
        assertEquals("تم إيقاف الإشعارات", lastToast());
        // The default passed here is true, so the check passes only if the entry stored false,
        // meaning notifications start out on.
        assertFalse(Settings.getShared().getBoolean("NOTIFY_ME", true));
        // A fresh home screen reads the stored off state, so the same entry switches the flag back
        // on.
        AccountTest.drawer(start(Main2Activity.class), R.id.nav_notify);
        assertEquals("تم تفعيل الإشعارات", lastToast());
        assertTrue(Settings.getShared().getBoolean("NOTIFY_ME", false));
    }
}
