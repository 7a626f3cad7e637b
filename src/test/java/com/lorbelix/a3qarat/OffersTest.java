/*
 * Drives the offer-posting screens end to end under Robolectric. The home screen or the drawer
 * leads through ad_rules and ad_pricing into offer_add_new, whose steps are advanced with
 * offer_add_next_btn while spinner choices, typed keys, gallery or camera results and map results
 * are fed in. Each test then checks the outcome: data read back through read and readMap under
 * "offers", the publish-later drafts kept on the device, posted notifications, or the screen
 * opened next. The helpers chain in that order: openForm or throughRules first, then landForm or
 * step-by-step input, then waitForOffer or drafts. BaseActivity.AdType is shared static state and
 * is cleared after every test.
 */
package com.lorbelix.a3qarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.a3qarat.Activities.BaseActivity;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.Ma3redMain;
import com.lorbelix.a3qarat.Activities.MapsActivity;
import com.lorbelix.a3qarat.Activities.phone_vertication;
import com.lorbelix.a3qarat.Activities.ad_pricing;
import com.lorbelix.a3qarat.Activities.ad_rules;
import com.lorbelix.a3qarat.Activities.offer_add_new;
import com.lorbelix.a3qarat.Activities.offer_view_my_offer;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Fragments.ma3_offer_frag;
import com.lorbelix.a3qarat.Helpers.gson_helper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

public class OffersTest extends AppTestBase {

    /**
     * AdType is a static field, so it outlives the activities of one test; clearing it after each
     * test keeps a value left by one flow from steering the next test's forms.
     */
    @After
    public void resetAdType() {
        BaseActivity.AdType = null;
    }

    /** Home → all_btn → add_offer_btn → rules → pricing → the offer form. */
    static offer_add_new openForm() {
        Main2Activity home = start(Main2Activity.class);
        click(home, R.id.all_btn);
        click(home, R.id.add_offer_btn);
        // The rules and pricing screens must be agreed in this order before the form opens;
        // throughRules is split out so the drawer path can join the same route at the rules
        // screen.
        return throughRules(home);
    }

    /**
     * Calls each agree handler directly, passing null where the clicked view would go, then
     * follows the newly started screen; the returned form is the instance every later step drives.
     */
    static offer_add_new throughRules(Activity from) {
        ad_rules rules = next(from, ad_rules.class);
        rules.agree_rule(null);
        ad_pricing pricing = next(rules, ad_pricing.class);
        pricing.agree_pricing(null);
        return next(pricing, offer_add_new.class);
    }

    /** A small JPEG in the app's cache, as the gallery would hand it back. */
    static Uri jpeg(int color) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // createTempFile gives each call a fresh name in the cache directory, so two pictures in
        // one test never overwrite each other.
        File f = File.createTempFile("pick", ".jpg", c.getCacheDir());
        // The stream is closed by try-with-resources before the Uri is returned, so the JPEG is
        // complete by the time the form reads it.
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(f);
    }

    static Bitmap bitmap(int color) {
        // A 64 by 48 ARGB bitmap filled with one colour; the camera tests pass it directly as the
        // "data" extra, while jpeg compresses it to a file first.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    static void pickFromGallery(offer_add_new form, Uri uri) {
        // Storage permissions are granted before the clicks, and the form is then expected to
        // start the ACTION_PICK intent as its very next activity.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(form, R.id.offer_add_new_image_btn);
        click(form, R.id.upload_frm_studio_btn);
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's answer arrives as RESULT_OK with the file Uri as data; idle lets the form
        // finish taking in the picture before the caller moves on.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    static void select(Activity a, int spinner, String item) {
        Spinner s = a.findViewById(spinner);
        // Every item is compared, so the last equal item wins; a name missing from the spinner
        // leaves the selection unchanged and does not fail.
        for (int i = 0; i < s.getCount(); i++)
            if (s.getItemAtPosition(i).equals(item)) s.setSelection(i);
        idle();
    }

    static void nextStep(offer_add_new form) {
        click(form, R.id.offer_add_next_btn);
    }

    /** A user's typing: one key at a time. */
    static void keys(Activity a, int id, String text) {
        EditText t = a.findViewById(id);
        // Appending one character at a time fires the field's text watchers once per key, which is
        // what lets the tests see live formatting such as "1,500" or a leading "0." appear.
        for (char ch : text.toCharArray()) t.getText().append(ch);
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // The cast fails if the most recent dialog is not an appcompat AlertDialog, so this suits
        // only screens that build that kind.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void answer(int button) {
        // button is one of the AlertDialog.BUTTON_ constants; idle runs whatever the click posted,
        // such as the form moving to its next step.
        dialog().getButton(button).performClick();
        idle();
    }

    /** Picks item i of the latest list dialog. */
    static void chooseItem(int i) {
        ListView lv = dialog().getListView();
        // A real row view is built through the adapter so the item click carries a view, not null;
        // position and id are both given as i.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        idle();
    }

    /** The id of the only offer, once its upload chain has written the thumbnails. */
    static String waitForOffer() {
        // The first key under "offers" is read only once that node exists, and the wait ends when
        // that offer also has thumb_image; the size check then rejects a second offer.
        waitUntil(() -> read("offers") != null && read("offers/" + readMap("offers").keySet().iterator().next() + "/thumb_image") != null);
        assertEquals(1, readMap("offers").size());
        return readMap("offers").keySet().iterator().next();
    }

    /** A sale of land with no picture, filled to its last step (the extra details). */
    static offer_add_new landForm(offer_add_new form) {
        // The first next without a picture raises the no-picture dialog; its positive button
        // carries on without one.
        nextStep(form);
        answer(AlertDialog.BUTTON_POSITIVE);
        select(form, R.id.offer_type_spinner, "بيع");
        select(form, R.id.offer_3qar_type_spinner, "أرض");
        nextStep(form);
        keys(form, R.id.offer_sell_distance_ET, "300");
        keys(form, R.id.offer_sell_price_ET, "9000000");
        nextStep(form);
        select(form, R.id.offer_location_spinner, "تعز");
        nextStep(form);
        // The second of these two steps passes the description step empty, leaving the form on its
        // extra details.
        nextStep(form);
        return form;
    }

    /** The showroom's offers tab (its ids repeat those of the requests tab). */
    static View offersTab(Ma3redMain showroom) {
        // The fragment is found by type and its own view returned, so ids shared with the requests
        // tab cannot resolve to the wrong tab.
        for (androidx.fragment.app.Fragment f : showroom.getSupportFragmentManager().getFragments())
            if (f instanceof ma3_offer_frag) return f.getView();
        throw new AssertionError("no offers tab");
    }

    static ArrayList<OfferClass> drafts() {
        // Reads the publish-later drafts that the form keeps on the device rather than under
        // "offers".
        return gson_helper.retreive_publish_later_array_offer(RuntimeEnvironment.getApplication());
    }

    @Test
    public void postOfferWithPictureAndMapPointIsPublishedUploadedAndListed() throws Exception {
        String uid = signIn("سالم", "771234567");
        offer_add_new form = openForm();
        pickFromGallery(form, jpeg(0xff3366cc));
        nextStep(form);
        select(form, R.id.offer_type_spinner, "بيع");
        select(form, R.id.offer_3qar_type_spinner, "أرض");
        nextStep(form);
        keys(form, R.id.offer_sell_distance_ET, "400");
        keys(form, R.id.unit_price_ET, "2500");
        // The price is derived while typing: 400 in area times 2500 per unit gives 1000000, shown
        // with separators as "1,000,000".
        assertEquals("1,000,000", text(form, R.id.offer_sell_price_ET));
        nextStep(form);
        select(form, R.id.offer_location_spinner, "صنعاء");
        type(form, R.id.offer_location_ET, "حدة");
        click(form, R.id.offer_location_btn);
        MapsActivity map = next(form, MapsActivity.class);
        type(map, R.id.latitude_ET, "15.35");
        type(map, R.id.longitude_ET, "44.2");
        click(map, R.id.save_location_btn);
        // The map screen's result intent is handed to the form by hand, so the form receives the
        // latitude and longitude as if the map had returned.
        shadowOf(form).receiveResult(new Intent(form, MapsActivity.class), Activity.RESULT_OK, shadowOf(map).getResultIntent());
        nextStep(form);
        type(form, R.id.offer_3qar_discription_ET, "أرض قريبة من الشارع");
        nextStep(form);
        type(form, R.id.offer_ground_street_width_ET, "12");
        nextStep(form);
        // The last nextStep publishes and closes the form.
        assertTrue(form.isFinishing());

        String id = waitForOffer();
        Map<String, Object> o = readMap("offers/" + id);
        assertEquals(uid, o.get("uid"));
        assertEquals("سالم", o.get("user_name"));
        // The stored location joins the spinner's city and the typed district with " - ".
        assertEquals("صنعاء - حدة", o.get("offer_location"));
        assertEquals("1,000,000", o.get("offer_sell_price"));
        assertEquals("2500", o.get("UnitPrice"));
        assertEquals("15.35", o.get("latitude"));
        assertEquals("12", o.get("street_width"));
        assertEquals(id, o.get("offer_id"));
        // Number is read back as a Long, so the expectation is 1000L rather than an int.
        assertEquals(1000L, o.get("Number"));
        assertEquals(id, read("NotificationsItems/offers/ID"));
        String image = (String) ((Map<?, ?>) o.get("images")).get("images0");
        String thumb = (String) ((Map<?, ?>) o.get("thumb_image")).get("thumb_images0");
        // images0 keeps a file Uri whose file is non-empty, while thumb_images0 points into the
        // storage path for offer thumbnails.
        assertTrue(new File(Uri.parse(image).getPath()).length() > 0);
        assertTrue(thumb.contains("firebase-storage/offers_images/thumb_image/"));
        NotificationManager nm = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 is posted asynchronously, so it is waited for before its
        // title and the channel "11" are checked.
        waitUntil(() -> shadowOf(nm).getNotification(1) != null);
        assertEquals("رفع الإعلان", shadowOf(nm).getNotification(1).extras.getString("android.title"));
        assertNotNull(nm.getNotificationChannel("11"));

        // After closing, the form is expected to have opened the home screen, whose offers list
        // then shows the single new offer.
        Main2Activity home = next(form, Main2Activity.class);
        RecyclerView offers = home.findViewById(R.id.offers_recycler);
        waitUntil(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 1);
        assertEquals(1, offers.getAdapter().getItemCount());
    }

    @Test
    public void postRentOfferWithCameraPictureAndApartmentDetails() {
        signIn("سالم", "771234567");
        offer_add_new form = openForm();
        click(form, R.id.offer_add_new_image_btn);
        click(form, R.id.upload_frm_camera_btn);
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with a Bitmap in the "data" extra rather than with a file Uri.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(0xff00aa00)));
        idle();
        nextStep(form);
        select(form, R.id.offer_type_spinner, "تأجير");
        select(form, R.id.offer_3qar_type_spinner, "شقة");
        nextStep(form);
        // Rent price is typed before the area here; the separator turns 50000 into "50,000".
        keys(form, R.id.offer_rent_price, "50000");
        keys(form, R.id.offer_rent_distance_ET, "120");
        nextStep(form);
        select(form, R.id.offer_location_spinner, "عدن");
        nextStep(form);
        nextStep(form);
        ((android.widget.CheckBox) form.findViewById(R.id.offer_apartment_hosh_CB)).setChecked(true);
        // With the hosh box ticked, the stored hosh value is "متوفر".
        nextStep(form);

        Map<String, Object> o = readMap("offers/" + waitForOffer());
        assertEquals("50,000", o.get("offer_rent_price"));
        // No rent period was chosen, so the stored offer_rent_type is the form's default "شهري".
        assertEquals("شهري", o.get("offer_rent_type"));
        assertEquals("متوفر", o.get("hosh"));
        // No map point was set, so latitude is absent from the stored offer.
        assertNull(o.get("latitude"));
        assertNotNull(((Map<?, ?>) o.get("images")).get("images0"));
    }

    @Test
    public void writeOnACameraPicture() {
        signIn("سالم", "771234567");
        offer_add_new form = openForm();
        click(form, R.id.offer_add_new_image_btn);
        click(form, R.id.upload_frm_camera_btn);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", bitmap(0xff00aa00)));
        idle();
        type(form, R.id.offer_add_images_ET, "للبيع");
        // Writing on the picture switches the same button to clearing the writing, which shows in
        // its new label.
        click(form, R.id.offer_add_write_on_image_btn);
        assertEquals("مسح الكتابة", text(form, R.id.offer_add_write_on_image_btn));
    }

    @Test
    public void formChecksRefuseWithTheirMessage() {
        // Started with no signed-in user, the form closes at once and sends to phone_vertication.
        offer_add_new signedOut = start(offer_add_new.class);
        assertTrue(signedOut.isFinishing());
        assertEquals(phone_vertication.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        signIn("سالم", "771234567");
        offer_add_new form = openForm();
        nextStep(form);
        assertEquals("لا يوجد صورة", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Declining the no-picture dialog keeps the user on the picture step.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, form.findViewById(R.id.offer_add_images_layout).getVisibility());
        nextStep(form);
        answer(AlertDialog.BUTTON_POSITIVE);
        // From the type step, the first next reaches the sale details and the second is refused
        // because the price is empty.
        nextStep(form);
        nextStep(form);
        assertEquals("لايمكن ترك حقل السعر فارغا", lastToast());
        keys(form, R.id.offer_sell_price_ET, "5000");
        // With a price but no area the step is still refused, and the price section stays visible.
        nextStep(form);
        assertEquals("لايمكن ترك حقل المساحة فارغا", lastToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.offer_sell_price_layout).getVisibility());
        // A unit price typed before any area is refused with its own toast.
        keys(form, R.id.unit_price_ET, "3");
        assertEquals("يرجى تحديد المساحة اولا", lastToast());
    }

    @Test
    public void helpersConvertAreaMultiplyUnitPriceSeparateThousandsAndWriteOnPicture() throws Exception {
        signIn("سالم", "771234567");
        offer_add_new form = openForm();
        // The write-on-picture button checks for text first, then for a picture, each with its own
        // toast.
        click(form, R.id.offer_add_write_on_image_btn);
        assertEquals("يرجى كتابة نص أولا", lastToast());
        type(form, R.id.offer_add_images_ET, "للبيع");
        click(form, R.id.offer_add_write_on_image_btn);
        assertEquals("يرجى اختيار صورة أولا", lastToast());
        pickFromGallery(form, jpeg(0xffcc3333));
        click(form, R.id.offer_add_write_on_image_btn);
        assertEquals("مسح الكتابة", text(form, R.id.offer_add_write_on_image_btn));
        ImageView preview = form.findViewById(R.id.offer_add_images_imageView);
        // The written picture is 1000 pixels wide although the picked JPEG is only 64 wide.
        assertEquals(1000, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        nextStep(form);
        nextStep(form);
        // Choosing this unit renames the unit-price hint and makes sellMeterTV show the converted
        // area.
        select(form, R.id.offer_distance_unit_spinner, "لبنة صنعاء");
        assertEquals("سعر اللبنة", ((EditText) form.findViewById(R.id.unit_price_ET)).getHint().toString());
        keys(form, R.id.offer_sell_distance_ET, "1500");
        assertEquals("1,500", text(form, R.id.offer_sell_distance_ET));
        // 1500 of this unit convert to 66000.0 in sellMeterTV, that is 44 per unit, while the area
        // field itself shows "1,500".
        assertEquals("66000.0", text(form, R.id.sellMeterTV));
        keys(form, R.id.unit_price_ET, "2");
        // The price is area times unit price: 1500 × 2 = 3000, formatted "3,000".
        assertEquals("3,000", text(form, R.id.offer_sell_price_ET));
        keys(form, R.id.offer_sell_price_ET, "0");
        // Appending "0" to "3,000" reads as 30000 and is reformatted to "30,000".
        assertEquals("30,000", text(form, R.id.offer_sell_price_ET));
    }

    @Test
    public void areaMayStartWithAPointAndEachFormReportsOnlyItsOwnDetails() {
        signIn("سالم", "771234567");
        offer_add_new first = landForm(openForm());
        // The first form picks "تجارية" on its land details and is left unpublished; the second
        // form's offer must not carry that choice.
        RequestsTest.withText(first.findViewById(R.id.offer_ground_RV), "تجارية").performClick();

        offer_add_new form = openForm();
        nextStep(form);
        answer(AlertDialog.BUTTON_POSITIVE);
        select(form, R.id.offer_type_spinner, "بيع");
        select(form, R.id.offer_3qar_type_spinner, "شقة");
        nextStep(form);
        keys(form, R.id.offer_sell_distance_ET, ".5");
        // An area starting with a point gains a leading zero: ".5" becomes "0.5".
        assertEquals("0.5", text(form, R.id.offer_sell_distance_ET));
        keys(form, R.id.offer_sell_price_ET, "9000000");
        nextStep(form);
        select(form, R.id.offer_location_spinner, "تعز");
        nextStep(form);
        nextStep(form);
        RecyclerView rv = form.findViewById(R.id.offer_apartment_RV);
        // Child 1 of the apartment list holds the floor choice "3" and child 0 the rooms field;
        // they land as layer_num and rooms_count.
        RequestsTest.withText(rv.getChildAt(1), "3").performClick();
        ((EditText) rv.getChildAt(0).findViewById(R.id.offer_amarah_ET4)).setText("6");
        nextStep(form);
        waitUntil(() -> read("offers") != null);
        // Only the second form published, so the single value under "offers" is its offer.
        Map<?, ?> o = (Map<?, ?>) readMap("offers").values().iterator().next();
        assertEquals("3", o.get("layer_num"));
        assertEquals("6", o.get("rooms_count"));
        assertNull(o.get("usage"));
    }

    @Test
    public void saveOfferToPublishLaterKeepsItOnTheDeviceAndOpensTheShowroom() throws Exception {
        String uid = signIn("سالم", "771234567");
        offer_add_new form = openForm();
        pickFromGallery(form, jpeg(0xff3333cc));
        nextStep(form);
        // Only the property type is chosen here; the offer type keeps its default.
        select(form, R.id.offer_3qar_type_spinner, "مزرعة");
        nextStep(form);
        keys(form, R.id.offer_sell_distance_ET, "5");
        keys(form, R.id.offer_sell_price_ET, "7000000");
        nextStep(form);
        nextStep(form);
        nextStep(form);
        type(form, R.id.offer_farm_wells_ET, "2");
        // Publish later stores the draft on the device and writes nothing under "offers".
        click(form, R.id.add_offer_publish_later_btn);
        assertEquals("تمت الإضافة إلى النشر لاحقا", lastToast());
        assertNull(read("offers"));

        OfferClass d = drafts().get(0);
        // Drafts use "publishLater" in place of a database id and keep the picked picture under
        // image_uri0.
        assertEquals("publishLater", d.offer_id);
        assertEquals(uid, d.uid);
        assertEquals("سالم", d.user_name);
        assertEquals("2", d.additionalData.get("wells_count"));
        assertNotNull(d.bitmaps_uri.get("image_uri0"));
        Ma3redMain showroom = next(form, Ma3redMain.class);
        // The showroom's offers tab counts the one saved draft, and the showroom then starts
        // offer_view_my_offer.
        assertEquals("إعلاناتي المحفوظة 1", ((TextView) offersTab(showroom).findViewById(R.id.unpublished_requests)).getText().toString());
        assertEquals(offer_view_my_offer.class.getName(), shadowOf(showroom).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void publicOfferFromTheDrawerAsksNameAndPhoneAndIsSavedWithoutUid() {
        signIn("سالم", "771234567");
        Main2Activity home = start(Main2Activity.class);
        ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view))
                .getMenu().performIdentifierAction(R.id.nav_public_offer, 0);
        // The drawer's public-offer item is fired through the menu, after which the same rules and
        // pricing route leads to the form.
        idle();
        offer_add_new form = throughRules(home);
        landForm(form);
        nextStep(form);
        // The extra nextStep after landForm shows a DialogFragment asking for a name and phone; it
        // is taken as the form's first fragment.
        DialogFragment pubAd = (DialogFragment) form.getSupportFragmentManager().getFragments().get(0);
        View v = pubAd.getView();
        ((com.google.android.material.textfield.TextInputLayout) v.findViewById(R.id.name_TET)).getEditText().setText("مكتب النور");
        ((EditText) v.findViewById(R.id.editText_carrierNumber)).setText("712345678");
        v.findViewById(R.id.send_btn).performClick();
        waitUntil(() -> read("offers") != null);

        Map<String, Object> o = (Map<String, Object>) readMap("offers").values().iterator().next();
        // A public offer is stored with "undefined_uid" instead of the signed-in uid, and the
        // typed phone gains the "+967" prefix.
        assertEquals("undefined_uid", o.get("uid"));
        assertEquals("مكتب النور", o.get("user_name"));
        assertEquals("+967712345678", o.get("user_phone"));
    }
}
