// Stand-in for the Crashlytics NDK crash-report kit. Not the real library.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

/**
 * Empty, so native crashes are not reported, unlike the real kit.
 */
public class CrashlyticsNdk extends Kit {
}
