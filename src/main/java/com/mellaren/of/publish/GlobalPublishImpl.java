/*
 * An IPublishChannel implementation that adds no members.
 */
package com.mellaren.of.publish;

import org.hcg.stac.empire.publish.IPublishChannel;

public class GlobalPublishImpl implements IPublishChannel {
}
