/*
 * Polls a condition up to 200 times. Before each check it idles Robolectric's main looper, and
 * after each miss it sleeps 50 ms, so results that background threads post to the main thread get
 * run.
 */
package com.music.player.s20.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits (up to 10 s) for background work, running the main looper meanwhile. */
public final class Waits {

    private Waits() {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // 200 × 50 ms of sleep makes the 10 s named here; the time spent idling comes on top.
        throw new AssertionError("condition not met in 10 s");
    }
}
