/*
 * Robolectric tests drive the chat screen against the app's database and storage through the
 * inherited helpers. Messages are seeded under users/<me>/chats/<peer>, ChatActivity is opened
 * with the peer's uid, and assertions read back both users' copies, the notifications node and the
 * RecyclerView rows. The helpers build message maps, wait for row counts, read state icons and
 * answer the picture chooser. They also reach the recorder by reflection and write its output
 * file, taking the device recorder's part. AudioHolder's static player and pause position are
 * shared by every row and would carry over between tests, so they are cleared after each test.
 */
package com.lorbelix.a3qarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;


import com.google.firebase.auth.FirebaseAuth;
import com.lorbelix.NewFiles.Activities.ChatActivity;
import com.lorbelix.NewFiles.Helpers.RecordHelper;
import com.lorbelix.NewFiles.Holders.AudioHolder;
import com.lorbelix.NewFiles.Holders.ImageHolder;
import com.lorbelix.NewFiles.Holders.TextHolder;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.offer_view;
import com.lorbelix.a3qarat.Activities.phone_vertication;
import com.lorbelix.a3qarat.Utils.ImageDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/** A tall screen, so that every row of a short conversation is laid out. */
@Config(qualifiers = "w360dp-h2000dp")
public class ChatTest extends AppTestBase {

    @Before
    public void grant() {
        // Runs before every test so the recording and external-storage paths used below have their
        // permissions on the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void resetPlayer() {
        // Both fields are static, so without this reset one test's player or paused position would
        // still be set when the next test taps a play button.
        AudioHolder.player = null;
        AudioHolder.paused = 0;
    }

    /**
     * Builds a message map holding the sender's uid, the type and the current time as a string.
     * The varargs are read as key/value pairs, so msg(p, "text", "msgText", "hi") gives {uid=p,
     * msgType=text, msgDate=<now>, msgText=hi}. A pair naming uid or msgType overrides the fixed
     * entries because it is put afterwards. An odd count throws on the last key.
     */
    static Map<String, Object> msg(String from, String type, String... keyValues) {
        Map<String, Object> m = new HashMap<>();
        m.put("uid", from);
        m.put("msgType", type);
        m.put("msgDate", String.valueOf(System.currentTimeMillis()));
        for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    static ChatActivity openChat(String peer) {
        // The peer's uid travels in the "uid" extra; chatOpenedWithoutPeerCloses shows what
        // happens when it is absent.
        return start(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("uid", peer));
    }

    static RecyclerView rows(ChatActivity chat, int count) {
        RecyclerView rv = chat.findViewById(R.id.RV);
        // Waits on the laid-out child count as well as the item count, so every row has a view
        // holder before row() is called. The tall screen configured on the class is what lets all
        // rows fit.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count);
        // Repeated after the wait so that a timeout fails with the expected and actual counts.
        assertEquals(count, rv.getAdapter().getItemCount());
        return rv;
    }

    static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        // Returns null for a position that is not laid out, so callers rely on rows() having
        // waited for every child.
        return rv.findViewHolderForAdapterPosition(position);
    }


    /** The one message (or notification) stored under path. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> only(String path) {
        // Fails unless the node has exactly one child, then returns that child's map. Zero or
        // several messages under the path both fail here.
        Map<String, Object> all = readMap(path);
        assertEquals(1, all.size());
        return (Map<String, Object>) all.values().iterator().next();
    }

    static int icon(RecyclerView rv, int position) {
        ImageView state = row(rv, position).itemView.findViewById(R.id.stateTextIV);
        // Gives the resource id the state icon was inflated from, or 0 when the icon is not
        // visible, so 0 means "no state shown" in the assertions.
        return state.getVisibility() == View.VISIBLE ? shadowOf(state.getDrawable()).getCreatedFromResId() : 0;
    }

    static int shown(RecyclerView rv, int position, int id) {
        // Returns the View visibility constant of the view with that id inside the row.
        return row(rv, position).itemView.findViewById(id).getVisibility();
    }

    static void write(File file, int size) {
        // Creates the parent directories first, because recorder and storage paths may not exist
        // yet. It then writes size zero bytes, so only the length carries meaning.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        } catch (IOException e) {
            // Wrapped unchecked so the helper can be called from tests and lambdas without a
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB bitmap compressed at quality 90. Decoding it back keeps the width and
        // height, which are the only values the picture tests check.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The host's media scanner, which Robolectric's media provider lacks: Android hands the camera
     * a file: output through it (the camera then writes that file).
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call, whatever the method or arguments, with a bundle holding one fixed
         * content URI under EXTRA_STREAM. It is registered under the "media" authority only in the
         * picture test, just before the camera path.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/99"));
            return out;
        }

        /**
         * The remaining provider operations do nothing: creation succeeds, queries return null and
         * writes report zero rows.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Picks the chooser's button and answers the picker or camera as the host would. */
    static void sendPicture(ChatActivity chat, int button, Intent result) {
        click(chat, R.id.send_image_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the chooser button's handler so the picker or camera intent is started before it is
        // read back.
        idle();
        // The started-for-result intent is needed so receiveResult can route the answer to the
        // request the screen made.
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        // The negative button is the camera path here. The camera writes the file it was handed,
        // so the test writes a 300x200 JPEG to temp.jpg on external storage before reporting
        // success.
        if (button == DialogInterface.BUTTON_NEGATIVE) {
            try (FileOutputStream file = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.jpg"))) {
                file.write(jpeg(300, 200));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Delivers RESULT_OK with the given data. For the camera the data is null and the picture
        // is only in the file.
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    static void touch(View button, int action, float x) {
        // A synthetic event at (x, 0) with zero down and event times; idle() then lets any posted
        // work from the touch listener run.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0, 0));
        idle();
    }

    /** Presses the record button, lets the host's recorder write size bytes, and releases at upX. */
    static File record(ChatActivity chat, int size, float upX) {
        // upX decides the outcome in these tests. A release at 100 is expected to cancel and
        // delete the clip, while releases at 10 and 30 are expected to send it.
        File file = hold(chat, size);
        touch(chat.findViewById(R.id.sendAudioBTN), MotionEvent.ACTION_UP, upX);
        return file;
    }

    /** Presses the record button and lets the host's recorder write size bytes for a few ms. */
    static File hold(ChatActivity chat, int size) {
        View button = chat.findViewById(R.id.sendAudioBTN);
        // The press starts recording; the x of 10 is the same start point used for every release
        // distance below.
        touch(button, MotionEvent.ACTION_DOWN, 10);
        try {
            // The button's touch listener is the RecordHelper instance, and its private recorder
            // field gives the MediaRecorder the app started.
            Field recorder = RecordHelper.class.getDeclaredField("recorder");
            recorder.setAccessible(true);
            ShadowMediaRecorder host = shadowOf((android.media.MediaRecorder) recorder.get(shadowOf(button).getOnTouchListener()));
            // Confirms the press really started recording before its output path is trusted.
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, host.getState());
            File file = new File(host.getOutputPath());
            // The shadow recorder writes nothing, so the test fills the app's output path itself
            // with size bytes.
            write(file, size);
            // Puts at least 5 ms of wall-clock time between the press and the release that
            // follows.
            Thread.sleep(5);
            return file;
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void offerChatButtonOpensConversationWithTextPictureAndVoiceRows() {
        String peer = signIn("سالم", "771234567");
        // Opening a chat while signed out is expected to lead to phone verification instead.
        FirebaseAuth.getInstance().signOut();
        next(openChat(peer), phone_vertication.class);

        // The offer belongs to the peer, so its chat button opens a conversation with that peer.
        Map<String, Object> offer = HomeTest.offer("o1", "بيع", "صنعاء - حدة", "5000000", "يمني");
        offer.put("uid", peer);
        offer.put("user_phone", "+967771234567");
        offer.put("offer_discription", "");
        put("offers/o1", offer);
        String me = signIn("علي", "772345678");
        String chat = "users/" + me + "/chats/" + peer + "/";
        // Three stored messages from the peer: a seen text, and an image and an audio clip both
        // still marked "uploading".
        put(chat + "m1", msg(peer, "text", "msgText", "مرحبا", "msgState", "seen"));
        put(chat + "m2", msg(peer, "image", "thumb_image", "uploading", "image", "uploading"));
        put(chat + "m3", msg(peer, "audio", "audio", "uploading", "audioName", "1"));

        Main2Activity home = start(Main2Activity.class);
        RecyclerView offers = home.findViewById(R.id.offers_recycler);
        waitUntil(() -> offers.getChildCount() == 1);
        offers.getChildAt(0).performClick();
        offer_view view = next(home, offer_view.class);
        click(view, R.id.button);
        // The path runs home list, offer view, chat button, and ends on a chat showing the three
        // seeded messages.
        RecyclerView rv = rows(next(view, ChatActivity.class), 3);
        // Each message type must map to its own view holder class.
        assertTrue(row(rv, 0) instanceof TextHolder);
        assertEquals("مرحبا", ((TextView) row(rv, 0).itemView.findViewById(R.id.chat_TV)).getText().toString());
        assertTrue(row(rv, 1) instanceof ImageHolder);
        assertTrue(row(rv, 2) instanceof AudioHolder);
    }

    @Test
    public void textIsSentToBothCopiesAndPeerIsNotified() {
        String peer = signIn("سالم", "771234567");
        String me = signIn("علي", "772345678");
        ChatActivity chat = openChat(peer);
        click(chat, R.id.sendMsgBTN);
        // Sending with an empty input only shows a toast; the assertion below checks nothing was
        // written to my chats.
        assertEquals("لا يوجد محتوى لإرساله", lastToast());
        assertNull(read("users/" + me + "/chats"));

        type(chat, R.id.message_ET, "السلام عليكم");
        click(chat, R.id.sendMsgBTN);
        RecyclerView rv = rows(chat, 1);
        Map<String, Object> mine = only("users/" + me + "/chats/" + peer);
        assertEquals("السلام عليكم", mine.get("msgText"));
        assertEquals("sent", mine.get("msgState"));
        // The peer's copy is stored under the same msgId and must equal my copy field for field.
        assertEquals(mine, readMap("users/" + peer + "/chats/" + me + "/" + mine.get("msgId")));
        Map<String, Object> note = only("notifications/" + peer);
        assertEquals("علي", note.get("name"));
        assertEquals(me, note.get("from_user_id"));
        assertEquals(R.drawable.ic_sent, icon(rv, 0));
        // The input field is cleared after a successful send.
        assertEquals("", chat.message_ET.getText().toString());
    }

    @Test
    public void picturesFromGalleryAndCameraAreUploadedShownAndOpened() {
        String peer = signIn("سالم", "771234567");
        String me = signIn("علي", "772345678");
        ChatActivity chat = openChat(peer);
        // A media store row plus a registered input stream makes opening the picked URI yield a
        // 1024x768 JPEG.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "7.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri picked = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        byte[] photo = jpeg(1024, 768);
        shadowOf(chat.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
        sendPicture(chat, DialogInterface.BUTTON_POSITIVE, new Intent().setData(picked));
        // Registered only after the gallery path, so only the camera path below goes through
        // MediaScanner.call.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        sendPicture(chat, DialogInterface.BUTTON_NEGATIVE, null);
        String mine = "users/" + me + "/chats/" + peer, theirs = "users/" + peer + "/chats/" + me;
        // Waits until both pictures have reached the peer's copy, which means both uploads
        // finished.
        waitUntil(() -> readMap(theirs) != null && readMap(theirs).size() == 2);

        // The gallery picture at 1024x768 is expected to be stored halved at 512x384, while the
        // camera's 300x200 is kept as is. The list order assumes that key order matches send
        // order.
        int[][] sizes = {{512, 384}, {300, 200}};
        int i = 0;
        // The TreeMap sorts my messages by key, so i walks the expected sizes in that order.
        for (Object sent : new TreeMap<>(readMap(mine)).values()) {
            Map<?, ?> m = (Map<?, ?>) sent;
            assertEquals("image", m.get("msgType"));
            // The image field is a URI whose path is a local file, which is decoded to check the
            // stored size.
            Bitmap stored = BitmapFactory.decodeFile(Uri.parse((String) m.get("image")).getPath());
            assertEquals(sizes[i][0], stored.getWidth());
            assertEquals(sizes[i++][1], stored.getHeight());
            // The peer's copy must contain a message with the same image URL and msgId, not just
            // the same count.
            assertTrue(readMap(theirs).values().stream().anyMatch(c -> ((Map<?, ?>) c).get("image").equals(m.get("image"))
                    && ((Map<?, ?>) c).get("msgId").equals(m.get("msgId"))));
        }
        RecyclerView rv = rows(chat, 2);
        // The 300x200 picture replaces its 200x200 thumbnail, which shows first.
        Supplier<Drawable> picture = () -> ((ImageView) row(rv, 1).itemView.findViewById(R.id.chat_Img)).getDrawable();
        // Waits until the 300-pixel-wide full picture has replaced the thumbnail in the second
        // row.
        waitUntil(() -> picture.get() instanceof BitmapDrawable && ((BitmapDrawable) picture.get()).getBitmap().getWidth() == 300);
        assertEquals(300, ((BitmapDrawable) picture.get()).getBitmap().getWidth());
        // The row's progress bar is hidden once the picture is shown.
        assertEquals(View.GONE, shown(rv, 1, R.id.PB));
        row(rv, 1).itemView.findViewById(R.id.chat_Img).performClick();
        idle();
        // Tapping the picture opens an ImageDialog under this tag, carrying the URL of the last
        // sent message.
        Fragment dialog = chat.getSupportFragmentManager().findFragmentByTag("صورة");
        assertTrue(dialog instanceof ImageDialog);
        assertEquals(((Map<?, ?>) new TreeMap<>(readMap(mine)).lastEntry().getValue()).get("image"), dialog.getArguments().getString("url"));
    }

    @Test
    public void twoPicturesSentTogetherKeepTheirOwnMessages() {
        String peer = signIn("سالم", "771234567");
        String me = signIn("علي", "772345678");
        ChatActivity chat = openChat(peer);
        // Opens the chooser twice before any result comes back, so two picker requests are
        // outstanding at once.
        for (int i = 0; i < 2; i++) {
            click(chat, R.id.send_image_btn);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
        // both pictures come back before the first one's uploads are done
        for (int height : new int[]{768, 512}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, height + ".jpg");
            Uri picked = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            byte[] photo = jpeg(1024, height);
            shadowOf(chat.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        String mine = "users/" + me + "/chats/" + peer, theirs = "users/" + peer + "/chats/" + me;
        waitUntil(() -> readMap(theirs) != null && readMap(theirs).size() == 2);
        // Both pictures are 1024 wide, so halving gives heights 768 → 384 and 512 → 256. Matching
        // each message's height shows that no result overwrote the other's message.
        int[] heights = {384, 256};
        int i = 0;
        for (Object sent : new TreeMap<>(readMap(mine)).values()) {
            Map<?, ?> m = (Map<?, ?>) sent;
            assertEquals(heights[i++], BitmapFactory.decodeFile(Uri.parse((String) m.get("image")).getPath()).getHeight());
            assertTrue(readMap(theirs).values().stream().anyMatch(c -> ((Map<?, ?>) c).get("image").equals(m.get("image"))
                    && ((Map<?, ?>) c).get("msgId").equals(m.get("msgId"))));
        }
    }

    @Test
    public void chatOpenedWithoutPeerCloses() {
        signIn("علي", "772345678");
        // The intent carries "body" but no "uid", and the activity is expected to finish during
        // create().
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("body", "")).create().get();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void holdingTheRecordButtonSendsVoice() {
        String peer = signIn("سالم", "771234567");
        String me = signIn("علي", "772345678");
        ChatActivity chat = openChat(peer);
        // 2000 bytes released at x = 30, a distance that is expected to send rather than cancel.
        File clip = record(chat, 2000, 30);
        String mine = "users/" + me + "/chats/" + peer, theirs = "users/" + peer + "/chats/" + me;
        // Waits until the peer's single message has its real audio URL instead of "uploading".
        waitUntil(() -> readMap(theirs) != null && !only(theirs).get("audio").equals("uploading"));

        Map<String, Object> sent = only(mine);
        assertEquals("audio", sent.get("msgType"));
        // The local clip's file name must be the stored audioName plus ".3gp".
        assertEquals(clip.getName(), sent.get("audioName") + ".3gp");
        // The uploaded file must hold exactly the 2000 bytes written at the recorder's output
        // path.
        assertEquals(2000, new File(Uri.parse((String) sent.get("audio")).getPath()).length());
        assertEquals(sent.get("audio"), only(theirs).get("audio"));
        assertEquals(chat.getString(R.string.new_msg_from), only("notifications/" + peer).get("body"));
        RecyclerView rv = rows(chat, 1);
        assertTrue(row(rv, 0) instanceof AudioHolder);
        assertEquals(View.VISIBLE, shown(rv, 0, R.id.playAudioBTN));
    }

    @Test
    public void voiceClipsRecordedOneAfterAnotherAreEachSentWithTheirOwnFile() {
        String peer = signIn("سالم", "771234567");
        String me = signIn("علي", "772345678");
        ChatActivity chat = openChat(peer);
        File first = hold(chat, 2000);
        // the next press comes before the first clip's messages are written
        chat.findViewById(R.id.sendAudioBTN).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 0, 0));
        File second = record(chat, 3000, 10);
        // Both clips are recorded into the same folder, so a name clash there would mix them up.
        assertEquals(first.getParentFile(), second.getParentFile());
        String mine = "users/" + me + "/chats/" + peer, theirs = "users/" + peer + "/chats/" + me;
        waitUntil(() -> readMap(theirs) != null && readMap(theirs).size() == 2
                && readMap(theirs).values().stream().noneMatch(m -> "uploading".equals(((Map<?, ?>) m).get("audio"))));
        // Each message's uploaded file must have the same length as the local file of the same
        // name, so the 2000-byte and 3000-byte clips stay with their own messages.
        for (Object sent : readMap(mine).values()) {
            File stored = new File(Uri.parse((String) ((Map<?, ?>) sent).get("audio")).getPath());
            assertEquals(((Map<?, ?>) sent).get("audioName") + ".3gp", stored.getName());
            assertEquals(new File(first.getParentFile(), stored.getName()).length(), stored.length());
        }
    }

    @Test
    public void voiceSlidRightOrTooShortIsDropped() {
        String peer = signIn("سالم", "771234567");
        String me = signIn("علي", "772345678");
        ChatActivity chat = openChat(peer);
        // A release at 100 is expected to cancel: the clip file is deleted and the cancel toast
        // shows.
        File cancelled = record(chat, 2000, 100);
        assertFalse(cancelled.exists());
        assertEquals(chat.getString(R.string.canceled), lastToast());
        // Released at 10 like the sent clips, but only 1000 bytes and held briefly; it is expected
        // to be dropped.
        record(chat, 1000, 10);
        // Gives any delayed upload a second to run before checking that neither user's chats node
        // was written.
        idleFor(1000);
        assertNull(read("users/" + me + "/chats"));
        assertNull(read("users/" + peer + "/chats"));
    }

    @Test
    public void peerVoiceIsDownloadedThenPlaysPausesAndResumes() {
        String peer = signIn("سالم", "771234567");
        String me = signIn("علي", "772345678");
        // The file the message's audio URI points to, holding 3000 bytes for the download to
        // fetch.
        File upload = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/Chats/" + peer + "/555.3gp");
        write(upload, 3000);
        File local = new File(RecordHelper.CHAT_FOLDER + "555.3gp");
        // The local copy is removed first, so the row has to download the clip before it can play.
        local.delete();
        put("users/" + me + "/chats/" + peer + "/m1", msg(peer, "audio", "audio", Uri.fromFile(upload).toString(), "audioName", "555"));
        // Every media source the player opens reports a 4000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));

        RecyclerView rv = rows(openChat(peer), 1);
        waitUntil(() -> shown(rv, 0, R.id.playAudioBTN) == View.VISIBLE);
        // The downloaded local copy must have the uploaded file's 3000 bytes.
        assertEquals(3000, local.length());
        View play = row(rv, 0).itemView.findViewById(R.id.playAudioBTN);
        // Three taps on the same button: play, then pause, then resume, all on the shared static
        // player.
        play.performClick();
        assertTrue(AudioHolder.player.isPlaying());
        // Playback reads the local copy in the chat folder, not the remote URI.
        assertEquals(DataSource.toDataSource(local.getAbsolutePath()), shadowOf(AudioHolder.player).getDataSource());
        play.performClick();
        assertFalse(AudioHolder.player.isPlaying());
        play.performClick();
        assertTrue(AudioHolder.player.isPlaying());
    }

    @Test
    public void tappingAnotherPeerVoiceRowPlaysItsOwnClip() {
        String peer = signIn("سالم", "771234567");
        String me = signIn("علي", "772345678");
        for (String name : new String[]{"601", "602"}) {
            write(new File(RecordHelper.CHAT_FOLDER + name + ".3gp"), 3000);
            put("users/" + me + "/chats/" + peer + "/m" + name, msg(peer, "audio", "audio", "file:///" + name, "audioName", name));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));

        RecyclerView rv = rows(openChat(peer), 2);
        // A peer's audio row is expected to align its content to the end.
        assertEquals(Gravity.END, ((LinearLayout.LayoutParams) row(rv, 1).itemView.findViewById(R.id.audioLL).getLayoutParams()).gravity);
        row(rv, 0).itemView.findViewById(R.id.playAudioBTN).performClick();
        // Tapping a second row after the first must switch the shared player to that row's clip.
        row(rv, 1).itemView.findViewById(R.id.playAudioBTN).performClick();
        assertTrue(AudioHolder.player.isPlaying());
        assertEquals(DataSource.toDataSource(new File(RecordHelper.CHAT_FOLDER + "602.3gp").getAbsolutePath()), shadowOf(AudioHolder.player).getDataSource());
    }

    @Test
    public void clipPlayedToItsEndIsNotReplayedByAnotherChatsRow() {
        String first = signIn("سالم", "771234567");
        String second = signIn("هادي", "773456789");
        String me = signIn("علي", "772345678");
        for (String peer : new String[]{first, second}) {
            write(new File(RecordHelper.CHAT_FOLDER + peer + ".3gp"), 3000);
            // Each peer gets one clip named after that peer's uid.
            put("users/" + me + "/chats/" + peer + "/m1", msg(peer, "audio", "audio", "file:///" + peer, "audioName", peer));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));

        ChatActivity chat = openChat(first);
        row(rows(chat, 1), 0).itemView.findViewById(R.id.playAudioBTN).performClick();
        // Advancing 5000 ms passes the 4000 ms duration, so the first clip has played to its end.
        idleFor(5000);
        assertFalse(AudioHolder.player.isPlaying());
        chat.finish();
        // The row in the second chat must start its own clip rather than replay the finished one
        // still set on the static player.
        row(rows(openChat(second), 1), 0).itemView.findViewById(R.id.playAudioBTN).performClick();
        assertTrue(AudioHolder.player.isPlaying());
        assertEquals(DataSource.toDataSource(new File(RecordHelper.CHAT_FOLDER + second + ".3gp").getAbsolutePath()), shadowOf(AudioHolder.player).getDataSource());
    }

    @Test
    public void peerVoiceThatFailsToDownloadIsNotOfferedForPlay() {
        String peer = signIn("سالم", "771234567");
        String me = signIn("علي", "772345678");
        File upload = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/Chats/" + peer + "/556.3gp");
        // With no file at the URI the download must fail.
        upload.delete();
        put("users/" + me + "/chats/" + peer + "/m1", msg(peer, "audio", "audio", Uri.fromFile(upload).toString(), "audioName", "556"));

        RecyclerView rv = rows(openChat(peer), 1);
        waitUntil(() -> "Something went wrong".equals(lastToast()));
        assertEquals(View.GONE, shown(rv, 0, R.id.playAudioBTN));
        // A failed download leaves no partial local file behind.
        assertFalse(new File(RecordHelper.CHAT_FOLDER + "556.3gp").exists());
    }

    @Test
    public void peerTextIsMarkedSeenInBothCopiesWhenShown() {
        String peer = signIn("سالم", "771234567");
        String me = signIn("علي", "772345678");
        // The same peer message, marked sent, is stored in both copies under key k1.
        Map<String, Object> text = msg(peer, "text", "msgId", "k1", "msgText", "أهلا", "msgState", "sent");
        put("users/" + me + "/chats/" + peer + "/k1", text);
        put("users/" + peer + "/chats/" + me + "/k1", text);
        rows(openChat(peer), 1);
        // Showing the row must mark the message seen in the peer's copy and in mine.
        waitUntil(() -> "seen".equals(read("users/" + peer + "/chats/" + me + "/k1/msgState")));
        assertEquals("seen", read("users/" + peer + "/chats/" + me + "/k1/msgState"));
        assertEquals("seen", read("users/" + me + "/chats/" + peer + "/k1/msgState"));
    }

    @Test
    public void rowTypeStateIconAndSeenFollowTheMessage() {
        String peer = signIn("سالم", "771234567");
        String me = signIn("علي", "772345678");
        String chat = "users/" + me + "/chats/" + peer + "/";
        // My messages in the three states must show the matching icons in the first three rows.
        put(chat + "k1", msg(me, "text", "msgId", "k1", "msgText", "1", "msgState", "sending"));
        put(chat + "k2", msg(me, "text", "msgId", "k2", "msgText", "2", "msgState", "sent"));
        put(chat + "k3", msg(me, "text", "msgId", "k3", "msgText", "3", "msgState", "seen"));
        // A peer message marked sending gets no icon and, as checked below, keeps its state.
        put(chat + "k4", msg(peer, "text", "msgId", "k4", "msgText", "4", "msgState", "sending"));
        // A location message is shown by the text holder using its msgText.
        put(chat + "k5", msg(peer, "location", "msgId", "k5", "msgText", "5"));
        // Image and audio rows still marked "uploading" show their progress bars.
        put(chat + "k6", msg(peer, "image", "thumb_image", "uploading", "image", "uploading"));
        put(chat + "k7", msg(peer, "audio", "audio", "uploading", "audioName", "777"));

        RecyclerView rv = rows(openChat(peer), 7);
        // gives a wrong download of the "uploading" clip time to end
        waitUntil(() -> shown(rv, 6, R.id.playAudioBTN) == View.VISIBLE);
        assertEquals(R.drawable.ic_sending, icon(rv, 0));
        assertEquals(R.drawable.ic_sent, icon(rv, 1));
        assertEquals(R.drawable.ic_seen, icon(rv, 2));
        assertEquals(0, icon(rv, 3));
        // My sent message keeps its state; only the peer's messages are candidates for marking
        // seen.
        assertEquals("sent", read(chat + "k2/msgState"));
        assertEquals("sending", read(chat + "k4/msgState"));
        assertTrue(row(rv, 4) instanceof TextHolder);
        assertEquals("5", ((TextView) row(rv, 4).itemView.findViewById(R.id.chat_TV)).getText().toString());
        assertTrue(row(rv, 5) instanceof ImageHolder);
        assertEquals(View.VISIBLE, shown(rv, 5, R.id.PB));
        assertTrue(row(rv, 6) instanceof AudioHolder);
        assertEquals(View.VISIBLE, shown(rv, 6, R.id.PB1));
        assertEquals(View.GONE, shown(rv, 6, R.id.playAudioBTN));
    }

    /**
     * Scans the toolbar's children for a TextView containing a word that appears in both expected
     * presence texts. It returns null until the peer's status has been shown.
     */
    static String presence(ChatActivity chat) {
        androidx.appcompat.widget.Toolbar bar = chat.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().contains("متصل")) return ((TextView) v).getText().toString();
        }
        return null;
    }

    @Test
    public void chatFromNotificationShowsPeerNameAndPresence() {
        String peer = signIn("سالم", "771234567");
        start(Main2Activity.class);
        // Opening home as the peer writes that peer's status node, which the chat later follows.
        waitUntil(() -> read("users/" + peer + "/status") != null);
        signIn("علي", "772345678");
        // Home opened with the notification's from_user_id and body extras is expected to go
        // straight to that peer's chat.
        Main2Activity home = start(Main2Activity.class, new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class)
                .putExtra("from_user_id", peer).putExtra("body", "لديك رسالة جديدة من "));
        ChatActivity chat = next(home, ChatActivity.class);
        waitUntil(() -> presence(chat) != null);
        assertEquals("سالم", ((androidx.appcompat.widget.Toolbar) chat.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("متصل الآن", presence(chat));

        // A status 75 s old counts as offline, while 45 s counts as online; removing the status
        // also counts as offline.
        put("users/" + peer + "/status", String.valueOf(System.currentTimeMillis() - 75000));
        assertEquals("غير متصل", presence(chat));
        put("users/" + peer + "/status", String.valueOf(System.currentTimeMillis() - 45000));
        assertEquals("متصل الآن", presence(chat));
        put("users/" + peer + "/status", null);
        assertEquals("غير متصل", presence(chat));
        // a closed chat no longer follows the peer
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
        // After the destroy, a fresh status must not change the text.
        put("users/" + peer + "/status", String.valueOf(System.currentTimeMillis()));
        assertEquals("غير متصل", presence(chat));
    }
}
