package music.wish.player.task;

import android.view.View;

import music.wish.player.view.adapter.RecommendAdapter;

/**
 * Loads one page of related videos and appends it to the adapter, as PagedVideoTask does.
 */
public class SearchVideoTask extends PagedVideoTask
{
	public SearchVideoTask(SearchVideoFetcher presenter, RecommendAdapter adapter, View popupOverlay)
	{
		super(presenter, adapter, popupOverlay);
	}

	public SearchVideoTask(SearchVideoFetcher presenter, RecommendAdapter adapter, Runnable onDone)
	{
		super(presenter, adapter, onDone);
	}
}
