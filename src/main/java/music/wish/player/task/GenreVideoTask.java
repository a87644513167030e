package music.wish.player.task;

import android.view.View;

import music.wish.player.view.adapter.GenreVideoAdapter;

/**
 * Loads one page of a genre's videos and appends it to the adapter, as PagedVideoTask does.
 */
public class GenreVideoTask extends PagedVideoTask
{
	public GenreVideoTask(GenreVideoFetcher fetcher, GenreVideoAdapter adapter, View loadingView)
	{
		super(fetcher, adapter, loadingView);
	}

	/**
	 * This form resets the fetcher and clears the adapter at construction, as PagedVideoTask's
	 * Runnable form does.
	 */
	public GenreVideoTask(GenreVideoFetcher fetcher, GenreVideoAdapter adapter, Runnable onDone)
	{
		super(fetcher, adapter, onDone);
	}
}
