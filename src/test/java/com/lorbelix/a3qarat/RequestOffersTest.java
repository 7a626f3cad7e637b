/*
 * Exercises offering property against someone's request: the quick form requests_add_comment, the
 * full offer_add_new form reached from it, the picker that publishes saved publish-later offers,
 * and the screens that list a request's offers. Each test seeds requests, comments or users with
 * put, drives the screens, and checks what lands under requests/<id>/comments and
 * notifications/<owner>. Screens hand off through started intents, which the tests either follow
 * with next or answer with receiveResult, as for the gallery and the map. RecyclerView rows exist
 * only after a manual measure and layout, which row performs before looking up a holder.
 * BaseActivity.AdType is static and is cleared before each test.
 */
package com.lorbelix.a3qarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.a3qarat.Activities.BaseActivity;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.MapsActivity;
import com.lorbelix.a3qarat.Activities.offer_add_new;
import com.lorbelix.a3qarat.Activities.offer_view;
import com.lorbelix.a3qarat.Activities.offer_view_comment;
import com.lorbelix.a3qarat.Activities.phone_vertication;
import com.lorbelix.a3qarat.Activities.request_view_my_request;
import com.lorbelix.a3qarat.Activities.requests_add_comment;
import com.lorbelix.a3qarat.Activities.view_request;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Helpers.gson_helper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestOffersTest extends AppTestBase {

    /** A small JPEG in the app's cache, as a gallery would hand it back. */
    static Uri jpeg(String name) throws Exception {
        // The file takes the given name in the cache directory, so a repeated name overwrites the
        // earlier picture; the tests pass a distinct name per offer.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        // A blank 40 by 30 bitmap is enough, since the tests only check that pictures and
        // thumbnails end up as files.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return Uri.fromFile(f);
    }

    /** The row at position of a list, laid out. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView creates no row views until it is measured and laid out; an exact 1080 by
        // 5000 box leaves room for several rows so the holder at position exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A position that does not fit in that box has no holder and fails here with its number.
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /**
     * layoutId names a TextInputLayout; its inner EditText receives the whole text at once rather
     * than key by key.
     */
    static void typeIn(Activity activity, int layoutId, String text) {
        ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    /** The laid-out row of list that shows text. */
    static View rowWith(RecyclerView list, String text) {
        // Positions are scanned in adapter order and the first row holding text wins; row lays the
        // list out again on each call.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (withText(row(list, i), text) != null) return row(list, i);
        throw new AssertionError("no row with " + text);
    }

    /** Answers the last startActivityForResult of from with data, as the picked screen would. */
    static void answer(Activity from, Intent data) {
        // getNextStartedActivityForResult consumes the pending request, so each call answers a
        // different startActivityForResult.
        Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(asked, Activity.RESULT_OK, data);
        idle();
    }

    /**
     * AdType lives in a static field; clearing it before each test keeps a value left by another
     * test from changing the forms.
     */
    @Before
    public void noAdType() {
        BaseActivity.AdType = null;
    }

    /** The quick-offer form on r1 as a request row opens it (owner "owner1"). */
    static requests_add_comment form() {
        // The request must exist under requests/r1 before the form starts on it by id; "owner1" is
        // passed as the uid extra the way a request row would.
        put("requests/r1", HomeTest.request("r1"));
        return start(requests_add_comment.class, new Intent().putExtra("request_id", "r1").putExtra("uid", "owner1"));
    }

    /** Saves the offers for later, opens the form on request r1 and its picker of saved offers. */
    static requests_add_comment pickFromShowroom(ArrayList<OfferClass> saved) {
        // The drafts are stored before the form starts so its picker lists exactly these offers;
        // the picker opens from the button whose text is matched.
        gson_helper.save_publish_later_array_offer(saved, RuntimeEnvironment.getApplication());
        requests_add_comment form = form();
        withText(form.getWindow().getDecorView(), "اختيار عرض من معرضي").performClick();
        idle();
        return form;
    }

    /** The first view under root whose text holds text. */
    static View withText(View root, String text) {
        // Matching uses contains, not equals, and the search is depth first, so the first match in
        // child order is returned; root itself counts when it is a TextView.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    static void select(Activity a, int spinner, String item) {
        // The last equal item wins, and a missing item leaves the spinner unchanged without
        // failing.
        Spinner s = a.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++)
            if (s.getItemAtPosition(i).equals(item)) s.setSelection(i);
        idle();
    }

    static Map<String, Object> quick(String id, String uid) {
        // Shaped like a comment the quick form writes, with its "dicription" key and string
        // latitude and longitude, so the list and view screens read it as one of theirs.
        Map<String, Object> c = new HashMap<>();
        c.put("offer_id", id);
        c.put("uid", uid);
        c.put("user_name", "user");
        c.put("offer_3qar_type", "شقة");
        c.put("offer_sell_price", "9000");
        c.put("offer_location", "صنعاء");
        c.put("dicription", "ثلاث غرف");
        c.put("latitude", "15.35");
        c.put("longitude", "44.2");
        c.put("date", String.valueOf(System.currentTimeMillis()));
        return c;
    }

    static Map<String, Object> full(String id) {
        Map<String, Object> c = HomeTest.offer(id, "بيع", "عدن", "5000", "سعودي");
        c.remove("Number"); // as picked from the showroom
        c.put("offer_discription", "قريبة من الشارع");
        // images and thumb_image are one-entry maps shaped like those of a published offer.
        c.put("images", java.util.Collections.singletonMap("images0", "file:///none/a.jpg"));
        c.put("thumb_image", java.util.Collections.singletonMap("thumb_images0", "file:///none/t.jpg"));
        return c;
    }

    @Test
    public void quickOfferWithPictureAndMapPointFromRequestRow() throws Exception {
        put("requests/r1", HomeTest.request("r1"));
        String me = signIn("خالد", "771234567");
        Main2Activity home = start(Main2Activity.class);
        RecyclerView requests = home.findViewById(R.id.requests_recycler);
        waitUntil(() -> requests.getAdapter() != null && requests.getAdapter().getItemCount() == 1);
        // The request row's add-offer button opens requests_add_comment for that request.
        row(requests, 0).findViewById(R.id.addOfrBTN).performClick();
        requests_add_comment form = next(home, requests_add_comment.class);

        // picture: the storage permission is asked, granted, then the gallery answers
        click(form, R.id.new_comment_add_pic);
        // The form asks for storage permission first; Robolectric does not answer that prompt, so
        // the grant is made and onRequestPermissionsResult is called by hand.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        form.onRequestPermissionsResult(requests_add_comment.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(jpeg("pic1.jpg")));
        idle();
        // A second click, with the permission already granted, goes straight to the picker without
        // asking again.
        click(form, R.id.new_comment_add_pic);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(form).getNextStartedActivityForResult().intent.getData());

        // map point
        click(form, R.id.new_comment_map_location);
        MapsActivity map = next(form, MapsActivity.class);
        type(map, R.id.latitude_ET, "15.35");
        type(map, R.id.longitude_ET, "44.2");
        click(map, R.id.save_location_btn);
        // The map's result intent is returned to the form through answer, which consumes the
        // pending map request.
        answer(form, shadowOf(map).getResultIntent());

        // typeIn fills the TextInputLayout fields; the description is a plain field and is filled
        // with type.
        typeIn(form, R.id.new_comment_title_ET, "شقة");
        typeIn(form, R.id.new_comment_price_ET, "9000");
        typeIn(form, R.id.new_comment_location_ET, "صنعاء");
        type(form, R.id.new_comment_discription_ET, "ثلاث غرف");
        click(form, R.id.new_comment_publish_comment);

        assertEquals("تمت لإضافة التعليق", lastToast());
        assertTrue(form.isFinishing());
        Map<String, Object> comments = readMap("requests/r1/comments");
        assertEquals(1, comments.size());
        String key = comments.keySet().iterator().next();
        Map<String, Object> c = readMap("requests/r1/comments/" + key);
        // The comment's offer_id equals its own key under comments.
        assertEquals(key, c.get("offer_id"));
        assertEquals(me, c.get("uid"));
        assertEquals("خالد", c.get("user_name"));
        assertEquals("شقة", c.get("offer_3qar_type"));
        assertEquals("9000", c.get("offer_sell_price"));
        assertEquals("صنعاء", c.get("offer_location"));
        assertEquals("ثلاث غرف", c.get("dicription"));
        assertEquals("15.35", c.get("latitude"));
        assertEquals("44.2", c.get("longitude"));
        // normal_image_s keeps a local file Uri, while thumb_image_S points into the comment
        // thumbnails path and is also backed by a file.
        assertTrue(new File(Uri.parse((String) c.get("normal_image_s")).getPath()).isFile());
        assertTrue(((String) c.get("thumb_image_S")).contains("comment_image/thumb_image/"));
        assertTrue(new File(Uri.parse((String) c.get("thumb_image_S")).getPath()).isFile());
        // The request's owner, "owner1", receives a notification whose from_user_id names the
        // sender.
        Map<String, Object> notes = readMap("notifications/owner1");
        Map<?, ?> note = (Map<?, ?>) notes.values().iterator().next();
        assertEquals("لديك عرض جديد من ", note.get("body"));
        assertEquals(me, note.get("from_user_id"));
    }

    @Test
    public void moreDetailsPublishesAFullOfferUnderTheRequest() {
        String me = signIn("خالد", "771234567");
        requests_add_comment quick = form();
        // More details leaves the quick form for the full offer_add_new form, still tied to
        // request r1.
        click(quick, R.id.new_comment_more_details);
        offer_add_new form = next(quick, offer_add_new.class);
        // The first next without a picture raises the no-picture dialog, whose positive button
        // continues.
        click(form, R.id.offer_add_next_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        select(form, R.id.offer_type_spinner, "بيع");
        select(form, R.id.offer_3qar_type_spinner, "أرض");
        click(form, R.id.offer_add_next_btn);
        type(form, R.id.offer_sell_distance_ET, "300");
        type(form, R.id.offer_sell_price_ET, "9000000");
        click(form, R.id.offer_add_next_btn);
        select(form, R.id.offer_location_spinner, "تعز");
        click(form, R.id.offer_add_next_btn);
        click(form, R.id.offer_add_next_btn);
        click(form, R.id.offer_add_next_btn);

        // Reached from a request, the finished offer goes only under requests/r1/comments; nothing
        // is written to "offers".
        assertEquals(null, read("offers"));
        Map<String, Object> comments = readMap("requests/r1/comments");
        assertEquals(1, comments.size());
        Map<?, ?> c = (Map<?, ?>) comments.values().iterator().next();
        assertEquals(me, c.get("uid"));
        assertEquals("أرض", c.get("offer_3qar_type"));
        assertEquals("بيع", c.get("offer_type"));
        assertEquals(comments.keySet().iterator().next(), c.get("offer_id"));
        // After publishing, the form opens the home screen.
        next(form, Main2Activity.class);
    }

    @Test
    public void savedOffersPickedFromMyShowroomArePublishedWithTheirPictures() throws Exception {
        String me = signIn("خالد", "771234567");
        ArrayList<OfferClass> saved = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            HashMap<String, String> pics = new HashMap<>();
            pics.put("image_uri0", jpeg("saved" + i + ".jpg").toString());
            HashMap<String, Object> details = new HashMap<>();
            // Each draft carries its index in both street_width ("1" + i) and price ("700" + i),
            // so a published comment can be traced back to its draft.
            details.put("street_width", "1" + i);
            saved.add(new OfferClass("لبنة", "يمني", "", "300", "700" + i, pics, "بيع", "أرض", "إب", "وصف" + i,
                    "publishLater", me, "خالد", "771234567", "publishLater", details, null, null));
        }
        requests_add_comment form = pickFromShowroom(saved);
        RecyclerView list = form.findViewById(R.id.ma3_req_RV);
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows 0 and 2 are picked; row 1 stays unpicked.
        row(list, 0).performClick();
        row(list, 2).performClick();
        // Activities started so far are dropped so the check at the end sees only what happened
        // after publishing.
        shadowOf(form).clearNextStartedActivities();
        click(form, R.id.publish_selected);
        waitUntil(() -> form.isFinishing());

        assertTrue(form.isFinishing());
        Map<String, Object> comments = readMap("requests/r1/comments");
        assertEquals(2, comments.size());
        java.util.Set<Object> thumbs = new java.util.HashSet<>();
        for (Object o : comments.values()) {
            Map<?, ?> c = (Map<?, ?>) o;
            assertEquals(me, c.get("uid"));
            Map<?, ?> images = (Map<?, ?>) c.get("images");
            Map<?, ?> thumb = (Map<?, ?>) c.get("thumb_image");
            assertEquals(1, images.size());
            assertEquals(1, thumb.size());
            assertTrue(new File(Uri.parse((String) thumb.values().iterator().next()).getPath()).isFile());
            thumbs.add(thumb.values().iterator().next());
            // substring(3) strips the "700" prefix: "7002" gives "2", which must match
            // street_width "12" and the description "وصف2".
            String i = ((String) c.get("offer_sell_price")).substring(3);
            assertEquals("1" + i, c.get("street_width"));
            assertEquals("وصف" + i, c.get("offer_discription"));
        }
        // Two distinct thumbnail Uris show that each offer uploaded its own picture.
        assertEquals(2, thumbs.size());
        // Publishing from the picker leaves all three drafts on the device.
        assertEquals(3, gson_helper.retreive_publish_later_array_offer(form).size());
        next(form, Main2Activity.class);
        // Home is opened once, after the last offer; a second started activity would mean it had
        // opened earlier too.
        assertEquals("home opened before the last offer", null, shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aPickedSavedOfferStaysPickedWhileTheListScrolls() {
        String me = signIn("خالد", "771234567");
        ArrayList<OfferClass> saved = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            saved.add(new OfferClass("لبنة", "يمني", "", "300", "70" + i, new HashMap<>(), "بيع", "أرض", "إب", "وصف" + i,
                    "publishLater", me, "خالد", "771234567", "publishLater", new HashMap<>(), null, null));
        requests_add_comment form = pickFromShowroom(saved);
        RecyclerView list = form.findViewById(R.id.ma3_req_RV);
        // A box only 300 tall holds a few rows, so scrolling makes the list reuse row views for
        // other positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        View picked = list.getChildAt(0);
        // p is the adapter position of the first visible row, the one that gets picked.
        int p = list.getChildAdapterPosition(picked);
        picked.performClick();
        for (int step = 0; step < 20; step++) {
            // Steps 0 to 9 scroll forward to positions 0 to 9, steps 10 to 19 scroll back from 9
            // to 0, and the list is laid out again each time.
            list.scrollToPosition(step < 10 ? step : 19 - step);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 300);
            // In every laid-out row, select_CB must be visible exactly when that row shows
            // position p, so a reused view must not keep the tick.
            for (int c = 0; c < list.getChildCount(); c++)
                assertEquals("row " + list.getChildAdapterPosition(list.getChildAt(c)), list.getChildAdapterPosition(list.getChildAt(c)) == p,
                        list.getChildAt(c).findViewById(R.id.select_CB).getVisibility() == View.VISIBLE);
        }
        click(form, R.id.publish_selected);
        waitUntil(() -> form.isFinishing());
        Map<String, Object> comments = readMap("requests/r1/comments");
        assertEquals(1, comments.size());
        // The one published comment's price "70" + p shows the pick followed position p.
        assertEquals("70" + p, ((Map<?, ?>) comments.values().iterator().next()).get("offer_sell_price"));
    }

    @Test
    public void longPressPublishesThatSavedOfferAloneAndAFailedUploadIsTold() throws Exception {
        String me = signIn("خالد", "771234567");
        ArrayList<OfferClass> saved = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            HashMap<String, String> pics = new HashMap<>();
            pics.put("image_uri0", jpeg("one" + i + ".jpg").toString());
            saved.add(new OfferClass("لبنة", "يمني", "", "300", "700" + i, pics, "بيع", "أرض", "إب", "وصف" + i,
                    "publishLater", me, "خالد", "771234567", "publishLater", new HashMap<>(), null, null));
        }
        requests_add_comment form = pickFromShowroom(saved);
        RecyclerView list = form.findViewById(R.id.ma3_req_RV);
        // Rows 0 and 2 are picked first, yet the long press below publishes only the pressed row.
        row(list, 0).performClick();
        row(list, 2).performClick();
        // While offers_images is blocked the picture upload fails; the finally block unblocks it
        // even if an assertion fails.
        File store = OfferManageTest.block("offers_images"); // storage refuses the picture
        try {
            for (int attempt = 0; attempt < 2; attempt++) {
                org.robolectric.shadows.ShadowToast.reset();
                // Each attempt long-presses row 1 and chooses the first item of the menu that
                // appears.
                row(list, 1).performLongClick();
                idle();
                AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
                menu.getListView().performItemClick(null, 0, 0);
                idle();
                // After the failed first attempt a toast is shown, no dialog is left open, and
                // storage is unblocked so the second attempt succeeds.
                if (attempt == 0) {
                    assertNotNull(lastToast());
                    for (android.app.Dialog d : ShadowDialog.getShownDialogs()) assertTrue(!d.isShowing());
                    OfferManageTest.unblock(store);
                }
            }
        } finally {
            OfferManageTest.unblock(store);
        }
        waitUntil(() -> form.isFinishing());
        Map<String, Object> comments = readMap("requests/r1/comments");
        // Only row 1's offer, priced "7001", is published although rows 0 and 2 were picked.
        assertEquals(1, comments.size());
        assertEquals("7001", ((Map<?, ?>) comments.values().iterator().next()).get("offer_sell_price"));
        next(form, Main2Activity.class);
    }

    @Test
    public void offersUnderARequestAreListedAndOpenTheirScreen() {
        put("requests/r1", HomeTest.request("r1"));
        put("requests/r1/comments/f1", full("f1"));
        put("requests/r1/comments/q1", quick("q1", "u2"));
        Map<String, Object> user = new HashMap<>();
        user.put("name", "خالد");
        user.put("phone", "771234567");
        put("users/u2", user);
        Main2Activity home = start(Main2Activity.class);
        RecyclerView requests = home.findViewById(R.id.requests_recycler);
        waitUntil(() -> requests.getAdapter() != null && requests.getAdapter().getItemCount() == 1);
        row(requests, 0).performClick();
        view_request request = next(home, view_request.class);
        // idleFor lets the comments under r1 load into the screen's list.
        idleFor(200);
        RecyclerView offers = request.findViewById(R.id.offer_comments_RV);
        assertEquals(2, offers.getAdapter().getItemCount());

        View quickRow = row(offers, 1);
        // The quick offer's price is shown with a trailing space.
        assertEquals("9000 ", ((TextView) quickRow.findViewById(R.id.row_offer_price_TV)).getText().toString());
        quickRow.performClick();
        offer_view_comment quick = next(request, offer_view_comment.class);
        assertEquals("شقة ", ((TextView) quick.findViewById(R.id.view_offer_aqar_type_TV)).getText().toString());
        // Name and phone come from users/u2, the quick offer's uid, not from the comment's own
        // user_name "user".
        assertEquals("المعلن: خالد", ((TextView) quick.findViewById(R.id.view_offer_user_name)).getText().toString());
        assertEquals("رقم الهاتف:  771234567", ((TextView) quick.findViewById(R.id.view_offer_user_phone)).getText().toString());

        row(offers, 0).performClick();
        offer_view full = next(request, offer_view.class);
        // The full offer opens offer_view rather than offer_view_comment.
        assertEquals("0- أرض للبيع", ((TextView) full.findViewById(R.id.view_offer_aqar_type_TV)).getText().toString());

        // once closed, the screen no longer follows the advertiser's profile
        quickRow.performClick();
        // A second copy of the quick offer's screen is built from the started intent so it can be
        // driven through pause, stop and destroy.
        org.robolectric.android.controller.ActivityController<offer_view_comment> closed = org.robolectric.Robolectric
                .buildActivity(offer_view_comment.class, shadowOf(request).getNextStartedActivity()).setup();
        idle();
        closed.pause().stop().destroy();
        // After destroy, renaming u2 must not reach the screen, which keeps showing the old name.
        put("users/u2/name", "سعيد");
        assertEquals("المعلن: خالد", ((TextView) closed.get().findViewById(R.id.view_offer_user_name)).getText().toString());
    }

    @Test
    public void aReusedOfferRowShowsOnlyItsOwnDetailsAndPicture() throws Exception {
        put("requests/r1", HomeTest.request("r1"));
        put("requests/r1/comments/f1", ShowroomTest.withFlats(full("f1")));
        put("requests/r1/comments/q1", quick("q1", "u2"));
        // The request is passed whole as the "request" extra, built from the stored r1.
        view_request request = start(view_request.class, new Intent().putExtra("request", FavoritesTest.as("requests/r1", com.lorbelix.a3qarat.Datas.RequestClass.class)));
        RecyclerView offers = request.findViewById(R.id.offer_comments_RV);
        // Both offers, one with flats and one quick, must be in the list before rebind runs on it.
        waitUntil(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 2);
        ShowroomTest.rebind(offers);
    }

    @Test
    public void ownerOpensTheOffersPanelAndARequestWithoutOffersSaysSo() {
        String owner = signIn("سالم", "771234567");
        Map<String, Object> mine = HomeTest.request("r2");
        // r2 belongs to the signed-in user, has type فيلا and one offer; r1 belongs to another
        // user and has none.
        mine.put("uid", owner);
        mine.put("aqar_type", "فيلا");
        put("requests/r2", mine);
        put("requests/r2/comments/q1", quick("q1", "u2"));
        put("requests/r1", HomeTest.request("r1"));
        Main2Activity home = start(Main2Activity.class);
        RecyclerView requests = home.findViewById(R.id.requests_recycler);
        waitUntil(() -> requests.getAdapter() != null && requests.getAdapter().getItemCount() == 2);

        // my own request: the offers panel lists its offer and counts it
        rowWith(requests, "فيلا").performClick();
        // The user's own request opens request_view_my_request rather than view_request.
        request_view_my_request my = next(home, request_view_my_request.class);
        // Tapping the offers label opens the panel; once loaded it lists the single offer and the
        // label shows the count.
        click(my, R.id.request_row_comment_TV);
        idleFor(200);
        assertEquals(1, ((RecyclerView) my.findViewById(R.id.offer_comments_RV)).getAdapter().getItemCount());
        assertEquals("العروض 1", ((TextView) my.findViewById(R.id.request_row_comment_TV)).getText().toString());

        // someone else's request without offers says so, and its add-offer button opens the form for it
        rowWith(requests, "شقة").performClick();
        // Another user's request opens view_request, which with no comments shows the no-offers
        // message.
        view_request other = next(home, view_request.class);
        idleFor(200);
        assertEquals("لا يوجد عروض حاليا", ((TextView) other.findViewById(R.id.myTV)).getText().toString());
        click(other, R.id.request_add_offer_btn);
        // The add-offer button starts the quick form with the request's id and its owner's uid as
        // extras.
        Intent add = shadowOf(other).getNextStartedActivity();
        assertEquals(requests_add_comment.class.getName(), add.getComponent().getClassName());
        assertEquals("r1", add.getStringExtra("request_id"));
        assertEquals("owner1", add.getStringExtra("uid"));

        // the form opened with no extras says so; signed out, it sends to the sign-in
        start(requests_add_comment.class);
        // Started with no extras, the form reports an error by toast.
        assertEquals("حدث خطأ الرجاءالمحاولة لاحقا", lastToast());
        // Signed out, the same form with valid extras sends to phone_vertication and closes.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        requests_add_comment out = start(requests_add_comment.class, add);
        next(out, phone_vertication.class);
        assertTrue(out.isFinishing());
    }
}
