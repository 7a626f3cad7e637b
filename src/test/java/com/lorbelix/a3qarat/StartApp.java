/*
 * Drives the app the way a device would. Each round drains the intents that every activity on the
 * stack has started and launches them in start order. It then advances the main looper two seconds
 * and drops finishing activities. The loop stops after a round that starts nothing, or after
 * twenty rounds. The last activity left on the stack is reported, and its visible views are
 * printed as an indented tree.
 */
package com.lorbelix.a3qarat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: launches the manifest's launcher activity under Robolectric, starts every
 * activity it starts in turn as Android would, lets timers run, and prints the screen left on top.
 * Run with: mvn -B test -Dtest=StartApp (plain `mvn test` skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // If the manifest declares no launcher activity this is null, and launch fails on
        // getComponent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorbelix.a3qarat");
        List<Activity> stack = new ArrayList<>();
        stack.add(launch(launch));
        // The twenty-round cap bounds screens that keep starting each other.
        for (int round = 0; round < 20; round++) {
            boolean started = false;
            // stack.size() is re-read each pass, so activities appended in this round are drained
            // in the same round.
            for (int i = 0; i < stack.size(); i++) {
                // Robolectric hands the started intents back newest first
                List<Intent> intents = new ArrayList<>();
                Intent next;
                while ((next = shadowOf(stack.get(i)).getNextStartedActivity()) != null) intents.add(0, next);
                for (Intent intent : intents) stack.add(launch(intent));
                started |= !intents.isEmpty();
            }
            // Two seconds per round lets delayed posts such as splash timers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // With finishing activities removed, the top is the last live one; if every activity
            // finished, get(size - 1) throws.
            stack.removeIf(Activity::isFinishing);
            if (!started) break;
        }
        Activity top = stack.get(stack.size() - 1);
        System.out.println("Screen on top: " + top.getClass().getName());
        print(top.getWindow().getDecorView(), "");
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Only intents with an explicit component can be resolved this way; a missing class throws
        // ClassNotFoundException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Some ids have no resource entry name; the NotFoundException is swallowed and the
                // line simply has no #name.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are printed two spaces deeper than their parent.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
