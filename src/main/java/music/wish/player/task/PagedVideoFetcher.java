package music.wish.player.task;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import music.wish.player.ApiKeys;
import music.wish.player.model2.YouTubeApi;
import music.wish.player.model2.YoutubeVideo;
import music.wish.player.util.Logger;
import music.wish.player.util.Settings2;

/**
 * Pages through a video search. Each search page is followed by one videos request for the
 * details the rows show.
 */
public class PagedVideoFetcher
{
	protected YouTube.Search.List searchList;
	private YouTube.Videos.List videoList;
	private String nextPageToken;
	private boolean done;

	public void prepare() throws IOException
	{
		YouTube youtube = YouTubeApi.createYouTube();
		// The search returns ids only; the details come from the videos request that follows it.
		searchList = youtube.search().list("id");
		searchList.setKey(ApiKeys.YOUTUBE_API_KEY);
		searchList.setType("video");
		searchList.setMaxResults(PopularVideoFetcher.MAX_RESULTS);
		videoList = youtube.videos().list(PopularVideoFetcher.VIDEO_PARTS);
		videoList.setKey(ApiKeys.YOUTUBE_API_KEY);
	}

	/**
	 * Searches for the given words, in the music category only when the settings say so.
	 */
	public void setQuery(String query)
	{
		searchList.setQ(query);
		// Null clears an earlier category, so turning the setting off takes effect on the next
		// query.
		searchList.setVideoCategoryId(Settings2.isMusicOnly() ? PopularVideoFetcher.MUSIC_CATEGORY : null);
	}

	/**
	 * Starts again from the first page.
	 */
	public void reset()
	{
		nextPageToken = null;
		done = false;
	}

	/**
	 * Fetches the next page; after the last one (or on a failed request) the list is empty.
	 */
	public synchronized List<YoutubeVideo> fetchNextPage()
	{
		// Synchronized so tasks on the thread pool never read the same page token twice.
		List<YoutubeVideo> videos = new ArrayList<>();
		if(done)
		{
			return videos;
		}
		try
		{
			SearchListResponse page = searchList.setPageToken(nextPageToken).execute();
			nextPageToken = page.getNextPageToken();
			// No token means this was the last page; later calls return an empty list until reset.
			done = nextPageToken == null;

			StringBuilder ids = new StringBuilder();
			for(SearchResult result : page.getItems())
			{
				// Ids are joined by commas for one videos request: a, b and c give "a,b,c".
				ids.append(ids.length() > 0 ? "," : "").append(result.getId().getVideoId());
			}
			// An empty page skips the videos request.
			if(ids.length() > 0)
			{
				for(Video video : videoList.setId(ids.toString()).execute().getItems())
				{
					videos.add(new YoutubeVideo(video));
				}
			}
		}
		catch(IOException e)
		{
			// If the search failed, the token is unchanged. If only the videos request failed, the
			// token has already moved on past that page.
			Logger.log("fetchNextPage: " + e);
		}
		return videos;
	}
}
