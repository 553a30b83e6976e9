// Stand-in for Google Play in-app billing (the IabHelper utilities): the outcome of a billing operation. Not the real library.
package com.aldatia.niceplaygb.util;

public class IabResult {

	private boolean mSuccess;
	private String mMessage;

	/**
	 * A success flag, where Google's IabResult takes a response code.
	 */
	public IabResult(boolean success, String message) {
		mSuccess = success;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public boolean isFailure() {
		return !mSuccess;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
