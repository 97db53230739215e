package dormeLix.ShoppingList.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Date;

import dormeLix.ShoppingList.R;

/**
 * Decides when to ask for a store rating. It uses the launch count, the days since the first
 * recorded launch and an opt-out flag kept in the "RateThisApp" preferences.
 */
public class ReviewController {

	
	private static final String TAG = "ReviewController";
	public static final boolean DEBUG = false;
	
	

	/**
	 * Preference keys
	 */
	private static final String PREF_NAME = "RateThisApp";
	private static final String KEY_INSTALL_DATE = "rta_install_date";
	private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
	private static final String KEY_OPT_OUT = "rta_opt_out";

	/**
	 * Constants
	 */
	public static final int INSTALL_DAYS = 45; // default
	public static final int LAUNCH_TIMES = 12; // default

	/**
	 * Member variables
	 */
	private static Date mInstallDate = new Date();
	private static int mLaunchTimes = 0;
	private static boolean mOptOut = false;

	/**
	 * Call this API when the launcher activity is launched.<br>
	 * It is better to call this API in onStart() of the launcher activity.
	 */
	public static void onStart(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// If it is the first launch, save the date in shared preference.
		if (pref.getLong(KEY_INSTALL_DATE, 0) == 0L) {
			Date now = new Date();
			editor.putLong(KEY_INSTALL_DATE, now.getTime());
			log("First install: " + now.toString());
		}

		// Increment launch times
		int launchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
		launchTimes++;
		editor.putInt(KEY_LAUNCH_TIMES, launchTimes);
		log("Launch times; " + launchTimes);

		// commit writes synchronously, so the values read back below already include this launch.
		editor.commit();

		// The static fields are refreshed only here. Choices made in the dialog take effect on the
		// next onStart.
		mInstallDate = new Date(pref.getLong(KEY_INSTALL_DATE, 0));
		mLaunchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
		mOptOut = pref.getBoolean(KEY_OPT_OUT, false);

		printStatus(context);
	}

	/**
	 * Show the rate dialog if the criteria is satisfied.
	 */
	public static void showRateDialogIfNeeded(Context context) {
		if (shouldShowRateDialog()) {
			showRateDialog(context);
		}
	}

	/**
	 * Check whether the rate dialog should be shown or not.
	 */
	private static boolean shouldShowRateDialog() {
		if (mOptOut) {
			return false;
		} else {
			// Either threshold is enough: the 12th launch, or 45 days after the first recorded
			// launch, whichever comes first.
			if (mLaunchTimes >= LAUNCH_TIMES) {
				return true;
			}
			// 1000 * 60 * 60 * 24 = 86,400,000 ms per day, which fits in an int. The division
			// truncates, so 44.9 days counts as 44.
			long installDays = (new Date().getTime() - mInstallDate.getTime()) / (1000 * 60 * 60 * 24);
			if (installDays >= INSTALL_DAYS) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Show the rate dialog
	 */
	public static void showRateDialog(final Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.review_prompt_title);
		builder.setMessage(R.string.review_prompt_message);
		builder.setPositiveButton(R.string.review_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String appPackage = context.getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
				context.startActivity(intent);
				// Opting out after opening the store page stops later prompts.
				// clearSharedPreferences leaves this flag alone.
				setOptOut(context, true);
			}
		});
		builder.setNeutralButton(R.string.review_remind_later, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// "Remind later" and cancel both reset the install date and the launch count, but
				// leave the opt-out as it was.
				clearSharedPreferences(context);
			}
		});
		builder.setNegativeButton(R.string.review_dont_remind, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setOptOut(context, true);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				clearSharedPreferences(context);
			}
		});
		builder.create().show();
	}

	/**
	 * Clear data in shared preferences.<br>
	 * This API is called when the user asks to be reminded later or cancels the rate dialog.
	 */
	private static void clearSharedPreferences(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(KEY_INSTALL_DATE);
		editor.remove(KEY_LAUNCH_TIMES);
		editor.commit();
	}

	/**
	 * Set opt out flag. If it is true, the rate dialog will never shown unless app data is cleared.
	 */
	private static void setOptOut(final Context context, boolean optOut) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_OPT_OUT, optOut);
		editor.commit();
	}

	private static void printStatus(final Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		log("*** RateThisApp Status ***");
		log("Install Date: " + new Date(pref.getLong(KEY_INSTALL_DATE, 0)));
		log("Launch Times: " + pref.getInt(KEY_LAUNCH_TIMES, 0));
		log("Opt out: " + pref.getBoolean(KEY_OPT_OUT, false));
	}

	private static void log(final String message) {
	}
}
