/*
 * Base type for payment backends, each of which sets itself up against an activity in init.
 */
package org.hcg.stac.empire.pay;

import android.app.Activity;

public abstract class Payment {
	public abstract void init(Activity act);
}
