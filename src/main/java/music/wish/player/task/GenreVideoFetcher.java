package music.wish.player.task;

import java.io.IOException;

/**
 * Pages through the videos of one topic (a genre's topic id, "/m/...").
 */
public class GenreVideoFetcher extends PagedVideoFetcher
{
	public void prepare(String topicId) throws IOException
	{
		// Base setup first, because it creates the searchList that the topic is set on.
		prepare();
		searchList.setTopicId(topicId);
	}
}
