/*
 * Tests the user showroom screen (userMa3red). Each test seeds users, offers and requests through
 * the base class's put, then opens the screen in one of three ways: from a row's name on the home
 * screen, directly with a "uid" extra, or from a request's detail view. It then checks the title,
 * contact lines, picture, the two fragment pages and the follow button. The showroom's fragment
 * manager is expected to hold the requests page at index 0 and the offers page at index 1, and
 * every test here indexes it that way.
 */
package com.lorbelix.a3qarat;

import static com.lorbelix.a3qarat.FavoritesTest.clickRow;
import static com.lorbelix.a3qarat.FavoritesTest.heart;
import static com.lorbelix.a3qarat.FavoritesTest.list;
import static com.lorbelix.a3qarat.FavoritesTest.offer;
import static com.lorbelix.a3qarat.FavoritesTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.phone_vertication;
import com.lorbelix.a3qarat.Activities.userMa3red;
import com.lorbelix.a3qarat.Activities.view_request;
import com.lorbelix.a3qarat.Datas.OfferClass;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ShowroomTest extends AppTestBase {

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes an 8x8 ARGB_8888 bitmap as PNG to thumb.png in the app's files directory and returns
     * its file URI string, so image loading has a real local file to decode; every call overwrites
     * the same file.
     */
    static String picture() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f).toString();
    }

    /**
     * Stores a user node at users/<uid> with the given name and thumb and a fixed phone; that
     * phone is what the "رقم الهاتف" line below is compared against.
     */
    static void user(String uid, String name, String thumb) {
        Map<String, Object> u = new HashMap<>();
        u.put("name", name);
        u.put("phone", "+967771111111");
        u.put("thumb_image", thumb);
        put("users/" + uid, u);
    }

    @Test
    public void showroomFromARowNameShowsTheUserAndOnlyTheirPosts() throws Exception {
        // Only o1 and r1 belong to u1; the others belong to u2 and u0, so u1's showroom pages
        // should each hold a single row.
        user("u1", "سالم", picture());
        put("offers/o1", offer("o1", "u1"));
        put("offers/o2", offer("o2", "u2"));
        put("offers/o3", offer("o3", "u0"));
        put("requests/r1", request("r1", "u1"));
        put("requests/r2", request("r2", "u2"));
        put("requests/r3", request("r3", "u0"));
        Main2Activity home = start(Main2Activity.class);
        RecyclerView offers = list(home.getWindow().getDecorView(), R.id.offers_recycler, 3);
        // The title check below only holds if the offer at position 0 is o1, the one owned by u1.
        offers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_offer_user_name_TV).performClick();
        idle();
        userMa3red showroom = next(home, userMa3red.class);

        assertEquals("معرض سالم", text(showroom, R.id.ma3red_title));
        assertEquals("الاسم: سالم", text(showroom, R.id.ma3red_user_name));
        // The expected text has two spaces after the colon, and the comparison is exact.
        assertEquals("رقم الهاتف:  +967771111111", text(showroom, R.id.ma3red_user_phone));
        ImageView pic = showroom.findViewById(R.id.ma3red_user_image);
        // The picture arrives asynchronously, so the test polls for a drawable before asserting on
        // it.
        waitUntil(() -> pic.getDrawable() != null);
        assertNotNull(pic.getDrawable());
        View reqPage = showroom.getSupportFragmentManager().getFragments().get(0).getView();
        View ofrPage = showroom.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView reqs = list(reqPage, R.id.requests_recycler, 1);
        RecyclerView ofrs = list(ofrPage, R.id.offers_recycler, 1);
        clickRow(reqs, 0);
        // A request row passes its id as the string extra "request_id", while an offer row passes
        // the whole OfferClass as the serializable extra "offer".
        assertEquals("r1", shadowOf(showroom).getNextStartedActivity().getStringExtra("request_id"));
        clickRow(ofrs, 0);
        assertEquals("o1", ((OfferClass) shadowOf(showroom).getNextStartedActivity().getSerializableExtra("offer")).offer_id);
    }

    /** Binds one row to position 0 (4 flats, a picture), then to position 1 (neither); the flats view. */
    static TextView rebind(RecyclerView list) {
        // A holder of view type 0 is created outside the list's own recycling, so binding it twice
        // shows whether the adapter resets views left over from an earlier position.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        TextView flats = row.itemView.findViewById(R.id.row_offer_additional_data2_TV);
        ImageView pic = row.itemView.findViewById(R.id.view_offer_image);
        assertEquals("4 شقق", flats.getText().toString());
        assertEquals(View.VISIBLE, flats.getVisibility());
        waitUntil(() -> pic.getDrawable() != null);
        assertNotNull(pic.getDrawable());
        // Position 1 has no departments_count and no thumb_image, so the flats text must become
        // empty and the picture must be cleared, not kept from position 0.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("", flats.getText().toString());
        assertNull(pic.getDrawable());
        return flats;
    }

    /** An offer of uid with 4 flats and a picture. */
    static Map<String, Object> withFlats(Map<String, Object> o) throws Exception {
        // The count is stored as the string "4" and must appear as "4 شقق"; thumb_image is a map
        // whose thumb_images0 entry holds the picture URI.
        o.put("departments_count", "4");
        o.put("thumb_image", Collections.singletonMap("thumb_images0", picture()));
        return o;
    }

    @Test
    public void showroomOfferRowsShowOnlyTheirOwnDetailsAndPicture() throws Exception {
        put("offers/o1", withFlats(offer("o1", "u1")));
        put("offers/o2", offer("o2", "u1"));
        userMa3red showroom = start(userMa3red.class, new Intent().putExtra("uid", "u1"));
        View ofrPage = showroom.getSupportFragmentManager().getFragments().get(1).getView();
        // After the second bind, the flats view must end up GONE, not just empty.
        assertEquals(View.GONE, rebind(list(ofrPage, R.id.offers_recycler, 2)).getVisibility());
    }

    @Test
    public void showroomWithoutExtrasGoesHomeAndFollowNeedsSignIn() {
        // Started with no extras, the screen must finish at once without a dialog and start
        // Main2Activity.
        userMa3red showroom = start(userMa3red.class);
        assertTrue(showroom.isFinishing());
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        next(showroom, Main2Activity.class);

        user("u1", "سالم", "default");
        showroom = start(userMa3red.class, new Intent().putExtra("uid", "u1"));
        // With no one signed in, following starts phone verification instead of writing, so
        // users/u1/followers stays absent.
        click(showroom, R.id.follow_btn);
        next(showroom, phone_vertication.class);
        assertNull(read("users/u1/followers"));
    }

    @Test
    public void closedShowroomNoLongerFollowsTheProfile() {
        user("u1", "سالم", "default");
        // The controller is built here rather than through start so the test can drive the
        // lifecycle through destroy.
        org.robolectric.android.controller.ActivityController<userMa3red> c =
                org.robolectric.Robolectric.buildActivity(userMa3red.class, new Intent().putExtra("uid", "u1")).setup();
        idle();
        assertEquals("معرض سالم", text(c.get(), R.id.ma3red_title));
        c.pause().stop().destroy();
        // After destroy, a name change in the database must not reach the title, which keeps the
        // old name.
        put("users/u1/name", "سعيد");
        assertEquals("معرض سالم", text(c.get(), R.id.ma3red_title));
    }

    @Test
    public void followAndUnfollowFromTheShowroom() {
        String me = signIn("أحمد", "771234567");
        user("u1", "سالم", "default");
        put("requests/r1", request("r1", "u1"));
        Main2Activity home = start(Main2Activity.class);
        // Home requests list, then view_request, then the poster's name: the showroom is reached
        // the way a user would reach it.
        clickRow(list(home.getWindow().getDecorView(), R.id.requests_recycler, 1), 0);
        view_request view = next(home, view_request.class);
        click(view, R.id.view_request_user_name);
        userMa3red showroom = next(view, userMa3red.class);

        click(showroom, R.id.follow_btn);
        // Following writes both sides: the target's uid under users/<me>/following and my uid
        // under users/u1/followers.
        assertEquals("u1", read("users/" + me + "/following/u1/uid"));
        assertEquals(me, read("users/u1/followers/" + me + "/uid"));
        assertEquals(R.drawable.ic_fav, heart(showroom, R.id.follow_btn));
        showroom.finish();
        // A fresh showroom opened from the same request view must show the filled heart again.
        click(view, R.id.view_request_user_name);
        showroom = next(view, userMa3red.class);
        assertEquals(R.drawable.ic_fav, heart(showroom, R.id.follow_btn));

        // A second click unfollows, removing both nodes entirely, and switches the icon to
        // ic_fav_dis.
        click(showroom, R.id.follow_btn);
        assertNull(read("users/" + me + "/following"));
        assertNull(read("users/u1/followers"));
        assertEquals(R.drawable.ic_fav_dis, heart(showroom, R.id.follow_btn));
    }
}
