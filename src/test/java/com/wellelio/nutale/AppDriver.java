/*
 * Keeps a list of Screen records as the back stack, top last, and moves the app forward in steps.
 * Each step runs the main looper for 100 ms, collects startActivityForResult calls from the top
 * screen, then either builds the next started activity or handles one finishing screen. launch and
 * settle loop until ten quiet steps come in a row; waitFor loops until its condition holds.
 * Lifecycle calls follow device order: the caller pauses, the new screen is created and resumed,
 * then the caller stops.
 */
package com.wellelio.nutale;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part for the app's screens under Robolectric: every activity the app starts
 * is created on top of a back stack, a finished one is removed and its result goes back to the
 * screen that asked for it, while the main looper runs with the clock moving.
 */
public class AppDriver {

    /**
     * One activity on the stack: resumed says whether it needs pause and stop before destroy,
     * forResult that it was started for a result, finishSeen that its finishing was seen in an
     * earlier step.
     */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        boolean forResult;
        boolean resumed;
        boolean finishSeen;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Result requests not yet matched to a started screen; start removes the one it matches.
     */
    private final List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();

    /** Starts the given screen and follows the app until no screen starts or finishes for a second. */
    public Activity launch(Intent intent) throws Exception {
        start(intent);
        return settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public Activity settle() throws Exception {
        // A step that changes the stack sets the count to -1, which the loop's ++ makes 0, so the
        // loop ends only after ten unchanged steps in a row.
        for (int quiet = 0; quiet < 10; quiet++) {
            if (step()) {
                quiet = -1;
            }
        }
        return top();
    }

    /** Follows the app until the condition holds (at most 30 s). */
    public Activity waitFor(Callable<Boolean> condition) throws Exception {
        // At most 300 steps; the condition is checked once more afterwards so the last step
        // counts.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            step();
        }
        if (!condition.call()) {
            throw new AssertionError("condition not met, top screen: " + top());
        }
        return top();
    }

    /** One tick: 100 ms of main looper, then one start or finish handled. True when the stack changed. */
    private boolean step() throws Exception {
        // The short real sleep lets background threads post their results before the looper runs.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (top() != null) {
            // Activity.startActivity records a request code of -1, so only requests with a real
            // code are kept for start to match.
            for (ShadowActivity.IntentForResult r; (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                if (r.requestCode >= 0) {
                    forResults.add(r);
                }
            }
        }
        // One started intent is taken per step, so a chain of starts spans several steps.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            start(next);
            return true;
        }
        // Scanning from the top, only the highest finishing screen is handled in a step.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.controller.get().isFinishing()) {
                // as on a device, a finished screen stops a moment later, its observers still active
                if (screen.finishSeen) {
                    finish(i);
                }
                // Seen in one step, removed in the next; either way the step counts as a change,
                // so settle keeps going.
                screen.finishSeen = true;
                return true;
            }
        }
        return false;
    }

    private void start(Intent intent) throws Exception {
        // An intent with no component or for another package is logged and dropped, and nothing is
        // pushed.
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            System.out.println("[driver] leaves the app: " + intent);
            return;
        }
        Screen screen = new Screen();
        screen.intent = intent;
        // Only the first matching request is taken; Intent.FilterComparison compares action, data,
        // type, component and categories, not extras.
        for (int i = 0; i < forResults.size() && !screen.forResult; i++) {
            if (new Intent.FilterComparison(forResults.get(i).intent).equals(new Intent.FilterComparison(intent))) {
                screen.forResult = true;
                forResults.remove(i);
            }
        }
        // CLEAR_TASK destroys every screen, top down, before the new one is built.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.size() - 1);
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
        // A singleTask activity already on the stack is reused: screens above it are destroyed, it
        // gets the intent through onNewIntent and is resumed, and no new instance is built.
        for (int i = 0; i < stack.size(); i++) {
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && type.isInstance(stack.get(i).controller.get())) {
                while (stack.size() > i + 1) {
                    remove(stack.size() - 1);
                }
                stack.get(i).controller.newIntent(intent);
                resume(stack.get(i));
                return;
            }
        }
        Screen caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Pausing before setup and stopping after puts the caller's onPause before the new
        // screen's onCreate and its onStop after the new screen's onResume.
        if (caller != null && caller.resumed) {
            caller.controller.pause();
        }
        screen.controller = Robolectric.buildActivity(type, intent).setup();
        screen.resumed = true;
        if (caller != null && caller.resumed) {
            caller.controller.stop();
            caller.resumed = false;
        }
        stack.add(screen);
    }

    private static void resume(Screen screen) {
        if (!screen.resumed) {
            // A stopped screen goes through onStart then onResume; a resumed one is left alone.
            screen.controller.start().resume();
            screen.resumed = true;
        }
    }

    /** A finished screen leaves; if it is the top one, the screen below comes back with its result. */
    private void finish(int index) {
        Screen done = stack.get(index);
        // A finishing screen below the top is only removed; its result goes nowhere and the top
        // screen is left as it is.
        boolean wasTop = index == stack.size() - 1;
        remove(index);
        if (wasTop && !stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            // as on a device: onStart, then the result, then onResume
            below.controller.start();
            // Only a screen started for a result hands one back, matched to the caller's request
            // through the intent that started it.
            if (done.forResult) {
                ShadowActivity shadow = shadowOf(done.controller.get());
                shadowOf(below.controller.get()).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            below.controller.resume();
            below.resumed = true;
        }
    }

    private void remove(int index) {
        Screen screen = stack.remove(index);
        // Only a resumed screen needs pause and stop; a stopped one goes straight to destroy.
        if (screen.resumed) {
            screen.controller.pause().stop();
        }
        screen.controller.destroy();
    }
}
