/*
 * Broadcast receiver that, on each broadcast it receives, asks ConnectivityUtils.isConnected and
 * calls the listener's onConnected or onDisconnected. The listener is fixed at construction, and
 * no previous state is kept, so repeated broadcasts repeat the calls.
 */
package music.wish.player.youtubeplayer.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityReceiver extends BroadcastReceiver {

  private ConnectivityListener listener;

  public ConnectivityReceiver(ConnectivityListener listener) {
    this.listener = listener;
  }

  @Override public void onReceive(Context context, Intent intent) {
    if (ConnectivityUtils.isConnected(context)) {
      listener.onConnected();
    } else {
      listener.onDisconnected();
    }
  }

  public interface ConnectivityListener {
    void onConnected();
    void onDisconnected();
  }
}
