// Stand-in for Google Play services: GooglePlayServicesNotAvailableException (never thrown here). Not the real library.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
