package music.wish.player.task;

import android.os.AsyncTask;

import java.util.List;

import music.wish.player.model2.YoutubeVideo;

/**
 * A task that loads one page of videos in the background.
 */
public abstract class BaseTask extends AsyncTask<Void, Void, List<YoutubeVideo>>
{
	/**
	 * Runs the task on the thread pool, so pages of different lists load side by side.
	 */
	public void start()
	{
		// Each task can be started only once; AsyncTask throws on a second execute.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
