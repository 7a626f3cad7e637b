/*
 * Robolectric tests that drive the app's offer screens from the first tap to the database result:
 * publishing and deleting saved offers, editing, stopping, bumping and sharing one's own offers,
 * and viewing or contacting someone else's. Static helpers build offer maps that tests write with
 * put, save drafts locally through gson_helper, and reach screens through the home list or the
 * showroom's offers tab. Rows are found by laying out the RecyclerView first. Most tests sign in
 * before writing offers, because an offer's uid must match the signed-in user for the own-offer
 * screen to open. The Before/After pair sets and then clears a system property around every test.
 */
package com.lorbelix.a3qarat;

import static com.lorbelix.a3qarat.OffersTest.answer;
import static com.lorbelix.a3qarat.OffersTest.chooseItem;
import static com.lorbelix.a3qarat.OffersTest.drafts;
import static com.lorbelix.a3qarat.OffersTest.jpeg;
import static com.lorbelix.a3qarat.OffersTest.nextStep;
import static com.lorbelix.a3qarat.OffersTest.offersTab;
import static com.lorbelix.a3qarat.OffersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.lorbelix.a3qarat.Activities.Ma3redMain;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.MyOffers;
import com.lorbelix.a3qarat.Activities.offer_add_new;
import com.lorbelix.a3qarat.Activities.offer_view;
import com.lorbelix.a3qarat.Activities.offer_view_my_offer;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Fragments.PicFragment;
import com.lorbelix.a3qarat.Helpers.gson_helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OfferManageTest extends AppTestBase {

    /**
     * Local number without the country code. Offers store it as "+967" + ME, and the contact test
     * expects "967" + ME in the chat link's phone parameter and "%2B967" + ME in the SMS URI.
     */
    static final String ME = "771234567";

    /**
     * As on Android, a spinner reports a selection once laid out (Robolectric's default reports
     * it at once, also for -1).
     */
    @Before
    public void androidLikeHost() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Clearing the property after each test returns later tests in the same JVM to the default
     * spinner behaviour.
     */
    @After
    public void spinnersAsRobolectricDefault() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A published sale of land by uid, with a picture. */
    static Map<String, Object> mine(String id, String uid) throws Exception {
        // Builds on HomeTest.offer, then overrides the owner and phone. It adds the fields the
        // detail screens show; the details list is expected to hold "12500" at index 2.
        Map<String, Object> o = HomeTest.offer(id, "بيع", "صنعاء - حدة", "5000000", "يمني");
        o.put("uid", uid);
        o.put("user_phone", "+967" + ME);
        o.put("offer_sell_distance", "400");
        o.put("offer_sell_distance_unit", "متر مربع");
        o.put("offer_discription", "قريبة من الشارع");
        o.put("UnitPrice", "12500");
        // One picture URI serves as the first image, the thumbnail and image_uri0. With two
        // entries in images, the viewers show "1 / 2".
        String pic = jpeg(0xff2266aa).toString();
        o.put("images", map("images0", pic, "images1", jpeg(0xffaa6622).toString()));
        o.put("thumb_image", map("thumb_images0", pic));
        o.put("bitmaps_uri", map("image_uri0", pic));
        return o;
    }

    /**
     * Arguments alternate key and value: map("a", 1, "b", 2) gives {a=1, b=2}. An odd count throws
     * at kv[i + 1], a non-String key throws ClassCastException, and a repeated key keeps its last
     * value.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A saved (not yet published) sale of land in location, with a picture. */
    static void saveDraft(String uid, String location) throws Exception {
        // The draft has one picture under image_uri0 and the extra street_width "10".
        // publishSavedOfferFromTheShowroom expects street_width as a top-level field of the
        // published offer.
        HashMap<String, String> pics = new HashMap<>();
        pics.put("image_uri0", jpeg(0xff22aa66).toString());
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("street_width", "10");
        // drafts() is null before anything is saved. Appending to the stored list keeps the saving
        // order, so two calls put the first-saved draft at position 0.
        ArrayList<OfferClass> list = drafts() == null ? new ArrayList<>() : drafts();
        // Every draft gets the id "publishLater". Tests check that publishing replaces it with a
        // fresh id that does not contain "Later".
        list.add(new OfferClass("متر مربع", "يمني", "", "300", "9,000,000", pics, "بيع", "أرض", location, "وصف",
                "publishLater", uid, "سالم", "+967" + ME, "publishLater", extra, null, null));
        // The whole list is written back, replacing what was stored.
        gson_helper.save_publish_later_array_offer(list, RuntimeEnvironment.getApplication());
    }

    /**
     * Waits until the adapter has more than position items; for position 0 that means at least
     * one.
     */
    static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position);
        // A fixed 1080x1920 measure and layout makes the RecyclerView bind its visible rows.
        // Without it, findViewHolderForAdapterPosition returns null. A row outside that area can
        // still come back null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** The home screen's offers tab, its first row tapped. */
    static <T extends Activity> T openFromHome(Class<T> screen) {
        // The screen class tells next which activity to expect. Tapping one's own offer should
        // open offer_view_my_offer, and someone else's should open offer_view.
        Main2Activity home = start(Main2Activity.class);
        row(home.findViewById(R.id.offers_recycler), 0).itemView.performClick();
        return next(home, screen);
    }

    static Ma3redMain showroom() {
        Main2Activity home = start(Main2Activity.class);
        // The showroom is reached through all_btn and then ma3red_btn, in that order.
        click(home, R.id.all_btn);
        click(home, R.id.ma3red_btn);
        Ma3redMain showroom = next(home, Ma3redMain.class);
        ((ViewPager) showroom.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the view pager is the tab that offersTab reads. Idling lets its fragment
        // attach before rows are looked up.
        idle();
        return showroom;
    }

    static offer_view_my_offer openDraft(int position) {
        Ma3redMain showroom = showroom();
        // ma3_req_RV is the list of saved, unpublished offers; position counts in saving order.
        row(offersTab(showroom).findViewById(R.id.ma3_req_RV), position).itemView.performClick();
        return next(showroom, offer_view_my_offer.class);
    }

    static void longPressDraft(Ma3redMain showroom, int position, int item) {
        // A long press opens a menu, and chooseItem picks an entry by index. In these tests 0
        // publishes the draft and 1 deletes it.
        row(offersTab(showroom).findViewById(R.id.ma3_req_RV), position).itemView.performLongClick();
        idle();
        chooseItem(item);
    }

    static String onlyOfferId() {
        // Publishing writes the offer's thumb_image after the upload, so the wait holds until that
        // field appears on the first key. Only then are the other fields checked. The size check
        // fails if a publish created more than one offer.
        waitUntil(() -> read("offers") != null && read("offers/" + readMap("offers").keySet().iterator().next() + "/thumb_image") != null);
        assertEquals(1, readMap("offers").size());
        return readMap("offers").keySet().iterator().next();
    }

    static Intent shared(Activity from) {
        // Sharing goes through a chooser intent, and the real share intent is wrapped in its
        // EXTRA_INTENT. If nothing was started, chooser is null and the assertion throws.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showroomCountsSavedAndPublishedOffers() throws Exception {
        String uid = signIn("سالم", ME);
        put("offers/o1", mine("o1", uid));
        put("offers/o2", mine("o2", "someone"));
        saveDraft(uid, "تعز");
        Ma3redMain showroom = showroom();
        View tab = offersTab(showroom);
        assertEquals("إعلاناتي المحفوظة 1", ((android.widget.TextView) tab.findViewById(R.id.unpublished_requests)).getText().toString());
        tab.findViewById(R.id.published_requests).performClick();
        idleFor(1000);
        assertEquals("إعلاناتي المنشورة حاليا 1", ((android.widget.TextView) tab.findViewById(R.id.published_requests)).getText().toString());
        RecyclerView published = tab.findViewById(R.id.offer_fragment).findViewById(R.id.offers_recycler);
        assertEquals(1, published.getAdapter().getItemCount());
    }

    @Test
    public void publishedOfferRowsShowOnlyTheirOwnDetailsAndPicture() throws Exception {
        String uid = signIn("سالم", ME);
        put("offers/o1", ShowroomTest.withFlats(HomeTest.offer("o1", "بيع", "عدن", "100", "يمني")));
        put("offers/o2", HomeTest.offer("o2", "بيع", "عدن", "100", "يمني"));
        put("offers/o1/uid", uid);
        put("offers/o2/uid", uid);
        RecyclerView published = offersTab(showroom()).findViewById(R.id.offer_fragment).findViewById(R.id.offers_recycler);
        waitUntil(() -> published.getAdapter() != null && published.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, ShowroomTest.rebind(published).getVisibility());
    }

    @Test
    public void publishSavedOfferFromTheShowroom() throws Exception {
        // Long-press item 0 publishes the draft. The draft's owner, location, street_width and
        // first picture must all reach the new offer. The saved list must be empty afterwards, and
        // the home screen must start next.
        String uid = signIn("سالم", ME);
        saveDraft(uid, "تعز");
        Ma3redMain showroom = showroom();
        longPressDraft(showroom, 0, 0);
        Map<String, Object> o = readMap("offers/" + onlyOfferId());
        assertEquals(uid, o.get("uid"));
        assertEquals("تعز", o.get("offer_location"));
        assertEquals("10", o.get("street_width"));
        assertNotNull(((Map<?, ?>) o.get("images")).get("images0"));
        assertEquals(0, drafts().size());
        assertEquals(Main2Activity.class.getName(), shadowOf(showroom).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void publishSavedOfferFromItsSettingsPublishesThatOne() throws Exception {
        // With two drafts, position 0 is the first one saved. For a draft, settings_update is
        // labelled as publish and delete is hidden. Only that draft is published, and the second
        // stays saved.
        String uid = signIn("سالم", ME);
        saveDraft(uid, "تعز");
        saveDraft(uid, "عدن");
        offer_view_my_offer draft = openDraft(0);
        assertEquals("نشر", text(draft, R.id.settings_update));
        assertEquals(View.GONE, draft.findViewById(R.id.settings_delete).getVisibility());
        click(draft, R.id.settings_update);
        Map<String, Object> o = readMap("offers/" + onlyOfferId());
        assertEquals("تعز", o.get("offer_location"));
        assertEquals(1, drafts().size());
        assertEquals("عدن", drafts().get(0).offer_location);
    }

    @Test
    public void deleteSavedOffer() throws Exception {
        // Item 1 deletes the draft. Both the stored list and the showroom adapter must become
        // empty.
        String uid = signIn("سالم", ME);
        saveDraft(uid, "تعز");
        Ma3redMain showroom = showroom();
        longPressDraft(showroom, 0, 1);
        assertEquals(0, drafts().size());
        assertEquals(0, ((RecyclerView) offersTab(showroom).findViewById(R.id.ma3_req_RV)).getAdapter().getItemCount());
    }

    @Test
    public void viewMyOwnOfferWithItsSettings() throws Exception {
        String uid = signIn("سالم", ME);
        put("offers/o1", mine("o1", uid));
        offer_view_my_offer my = openFromHome(offer_view_my_offer.class);
        assertEquals("1001- أرض للبيع", text(my, R.id.view_offer_aqar_type_TV));
        assertEquals("5000000 يمني", text(my, R.id.view_offer_price_TV));
        assertEquals("1 / 2", text(my, R.id.images_count_TV));
        assertEquals(View.GONE, my.findViewById(R.id.show_location_btn).getVisibility());
        assertEquals("تعديل", text(my, R.id.settings_update));
        assertEquals(View.VISIBLE, my.findViewById(R.id.settings_delete).getVisibility());
        ListView lv = my.findViewById(R.id.lv);
        assertTrue(lv.getAdapter().getCount() >= 3 && lv.getAdapter().getItem(2).equals("12500"));
    }

    @Test
    public void editMyOfferComesBackFilledAndKeepsItsMapPoint() throws Exception {
        String uid = signIn("سالم", ME);
        Map<String, Object> o = mine("o1", uid);
        o.put("latitude", "15.3");
        o.put("longitude", "44.1");
        put("offers/o1", o);
        offer_view_my_offer my = openFromHome(offer_view_my_offer.class);
        click(my, R.id.settings_update);
        offer_add_new editor = next(my, offer_add_new.class);
        idleFor(100);
        // The stored "5000000" comes back formatted as "5,000,000". The stored location "صنعاء -
        // حدة" is split: the part before " - " goes to the spinner and the rest to the text field.
        assertEquals("5,000,000", text(editor, R.id.offer_sell_price_ET));
        assertEquals("حدة", text(editor, R.id.offer_location_ET));
        assertEquals("قريبة من الشارع", text(editor, R.id.offer_3qar_discription_ET));
        assertEquals("صنعاء", ((android.widget.Spinner) editor.findViewById(R.id.offer_location_spinner)).getSelectedItem());
        // The current date is kept so the wait below can tell when the edited offer has been
        // written back.
        String before = (String) read("offers/o1/date");
        shadowOf(my).clearNextStartedActivities();
        // Six nextStep presses walk the editor through its steps to publishing.
        for (int i = 0; i < 6; i++) nextStep(editor);
        waitUntil(() -> !before.equals(read("offers/o1/date")));
        // All activities started after the clear are drained; none of them may be the editor
        // again.
        for (Intent i; (i = shadowOf(my).getNextStartedActivity()) != null; )
            assertFalse("the editor opened again", String.valueOf(i.getComponent()).contains(offer_add_new.class.getName()));
        Map<String, Object> after = readMap("offers/o1");
        // An edit must update o1 in place: there is still one offer, the location is joined again
        // and the coordinates are unchanged.
        assertEquals(1, readMap("offers").size());
        assertEquals("صنعاء - حدة", after.get("offer_location"));
        assertEquals("15.3", after.get("latitude"));
        assertEquals("44.1", after.get("longitude"));
    }

    @Test
    public void editSavedOfferPublishesItAsANewOffer() throws Exception {
        String uid = signIn("سالم", ME);
        saveDraft(uid, "تعز");
        offer_view_my_offer draft = openDraft(0);
        click(draft, R.id.settings_stop_pub);
        offer_add_new editor = next(draft, offer_add_new.class);
        idleFor(100);
        assertEquals("9,000,000", text(editor, R.id.offer_sell_price_ET));
        for (int i = 0; i < 6; i++) nextStep(editor);
        String id = onlyOfferId();
        assertFalse(id.contains("Later"));
        assertEquals(id, read("offers/" + id + "/offer_id"));
    }

    @Test
    public void stopPublishingMovesTheOfferToSavedOnesWhichPublishAgainWithOwnerAndPictures() throws Exception {
        String uid = signIn("سالم", ME);
        put("offers/o1", mine("o1", uid));
        offer_view_my_offer my = openFromHome(offer_view_my_offer.class);
        click(my, R.id.settings_stop_pub);
        assertEquals("تم إيقاف النشر", lastToast());
        assertNull(read("offers"));
        OfferClass d = drafts().get(0);
        assertEquals(uid, d.uid);
        assertEquals("سالم", d.user_name);
        assertEquals("+967" + ME, d.user_phone);
        assertEquals("publishLater", d.offer_id);

        // Publishing that saved copy again must restore the owner, the phone and at least the
        // first image.
        longPressDraft(showroom(), 0, 0);
        Map<String, Object> o = readMap("offers/" + onlyOfferId());
        assertEquals(uid, o.get("uid"));
        assertEquals("+967" + ME, o.get("user_phone"));
        assertNotNull(((Map<?, ?>) o.get("images")).get("images0"));
    }

    @Test
    public void deleteMyOfferOnlyOnYes() throws Exception {
        String uid = signIn("سالم", ME);
        put("offers/o1", mine("o1", uid));
        offer_view_my_offer my = openFromHome(offer_view_my_offer.class);
        click(my, R.id.settings_delete);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(read("offers/o1"));
        click(my, R.id.settings_delete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(read("offers/o1"));
        assertEquals("تم حذف الطلب", lastToast());
        assertTrue(my.isFinishing());
    }

    @Test
    public void bumpIsRefusedWithin24HoursAndOtherwiseMovesTheOfferToTheTopStillListed() throws Exception {
        String uid = signIn("سالم", ME);
        put("offers/o1", mine("o1", uid));
        offer_view_my_offer my = openFromHome(offer_view_my_offer.class);
        click(my, R.id.settings_tahdeeth);
        assertEquals("يجب أن يكون الفرق بين كل تحديث 24 ساعة على الأقل", lastToast());
        assertNotNull(read("offers/o1"));

        // 2 * 86400000 ms is 172800000 ms, 48 hours before now, so the offer is past the limit.
        // The next assertion checks that changing the date alone does not bump it.
        put("offers/o1/date", String.valueOf(System.currentTimeMillis() - 2 * 86400000L));
        assertNotNull("bumped without a tap", read("offers/o1"));
        my = openFromHome(offer_view_my_offer.class);
        click(my, R.id.settings_tahdeeth);
        // A bump republishes under a new id, with offer_id equal to that id. onlyOfferId also
        // proves the old o1 is gone.
        String id = onlyOfferId();
        assertFalse(id.equals("o1"));
        assertEquals(id, read("offers/" + id + "/offer_id"));
        // After the bump the home screen starts and lists exactly one offer.
        Main2Activity home = next(my, Main2Activity.class);
        RecyclerView offers = home.findViewById(R.id.offers_recycler);
        waitUntil(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 1);
        assertEquals(1, offers.getAdapter().getItemCount());
    }

    @Test
    public void shareMyOfferAsTextAndAsImageCard() throws Exception {
        String uid = signIn("سالم", ME);
        Map<String, Object> o = mine("o1", uid);
        o.put("latitude", "15.3");
        o.put("longitude", "44.1");
        put("offers/o1", o);
        offer_view_my_offer my = openFromHome(offer_view_my_offer.class);
        click(my, R.id.settings_share);
        String msg = shared(my).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(msg, msg.startsWith("أرض للبيع\nالسعر:  5000000 يمني"));
        assertTrue(msg, msg.contains("http://maps.google.com?q=15.3,44.1"));

        // Export shows a card dialog expected to read "1001". Its export button shares the image
        // as a stream whose URI has the app's file provider authority.
        click(my, R.id.settings_export_img);
        android.app.Dialog card = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("1001", ((android.widget.TextView) card.findViewById(R.id.number)).getText().toString());
        card.findViewById(R.id.export_btn_TV).performClick();
        Uri image = shared(my).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorbelix.a3qarat.provider", image.getAuthority());

        // Stopping still works after both share actions.
        click(my, R.id.settings_stop_pub);
        assertEquals("تم إيقاف النشر", lastToast());
    }

    @Test
    public void settingsWorkOnAWifiOnlyTablet() throws Exception {
        String uid = signIn("سالم", ME);
        put("offers/o1", mine("o1", uid));
        offer_view_my_offer my = openFromHome(offer_view_my_offer.class);
        org.robolectric.shadows.ShadowConnectivityManager net = shadowOf((android.net.ConnectivityManager) my.getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
        net.setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        net.setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        click(my, R.id.settings_share);
        assertTrue(shared(my).getStringExtra(Intent.EXTRA_TEXT).startsWith("أرض للبيع"));
    }

    @Test
    public void leavingTheShowroomRightAfterTappingThePublishedTab() throws Exception {
        signIn("سالم", ME);
        Main2Activity home = start(Main2Activity.class);
        click(home, R.id.all_btn);
        click(home, R.id.ma3red_btn);
        org.robolectric.android.controller.ActivityController<Ma3redMain> c =
                org.robolectric.Robolectric.buildActivity(Ma3redMain.class, shadowOf(home).getNextStartedActivity()).setup();
        ((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        offersTab(c.get()).findViewById(R.id.published_requests).performClick();
        c.pause().stop().destroy();
        idleFor(1000);
    }

    /** A plain file put at path of the stand-in storage (its folder set aside), so uploads there fail. */
    static java.io.File block(String path) throws Exception {
        // A file or folder already at that path is renamed with ".aside". Then an empty plain file
        // takes its place, and createNewFile must succeed.
        java.io.File f = new java.io.File(com.google.firebase.FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage/" + path);
        f.renameTo(new java.io.File(f.getPath() + ".aside"));
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        return f;
    }

    static void unblock(java.io.File f) {
        // Deletes the blocking file and renames the ".aside" entry back. If nothing was set aside,
        // that rename fails and nothing is restored.
        f.delete();
        new java.io.File(f.getPath() + ".aside").renameTo(f);
    }

    /** A press held past the long-press time on view, then let go, as a finger does. */
    static void holdAndRelease(View v) {
        // The touch is at (5, 5). Idling 200 ms past the long-press timeout lets the long press
        // fire before ACTION_UP is sent with the same down time.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleFor(android.view.ViewConfiguration.getLongPressTimeout() + 200);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    @Test
    public void aFailedPictureUploadIsToldAndPublishingAgainSendsThatOfferOnce() throws Exception {
        String uid = signIn("سالم", ME);
        saveDraft(uid, "تعز");
        Ma3redMain showroom = showroom();
        shadowOf(showroom).clearNextStartedActivities();
        // The release after a long press must not also count as a tap that opens the offer.
        holdAndRelease(row(offersTab(showroom).findViewById(R.id.ma3_req_RV), 0).itemView);
        assertNull("the offer opened under the menu", shadowOf(showroom).getNextStartedActivity());
        // Blocking the whole folder makes every picture upload fail. A toast must appear, nothing
        // may be written under offers, and no progress dialog may stay showing.
        java.io.File store = block("offers_images"); // storage refuses the picture
        try {
            org.robolectric.shadows.ShadowToast.reset();
            chooseItem(0);
            assertNotNull(lastToast());
            assertNull(read("offers"));
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
            unblock(store);
            // The second attempt blocks only the thumbnail, which fails with the exact toast
            // "failed uploading thumb_image".
            store = block("offers_images/thumb_image"); // now only the thumbnail is refused
            longPressDraft(showroom, 0, 0);
            waitUntil(() -> "failed uploading thumb_image".equals(lastToast()));
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        } finally {
            // Unblocking in finally restores storage even when an assertion fails, so later tests
            // can upload.
            unblock(store);
        }
        longPressDraft(showroom, 0, 0);
        // After the failures, one more publish must give exactly one offer, with the draft's
        // single picture: the earlier attempts must not have left duplicates.
        assertEquals(1, ((Map<?, ?>) readMap("offers/" + onlyOfferId()).get("images")).size());
    }

    @Test
    public void viewSomeoneElsesOfferFromItsRow() throws Exception {
        // The viewer is signed in as a different user from the owner, so the row opens offer_view.
        signIn("علي", "733333333");
        put("offers/o1", mine("o1", "owner1"));
        offer_view view = openFromHome(offer_view.class);
        assertEquals("1001- أرض للبيع", text(view, R.id.view_offer_aqar_type_TV));
        assertEquals("1 / 2", text(view, R.id.images_count_TV));
        click(view, R.id.next_image_btn);
        assertEquals("2 / 2", text(view, R.id.images_count_TV));
        assertEquals("سالم", text(view, R.id.view_offer_user_name));
        ListView lv = view.findViewById(R.id.lv);
        assertEquals("12500", lv.getAdapter().getItem(2));
        assertEquals(R.drawable.ic_fav_dis, shadowOf(view.findViewById(R.id.offer_fav_btn).getBackground()).getCreatedFromResId());
        // Tapping favourite swaps the background from ic_fav_dis to ic_fav. It also writes the
        // offer's ID under the signed-in user's favorite/offers.
        click(view, R.id.offer_fav_btn);
        assertEquals(R.drawable.ic_fav, shadowOf(view.findViewById(R.id.offer_fav_btn).getBackground()).getCreatedFromResId());
        assertNotNull(read("users/" + com.google.firebase.auth.FirebaseAuth.getInstance().getUid() + "/favorite/offers/o1/ID"));

        // The image must be loaded before the tap, so the picture fragment is compared with the
        // drawable already held in offer_view.offerImage.
        waitUntil(() -> ((android.widget.ImageView) view.findViewById(R.id.view_offer_image)).getDrawable() != null);
        click(view, R.id.view_offer_image);
        PicFragment pic = (PicFragment) view.getSupportFragmentManager().findFragmentByTag("صورة");
        assertEquals(offer_view.offerImage, ((android.widget.ImageView) pic.getView().findViewById(R.id.IV)).getDrawable());

        click(view, R.id.share_Ad_btn);
        android.app.Dialog card = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        card.findViewById(R.id.export_btn_TV).performClick();
        assertEquals("com.lorbelix.a3qarat.provider", ((Uri) shared(view).getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void offerWithoutOwnerIdOpensAndMyOfferScreenWithoutOfferCloses() throws Exception {
        Map<String, Object> o = mine("o1", "owner1");
        o.remove("uid");
        put("offers/o1", o);
        offer_view view = start(offer_view.class, new Intent("FromNotifications").putExtra("ID", "o1"));
        assertEquals("سالم", text(view, R.id.view_offer_user_name));
        assertTrue(start(offer_view_my_offer.class).isFinishing());
    }

    @Test
    public void contactTheAdvertiserByWhatsAppSmsAndCall() throws Exception {
        put("offers/o1", mine("o1", "owner1"));
        offer_view view = openFromHome(offer_view.class);
        click(view, R.id.whatsApp);
        Uri wa = shadowOf(view).getNextStartedActivity().getData();
        assertEquals("api.whatsapp.com", wa.getHost());
        assertEquals("967" + ME, wa.getQueryParameter("phone"));
        view.sendSMS(null);
        assertEquals("sms:%2B967" + ME, shadowOf(view).getNextStartedActivity().getData().toString());
        view.CallUser(null);
        Intent dial = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+967" + ME, dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void myOffersListsOnlyMineAndOpensOne() throws Exception {
        String uid = signIn("سالم", ME);
        put("offers/o1", mine("o1", uid));
        put("offers/o2", mine("o2", "someone"));
        Main2Activity home = start(Main2Activity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_offers, 0);
        MyOffers list = next(home, MyOffers.class);
        RecyclerView rv = list.findViewById(R.id.my_requests_recycler);
        row(rv, 0).itemView.performClick();
        assertEquals(1, rv.getAdapter().getItemCount());
        offer_view view = next(list, offer_view.class);
        assertEquals("o1", view.ofr.offer_id);
    }
}
