/*
 * Each call counts one app launch: it stores the launch count and the first-launch time in the
 * shared preferences, then shows a rate-the-app dialog only once there have been at least seven
 * launches and three days have passed. "Rate" and "No, thanks" both set the dontshowagain flag,
 * which makes every later call return at once without counting. "Later" leaves the flag unset, so
 * the dialog comes back on the next call that meets both limits.
 */
package com.ff2.followfever;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

public class AppRater {

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(
				MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		// The count is raised and committed before the check, so a stored 6 becomes 7, and 7 < 7
		// is false: the seventh call is the first that can prompt.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means nothing was stored yet, so the first call records the current time.
		if (date_firstlaunch == 0) {
			date_firstlaunch = System.currentTimeMillis();
		}
		prefs.edit().putLong("launch_count", launch_count)
				.putLong("date_firstlaunch", date_firstlaunch).commit();

		// Both limits must hold: 10 launches with a first launch only 2 days ago still returns
		// here.
		if (launch_count < LAUNCHES_UNTIL_PROMPT
				|| System.currentTimeMillis() < date_firstlaunch
						+ DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
			return;
		}

		final AlertDialog.Builder alertRate;

		// The constructor that takes a theme needs API level 11, so older devices get the default
		// theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			alertRate = new AlertDialog.Builder(context);
		} else {
			alertRate = new AlertDialog.Builder(context,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}

		alertRate.setTitle("Rate FollowFever");
		alertRate.setMessage("Enjoying FollowFever? Please rate it.");

		alertRate.setPositiveButton("Rate",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id="
											+ context.getPackageName())));
						} catch (ActivityNotFoundException ex) {
							// no store app: the prompt still ends
						}
					}
				});
		alertRate.setNeutralButton("Later", null);
		alertRate.setNegativeButton("No, thanks",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				});

		alertRate.create().show();
	}
}
