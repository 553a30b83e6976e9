/*
 * Base game activity on top of IF. It holds the payment object, makes showCpb false unless a
 * subclass overrides it, and requires subclasses to supply a publish channel.
 */
package org.hcg.stac.empire.common.activity;

import org.hcg.IF.IF;
import org.hcg.stac.empire.pay.Payment;
import org.hcg.stac.empire.publish.IPublishChannel;

public abstract class CommonActivity extends IF {
	protected Payment m_payment;

	protected boolean showCpb() {
		return false;
	}

	public abstract IPublishChannel getPublishImpl();
}
