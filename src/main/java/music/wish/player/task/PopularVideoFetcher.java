package music.wish.player.task;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import music.wish.player.ApiKeys;
import music.wish.player.model2.YouTubeApi;
import music.wish.player.model2.YoutubeVideo;
import music.wish.player.util.DimensionHelper;
import music.wish.player.util.Logger;

/**
 * Pages through the most popular music videos of the user's region.
 */
public class PopularVideoFetcher
{
	static final String MUSIC_CATEGORY = "10";
	static final String VIDEO_PARTS = "snippet,contentDetails,statistics,status";
	static final long MAX_RESULTS = 20;

	private YouTube.Videos.List videoList;
	private String nextPageToken;
	private boolean done;

	/**
	 * Must run before fetchNextPage. It builds the request once, and every page reuses it with
	 * only the page token changed. The region is read here, once.
	 */
	public void prepare() throws IOException
	{
		videoList = YouTubeApi.createYouTube().videos().list(VIDEO_PARTS);
		videoList.setKey(ApiKeys.YOUTUBE_API_KEY);
		videoList.setChart("mostPopular");
		videoList.setVideoCategoryId(MUSIC_CATEGORY);
		videoList.setRegionCode(DimensionHelper.getCountryCode());
		// Each page asks for up to 20 videos.
		videoList.setMaxResults(MAX_RESULTS);
	}

	/**
	 * Starts again from the first page.
	 */
	public void reset()
	{
		// The request itself is kept, so the region and category stay as set in prepare.
		nextPageToken = null;
		done = false;
	}

	/**
	 * True once a page came without a next page token.
	 */
	public boolean isDone()
	{
		return done;
	}

	/**
	 * Fetches the next page; after the last one (or on a failed request) the list is empty.
	 */
	public synchronized List<YoutubeVideo> fetchNextPage()
	{
		List<YoutubeVideo> videos = new ArrayList<>();
		// Once the last page has come, no further request is made.
		if(done)
		{
			return videos;
		}
		try
		{
			// A null token asks for the first page.
			VideoListResponse response = videoList.setPageToken(nextPageToken).execute();
			for(Video video : response.getItems())
			{
				videos.add(new YoutubeVideo(video));
			}
			nextPageToken = response.getNextPageToken();
			// These are set only after a successful response. After a failed request the same page
			// is asked for again on the next call.
			done = nextPageToken == null;
		}
		catch(IOException e)
		{
			Logger.log("fetchNextPage: " + e);
		}
		return videos;
	}
}
