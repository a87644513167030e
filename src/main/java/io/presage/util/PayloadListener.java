/*
 * Single-method callback through which a Payload is delivered.
 */
package io.presage.util;

public interface PayloadListener {
	public void onPayload(Payload payload);
}
