/*
 * Drives AppRater under Robolectric by building MainActivity, whose setup counts one launch, after
 * seeding the preferences to fake earlier use. Each test then inspects the latest alert dialog.
 * Because the launch itself adds one, seeding 6 launches gives the seventh launch that may prompt.
 */
package com.ff2.followfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	private AlertDialog launch() {
		// Without the reset, getLatestAlertDialog could return a dialog from an earlier launch,
		// and null would no longer mean that this launch showed nothing.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The extra second puts the first launch slightly more than the given number of days ago, so 3
	 * days already passes the time limit.
	 */
	private void usedSince(long launches, long days) {
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0).edit()
				.putLong("launch_count", launches)
				.putLong("date_firstlaunch", System.currentTimeMillis() - days * DAY - 1000).commit();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The button dismisses the dialog through a message posted to the main looper, so the
		// looper must run before isShowing can be false.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void promptsOnlyAfterEnoughLaunchesAndDays() {
		// With fresh preferences this is launch 1, which is far below both limits.
		assertNull(launch());
		usedSince(5, 3);
		assertNull(launch());
		usedSince(10, 2);
		assertNull(launch());
		// 6 stored plus this launch makes 7, and the first launch is 3 days and a second ago, so
		// both limits are met.
		usedSince(6, 3);
		assertTrue(launch().isShowing());
	}

	@Test
	public void rateOpensStorePageAndNeverAsksAgain() {
		usedSince(6, 3);
		click(launch(), AlertDialog.BUTTON_POSITIVE);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.ff2.followfever", intent.getDataString());
		assertNull(launch());
	}

	@Test
	public void rateWithoutAStoreDoesNotCrash() {
		usedSince(6, 3);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(launch(), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void laterAsksAgainButNoThanksNeverDoes() {
		usedSince(6, 3);
		click(launch(), AlertDialog.BUTTON_NEUTRAL);
		click(launch(), AlertDialog.BUTTON_NEGATIVE);
		assertNull(launch());
	}
}
