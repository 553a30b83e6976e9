// Stand-in for Google Play services: Scope. Not the real library.
package com.google.android.gms.common.api;

public final class Scope {
	public Scope(String scopeUri) {
	}
}
