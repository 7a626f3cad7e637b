package com.lorbelix.a3qarat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseHost;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorbelix.NewFiles.Activities.ChatActivity;
import com.lorbelix.a3qarat.Activities.phone_vertication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/**
 * Shared steps of the tests: an empty database and a signed-out user before each test, starting
 * screens as Android does, letting the main looper run, and reading the database stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetHost() {
        DatabaseHost.reset();
        FirebaseAuth.getInstance().signOut();
        // FileProvider caches its paths for the process; each test has its own storage folders
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /** The user leaves the chats opened in a test, so their presence timers stop before the next test. */
    @After
    public void closeChats() {
        for (androidx.test.runner.lifecycle.Stage stage : androidx.test.runner.lifecycle.Stage.values())
            for (Activity left : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))
                if (left instanceof ChatActivity && stage != androidx.test.runner.lifecycle.Stage.DESTROYED)
                    androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(left);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, also while background work (AsyncTask) ends, until done holds (5 s at most).
     * The looper clock moves on as the real one does, so delayed messages (Picasso hands its images
     * over 200 ms apart) come in.
     */
    public static void waitUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idleFor(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    /**
     * The activity that from started last (Robolectric hands them back newest first), checked to be
     * of class cls, started as Android would.
     */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", expected " + cls.getName());
        }
        return start(cls, intent);
    }

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** Writes value at path and lets the listeners run. */
    public static void put(String path, Object value) {
        db(path).setValue(value);
        idle();
    }

    /** The value at path as the app would read it (Long/Double/String/Boolean/Map, or null). */
    public static Object read(String path) {
        final Object[] out = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> readMap(String path) {
        return (Map<String, Object>) read(path);
    }

    /** Signs in through the app's own sign-in screen; returns the uid. */
    public static String signIn(String name, String phone) {
        phone_vertication screen = start(phone_vertication.class);
        type(screen, R.id.name_ET, name);
        type(screen, R.id.phone_ET, phone);
        // sign-in starts the re-owning tasks: let them read the database before the test writes.
        // They are counted from execute() on, as a pool thread may start them late.
        final java.util.concurrent.atomic.AtomicInteger running = new java.util.concurrent.atomic.AtomicInteger();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        click(screen, R.id.sign_in_btn);
        waitUntil(() -> running.get() == 0);
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        screen.finish();
        return FirebaseAuth.getInstance().getUid();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
