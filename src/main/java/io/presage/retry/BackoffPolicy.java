/*
 * Supplies retry delays in milliseconds; -1 means stop retrying, and 0 means retry immediately.
 */
package io.presage.retry;

public interface BackoffPolicy {
	
  long nextDelay();

  BackoffPolicy ZERO = new BackoffPolicy() {
    public long nextDelay() {
      return 0;
    }
  };

  BackoffPolicy NEVER = new BackoffPolicy() {
    public long nextDelay() {
      return -1;
    }
  };
}
