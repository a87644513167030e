package music.wish.player.task;

import android.view.View;

import java.util.List;

import music.wish.player.model2.YoutubeVideo;
import music.wish.player.view.design.LoadingOverlay;

/**
 * Loads one page of search results and appends it to the adapter, shaped like TopVideoLoadTask: the
 * View form shows a loading indicator while the page is fetched, the Runnable form starts a
 * fresh list and runs the Runnable at the end.
 */
public class PagedVideoTask extends BaseTask
{
	/** The list a page is added to. */
	public interface Items
	{
		void clearItems();

		void addItems(List<YoutubeVideo> items);
	}

	private PagedVideoFetcher fetcher;
	private Items adapter;
	private View loadingView = null;
	private Runnable onDone;

	private boolean usesDialog = false;

	public PagedVideoTask(PagedVideoFetcher fetcher, Items adapter, View loadingView)
	{
		this.fetcher = fetcher;
		this.adapter = adapter;
		this.loadingView = loadingView;
	}

	public PagedVideoTask(PagedVideoFetcher fetcher, Items adapter, Runnable onDone)
	{
		this.fetcher = fetcher;
		this.adapter = adapter;
		this.usesDialog = true;
		this.onDone = onDone;

		// Runs on the constructing thread, so the list is empty before the task starts.
		fetcher.reset();
		adapter.clearItems();
	}

	@Override
	protected void onPreExecute()
	{
		// The Runnable form shows no indicator; running onDone marks the end.
		if(!usesDialog)
		{
			if(loadingView != null)
			{
				loadingView.setVisibility(View.VISIBLE);
			}
			else
			{
				// With no view given, the shared overlay is shown instead.
				LoadingOverlay.getInstance().show();
			}
		}
	}

	protected List<YoutubeVideo> doInBackground(Void... params)
	{
		// Null when cancelled before the fetch; onCancelled then runs instead of onPostExecute.
		return isCancelled() ? null : fetcher.fetchNextPage();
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
			LoadingOverlay.getInstance().hide();
		}

		if(onDone != null)
		{
			onDone.run();
		}
	}

	@Override
	protected void onCancelled()
	{
		// Cancelling hides the indicator but does not run onDone.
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
