// Stand-in for the Fabric SDK's kit base class. Not the real library.
package io.fabric.sdk.android;

public abstract class Kit {
}
