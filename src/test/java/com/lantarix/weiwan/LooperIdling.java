package com.lantarix.weiwan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while the app's HTTP replies come back on other threads.
 */
public class LooperIdling {

	/** Idles the main looper until the condition holds, at most 10 s; returns whether it held. */
	public static boolean idleUntil(BooleanSupplier condition) {
		// Wall-clock time, since the replies come from real threads that the looper's clock does
		// not drive.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(50);
		}
		return false;
	}

	/** Idles the main looper for the given time, so that every reply due by then is handled. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(50);
		}
		// One last idle after the deadline handles work posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it.
			Thread.currentThread().interrupt();
		}
	}
}
