/*
 * Declares create, start, pause and destroy steps for lifecycle-driven objects.
 */
package io.presage.lifecycle;

public interface Lifecycle {

	void create();
	
	void start();
	
	void pause();
	
	void destroy();
}
