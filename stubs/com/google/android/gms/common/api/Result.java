// Stand-in for Google Play services: Result. Not the real library.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
