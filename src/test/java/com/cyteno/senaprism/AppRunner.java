package com.cyteno.senaprism;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as Android would and lets its threads and handler messages run. */
class AppRunner {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle(1500);
        return activity;
    }

    /** Ends the activity as Android would and runs now what its threads still post. */
    void finish() {
        if (controller != null)
            controller.pause().stop().destroy();
        settle(300);
    }

    /** Runs the main looper for about ms milliseconds of app time while worker threads go on. */
    static void settle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
    }

    /** Waits until the app has connected and shows the My Device page. */
    static void waitForMyDevice(MainActivity activity) {
        waitUntil("My Device", () -> activity.llMyDevicePage.getVisibility() == View.VISIBLE
                && activity.rlProgressBar.getVisibility() != View.VISIBLE);
    }

    /** Waits until the camera command under way has ended and actions are enabled again. */
    static void waitForCommand(MainActivity activity) {
        settle(200);
        waitUntil("the command", activity::actionEnabled);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds of real time. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
