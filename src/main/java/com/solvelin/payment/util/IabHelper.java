/*
 * Wraps a Play Billing client so that callers only see purchases whose signature checks out
 * against the given RSA public key. queryInventoryAsync gathers product details and owned
 * purchases into an Inventory, and launchPurchaseFlow opens the purchase screen. Results of a
 * purchase arrive later in the PurchasesUpdatedListener built in the constructor. It verifies each
 * purchase, acknowledges the verified ones and passes the first to the listener that
 * launchPurchaseFlow stored. The static DEBUG_PURCHASES flag gates nearly all logging. useTestSku
 * turns verification off and queries the static test product instead.
 */
package com.solvelin.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalvotec.debug.D;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Wraps the Play Billing client for in-app purchases.
 * <p>
 * After instantiating, call {@link #startSetup} and wait for the listener
 * before calling the other methods. Owned items and product details can then be
 * requested with {@link #queryInventoryAsync}.
 */
public class IabHelper {
	/**
	 * Static, so it switches logging for every instance at once; the pending-purchase message in
	 * handlePurchase is logged regardless.
	 */
	public static boolean DEBUG_PURCHASES;
	
	// ##############################
	// ############### CUSTOM
	// ##############################
	
	private static String testSku = "android.test.purchased";	// static test product id

	/**
	 * Set by launchPurchaseFlow and never cleared, so the latest caller replaces any earlier
	 * listener and also receives any later purchase updates.
	 */
	private OnIabPurchaseFinishedListener onIabPurchaseFinishedListener;
	private BillingClient mBillingClient;
	/**
	 * Starts false. When true, every signature check passes and queries ask only for the static
	 * test product.
	 */
	private boolean useTestSku = false;
	/**
	 * Base64 text of an X.509-encoded RSA public key, decoded anew on every signature check.
	 */
	private final String mBase64PublicKey;

	public IabHelper(Context context, String base64PublicKey) {
		if(DEBUG_PURCHASES)
			D.d();
		mBase64PublicKey = base64PublicKey;
		// The purchases listener is attached once here and serves every purchase flow of this
		// helper.
		mBillingClient = BillingClient.newBuilder(context)
				.enablePendingPurchases()
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
						int responseCode = billingResult.getResponseCode();
						if(DEBUG_PURCHASES)
							D.d("responseCode=" + responseCode);

						if(DEBUG_PURCHASES)
							D.d("billingResult.getDebugMessage()=" + billingResult.getDebugMessage());
						if(DEBUG_PURCHASES)
							D.d("purchases=" + purchases);
						if(DEBUG_PURCHASES && purchases != null)
							D.d("purchases.size()=" + purchases.size());

						if(DEBUG_PURCHASES)
							D.d("onIabPurchaseFinishedListener=" + onIabPurchaseFinishedListener);

						// Unverified purchases are dropped before anything else, so they are
						// neither acknowledged nor reported.
						List<Purchase> verifiedPurchases = new ArrayList<Purchase>();
						if(purchases != null) {
							for(Purchase purchase : purchases) {
								if(isSignatureValid(purchase))
									verifiedPurchases.add(purchase);
							}
						}

						// Acknowledgement only follows an OK response, but the listener below is
						// told of every update, with the raw response code.
						if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
								&& verifiedPurchases.size() > 0) {

							for(Purchase purchase : verifiedPurchases) {
								handlePurchase(purchase);
							}
						}
						// Only the first verified purchase is passed on: with two verified
						// purchases, both go through handlePurchase but only the first is
						// reported. An OK result can come with a null purchase when verification
						// dropped all of them.
						if(onIabPurchaseFinishedListener != null)
							onIabPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(responseCode), verifiedPurchases.size() > 0 ? verifiedPurchases.get(0) : null);
					}
				}).build();
	}
	
	/**
	 * Checks the SHA1withRSA signature over the UTF-8 bytes of the purchase's original JSON. Any
	 * decoding, key or verification exception counts as an invalid signature instead of
	 * propagating.
	 */
	private boolean isSignatureValid(Purchase purchase) {
		if(useTestSku)
			return true;
		try {
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mBase64PublicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(publicKey);
			signature.update(purchase.getOriginalJson().getBytes("UTF-8"));
			return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		} catch(Exception e) {
			if(DEBUG_PURCHASES)
				D.d("signature verification failed: " + e);
			return false;
		}
	}

	private void debugPurchase(Purchase purchase) {
		D.d("purchase=" + purchase);
		D.d("purchase.getPackageName()=" + purchase.getPackageName());
		D.d("purchase.getSku()=" + purchase.getSku());
		D.d("purchase.getOrderId()=" + purchase.getOrderId());
		D.d("purchase.isAutoRenewing()=" + purchase.isAutoRenewing());
		D.d("purchase.getPurchaseTime()=" + purchase.getPurchaseTime() + "=" + getDate(purchase.getPurchaseTime(), "yyyy-dd-MM hh:mm:ss.SSS"));
		D.d("purchase.getPurchaseState()=" + purchase.getPurchaseState() + " (1=PURCHASED, 2=PENDING)");
		D.d("purchase.isAcknowledged()=" + purchase.isAcknowledged());
		D.d("purchase.getDeveloperPayload()=" + purchase.getDeveloperPayload());		// developer payload
		D.d("purchase.getPurchaseToken()=" + purchase.getPurchaseToken());
		D.d("purchase.getSignature()=" + purchase.getSignature());
		D.d("purchase.getOriginalJson()=" + purchase.getOriginalJson());
	}

	/**
	 * Acknowledges a purchased item that is not yet acknowledged. The acknowledgement result is
	 * only logged, and a failure is not retried here. Every other purchase state lands in the
	 * pending branch.
	 */
	private void handlePurchase(Purchase purchase) {
		if(DEBUG_PURCHASES)
			debugPurchase(purchase);

		if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			if(purchase.isAcknowledged()) {
				// do nothing
			} else {
				// The purchase token identifies what is acknowledged; the purchase's own developer
				// payload is passed back unchanged.
				AcknowledgePurchaseParams acknowledgePurchaseParams =
						AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.setDeveloperPayload(purchase.getDeveloperPayload())
								.build();

				mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {					// acknowledge the purchase
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						if(DEBUG_PURCHASES)
							D.d("billingResult.getResponseCode()=" + billingResult.getResponseCode());
						if(DEBUG_PURCHASES)
							D.d("billingResult.getDebugMessage()=" + billingResult.getDebugMessage());
					}
				});
			}
		}
		else {
			D.d("Purchase is still pending");
		}
	}

	/**
	 *
	 * @param activity required to start the billing flow
	 * @param skuDetails
	 * @param listener
	 * @param developerPayload not used
	 */
	public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, OnIabPurchaseFinishedListener listener, String developerPayload) {
		if(DEBUG_PURCHASES) D.d();
		// The listener is stored before the flow starts, so an update that arrives right away
		// still finds it.
		onIabPurchaseFinishedListener = listener;
		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setSkuDetails(skuDetails)
				.build();
		// The launch result is only logged. The listener hears from onPurchasesUpdated alone, so
		// if no update comes it is never called.
		BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
		if(DEBUG_PURCHASES) D.d("responseCode=" + responseCode);
		if(DEBUG_PURCHASES) D.d("billingResult.getDebugMessage()=" + billingResult.getDebugMessage());
	}

	/**
	 * Callback that notifies when a purchase is finished.
	 */
	public interface OnIabPurchaseFinishedListener {
		/**
		 * Called to notify that an in-app purchase finished.
		 *
		 * @param result The result of the purchase.
		 * @param purchase The first purchase, or null if there is none
		 */
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);

	}

	// # # # # # # # # # CUSTOM
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * @param on Turns on/off debug logging mechanism
	 */
	public void enableDebugLogging(boolean on) {
		// Only logs the value; logging stays governed by the static DEBUG_PURCHASES.
		if(DEBUG_PURCHASES) D.d("on=" + on);
	}

	@Deprecated
	/**
	 * @param requestCode
	 * @return false
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if(DEBUG_PURCHASES) D.d("requestCode=" + requestCode);
		// Returning false tells the caller the activity result was not consumed; purchase results
		// come through the billing listener instead.
		return false;
	}

	/**
	 * Queries the details of the given in-app products and the owned purchases.
	 * The resulting Inventory is passed to the QueryInventoryFinishedListener.
	 */
	public void queryInventoryAsync(final List<String> moreSkus, final QueryInventoryFinishedListener queryInventoryFinishedListener) {
		if(DEBUG_PURCHASES) D.d();
		// moreSkus must hold at least one id, because an empty list throws at get(0). Its first id
		// is used to relabel test results.
		final String requestedSku = moreSkus.get(0);
		// In test mode only the static test product is queried, whatever was requested.
		List<String> skuList = useTestSku ? Collections.singletonList(testSku) : moreSkus;
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				final int responseCode = billingResult.getResponseCode();
				if(DEBUG_PURCHASES) D.d("responseCode=" + responseCode);
				if(DEBUG_PURCHASES) D.d("billingResult.getDebugMessage()=" + billingResult.getDebugMessage());

				Inventory inventory = new Inventory();
				if(DEBUG_PURCHASES) D.d("skuDetailsList=" + skuDetailsList);
				if(DEBUG_PURCHASES && skuDetailsList != null) D.d("skuDetailsList.size()=" + skuDetailsList.size());
                // When the details query fails, the inventory simply has no details, and owned
                // purchases are still collected below.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
						&& skuDetailsList != null) {
					for(SkuDetails skuDetails : skuDetailsList) {

						if(DEBUG_PURCHASES) D.d("skuDetails=" + skuDetails);
						if(DEBUG_PURCHASES) D.d("skuDetails.getType()=" + skuDetails.getType());
						if(DEBUG_PURCHASES) D.d("skuDetails.getSku()=" + skuDetails.getSku());
						if(DEBUG_PURCHASES) D.d("skuDetails.getDescription()=" + skuDetails.getDescription());
						if(DEBUG_PURCHASES) D.d("skuDetails.getPrice()=" + skuDetails.getPrice());
						if(DEBUG_PURCHASES) D.d("skuDetails.getPriceCurrencyCode()=" + skuDetails.getPriceCurrencyCode());
						if(useTestSku) {
							// Test details are rewritten so their product id is the first
							// requested SKU. If parsing fails, the reassignment never happens and
							// the original test details are kept.
							try {
								skuDetails = new SkuDetails("{\"productId\":\"" + requestedSku + "\",\"type\":\"inapp\",\"price\":\"RON\u00a04.03\",\"price_amount_micros\":4026077,\"price_currency_code\":\"RON\",\"title\":\"Sample Title\",\"description\":\"Sample description for product: android.test.purchased.\"}");
							} catch(JSONException e) {
								e.printStackTrace();
							}
						}
						inventory.addSkuDetails(skuDetails);
					}
				}

				// queryPurchases returns at once inside this callback. Its own response code is
				// not checked, and a null list just leaves the inventory without purchases.
				Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                List<Purchase> purchasesList = purchasesResult.getPurchasesList();
				if(DEBUG_PURCHASES) D.d("purchasesList=" + purchasesList);
				if(DEBUG_PURCHASES && purchasesList != null) D.d("purchasesList.size()=" + purchasesList.size());
				if(purchasesList != null) {
					for(Purchase purchase : purchasesList) {
						if(DEBUG_PURCHASES) debugPurchase(purchase);
						// Unverified owned purchases are skipped without being reported.
						if(!isSignatureValid(purchase))
							continue;
						if(useTestSku) {
							// As with the details, a test purchase is rebuilt with the first
							// requested SKU and its original signature, and the original is kept
							// if parsing fails.
							try {
								purchase = new Purchase("{\"packageName\":\"com.example.photoapp\",\"orderId\":\"transactionId.android.test.purchased\",\"productId\":\"" + requestedSku + "\",\"developerPayload\":\"\",\"purchaseTime\":0,\"purchaseState\":0,\"purchaseToken\":\"inapp:com.example.photoapp:android.test.purchased\"}", purchase.getSignature());
							} catch(JSONException e) {
								e.printStackTrace();
							}
						}
						inventory.addPurchase(purchase);
					}
				}

				// The result carries the response code of the product details query, not that of
				// the purchases query.
				queryInventoryFinishedListener.onQueryInventoryFinished(new IabResult(responseCode), inventory);
            }
        });
	}

	/**
	 * Callback that notifies when a query for sku details is finished.
	 */
	public interface QueryInventoryFinishedListener {
		/**
		 * Called to notify that the inventory query finished.
		 *
		 * @param result The result of the query.
		 * @param inv The product details and owned purchases
		 */
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
		
	}

	private static String getDate(long milliSeconds, String dateFormat) {
		// A fixed locale keeps the formatted text the same on every device; the device's default
		// time zone still applies.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.UK);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	// ##############################
	// ############### DEFAULT
	// ##############################

	/**
	 * Listener that notifies when the set-up process is complete.
	 */
	public interface OnIabSetupFinishedListener {
		/**
		 * Called to notify that set up process has finished.
		 *
		 * @param result The result of the setup process.
		 */
		public void onIabSetupFinished(IabResult result);
	}

	public void startSetup(final OnIabSetupFinishedListener onIabSetupFinishedListener) {
		if(DEBUG_PURCHASES) D.d();
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				int billingResponseCode = billingResult.getResponseCode();
				if(DEBUG_PURCHASES) D.d("billingResponseCode=" + billingResponseCode);
				if(DEBUG_PURCHASES) D.d("billingResult.getResponseCode()=" + billingResult.getResponseCode());
				// Reports the raw response code. A non-OK code still counts as finished, so the
				// caller must check it.
				onIabSetupFinishedListener.onIabSetupFinished(new IabResult(billingResponseCode));
			}
			@Override
			public void onBillingServiceDisconnected() {
				if(DEBUG_PURCHASES) D.d();
				// A disconnect is reported as code -1 through the same listener, so it may be
				// called again after setup succeeded; no reconnect is attempted here.
				onIabSetupFinishedListener.onIabSetupFinished(new IabResult(-1));
			}
		});
	}
}
