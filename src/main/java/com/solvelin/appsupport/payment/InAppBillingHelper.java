/*
 * Tracks, in static process-wide state, whether the "no ads" in-app product is owned and what it
 * costs, and answers whether ads may be shown. startSetup creates one IabHelper and runs its
 * asynchronous setup, then _queryInventory. That query stores the inventory, updates the purchase
 * flag and price, persists them with a success timestamp, and flushes the listeners queued on
 * mOnQueryFinished. While a recent cache exists, startSetup answers from SharedPreferences before
 * the query returns. canShowAds reads the resulting state, and launchNoAdsPurchaseFlow expects a
 * finished query because it reads mInventory.
 */
package com.solvelin.appsupport.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Event;
import com.solvelin.payment.util.Base64;
import com.solvelin.payment.util.IabHelper;
import com.solvelin.payment.util.IabResult;
import com.solvelin.payment.util.Inventory;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.util.Collections;
import java.util.Date;

// will return purchase info based on if user bought
public class InAppBillingHelper {
	/**
	 * Logging follows IabHelper's purchase debug switch.
	 */
	public final static boolean DEBUG = IabHelper.DEBUG_PURCHASES;



	/**-------------------------
	 * Private variables
	 *-------------------------*/

	private static final String SETTING_NO_ADS_PRICE = "naprice";
	private static final String SETTING_NO_ADS_KEY = "nakey";

	/**
	 * Holds the time in milliseconds of the last successful inventory query; startSetup compares
	 * its age against FORCED_UPDATE_INTERVAL_HOURS.
	 */
	private static final String SETTING_IAB_LAST_UPDATE = "iablu";
	private static final float FORCED_UPDATE_INTERVAL_HOURS = 6;



	/**
	 * State moves through PENDING, RUNNING_SETUP and RUNNING_QUERY, then ends in COMPLETED or one
	 * of the error states. Only startSetup and _queryInventory change it. Once COMPLETED or an
	 * error is reached, startSetup does not query again in this process.
	 */
	private enum SetupState {
		PENDING,
		RUNNING_SETUP,
		RUNNING_QUERY,
		COMPLETED,
		ERROR_GENERAL,
		ERROR_BILLING_UNAVAILABLE,
		ERROR_INVENTORY_QUERY_FAILED;

		public static boolean isError(SetupState state) {
			return state == ERROR_GENERAL || state == ERROR_BILLING_UNAVAILABLE || state == ERROR_INVENTORY_QUERY_FAILED;
		}

		public static boolean isRunning(SetupState state) {
			return state == RUNNING_SETUP || state == RUNNING_QUERY;
		}
	}

	private static volatile SetupState mSetupState = SetupState.PENDING;
	public static SetupState getSetupState() { return mSetupState; }

	// SKU of the "no ads" purchase
	private static final String SKU_NO_ADS = "no_ads";



	// Was "no ads" purchased? null while not known yet
	private static volatile Boolean mNoAdsPurchased = null;

	/**
	 * Holds the localised price from the last successful query, or the cached value loaded in
	 * startSetup; it is null when neither exists.
	 */
	private static String mNoAdsPrice;



	public static void startSetup(final Context context) {
		if (DEBUG)
			D.d();

		// A running setup flushes mOnQueryFinished itself when it ends, so a second call just
		// returns.
		if (SetupState.isRunning(mSetupState))
			return;

		// After completion or failure no new query is made; pending listeners are flushed so that
		// callers queued since then get an answer.
		if (mSetupState == SetupState.COMPLETED || SetupState.isError(mSetupState)) {
			mOnQueryFinished.callAndClear();
			return;
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		mNoAdsPrice = settings.getString(SETTING_NO_ADS_PRICE, null);
		String naKey = settings.getString(SETTING_NO_ADS_KEY, null);
		long lastSuccessVerified = settings.getLong(SETTING_IAB_LAST_UPDATE, -1);
		// Example: a last success 7,200,000 ms ago gives 7,200,000 / 3,600,000 = 2.0 hours, under
		// the 6-hour limit. With no stored timestamp, the -1 default makes the difference about
		// the current epoch time, so forceUpdate is true.
		float hoursPassed = (new Date().getTime() - lastSuccessVerified) / 3.6E06F; // milliseconds to hours, as float
		// The stored key counts only when it equals the key recomputed for this device build.
		boolean validNaKey = naKey != null && _generateNAKey().equals(naKey);
        if (DEBUG)
            D.d("validNaKey=" + validNaKey);
		// while the cache is recent, answer from it until the fresh query below finishes
		boolean forceUpdate = hoursPassed >= FORCED_UPDATE_INTERVAL_HOURS;
		// The early answer needs a cached price and either a valid key or an already known
		// purchase flag. The flag is then set from the key alone, and the query below still runs
		// afterwards.
		if (!forceUpdate && mNoAdsPrice != null && (validNaKey || mNoAdsPurchased != null)) {
			mNoAdsPurchased = validNaKey;
            if (DEBUG)
                D.d("mNoAdsPurchased=" + mNoAdsPurchased);
			mOnQueryFinished.callAndClear();
		}


		_initIabHelper(context);



		mSetupState = SetupState.RUNNING_SETUP;


		try {
			// start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						// setup failed
						D.e("Problem setting up in-app billing: "
                                + "result.getResponse()=" + result.getResponse()
                                + ", result.getMessage()=" + result.getMessage());
						// Response code 3 maps to ERROR_BILLING_UNAVAILABLE and any other failure
						// maps to ERROR_GENERAL; canShowAds returns TRUE for both.
						boolean googleServicesBug = result.getResponse() == 3;

						if (googleServicesBug) {
							mSetupState = SetupState.ERROR_BILLING_UNAVAILABLE;
						}
						else {
							mSetupState = SetupState.ERROR_GENERAL;
						}

						mOnQueryFinished.callAndClear();
						return;
					}

					if (mIabHelper == null) return;

					_queryInventory(context);
				}
			});
		}
		catch (IllegalStateException ise) {
			ise.printStackTrace();
			// setup may have been done already: go on to the inventory query
			try {
				_queryInventory(context);
			}
			catch (IllegalStateException ise2) {
				// ignore
			}
		}
	}

	private static void _queryInventory(final Context context) {
		mSetupState = SetupState.RUNNING_QUERY;
		mIabHelper.queryInventoryAsync(Collections.singletonList(SKU_NO_ADS), new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (DEBUG)
					D.d("result.isFailure()=" + result.isFailure());
				if (mIabHelper == null) return;

				if (result.isFailure()) {
					D.e("In-App Billing failed to query inventory: " + result);
					mSetupState = SetupState.ERROR_INVENTORY_QUERY_FAILED;
				} else {
					// mInventory is assigned before the null check, so it can stay null, and
					// onceInventoryAvailable then keeps queueing.
					mInventory = inventory;
					if (inventory != null) {
						_updateNoAdsPurchase(context, inventory.getPurchase(SKU_NO_ADS));
						_updateNoAdsDetails(context, inventory.getSkuDetails(SKU_NO_ADS));
					}

					// set last success time
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
					// The timestamp is written only on success, so the 6-hour window in startSetup
					// counts from the last good query.
					settings.edit().putLong(SETTING_IAB_LAST_UPDATE, new Date().getTime()).apply();

					mSetupState = SetupState.COMPLETED;
				}
				// This flush runs on both success and failure, so queued listeners must read the
				// state rather than assume a result.
				mOnQueryFinished.callAndClear();
			}
		});
	}

	private static IabHelper mIabHelper;
	private static Inventory mInventory;
	private static Event mOnQueryFinished = new Event();

	


	/**
	 * Runs r at once if an inventory is stored; otherwise r is queued on the event that is flushed
	 * after the query ends, whether it succeeded or not, and also by the early cache answer in
	 * startSetup. A queued r can therefore run while getInventory() is still null.
	 */
	public static void onceInventoryAvailable(Runnable r) {
		if (mInventory != null)
			r.run();
		else
			mOnQueryFinished.addListener(r);
	}

	/**
	 * An unknown state counts as not purchased.
	 */
	public static boolean knownPurchasedNoAds() {
		return mNoAdsPurchased != null && mNoAdsPurchased;
	}


    public static Inventory getInventory() {
		return mInventory;
	}

	public static String getNoAdsPrice() {
        return mNoAdsPrice; // null if never a query has succeeded
	}



    public static Boolean canShowAds(Activity a) {
		return canShowAds(a, null);
	}

	/**
	 * @return false if PRO version, otherwise whether ads may be shown,
	 *         or null if not known yet; the passed runnable is then called once the query finishes
	 */
	public static Boolean canShowAds(Activity a, Runnable postponed) {
		// The Pro release never shows ads, whatever the billing state.
		if ("Pro".equals(a.getResources().getString(R.string.app_release))) {
            if (DEBUG)
                D.d("is PRO");
			return Boolean.FALSE;
		}

		// Billing failures fall back to showing ads.
		if (SetupState.isError(mSetupState)) {
            if (DEBUG)
                D.d("state error: mSetupState=" + mSetupState);
			return Boolean.TRUE;
		}

		if (mNoAdsPurchased != null) {
            if (DEBUG)
                D.d("mNoAdsPurchased=" + mNoAdsPurchased);
			return !mNoAdsPurchased;
		}

		//----------------------
		// here mNoAdsPurchased = null
		//  = waiting first result
		//----------------------

		if (postponed != null) {
			mOnQueryFinished.addListener(postponed);
			if (!SetupState.isRunning(mSetupState))
				startSetup(a);
		}

		return null;
	}





	public static void launchNoAdsPurchaseFlow(@NonNull final BaseActivity a, @Nullable final Runnable onPurchaseFinished) {
		String payload = "";

		_initIabHelper(a);

		try {
			// Reads the SKU details from the stored inventory, so a completed query is needed
			// first; an IllegalStateException from IabHelper is caught below.
			mIabHelper.launchPurchaseFlow(a, mInventory.getSkuDetails(SKU_NO_ADS), new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (mIabHelper == null) return;

                    if (result.isFailure()) {
                        // handle error, unless cancelled
                        if (result.getResponse() != 1 && result.getResponse() != -1005) {
                            Toast.makeText(a, "Error purchasing: " + result.getMessage(), Toast.LENGTH_LONG).show();
                            A.sendDebugEvent("InAppBillingHelper.launchNoAdsPurchaseFlow() failure",
                                    "[" + result.getResponse() + "] " + result.getMessage()
                                            + ", mSetupState=" + mSetupState
                                            + ", mNoAdsPurchased=" + mNoAdsPurchased);
                        }
                        return;
                    } else if (!_verifyDeveloperPayload(purchase)) {
                        Toast.makeText(a, "Error purchasing. Authenticity verification failed.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only a purchase that passed the state check reaches this point; the flag and
                    // the persisted key are updated before onPurchaseFinished runs.
                    _updateNoAdsPurchase(a, purchase);
                    if (onPurchaseFinished != null)
                        onPurchaseFinished.run();
                }
            }, payload);
		}
		catch (IllegalStateException ise) {
			a.toast("Error launching purchase flow: " + ise.getMessage());
			A.sendDebugEvent("InAppBillingHelper.launchNoAdsPurchaseFlow() called before setup done", "ise=" + D.getExceptionInfo(ise));
		}
	}



	/**
	 * Lazily creates the single IabHelper with the app's public key; debug logging follows the
	 * build type.
	 */
	private static void _initIabHelper(Context context) {
		if (mIabHelper != null)
			return;

		mIabHelper = new IabHelper(context, AH.getBase64EncodedPublicKey());
		mIabHelper.enableDebugLogging(D.isDebugBuild());
	}



    public static void dispose() {
	}



	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/*
	 * Checks that the purchase is in the purchased state.
	 */
	private static boolean _verifyDeveloperPayload(Purchase p) {
		if (DEBUG)
			D.d("p.getPurchaseState()=" + p.getPurchaseState());

		return p.getPurchaseState() == 1;
	}

	private static void _updateNoAdsPurchase(Context context, Purchase purchase) {
		if (DEBUG)
			D.d("mNoAdsPurchased=" + mNoAdsPurchased);
		if (DEBUG) {
			if (mNoAdsPurchased != null)
				D.d("mNoAdsPurchased=" + mNoAdsPurchased);
		}

		// True only for a non-null purchase of SKU_NO_ADS in purchase state 1. A true result also
		// stores the device key that startSetup later accepts as cached proof.
		mNoAdsPurchased = purchase != null && purchase.getSku().equals(SKU_NO_ADS) && _verifyDeveloperPayload(purchase);
        if (DEBUG)
            D.w("mNoAdsPurchased=" + mNoAdsPurchased);
		if (mNoAdsPurchased) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putString(SETTING_NO_ADS_KEY, _generateNAKey()).apply();
		}
	}

	private static void _updateNoAdsDetails(Context context, SkuDetails skuDetails) {
		if (skuDetails != null) {
			// The price is cached so that startSetup can answer early on the next launch.
			mNoAdsPrice = skuDetails.getPrice();

			// cache it
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putString(SETTING_NO_ADS_PRICE, mNoAdsPrice).apply();
		}
	}

	@NonNull
	private static String _generateNAKey() {
		String accountInfo =
				Build.MANUFACTURER + '-' +
						Build.MODEL + '-' +
						Build.PRODUCT;
		// The result is fixed for a given manufacturer, model and product, so the value stored by
		// _updateNoAdsPurchase matches on later runs on the same device build.
		return Base64.encode(("com.example.pepper" + accountInfo).getBytes());
	}

}
