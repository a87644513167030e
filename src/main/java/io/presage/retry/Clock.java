/*
 * Time source in nanoseconds; SYSTEM uses the monotonic System.nanoTime.
 */
package io.presage.retry;

public interface Clock {
  long now();

  Clock SYSTEM = new Clock() {
    public long now() {
      return System.nanoTime();
    }
  };
}
