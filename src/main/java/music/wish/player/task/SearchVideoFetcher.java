package music.wish.player.task;

/**
 * Pages through the videos related to one video.
 */
public class SearchVideoFetcher extends PagedVideoFetcher
{
	/**
	 * Takes the id of the video whose related videos are fetched.
	 */
	@Override
	public void setQuery(String videoId)
	{
		// Each call replaces the id used by later page requests.
		searchList.setRelatedToVideoId(videoId);
	}
}
