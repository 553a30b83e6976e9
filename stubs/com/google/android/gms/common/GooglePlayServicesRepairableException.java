// Stand-in for Google Play services: GooglePlayServicesRepairableException (never thrown here). Not the real library.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
