/*
 * Robolectric tests of the sign-in paths, each starting from an empty database and a signed-out
 * user. Screens that need an account (showroom, chat) finish and open phone_vertication, and the
 * test then checks the guarded screen opens after sign-in. Other tests cover what sign-in writes
 * (preferences, users/uid, one uid per number), re-owning of posts by phone, the status heartbeat,
 * toUndefinedUID's marking of posts and the register form.
 */
package com.lorbelix.a3qarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.lorbelix.NewFiles.Activities.ChatActivity;
import com.lorbelix.a3qarat.Activities.Ma3redMain;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.RigesterActivity;
import com.lorbelix.a3qarat.Activities.offer_view;
import com.lorbelix.a3qarat.Activities.phone_vertication;
import com.lorbelix.a3qarat.Helpers.toUndefinedUID;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class AccountTest extends AppTestBase {

    /**
     * Typing "771234567" on the sign-in screen stores this value, so the app prepends "+967".
     */
    static final String PHONE = "+967771234567";

    /**
     * Minimal offer or request map; a null uid leaves the "uid" key out.
     */
    static Map<String, Object> post(String idKey, String id, String uid, String phone) {
        Map<String, Object> p = new HashMap<>();
        p.put(idKey, id);
        if (uid != null) p.put("uid", uid);
        p.put("user_phone", phone);
        return p;
    }

    /**
     * Fires a drawer menu item as a tap would, then lets the main looper run the work it started.
     */
    static void drawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /**
     * Unlike signIn, this does not wait for the background tasks or finish the screen, so it also
     * works on a screen that a guard has already opened.
     */
    static void signInOn(phone_vertication screen, String name, String phone) {
        type(screen, R.id.name_ET, name);
        type(screen, R.id.phone_ET, phone);
        click(screen, R.id.sign_in_btn);
    }

    @Test
    public void showroomSignedOutLeadsToSignInAndBackSignedIn() {
        Main2Activity home = start(Main2Activity.class);
        click(home, R.id.ma3red_btn);
        Ma3redMain guarded = next(home, Ma3redMain.class);
        // Signed out, the showroom finishes itself and hands over to phone_vertication.
        assertTrue(guarded.isFinishing());
        phone_vertication screen = next(guarded, phone_vertication.class);
        signInOn(screen, "سالم", "771234567");

        String uid = FirebaseAuth.getInstance().getUid();
        SharedPreferences shared = screen.getSharedPreferences("shared", 0);
        assertEquals("سالم", shared.getString("user_name", null));
        assertEquals(PHONE, shared.getString("user_phone", null));
        assertEquals("سالم", read("users/" + uid + "/name"));
        assertEquals(PHONE, read("users/" + uid + "/phone"));
        // Sign-in returns to the home screen, and the same button now leaves the showroom open.
        Main2Activity home2 = next(screen, Main2Activity.class);
        click(home2, R.id.ma3red_btn);
        assertFalse(next(home2, Ma3redMain.class).isFinishing());
    }

    @Test
    public void signInRefusesEmptyNameAndBadNumberAndKeepsOneUidPerNumber() {
        phone_vertication screen = start(phone_vertication.class);
        // The empty name is rejected first, then "12" as a number; neither attempt signs in or
        // closes the screen.
        signInOn(screen, "", "771234567");
        assertEquals("يرجى إضافة الاسم", lastToast());
        signInOn(screen, "سالم", "12");
        assertEquals("الرقم خاطئ", lastToast());
        assertNull(FirebaseAuth.getInstance().getUid());
        assertFalse(screen.isFinishing());

        String first = signIn("سالم", "771234567");
        FirebaseAuth.getInstance().signOut();
        // Signing in again with the same number gives back the same uid, and a new number gets a
        // different one.
        assertEquals(first, signIn("سالم", "771234567"));
        FirebaseAuth.getInstance().signOut();
        assertNotEquals(first, signIn("علي", "771234568"));
    }

    @Test
    public void offerChatOpensAfterSigningIn() {
        String seller = signIn("بائع", "733333333");
        FirebaseAuth.getInstance().signOut();
        Map<String, Object> o = HomeTest.offer("o1", "بيع", "صنعاء - حدة", "5000000", "يمني");
        o.put("uid", seller);
        o.put("user_phone", "+967733333333");
        o.put("offer_discription", "أرض");
        put("offers/o1", o);
        Intent fromNotification = new Intent("FromNotifications").putExtra("ID", "o1");

        // The notification intent carries the offer id, so the offer screen loads o1 straight
        // away.
        offer_view offer = start(offer_view.class, fromNotification);
        click(offer, R.id.button);
        ChatActivity chat = next(offer, ChatActivity.class);
        // Signed out, the chat screen finishes and opens sign-in instead.
        assertTrue(chat.isFinishing());
        signInOn(next(chat, phone_vertication.class), "مشتري", "771234567");

        offer = start(offer_view.class, fromNotification);
        click(offer, R.id.button);
        assertFalse(next(offer, ChatActivity.class).isFinishing());
        // chatUserID is static and outlives the test, so it is cleared to keep it from leaking
        // into later tests.
        ChatActivity.chatUserID = null;
    }

    @Test
    public void ownRequestShowsNoAddOfferButtonAfterSigningIn() {
        start(Main2Activity.class);
        String uid = signIn("سالم", "771234567");
        Map<String, Object> r = post("request_id", "r1", uid, PHONE);
        r.put("date", String.valueOf(System.currentTimeMillis()));
        r.put("request_type", "طلب شراء");
        r.put("aqar_type", "أرض");
        r.put("buy_lowest_price", "1000");
        r.put("buy_highest_price", "2000");
        r.put("buy_coin", "يمني");
        put("requests/r1", r);
        Main2Activity home = start(Main2Activity.class);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(0);
        idle();
        RecyclerView list = home.findViewById(R.id.requests_recycler);
        // The list fills asynchronously from the database, so the test waits for the adapter and
        // its single row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The request belongs to the signed-in uid, so its add-offer button is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.addOfrBTN).getVisibility());
    }

    @Test
    public void heartbeatWritesStatusOnlyWhileSignedIn() throws Exception {
        start(Main2Activity.class);
        Thread.sleep(200);
        idle();
        // Signed out, nothing is written under users even after time passes.
        assertNull(read("users"));

        String uid = signIn("سالم", "771234567");
        start(Main2Activity.class);
        waitUntil(() -> read("users/" + uid + "/status") != null);
        // Status holds the current time in milliseconds as a string, so it must be within 10 s of
        // now.
        long status = Long.parseLong((String) read("users/" + uid + "/status"));
        assertTrue(Math.abs(System.currentTimeMillis() - status) < 10000);
    }

    @Test
    public void signInReownsOnlyThePostsWithTheSamePhone() {
        put("offers/o1", post("offer_id", "o1", "old", PHONE));
        put("offers/o2", post("offer_id", "o2", "other", "+967733333333"));
        put("requests/r1", post("request_id", "r1", "old", PHONE));
        put("requests/r2", post("request_id", "r2", "other", "+967733333333"));

        String uid = signIn("سالم", "771234567");
        // Re-owning runs in background tasks, so the test waits until both matching posts carry
        // the new uid.
        waitUntil(() -> uid.equals(read("offers/o1/uid")) && uid.equals(read("requests/r1/uid")));
        assertEquals(uid, read("offers/o1/uid"));
        assertEquals(uid, read("requests/r1/uid"));
        // Posts with another phone keep their old owner.
        assertEquals("other", read("offers/o2/uid"));
        assertEquals("other", read("requests/r2/uid"));
    }

    @Test
    public void toUndefinedUIDMarksPostsWhoseOwnerAndPhoneMatchNoUser() {
        String uid = signIn("سالم", "771234567");
        put("offers/o1", post("offer_id", "o1", uid, PHONE));
        put("offers/o2", post("offer_id", "o2", uid, "+967733333333"));
        put("offers/o3", post("offer_id", "o3", "gone", "+967744444444"));
        put("requests/r1", post("request_id", "r1", uid, PHONE));
        put("requests/r2", post("request_id", "r2", "gone", "+967733333333"));

        toUndefinedUID check = new toUndefinedUID(start(Main2Activity.class));
        check.getUsers();
        check.getUndefinedOfrs();
        check.getUndefinedReqs();
        idle();
        // A post keeps its uid only if that user exists and their phone equals the post's phone.
        // o2's owner exists but the phone differs, and o3's owner is gone, so both are marked.
        assertEquals(uid, read("offers/o1/uid"));
        assertEquals("undefined_uid", read("offers/o2/uid"));
        assertEquals("undefined_uid", read("offers/o3/uid"));
        assertEquals(uid, read("requests/r1/uid"));
        assertEquals("undefined_uid", read("requests/r2/uid"));
    }

    @Test
    public void toUndefinedUIDWaitsForTheUsersAndPassesUsersWithoutPhone() {
        String uid = signIn("سالم", "771234567");
        put("users/u3/uid", "u3");
        put("offers/o1", post("offer_id", "o1", uid, PHONE));
        put("offers/o3", post("offer_id", "o3", "u3", "+967744444444"));
        put("requests/r1", post("request_id", "r1", uid, PHONE));
        put("requests/r3", post("request_id", "r3", "u3", "+967744444444"));

        toUndefinedUID check = new toUndefinedUID(start(Main2Activity.class));
        check.getUndefinedOfrs();
        check.getUndefinedReqs();
        // Loading the users last still gives the same marks, so the check does not depend on call
        // order. u3 exists but has no phone, so its posts match no one and are marked too.
        check.getUsers();
        idle();
        assertEquals(uid, read("offers/o1/uid"));
        assertEquals("undefined_uid", read("offers/o3/uid"));
        assertEquals(uid, read("requests/r1/uid"));
        assertEquals("undefined_uid", read("requests/r3/uid"));
    }

    @Test
    public void registerFromDrawerNeedsEveryField() {
        Main2Activity home = start(Main2Activity.class);
        drawer(home, R.id.nav_register);
        RigesterActivity form = next(home, RigesterActivity.class);
        ((TextInputLayout) form.findViewById(R.id.reg_display_name)).getEditText().setText("سالم");
        ((TextInputLayout) form.findViewById(R.id.reg_email)).getEditText().setText("salem@example.com");
        // Without a password the form refuses with a toast and creates no account.
        click(form, R.id.create_account_btn);
        assertEquals("You have some errors", lastToast());
        assertNull(FirebaseAuth.getInstance().getUid());

        ((TextInputLayout) form.findViewById(R.id.reg_password)).getEditText().setText("secret1");
        click(form, R.id.create_account_btn);
        String uid = FirebaseAuth.getInstance().getUid();
        assertEquals("سالم", read("users/" + uid + "/name"));
        // A new account starts with "default" as its thumbnail value.
        assertEquals("default", read("users/" + uid + "/thumb_image"));
        next(form, Main2Activity.class);
        // After creating the account the form opens the home screen and closes itself.
        assertTrue(form.isFinishing());
    }
}
