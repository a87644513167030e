/*
 * Declares a single hide operation for objects that can be hidden.
 */
package io.presage.lifecycle;

public interface Hideable {

	void hide();
}
