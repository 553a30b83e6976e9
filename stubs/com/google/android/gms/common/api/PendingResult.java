// Stand-in for Google Play services: PendingResult. Not the real library.
package com.google.android.gms.common.api;

/** The stand-in computes every result at once: setResultCallback calls back synchronously. */
public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
