package music.wish.player.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by PlayerService when the screen goes off during playback; it only marks that state as
 * a running service.
 */
public class PopupService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
