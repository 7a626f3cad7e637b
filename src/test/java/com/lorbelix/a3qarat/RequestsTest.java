/*
 * Robolectric tests of the property-request flow: posting through the rules, pricing and
 * multi-step form screens, and saving drafts for later. They also cover publishing, editing,
 * stopping, deleting, bumping and sharing a request, and viewing someone else's. The static
 * helpers at the top are shared with RequestRulesTest: openForm, fillBuy, openMine and openTheirs
 * build screen chains, and request and saveDraft seed stored requests or the gson_helper draft
 * list. row, started and answer reach into lists, started intents and dialogs. Tests check stored
 * data, toasts, shown texts and started intents, and resetStatics clears a static field after each
 * test.
 */
package com.lorbelix.a3qarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.lorbelix.a3qarat.Activities.BaseActivity;
import com.lorbelix.a3qarat.Activities.Ma3redMain;
import com.lorbelix.a3qarat.Activities.MyRequsts;
import com.lorbelix.a3qarat.Activities.Payment2;
import com.lorbelix.a3qarat.Activities.map_show_location;
import com.lorbelix.a3qarat.Activities.view_request;
import com.lorbelix.a3qarat.Datas.RequestClass;
import com.lorbelix.a3qarat.Helpers.gson_helper;
import com.lorbelix.a3qarat.Activities.MapsActivity;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.ad_pricing;
import com.lorbelix.a3qarat.Activities.ad_rules;
import com.lorbelix.a3qarat.Activities.add_new_request;
import com.lorbelix.a3qarat.Activities.request_view_my_request;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RequestsTest extends AppTestBase {

    /** The view under root showing exactly text (buttons whose onClick the layout declares). */
    static View withText(View root, String text) {
        // Depth-first search in child order: only a TextView whose whole text equals the argument
        // matches, the first match wins, and null comes back when none matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Fails with the text in its message when no view shows it. The idle afterwards lets work
     * posted by the click, such as an activity start, run before the caller continues.
     */
    static void clickText(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view showing " + text, view);
        view.performClick();
        idle();
    }

    /**
     * The item must equal the adapter entry exactly. A missing item leaves the selection unchanged
     * without failing, and with duplicate entries the last match wins. The short idle gives the
     * spinner's selection callback time to reach the activity.
     */
    static void select(Activity activity, int spinner, String item) {
        Spinner s = activity.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) s.setSelection(i);
        }
        idleFor(100);
    }

    /** Home → all_btn → add_request_btn → rules → pricing → the request form. */
    static add_new_request openForm(Main2Activity home) {
        click(home, R.id.all_btn);
        click(home, R.id.add_request_btn);
        // Each next call takes the activity started by the previous screen, so the clicks must
        // happen in this order.
        ad_rules rules = next(home, ad_rules.class);
        clickText(rules, "أوافق");
        ad_pricing pricing = next(rules, ad_pricing.class);
        clickText(pricing, "موافق، متابعة");
        return next(pricing, add_new_request.class);
    }

    /** Fills the buy form up to the description step: land in Sanaa, 100..9000000 YER, Hadda. */
    static void fillBuy(add_new_request form) {
        select(form, R.id.request_3qar_type_spinner, "أرض");
        // Each click moves the form one step: this one past the type step, the next past prices,
        // the third past location. The description is typed but not submitted, so the caller
        // chooses between posting and saving for later.
        click(form, R.id.add_new_request_btn);
        type(form, R.id.request_buy_lowest_price, "100");
        type(form, R.id.request_buy_highest_price, "9000000");
        click(form, R.id.add_new_request_btn);
        select(form, R.id.request_location_spinner, "صنعاء");
        type(form, R.id.request_location_ُET, "حدة");
        click(form, R.id.add_new_request_btn);
        type(form, R.id.request_3qar_discription_ET, "قرب الشارع");
    }

    /**
     * Only the id, owner uid, city and date vary. Every other field is fixed, with the highest
     * price already grouped as "9,000,000" and the date held as a string of milliseconds.
     */
    static Map<String, Object> request(String id, String uid, String city, long date) {
        Map<String, Object> r = new HashMap<>();
        r.put("request_id", id);
        r.put("uid", uid);
        r.put("user_name", "سالم");
        r.put("user_phone", "+967771234567");
        r.put("request_type", "طلب شراء");
        r.put("aqar_type", "أرض");
        r.put("buy_coin", "يمني");
        r.put("buy_lowest_price", "100");
        r.put("buy_highest_price", "9,000,000");
        r.put("aqar_discription", "قرب الشارع");
        r.put("latitude", "15.35");
        r.put("longitude", "44.2");
        // Seeded requests are numbered 1001, which newRequestNumberFollowsTheLastOne expects the
        // next post to follow with 1002.
        r.put("Number", 1001);
        r.put("date", String.valueOf(date));
        // location_selected maps the city to itself, the same key-to-key shape the form stores for
        // chosen locations.
        r.put("location_selected", Collections.singletonMap(city, city));
        return r;
    }

    /** A request saved for later, as the form stores it. */
    static void saveDraft(String uid) {
        HashMap<String, String> city = new HashMap<>();
        city.put("تعز", "تعز");
        // The stored list is read and appended to, not replaced, so repeated calls accumulate
        // drafts. Null means nothing is stored yet.
        ArrayList<RequestClass> drafts = gson_helper.retreive_publish_later_array_request(RuntimeEnvironment.getApplication());
        if (drafts == null) drafts = new ArrayList<>();
        // The draft's description "مسودة" and prices "1,000".."2,000" are what later tests find
        // after publishing or editing it. Its id "puplishlater" is also what a stopped request
        // receives in stopPublishingMovesRequestToSaved.
        drafts.add(new RequestClass("طلب شراء", "شقة", city, "مسودة", "سالم", "+967771234567", uid, "puplishlater", "puplishlater", "يمني", "1,000", "2,000", null, null));
        gson_helper.save_publish_later_array_request(drafts, RuntimeEnvironment.getApplication());
    }

    static ArrayList<RequestClass> drafts() {
        // Can return null when nothing was ever stored, the case saveDraft guards against.
        return gson_helper.retreive_publish_later_array_request(RuntimeEnvironment.getApplication());
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Waits until the adapter holds more than position items, then idles briefly so a layout
        // pass can bind rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        idleFor(100);
        // Only rows already laid out have a view holder, so this is null when the list has not
        // been drawn yet.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) { // a screen whose list waits for its next frame
            // Forcing an exact 480 by 800 pixel measure and layout binds the rows that fit. A row
            // beyond that area still comes back null and fails the assertion below.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("row " + position + " not bound", holder);
        return holder;
    }

    static void tapRow(Activity activity, int list, int position) {
        row(activity.findViewById(list), position).itemView.performClick();
        // The longer idle covers the activity start that a row click triggers.
        idleFor(200);
    }

    /** Opens the saved request at position from the showroom, reached through the home menu. */
    static request_view_my_request openSavedRequest(int position) {
        Main2Activity home = start(Main2Activity.class);
        click(home, R.id.all_btn);
        click(home, R.id.ma3red_btn);
        Ma3redMain showroom = next(home, Ma3redMain.class);
        // Rows of ma3_req_RV are the saved drafts; tapping one opens it in
        // request_view_my_request.
        tapRow(showroom, R.id.ma3_req_RV, position);
        return next(showroom, request_view_my_request.class);
    }

    /** The newest started intent, checked to carry action. */
    static Intent started(Activity activity, String action) {
        // getNextStartedActivity consumes the intent it returns, so a later call sees a different
        // intent or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** The newest started intent's Uri as "scheme:number", checked to carry action. */
    static String number(Activity activity, String action) {
        Uri data = started(activity, action).getData();
        // For "tel:+967771234567" the scheme is "tel" and the scheme-specific part
        // "+967771234567", so the original string is rebuilt.
        return data.getScheme() + ":" + data.getSchemeSpecificPart();
    }

    static String chooserText(Activity activity) {
        // A chooser intent wraps the real send intent in EXTRA_INTENT, and the shared text is read
        // from that inner intent.
        Intent inner = started(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        return inner.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Signs in, lists one request of mine on home and opens it from its row. */
    static request_view_my_request openMine(long date) {
        String uid = signIn("سالم", "771234567");
        // The request is owned by the signed-in uid, so its home row opens the owner's screen, not
        // view_request as in openTheirs. The date argument sets the request's age for the bump
        // tests.
        put("requests/r1", request("r1", uid, "صنعاء", date));
        Main2Activity home = start(Main2Activity.class);
        tapRow(home, R.id.requests_recycler, 0);
        return next(home, request_view_my_request.class);
    }

    /** Someone else's request on home, opened from its row by a signed-out visitor. */
    static view_request openTheirs() {
        // No sign-in happens and the owner uid is "other", so the row opens the visitor's
        // view_request screen.
        put("requests/r1", request("r1", "other", "صنعاء", System.currentTimeMillis()));
        Main2Activity home = start(Main2Activity.class);
        tapRow(home, R.id.requests_recycler, 0);
        return next(home, view_request.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Home → all_btn → showroom, long-press the first saved request → "نشر"; the showroom. */
    static Ma3redMain publishFirstDraftFromShowroom() {
        Main2Activity home = start(Main2Activity.class);
        click(home, R.id.all_btn);
        click(home, R.id.ma3red_btn);
        Ma3redMain showroom = next(home, Ma3redMain.class);
        row(showroom.findViewById(R.id.ma3_req_RV), 0).itemView.performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        return showroom;
    }

    @After
    public void resetStatics() {
        // AdType is a static field, so it outlives each test within the same JVM. Clearing it
        // keeps one test's value from reaching the next.
        BaseActivity.AdType = null;
    }

    @Test
    public void postRequestFromHomeIsPublishedAndListed() {
        String uid = signIn("سالم", "771234567");
        Main2Activity home = start(Main2Activity.class);
        add_new_request form = openForm(home);
        select(form, R.id.request_3qar_type_spinner, "أرض");
        click(form, R.id.add_new_request_btn);
        type(form, R.id.request_buy_lowest_price, "100");
        type(form, R.id.request_buy_highest_price, "9000000");
        click(form, R.id.add_new_request_btn);
        select(form, R.id.request_location_spinner, "صنعاء");
        type(form, R.id.request_location_ُET, "حدة");
        // This button opens MapsActivity for the coordinates instead of advancing the step.
        clickText(form, "تحديد الموقع على الخريطة");
        MapsActivity maps = next(form, MapsActivity.class);
        type(maps, R.id.latitude_ET, "15.35");
        type(maps, R.id.longitude_ET, "44.2");
        click(maps, R.id.save_location_btn);
        // Robolectric does not pass a finished activity's result back on its own. The maps
        // screen's result code and intent are handed to the form by hand, which is how latitude
        // 15.35 reaches the stored request.
        shadowOf(form).receiveResult(new Intent(form, MapsActivity.class), shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        click(form, R.id.add_new_request_btn);
        type(form, R.id.request_3qar_discription_ET, "قرب الشارع");
        click(form, R.id.add_new_request_btn);

        Map<String, Object> all = readMap("requests");
        assertEquals(1, all.size());
        String id = all.keySet().iterator().next();
        Map<String, Object> req = readMap("requests/" + id);
        assertEquals(id, req.get("request_id"));
        assertEquals("طلب شراء", req.get("request_type"));
        assertEquals("أرض", req.get("aqar_type"));
        // The typed "9000000" is stored grouped as "9,000,000".
        assertEquals("9,000,000", req.get("buy_highest_price"));
        assertEquals(uid, req.get("uid"));
        assertEquals("سالم", req.get("user_name"));
        assertEquals("15.35", req.get("latitude"));
        assertEquals("قرب الشارع", req.get("aqar_discription"));
        // Two entries: the spinner city "صنعاء" and the typed area "حدة".
        assertEquals(2, ((Map<?, ?>) req.get("location_selected")).size());

        RecyclerView list = form.findViewById(R.id.requests_recycler);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        idleFor(200);
        // Posting opens the owner's screen for the new request, showing the description just
        // typed.
        request_view_my_request mine = next(form, request_view_my_request.class);
        assertEquals("قرب الشارع", text(mine, R.id.view_req_discription_TV));
        // The form is expected to finish only after a delay, hence the three-second idle before
        // the check.
        idleFor(3000);
        assertTrue(form.isFinishing());
    }

    @Test
    public void saveRequestForLaterOpensItInTheShowroom() {
        signIn("سالم", "771234567");
        add_new_request form = openForm(start(Main2Activity.class));
        fillBuy(form);
        click(form, R.id.add_requsest_publish_later_btn);
        assertEquals("تمت الإضافة إلى النشر لاحقا", lastToast());
        assertEquals(1, drafts().size());
        assertEquals("قرب الشارع", drafts().get(0).aqar_discription);
        assertTrue(form.isFinishing());
        // Saving for later writes nothing to the "requests" node.
        assertEquals(null, read("requests"));

        Ma3redMain showroom = next(form, Ma3redMain.class);
        // Called only to wait until the showroom lists the draft. The showroom opens it on its
        // own, without a tap, when reached from the form.
        row(showroom.findViewById(R.id.ma3_req_RV), 0);
        request_view_my_request saved = next(showroom, request_view_my_request.class);
        assertEquals("قرب الشارع", text(saved, R.id.view_req_discription_TV));
        // For a draft, the settings_update button reads "نشر" (publish).
        assertEquals("نشر", text(saved, R.id.settings_update));
    }

    @Test
    public void publishSavedRequestFromShowroomLongPress() {
        String uid = signIn("سالم", "771234567");
        saveDraft(uid);
        Ma3redMain showroom = publishFirstDraftFromShowroom();

        Map<String, Object> all = readMap("requests");
        assertEquals(1, all.size());
        Map<?, ?> req = (Map<?, ?>) all.values().iterator().next();
        assertEquals(uid, req.get("uid"));
        assertEquals("مسودة", req.get("aqar_discription"));
        // The published request's request_id equals the key it was stored under.
        assertEquals(all.keySet().iterator().next(), req.get("request_id"));
        assertEquals(0, drafts().size());
        assertTrue(showroom.isFinishing());
        // After publishing from the long press, the showroom finishes and home is started.
        next(showroom, Main2Activity.class);
    }

    @Test
    public void publishSavedRequestFromItsSettings() {
        signIn("سالم", "771234567");
        saveDraft(FirebaseAuth.getInstance().getUid());
        saveDraft(FirebaseAuth.getInstance().getUid());
        // Position 1 is the second of the two identical drafts. Publishing it must leave exactly
        // one draft behind.
        request_view_my_request saved = openSavedRequest(1);
        click(saved, R.id.settings_update);
        idleFor(200);

        assertEquals(1, readMap("requests").size());
        assertEquals(1, drafts().size());
        assertTrue(saved.isFinishing());
    }

    @Test
    public void editSavedRequestPublishesItAsNew() {
        signIn("سالم", "771234567");
        saveDraft(FirebaseAuth.getInstance().getUid());
        request_view_my_request saved = openSavedRequest(0);
        // On a draft, settings_stop_pub opens the editor pre-filled with the draft. On a published
        // request the same button stops publishing.
        click(saved, R.id.settings_stop_pub);
        add_new_request form = next(saved, add_new_request.class);
        assertEquals("مسودة", text(form, R.id.request_3qar_discription_ET));
        assertEquals("شقة", ((Spinner) form.findViewById(R.id.request_3qar_type_spinner)).getSelectedItem());
        click(form, R.id.add_new_request_btn);
        // After one click the price step shows the draft's highest price, still grouped as
        // "2,000".
        assertEquals("2,000", text(form, R.id.request_buy_highest_price));
        click(form, R.id.add_new_request_btn);
        click(form, R.id.add_new_request_btn);
        type(form, R.id.request_3qar_discription_ET, "معدلة");
        click(form, R.id.add_new_request_btn);

        Map<String, Object> all = readMap("requests");
        assertEquals(1, all.size());
        String id = all.keySet().iterator().next();
        // Generated push keys start with "-", so the edited draft is published under a new key,
        // not the "puplishlater" id it carried.
        assertTrue(id.startsWith("-"));
        assertEquals("معدلة", readMap("requests/" + id).get("aqar_discription"));
    }

    @Test
    public void requestsAreNumberedFrom1000AndTheirCardOpens() {
        String uid = signIn("سالم", "771234567");
        add_new_request form = openForm(start(Main2Activity.class));
        fillBuy(form);
        click(form, R.id.add_new_request_btn);
        saveDraft(uid);
        Ma3redMain showroom = publishFirstDraftFromShowroom();

        Map<String, Object> all = readMap("requests");
        assertEquals(2, all.size());
        Map<Object, String> byNumber = new HashMap<>();
        for (Object r : all.values()) byNumber.put(((Map<?, ?>) r).get("Number"), (String) ((Map<?, ?>) r).get("aqar_discription"));
        // The first posted request gets 1000 and the draft published after it gets 1001.
        assertEquals("قرب الشارع", byNumber.get(1000L));
        assertEquals("مسودة", byNumber.get(1001L));

        Main2Activity home = next(showroom, Main2Activity.class);
        // Row 1 must be the 1001 request, which the export card's number confirms.
        tapRow(home, R.id.requests_recycler, 1);
        request_view_my_request mine = next(home, request_view_my_request.class);
        click(mine, R.id.settings_export_img);
        assertEquals("1001", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void viewSomeoneElsesRequestAndContactThem() {
        view_request view = openTheirs();
        assertEquals("قرب الشارع", text(view, R.id.view_req_discription_TV));
        assertEquals("9,000,000", text(view, R.id.max_price_TV));
        // Chosen locations appear as a bracketed list, here the single city "[صنعاء]".
        assertEquals("[صنعاء]", text(view, R.id.request_row_location_TV));
        assertEquals("سالم", text(view, R.id.view_request_user_name));

        click(view, R.id.whatsApp);
        String whatsApp = started(view, Intent.ACTION_VIEW).getDataString();
        // The WhatsApp link drops the "+" from the stored phone, while the sms and tel links below
        // keep it.
        assertTrue(whatsApp, whatsApp.startsWith("http://api.whatsapp.com/send?phone=967771234567&text="));
        assertTrue(whatsApp.contains("مطلوب أرض للشراء"));
        clickText(view, "رسالة");
        assertEquals("sms:+967771234567", number(view, Intent.ACTION_VIEW));
        clickText(view, "اتصال");
        assertEquals("tel:+967771234567", number(view, Intent.ACTION_DIAL));
    }

    @Test
    public void showLocationOpensTheRequestsPoint() {
        view_request view = openTheirs();
        clickText(view, "عرض الموقع على الخريطة");
        map_show_location map = next(view, map_show_location.class);
        // The shown location joins latitude and longitude with ", "; the map link below joins them
        // with a bare comma.
        assertEquals("الموقع: 15.35, 44.2", text(map, R.id.location_TV));
        click(map, R.id.open_map_btn);
        assertEquals("http://maps.google.com?q=15.35,44.2", started(map, Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void shareRequestAsImageCard() {
        view_request view = openTheirs();
        clickText(view, "مشاركة كصورة");
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("1001", ((TextView) card.findViewById(R.id.number)).getText().toString());
        assertEquals("مطلوب شراء أرض", ((TextView) card.findViewById(R.id.title)).getText().toString());
        card.findViewById(R.id.export_btn_TV).performClick();
        Intent image = started(view, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        // The card is shared as a JPEG through a content Uri from the app's file provider, wrapped
        // in a chooser.
        assertEquals("image/jpg", image.getType());
        assertTrue(image.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.lorbelix.a3qarat.provider/"));

        request_view_my_request mine = openMine(System.currentTimeMillis());
        click(mine, R.id.settings_export_img);
        card = ShadowDialog.getLatestDialog();
        assertEquals("1001", ((TextView) card.findViewById(R.id.number)).getText().toString());
        // The owner's card shows the same request number plus the owner's name.
        assertEquals("سالم", ((TextView) card.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void viewMyOwnRequestWithOffersAndMatchedOffers() {
        put("offers/o1", HomeTest.offer("o1", "بيع", "صنعاء", "5000000", "يمني"));
        put("offers/o2", HomeTest.offer("o2", "بيع", "صنعاء", "10000000", "يمني"));
        put("offers/o3", HomeTest.offer("o3", "بيع", "عدن", "5000000", "يمني"));
        request_view_my_request mine = openMine(System.currentTimeMillis());
        assertEquals("قرب الشارع", text(mine, R.id.view_req_discription_TV));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.request_row_comment_TV).getVisibility());
        click(mine, R.id.request_row_comment_TV);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.offer_comments_fragment).getVisibility());

        click(mine, R.id.request_matched_offers_TV);
        RecyclerView matched = mine.findViewById(R.id.matched_offers_fragment).findViewById(R.id.offers_recycler);
        waitUntil(() -> matched.getAdapter() != null);
        // Only o1 matches: it is in صنعاء and its 5000000 lies within the request's 100..9000000.
        // o2's 10000000 is above the maximum, and o3 is in عدن.
        assertEquals(1, matched.getAdapter().getItemCount());
        // no extras: it closes in onCreate (so Android does not start it)
        assertTrue(Robolectric.buildActivity(request_view_my_request.class).create().get().isFinishing());
    }

    @Test
    public void editMyRequestOverwritesItOnce() {
        request_view_my_request mine = openMine(System.currentTimeMillis());
        // The second location is added straight to stored data after the screen opened; the editor
        // must still pick it up into its location field.
        put("requests/r1/location_selected/حدة", "حدة");
        click(mine, R.id.settings_update);
        add_new_request form = next(mine, add_new_request.class);
        assertEquals("قرب الشارع", text(form, R.id.request_3qar_discription_ET));
        assertEquals("حدة", text(form, R.id.request_location_ُET));
        click(form, R.id.add_new_request_btn);
        click(form, R.id.add_new_request_btn);
        click(form, R.id.add_new_request_btn);
        type(form, R.id.request_3qar_discription_ET, "معدلة");
        click(form, R.id.add_new_request_btn);
        // The long idle lets any delayed work after posting finish before the stored data is
        // checked.
        idleFor(3000);

        // Editing a published request keeps its key r1 and overwrites it, unlike editing a draft,
        // which publishes under a new key.
        assertEquals(Collections.singleton("r1"), readMap("requests").keySet());
        assertEquals("معدلة", read("requests/r1/aqar_discription"));
        assertEquals("15.35", read("requests/r1/latitude"));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("صنعاء", "حدة")), readMap("requests/r1/location_selected").keySet());
        // Drains every started intent; the editor must not have been opened a second time by the
        // save.
        for (Intent i; (i = shadowOf(mine).getNextStartedActivity()) != null; ) {
            assertTrue("editor opened again", !i.getComponent().getClassName().endsWith("add_new_request"));
        }
    }

    @Test
    public void stopPublishingMovesRequestToSaved() {
        request_view_my_request mine = openMine(System.currentTimeMillis());
        click(mine, R.id.settings_stop_pub);
        assertEquals(null, read("requests/r1"));
        assertEquals(1, drafts().size());
        // A stopped request becomes a draft with the id "puplishlater", the id saveDraft also
        // gives its drafts.
        assertEquals("puplishlater", drafts().get(0).request_id);
        assertEquals("قرب الشارع", drafts().get(0).aqar_discription);
        assertEquals("تم إيقاف النشر", lastToast());
        assertTrue(mine.isFinishing());
    }

    @Test
    public void deleteOnlyOnYes() {
        request_view_my_request mine = openMine(System.currentTimeMillis());
        click(mine, R.id.settings_delete);
        // Answering no leaves the stored request and keeps the screen open; only yes deletes and
        // finishes.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(read("requests/r1"));
        assertTrue(!mine.isFinishing());
        click(mine, R.id.settings_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, read("requests/r1"));
        assertEquals("تم حذف الطلب", lastToast());
        assertTrue(mine.isFinishing());
    }

    @Test
    public void bumpMovesTheRequestUp() {
        // Two days old (2 * 86400000 ms) is past the 24-hour gap that bumpIsRefusedWithinADay
        // hits.
        request_view_my_request mine = openMine(System.currentTimeMillis() - 2 * 86400000L);
        click(mine, R.id.settings_tahdeeth);
        Map<String, Object> all = readMap("requests");
        assertEquals(1, all.size());
        String id = all.keySet().iterator().next();
        Map<String, Object> bumped = readMap("requests/" + id);
        assertEquals(id, bumped.get("request_id"));
        // The bumped request's date is reset to within a minute of now, while the stored copy's
        // request_id still equals its key.
        assertTrue(System.currentTimeMillis() - Long.parseLong((String) bumped.get("date")) < 60000);
        assertEquals("قرب الشارع", bumped.get("aqar_discription"));
        next(mine, Main2Activity.class);
    }

    @Test
    public void shareMyRequestAsText() {
        request_view_my_request mine = openMine(System.currentTimeMillis());
        click(mine, R.id.settings_share);
        String text = chooserText(mine);
        // The expected text is matched exactly, including the spacing around the prices and the
        // bracketed location list.
        assertTrue(text, text.startsWith("مطلوب أرض للشراء\nالسعر: من  100إلى 9,000,000 يمني\nالموقع المطلوب: [صنعاء]"));
        assertTrue(text.contains("http://maps.google.com?q=15.35,44.2"));

        // On a published request, stop publishing works after a share, confirmed by its toast.
        click(mine, R.id.settings_stop_pub);
        assertEquals("تم إيقاف النشر", lastToast());
    }

    @Test
    public void shareSavedBuyRequestTwiceThenEditIt() {
        saveDraft(signIn("سالم", "771234567"));
        request_view_my_request saved = openSavedRequest(0);
        // Sharing twice checks that the second share still starts a chooser with the same text.
        for (int i = 0; i < 2; i++) {
            click(saved, R.id.settings_share);
            String text = chooserText(saved);
            assertTrue(text, text.startsWith("مطلوب شقة للشراء\nالسعر: من  1,000 إلى 2,000 يمني"));
        }
        click(saved, R.id.settings_stop_pub);
        Intent edit = shadowOf(saved).getNextStartedActivity();
        // The editor receives the draft as a serializable map under the "request_hash" extra.
        assertEquals("طلب شراء", ((Map<?, ?>) edit.getSerializableExtra("request_hash")).get("request_type"));
    }

    @Test
    public void myRequestsListsMineAndOpensOne() {
        String uid = signIn("سالم", "771234567");
        put("requests/r1", request("r1", uid, "صنعاء", System.currentTimeMillis()));
        // r2 belongs to another uid and must not appear in My Requests, so the list holds r1 and
        // r3.
        Map<String, Object> theirs = request("r2", "other", "عدن", System.currentTimeMillis());
        theirs.put("user_phone", "+967779999999");
        put("requests/r2", theirs);
        Map<String, Object> untyped = request("r3", uid, "تعز", System.currentTimeMillis());
        untyped.remove("request_type");
        put("requests/r3", untyped);
        Main2Activity home = start(Main2Activity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_requests, 0);
        idle();
        MyRequsts mine = next(home, MyRequsts.class);
        RecyclerView list = mine.findViewById(R.id.my_requests_recycler);
        tapRow(mine, R.id.my_requests_recycler, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        view_request view = next(mine, view_request.class);
        assertTrue(!view.isFinishing());
        assertEquals("[صنعاء]", text(view, R.id.request_row_location_TV));
        tapRow(mine, R.id.my_requests_recycler, 1); // a request with no type shows as rent
        assertEquals("[تعز]", text(next(mine, view_request.class), R.id.request_row_location_TV));
    }

    @Test
    public void pricingPaymentPageContactsTheApp() {
        signIn("سالم", "771234567");
        Main2Activity home = start(Main2Activity.class);
        click(home, R.id.all_btn);
        click(home, R.id.add_request_btn);
        ad_rules rules = next(home, ad_rules.class);
        clickText(rules, "أوافق");
        ad_pricing pricing = next(rules, ad_pricing.class);
        clickText(pricing, "طرق الدفع");
        Payment2 pay = next(pricing, Payment2.class);
        click(pay, R.id.whatsApp);
        assertTrue(started(pay, Intent.ACTION_VIEW).getDataString().startsWith("http://api.whatsapp.com/send?phone=967700000001&text="));
        click(pay, R.id.call);
        assertEquals("tel:+967700000001", number(pay, Intent.ACTION_DIAL));
        click(pay, R.id.sms);
        assertEquals("sms:+967700000001", number(pay, Intent.ACTION_VIEW));
        // The grandparent of the sms button is the page. Index 2 of the page's last child group is
        // a further sms entry, which must start an sms intent to a second number.
        ViewGroup page = (ViewGroup) pay.findViewById(R.id.sms).getParent().getParent();
        ((ViewGroup) page.getChildAt(page.getChildCount() - 1)).getChildAt(2).performClick();
        assertEquals("sms:+967700000002", number(pay, Intent.ACTION_VIEW));
    }

    @Test
    public void publicRequestFromDrawerAsksNameAndPhone() {
        signIn("سالم", "771234567");
        Main2Activity home = start(Main2Activity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_public_request, 0);
        idle();
        ad_rules rules = next(home, ad_rules.class);
        clickText(rules, "أوافق");
        ad_pricing pricing = next(rules, ad_pricing.class);
        clickText(pricing, "موافق، متابعة");
        add_new_request form = next(pricing, add_new_request.class);
        fillBuy(form);
        click(form, R.id.add_new_request_btn);
        // On the public route the first submit writes nothing; it shows the name and phone dialog
        // tagged "pubAd" instead.
        assertEquals(null, read("requests"));

        View ask = ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("pubAd")).getView();
        ((TextInputLayout) ask.findViewById(R.id.name_TET)).getEditText().setText("علي");
        ((TextView) ask.findViewById(R.id.editText_carrierNumber)).setText("772345678");
        ask.findViewById(R.id.send_btn).performClick();
        idle();

        Map<?, ?> req = (Map<?, ?>) readMap("requests").values().iterator().next();
        // A public request is stored with the uid "undefined_uid", and the typed phone gains the
        // "+967" prefix.
        assertEquals("undefined_uid", req.get("uid"));
        assertEquals("علي", req.get("user_name"));
        assertEquals("+967772345678", req.get("user_phone"));
    }

    @Test
    public void requestWithoutTypeOpensFromItsRowAsARentRequest() {
        Map<String, Object> r = request("r1", "other", "صنعاء", System.currentTimeMillis());
        r.remove("request_type");
        r.put("rent_lowest_price", "100");
        r.put("rent_coin", "يمني");
        put("requests/r1", r);
        Main2Activity home = start(Main2Activity.class);
        tapRow(home, R.id.requests_recycler, 0);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(view_request.class.getName(), view.getComponent().getClassName());
        // The typeless request still opens view_request, carrying "100" in the lowest_price extra.
        assertEquals("100", view.getStringExtra("lowest_price"));
    }
}
