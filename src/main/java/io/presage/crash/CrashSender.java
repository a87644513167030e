/*
 * Contract for delivering a batch of crash reports for one package.
 */
package io.presage.crash;

import android.content.Context;

import java.util.Collection;

public interface CrashSender {
    public void send(Collection<CrashReport> crashes, String packageName, Context applicationContext);
}
