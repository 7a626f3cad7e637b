/*
 * Robolectric tests of the rules the request form and the request screens enforce, built on the
 * static helpers imported from RequestsTest. Each test drives the form step by step with clicks,
 * then checks the last toast, which step layout is visible, the stored "requests" map or the
 * saved-drafts list.
 */
package com.lorbelix.a3qarat;

import static com.lorbelix.a3qarat.RequestsTest.drafts;
import static com.lorbelix.a3qarat.RequestsTest.fillBuy;
import static com.lorbelix.a3qarat.RequestsTest.openForm;
import static com.lorbelix.a3qarat.RequestsTest.openMine;
import static com.lorbelix.a3qarat.RequestsTest.request;
import static com.lorbelix.a3qarat.RequestsTest.row;
import static com.lorbelix.a3qarat.RequestsTest.saveDraft;
import static com.lorbelix.a3qarat.RequestsTest.select;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.lorbelix.a3qarat.Activities.Ma3redMain;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.add_new_request;
import com.lorbelix.a3qarat.Activities.request_view_my_request;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class RequestRulesTest extends AppTestBase {

    @Test
    public void formRefusesMissingOrReversedPricesAndPostsRent() {
        signIn("سالم", "771234567");
        add_new_request form = openForm(start(Main2Activity.class));
        // The first click leaves the type step with its default selection. The second tries the
        // price step with both prices empty, which the form refuses with the toast below.
        click(form, R.id.add_new_request_btn);
        click(form, R.id.add_new_request_btn);
        assertEquals("يجب تحديد حدود السعر المطلوب", lastToast());
        // A lowest price of 5000 above a highest of 100 is refused, and the price step stays
        // visible.
        type(form, R.id.request_buy_lowest_price, "5000");
        type(form, R.id.request_buy_highest_price, "100");
        click(form, R.id.add_new_request_btn);
        assertEquals("يرجى التأكد من كتابة السعر بشكل صحيح", lastToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.request_buy_price_layout).getVisibility());
        // A twenty-digit lowest price also keeps the form on the price step; only the visible
        // layout is checked here, not a toast.
        type(form, R.id.request_buy_lowest_price, "12345678901234567890");
        click(form, R.id.add_new_request_btn);
        assertEquals(View.VISIBLE, form.findViewById(R.id.request_buy_price_layout).getVisibility());
        type(form, R.id.request_buy_lowest_price, "5000");
        type(form, R.id.request_buy_highest_price, "5000");
        click(form, R.id.add_new_request_btn);
        assertEquals(View.VISIBLE, form.findViewById(R.id.request_location_layout).getVisibility());

        // Two back clicks return from the location step to the type step, where the rent type can
        // be chosen.
        click(form, R.id.add_requsest_back_btn);
        click(form, R.id.add_requsest_back_btn);
        select(form, R.id.request_type_spinner, "طلب تأجير");
        select(form, R.id.request_rent_type_spinner, "سنوي");
        click(form, R.id.add_new_request_btn);
        click(form, R.id.add_new_request_btn);
        assertEquals(View.VISIBLE, form.findViewById(R.id.request_rent_price_layout).getVisibility());
        // Unlike buy prices, the reversed rent range 90000..80000 is not refused: the three clicks
        // carry the request through to posting. It is stored with the lowest price grouped as
        // "90,000" and no buy price.
        type(form, R.id.request_rent_lowest_price, "90000");
        type(form, R.id.request_rent_highest_price, "80000");
        click(form, R.id.add_new_request_btn);
        click(form, R.id.add_new_request_btn);
        click(form, R.id.add_new_request_btn);

        Map<?, ?> req = (Map<?, ?>) readMap("requests").values().iterator().next();
        assertEquals("طلب تأجير", req.get("request_type"));
        assertEquals("سنوي", req.get("rent_type"));
        assertEquals("90,000", req.get("rent_lowest_price"));
        assertEquals(null, req.get("buy_lowest_price"));
    }

    @Test
    public void newRequestNumberFollowsTheLastOne() {
        signIn("سالم", "771234567");
        // The seeded request carries Number 1001, so the next posted request is expected to get
        // 1002.
        put("requests/r1", request("r1", "other", "عدن", System.currentTimeMillis()));
        Main2Activity home = start(Main2Activity.class);
        add_new_request form = openForm(home);
        fillBuy(form);
        click(form, R.id.add_new_request_btn);
        Map<String, Object> all = readMap("requests");
        all.remove("r1");
        assertEquals(1002L, ((Map<?, ?>) all.values().iterator().next()).get("Number"));

        // Writing null removes r1's Number; a later post must still succeed, leaving three stored
        // requests.
        put("requests/r1/Number", null);
        form = openForm(start(Main2Activity.class));
        fillBuy(form);
        click(form, R.id.add_new_request_btn);
        assertEquals(3, readMap("requests").size());
    }

    @Test
    public void savedRequestsAreAppendedAndDeletedOneByOne() {
        signIn("سالم", "771234567");
        saveDraft(FirebaseAuth.getInstance().getUid());
        add_new_request form = openForm(start(Main2Activity.class));
        fillBuy(form);
        click(form, R.id.add_requsest_publish_later_btn);
        assertEquals(2, drafts().size());

        Ma3redMain showroom = next(form, Ma3redMain.class);
        next(showroom, request_view_my_request.class).finish();
        // The first showroom row is the draft seeded by saveDraft. List item 1 of the long-press
        // dialog deletes it, leaving only the form's draft with its "قرب الشارع" description.
        row(showroom.findViewById(R.id.ma3_req_RV), 0).itemView.performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(1, drafts().size());
        assertEquals("قرب الشارع", drafts().get(0).aqar_discription);
    }

    @Test
    public void bumpIsRefusedWithinADay() {
        // The request is one hour old (3600000 ms), under the 24-hour gap, so the bump is refused
        // and no second copy is written.
        request_view_my_request mine = openMine(System.currentTimeMillis() - 3600000);
        click(mine, R.id.settings_tahdeeth);
        assertEquals("يجب أن يكون الفرق بين كل تحديث 24 ساعة على الأقل", lastToast());
        assertEquals(1, readMap("requests").size());
    }
}
