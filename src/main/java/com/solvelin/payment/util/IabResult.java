/*
 * getMessage looks the code up in MESSAGES by index, with -1 and codes outside the table getting
 * their own text; isFailure is any non-zero code.
 */
package com.solvelin.payment.util;

/**
 * Outcome of a billing operation: a billing response code (0 = OK) and a readable message for it.
 */
public class IabResult {
	/**
	 * Position equals response code, so 7 gives "Item already owned"; the order must not change.
	 */
	private static final String[] MESSAGES = {
			"OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable",
			"Developer error", "Error", "Item already owned", "Item not owned"};

	private final int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		if (mResponse >= 0 && mResponse < MESSAGES.length)
			return MESSAGES[mResponse];
		if (mResponse == -1)
			return "Service disconnected";
		// For example 12 gives "Unknown response 12".
		return "Unknown response " + mResponse;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: [" + mResponse + "] " + getMessage();
	}
}
