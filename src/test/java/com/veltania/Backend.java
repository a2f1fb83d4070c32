/*
 * Helpers for Robolectric runs. waitFor drains the main looper repeatedly so that callbacks posted
 * by background network work get delivered. call makes a direct GET to the backend host used in
 * tests and returns the body as UTF-8 text.
 */
package com.veltania;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper while the SDK talks to the stand-in backend, and calls its test paths. */
public final class Backend {
	private Backend() {
	}

	/** Runs the main looper until done holds, for 20 s at most. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// idle runs everything queued on the paused main looper, and the 20 ms sleep between
			// rounds gives worker threads time to post their results.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A final idle delivers work posted during the round in which done became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** GET on the stand-in, e.g. call("/test/credit?account=a&amount=5"); returns the reply's text. */
	public static String call(String pathAndQuery) {
		try (InputStream in = new URL("https://sdk-api.example" + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any I/O failure is rethrown as an AssertionError, so the test fails at the call.
			throw new AssertionError(e);
		}
	}
}
