/*
 * Completion callback with a single no-argument onDone; T appears in no method.
 */
package io.presage.util;

public interface Callback<T> {
    void onDone();

}
