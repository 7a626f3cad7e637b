/*
 * Robolectric tests for favouriting offers and requests. Adding one from a view writes
 * users/<me>/favorite/<kind>/<id>/ID and swaps the heart background; removing asks for
 * confirmation, then deletes the node. The Favorite screen lists only favourited items on two
 * fragment pages, requests first and offers second, and caches the ids in the "Shared1"
 * preferences. Signed-out taps lead to phone_vertication. Favorite.favorite is a static flag, so
 * it is reset after each test.
 */
package com.lorbelix.a3qarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.lorbelix.a3qarat.Activities.Favorite;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.offer_view;
import com.lorbelix.a3qarat.Activities.offer_view_my_offer;
import com.lorbelix.a3qarat.Activities.phone_vertication;
import com.lorbelix.a3qarat.Activities.request_view_my_request;
import com.lorbelix.a3qarat.Activities.view_request;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Datas.RequestClass;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class FavoritesTest extends AppTestBase {

    @After
    public void resetFavorite() {
        // A static flag outlives the test that set it, so it is reset to keep tests independent.
        Favorite.favorite = false;
    }

    /**
     * An offer owned by uid, with an empty description and coordinates, built on HomeTest's offer
     * map.
     */
    static Map<String, Object> offer(String id, String uid) {
        Map<String, Object> o = HomeTest.offer(id, "بيع", "صنعاء - حدة", "5000000", "يمني");
        o.put("uid", uid);
        o.put("offer_discription", "");
        o.put("latitude", "15.3");
        o.put("longitude", "44.2");
        return o;
    }

    /**
     * Seeded once from the clock and shared by every request built in the same run.
     */
    static long date = System.currentTimeMillis();

    /** A request as add_new_request writes it; each one newer than the one before. */
    static Map<String, Object> request(String id, String uid) {
        Map<String, Object> r = new HashMap<>();
        r.put("request_id", id);
        r.put("uid", uid);
        r.put("user_name", "سالم");
        r.put("user_phone", "+967770000001");
        r.put("request_type", "طلب شراء");
        r.put("aqar_type", "أرض");
        r.put("aqar_discription", "");
        r.put("buy_coin", "يمني");
        r.put("buy_lowest_price", "1000");
        r.put("buy_highest_price", "9000");
        // Post-increment gives each request a date one higher than the one before, e.g. t for r1
        // and t + 1 for r2.
        r.put("date", String.valueOf(date++));
        r.put("Number", 1);
        Map<String, Object> loc = new HashMap<>();
        loc.put("city", "صنعاء");
        r.put("location_selected", loc);
        return r;
    }

    /** The node at path as the app maps it. */
    static <T> T as(String path, Class<T> cls) {
        // A one-element array carries the value out of the listener callback.
        final Object[] out = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Maps the node with the app's own class, as the screens receive it.
                out[0] = snapshot.getValue(cls);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Lets the single-value listener run before the result is read. If nothing was delivered,
        // or the read was cancelled, the method returns null.
        idle();
        return cls.cast(out[0]);
    }

    static int heart(Activity a, int id) {
        // The resource id the view's background was created from, used to tell the two heart
        // drawables apart.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The list with id once it holds n rows, laid out so its rows exist. */
    static RecyclerView list(View root, int id, int n) {
        RecyclerView rv = root.findViewById(id);
        // Waits for the item count only; n may be 0 for the empty-list checks.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        assertEquals(n, rv.getAdapter().getItemCount());
        // Measures and lays out at a fixed 1000x4000 so view holders exist even for lists inside
        // fragment pages.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    static void clickRow(RecyclerView rv, int position) {
        // Throws if the row was not laid out, which is why list() lays the list out first.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Adds with one tap, removes with a tap and "yes"; the heart follows. */
    static void toggleTwice(Activity screen, int btn, String path) {
        // Every view starts with the empty heart.
        assertEquals(R.drawable.ic_fav_dis, heart(screen, btn));
        click(screen, btn);
        // The ID child holds the last path segment, e.g. ".../offers/o1" stores "o1".
        assertEquals(path.substring(path.lastIndexOf('/') + 1), read(path + "/ID"));
        assertEquals(R.drawable.ic_fav, heart(screen, btn));
        click(screen, btn);
        answerYes();
        // Removal deletes the whole favourite node, not just its ID child.
        assertNull(read(path));
        assertEquals(R.drawable.ic_fav_dis, heart(screen, btn));
    }

    @Test
    public void offerFavouriteAddedAndRemovedFromOfferViews() {
        String me = signIn("سالم", "771234567");
        put("offers/o1", offer("o1", "owner1"));
        put("offers/o2", offer("o2", me));
        Main2Activity home = start(Main2Activity.class);
        RecyclerView offers = list(home.getWindow().getDecorView(), R.id.offers_recycler, 2);
        // An offer owned by someone else opens offer_view, while my own opens offer_view_my_offer;
        // both must toggle the same way.
        clickRow(offers, 0);
        toggleTwice(next(home, offer_view.class), R.id.offer_fav_btn, "users/" + me + "/favorite/offers/o1");
        clickRow(offers, 1);
        toggleTwice(next(home, offer_view_my_offer.class), R.id.offer_fav_btn, "users/" + me + "/favorite/offers/o2");
    }

    @Test
    public void requestFavouriteAddedAndRemovedFromRequestViews() {
        String me = signIn("سالم", "771234567");
        put("requests/r1", request("r1", "owner1"));
        put("requests/r2", request("r2", me));
        Main2Activity home = start(Main2Activity.class);
        RecyclerView requests = list(home.getWindow().getDecorView(), R.id.requests_recycler, 2);
        clickRow(requests, 0);
        toggleTwice(next(home, view_request.class), R.id.request_fav_btn, "users/" + me + "/favorite/requests/r1");
        clickRow(requests, 1);
        toggleTwice(next(home, request_view_my_request.class), R.id.request_fav_btn, "users/" + me + "/favorite/requests/r2");
    }

    static Favorite openFavorites() {
        Main2Activity home = start(Main2Activity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorite, 0);
        idle();
        return next(home, Favorite.class);
    }

    @Test
    public void favouritesScreenListsOnlyMyFavourites() {
        String me = signIn("سالم", "771234567");
        for (String id : new String[]{"o1", "o2", "o3"}) put("offers/" + id, offer(id, "owner1"));
        for (String id : new String[]{"r1", "r2"}) put("requests/" + id, request(id, "owner1"));
        put("users/" + me + "/favorite/offers/o2/ID", "o2");
        put("users/" + me + "/favorite/offers/o3/ID", "o3");
        put("users/" + me + "/favorite/requests/r2/ID", "r2");

        Favorite favorites = openFavorites();
        // Fragment 0 is the requests page and fragment 1 the offers page.
        View requestsPage = favorites.getSupportFragmentManager().getFragments().get(0).getView();
        View offersPage = favorites.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(1, list(requestsPage, R.id.requests_recycler, 1).getAdapter().getItemCount());
        RecyclerView offers = list(offersPage, R.id.offers_recycler, 2);
        clickRow(offers, 0);
        // The first offers row launches with offer o2, since only o2 and o3 were favourited and o1
        // is left out.
        assertEquals("o2", ((OfferClass) shadowOf(favorites).getNextStartedActivity().getSerializableExtra("offer")).offer_id);
    }

    @Test
    public void favouritesScreenWithNoneSaysSo() {
        signIn("سالم", "771234567");
        put("offers/o1", offer("o1", "owner1"));
        put("requests/r1", request("r1", "owner1"));
        Favorite favorites = openFavorites();
        View requestsPage = favorites.getSupportFragmentManager().getFragments().get(0).getView();
        View offersPage = favorites.getSupportFragmentManager().getFragments().get(1).getView();
        list(requestsPage, R.id.requests_recycler, 0);
        list(offersPage, R.id.offers_recycler, 0);
        assertEquals("لا يوجد طلبات", ((TextView) requestsPage.findViewById(R.id.myTV)).getText().toString());
        assertEquals("لا يوجد عروض", ((TextView) offersPage.findViewById(R.id.myTV)).getText().toString());
        // Exactly two toasts, one for each empty list.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("لا يوجد طلبات مفضلة") && ShadowToast.showedToast("لا يوجد عروض مفضلة"));
    }

    @Test
    public void favouritesCacheIsFreshAndSignedOutTapsLeadToSignIn() {
        put("offers/o1", offer("o1", "owner1"));
        put("requests/r1", request("r1", "owner1"));
        offer_view offerView = start(offer_view.class, new Intent().putExtra("offer", as("offers/o1", OfferClass.class)));
        // Signed out, tapping the heart goes to sign-in instead of writing anything.
        click(offerView, R.id.offer_fav_btn);
        next(offerView, phone_vertication.class);
        view_request requestView = start(view_request.class, new Intent().putExtra("request", as("requests/r1", RequestClass.class)));
        click(requestView, R.id.request_fav_btn);
        next(requestView, phone_vertication.class);
        // still marked favourite on the device: removing it also leads to sign-in, on both views
        requestView.getSharedPreferences("shared", Context.MODE_PRIVATE).edit().putBoolean("request_favoriter1", true).commit();
        requestView = start(view_request.class, new Intent().putExtra("request", as("requests/r1", RequestClass.class)));
        click(requestView, R.id.request_fav_btn);
        // Removing needs the confirmation, and after "yes" a signed-out user is again sent to
        // sign-in.
        answerYes();
        next(requestView, phone_vertication.class);
        request_view_my_request mine = start(request_view_my_request.class, new Intent().putExtra("request", as("requests/r1", RequestClass.class)).putExtra("request_id", "r1").putExtra("uid", "owner1"));
        click(mine, R.id.request_fav_btn);
        answerYes();
        next(mine, phone_vertication.class);

        String me = signIn("سالم", "771234567");
        put("users/" + me + "/favorite/offers/o1/ID", "o1");
        put("users/" + me + "/favorite/offers/o9/ID", "o9");
        put("users/" + me + "/favorite/requests/r1/ID", "r1");
        Favorite favorites = openFavorites();
        SharedPreferences cache = favorites.getSharedPreferences("Shared1", Context.MODE_PRIVATE);
        // The cache joins the ids with "###", each followed by the separator. It keeps o9 even
        // though no offer o9 exists, which is why only one offer row shows.
        assertEquals("o1###o9###", cache.getString("offers_IDs", null));
        assertEquals("r1###", cache.getString("requests_IDs", null));
        assertEquals(1, list(favorites.getSupportFragmentManager().getFragments().get(1).getView(), R.id.offers_recycler, 1).getAdapter().getItemCount());
        favorites.finish();

        // With the favourites node removed, reopening must overwrite the cache with empty strings
        // and show no rows.
        put("users/" + me + "/favorite", null);
        favorites = openFavorites();
        assertEquals("", cache.getString("offers_IDs", null));
        assertEquals("", cache.getString("requests_IDs", null));
        list(favorites.getSupportFragmentManager().getFragments().get(0).getView(), R.id.requests_recycler, 0);
    }

    @Test
    public void homeRequestRowOpensItsOwnRequestAfterFavourites() {
        String me = signIn("سالم", "771234567");
        put("requests/r1", request("r1", "owner1"));
        put("requests/r2", request("r2", "owner1"));
        put("users/" + me + "/favorite/requests/r2/ID", "r2");
        Main2Activity home = start(Main2Activity.class);
        RecyclerView requests = list(home.getWindow().getDecorView(), R.id.requests_recycler, 2);
        // Opens the Favorite screen through AccountTest's drawer helper while home is still alive
        // underneath.
        AccountTest.drawer(home, R.id.nav_favorite);
        Favorite favorites = next(home, Favorite.class);
        list(favorites.getSupportFragmentManager().getFragments().get(0).getView(), R.id.requests_recycler, 1);
        favorites.finish();
        idle();
        // After the Favorite screen has loaded r2, home's first row must still open r1.
        clickRow(requests, 0);
        assertEquals("r1", ((RequestClass) shadowOf(home).getNextStartedActivity().getSerializableExtra("request")).request_id);
    }
}
