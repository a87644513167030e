/*
 * Loads one page of popular videos from a PopularVideoFetcher in the background and appends it to
 * a TopVideoAdapter, showing a progress indicator while the load runs.
 */
package music.wish.player.task;

import android.view.View;

import java.util.List;

import music.wish.player.model2.YoutubeVideo;
import music.wish.player.util.Logger;
import music.wish.player.view.adapter.TopVideoAdapter;
import music.wish.player.view.design.LoadingOverlay;

public class TopVideoLoadTask extends BaseTask
{
	private static final String TAG = TopVideoLoadTask.class.getSimpleName();

	private PopularVideoFetcher fetcher;
	private TopVideoAdapter adapter;
	private View loadingView = null;
	private Runnable onDone;

	private boolean usesDialog = false;

	public TopVideoLoadTask(PopularVideoFetcher fetcher, TopVideoAdapter adapter, View loadingView)
	{
		this.fetcher = fetcher;
		this.adapter = adapter;
		this.loadingView = loadingView;
	}

	/**
	 * Used for a fresh reload. The fetcher and adapter are reset here, before execution, so the
	 * page fetched is the first one and replaces the old list. onDone runs after the items are
	 * added.
	 */
	public TopVideoLoadTask(PopularVideoFetcher fetcher, TopVideoAdapter adapter, Runnable onDone)
	{
		this.fetcher = fetcher;
		this.adapter = adapter;
		this.usesDialog = true;
		this.onDone = onDone;

		fetcher.reset();
		adapter.clearItems();
	}

	@Override
	protected void onPreExecute()
	{
		// Dialog mode shows nothing here. Otherwise the given view is shown, or the shared
		// LoadingOverlay when no view was given.
		if(!usesDialog)
		{
			if(loadingView != null)
			{
				loadingView.setVisibility(View.VISIBLE);
			}
			else
			{
				LoadingOverlay.getInstance().show();
			}
		}
	}

	protected List<YoutubeVideo> doInBackground(Void... params)
	{

		// The list stays null if the task was already cancelled, so no page is taken from the
		// fetcher.
		List<YoutubeVideo> list = null;
		if(!isCancelled())
		{
			list = fetcher.fetchNextPage();
		}
		Logger.log("getTopVideos:doInBackground");
		return list;
	}

	protected void onPostExecute(List<YoutubeVideo> items)
	{
		adapter.addItems(items);

		if(loadingView != null)
		{
			loadingView.setVisibility(View.GONE);
		}
		else
		{
			// With no loading view, which includes dialog mode, the shared overlay is hidden.
			LoadingOverlay.getInstance().hide();
		}

		if(onDone != null)
		{
			onDone.run();
		}

		Logger.log("getTopVideos:onPostExecute");
	}

	@Override
	protected void onCancelled()
	{
		if(loadingView != null)
		{
			loadingView.setVisibility(View.GONE);
		}
		else
		{
			LoadingOverlay.getInstance().hide();
		}
	}
}
