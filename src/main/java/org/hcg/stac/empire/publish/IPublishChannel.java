/*
 * A publish-channel type that declares no methods.
 */
package org.hcg.stac.empire.publish;

public interface IPublishChannel {
}
