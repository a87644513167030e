/*
 * Callback pair for a result string or an error status with message.
 */
package io.presage.download;

public interface DownloadObserver {
    void onError(int status, String message);
    void onComplete(String result);
}
