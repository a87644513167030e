package music.wish.player.task;

import android.view.View;

import music.wish.player.view.adapter.RecommendAdapter;

/**
 * Loads one page of related videos and appends it to the adapter, as PagedVideoTask does.
 */
public class SearchVideoTask extends PagedVideoTask
{
	/**
	 * One form takes a loading view, the other a callback for when loading is done.
	 */
	public SearchVideoTask(SearchVideoFetcher fetcher, RecommendAdapter adapter, View loadingView)
	{
		super(fetcher, adapter, loadingView);
	}

	public SearchVideoTask(SearchVideoFetcher fetcher, RecommendAdapter adapter, Runnable onDone)
	{
		super(fetcher, adapter, onDone);
	}
}
