package music.wish.player.task;

import android.view.View;

import music.wish.player.view.adapter.GenreVideoAdapter;

/**
 * Loads one page of a genre's videos and appends it to the adapter, as PagedVideoTask does.
 */
public class GenreVideoTask extends PagedVideoTask
{
	public GenreVideoTask(GenreVideoFetcher presenter, GenreVideoAdapter adapter, View popupOverlay)
	{
		super(presenter, adapter, popupOverlay);
	}

	public GenreVideoTask(GenreVideoFetcher presenter, GenreVideoAdapter adapter, Runnable onDone)
	{
		super(presenter, adapter, onDone);
	}
}
