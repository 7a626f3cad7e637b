package com.lorbelix.a3qarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.google.firebase.auth.FirebaseAuth;
import com.lorbelix.NewFiles.Activities.ChatActivity;
import com.lorbelix.NewFiles.Holders.AudioHolder;
import com.lorbelix.NewFiles.Holders.ImageHolder;
import com.lorbelix.NewFiles.Holders.TextHolder;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.offer_view;
import com.lorbelix.a3qarat.Activities.phone_vertication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** A tall screen, so that every row of a short conversation is laid out. */
@Config(qualifiers = "w360dp-h2000dp")
public class ChatTest extends AppTestBase {

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void resetPlayer() {
        AudioHolder.player = null;
        AudioHolder.paused = 0;
    }

    static Map<String, Object> msg(String from, String type, String... keyValues) {
        Map<String, Object> m = new HashMap<>();
        m.put("uid", from);
        m.put("msgType", type);
        m.put("msgDate", String.valueOf(System.currentTimeMillis()));
        for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    static ChatActivity openChat(String peer) {
        return start(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("uid", peer));
    }

    static RecyclerView rows(ChatActivity chat, int count) {
        RecyclerView rv = chat.findViewById(R.id.RV);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count);
        assertEquals(count, rv.getAdapter().getItemCount());
        return rv;
    }

    static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void offerChatButtonOpensConversationWithTextPictureAndVoiceRows() {
        String peer = signIn("سالم", "771234567");
        FirebaseAuth.getInstance().signOut();
        next(openChat(peer), phone_vertication.class);

        Map<String, Object> offer = HomeTest.offer("o1", "بيع", "صنعاء - حدة", "5000000", "يمني");
        offer.put("uid", peer);
        offer.put("user_phone", "+967771234567");
        offer.put("offer_discription", "");
        put("offers/o1", offer);
        String me = signIn("علي", "772345678");
        String chat = "users/" + me + "/chats/" + peer + "/";
        put(chat + "m1", msg(peer, "text", "msgText", "مرحبا", "msgState", "seen"));
        put(chat + "m2", msg(peer, "image", "thumb_image", "uploading", "image", "uploading"));
        put(chat + "m3", msg(peer, "audio", "audio", "uploading", "audioName", "1"));

        Main2Activity home = start(Main2Activity.class);
        RecyclerView offers = home.findViewById(R.id.offers_recycler);
        waitUntil(() -> offers.getChildCount() == 1);
        offers.getChildAt(0).performClick();
        offer_view view = next(home, offer_view.class);
        click(view, R.id.button);
        RecyclerView rv = rows(next(view, ChatActivity.class), 3);
        assertTrue(row(rv, 0) instanceof TextHolder);
        assertEquals("مرحبا", ((TextView) row(rv, 0).itemView.findViewById(R.id.chat_TV)).getText().toString());
        assertTrue(row(rv, 1) instanceof ImageHolder);
        assertTrue(row(rv, 2) instanceof AudioHolder);
    }
}
