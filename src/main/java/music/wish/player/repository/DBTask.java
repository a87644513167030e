package music.wish.player.repository;

import android.os.AsyncTask;

/**
 * Runs getData() off the main thread, then onDataReceived() on it.
 */
public abstract class DBTask extends AsyncTask<Void, Void, Void> {

    public abstract void getData();

    public abstract void onDataReceived();

    @Override
    protected Void doInBackground(Void... params) {
        // Runs on a background thread, so it must not touch views. onDataReceived follows on the
        // main thread.
        getData();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onDataReceived();
    }
}
