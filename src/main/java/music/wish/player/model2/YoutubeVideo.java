package music.wish.player.model2;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Set;

import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.util.DimensionHelper;
import music.wish.player.util.ResponseParser;

/**
 * Holds one video's display fields, filled from an API video object or through setters. Duration,
 * views text and ratio are stored already formatted.
 */
public class YoutubeVideo implements Serializable
{
	/**
	 * Read once when the class loads, from a string-array resource; it is the language default
	 * when the preference is unset.
	 */
	private static final Set<String> ALLOWED_LANGUAGES = new HashSet<String>(
			WishApplication.getStringList(R.array.languages_iso639_codes));

	private static final String TAG = YoutubeVideo.class.getSimpleName();

	/**
	 * The ID of this video
	 */
	private String id;

	/**
	 * bool if this video is embeddable
	 */
	public boolean embeddable;

	/**
	 * The title of this video
	 */
	private String title;

	/**
	 * The description of the video
	 */
	private String description;

	/**
	 * Channel id of the user who uploaded this video
	 */
	private String channelId;

	/**
	 * Thumbnails of the video
	 */
	private ThumbnailDetails thumbnails;

	/**
	 * publish date of the video
	 */
	private String publishedAt;

	/**
	 * language of the video
	 */
	private String language;

	/**
	 * Category of the video
	 */
	private String category;

	/**
	 * views count
	 */
	private String viewsText;

	/**
	 * likes count
	 */
	private String likeCount;

	/**
	 * dislikes count
	 */
	private String dislikeCount;

	/**
	 * share of likes among likes and dislikes, in percent
	 */
	private String ratio;

	/**
	 * Set to -1 when the ratio cannot be computed, but stays 0 when there were no statistics.
	 */
	private int ratioPercent;

	/**
	 * video duration
	 */
	public String duration;

	/**
	 * total number of views
	 */
	public Long viewCount;

	/**
	 * total number of comments
	 */
	public Long commentCount;

	/**
	 * name of the channel that uploaded this video
	 */
	private String channelName;

	/**
	 * url of the thumbnail the lists show
	 */
	private String thumbnailUrl;

	/**
	 * the playlist this video was added to, null when none
	 */
	public Long playlistID;

	/**
	 * position within its playlist
	 */
	public Long order;

	public YoutubeVideo()
	{

	}

	/**
	 * Creates the video from an api video object
	 */
	public YoutubeVideo(Video video)
	{
		id = video.getId();

		// A null status marks the video not embeddable.
		if (video.getStatus() == null)
		{
			embeddable = false;
		}
		else
		{
			embeddable = video.getStatus().getEmbeddable();
		}

		// Without a snippet, title, description, channel, thumbnails, publish date, language
		// and category all stay null.
		if (video.getSnippet() != null)
		{
			title = ResponseParser.parse(video.getSnippet().getTitle());
			description = ResponseParser.parse(video.getSnippet().getDescription());
			channelId = ResponseParser.parse(video.getSnippet().getChannelId());
			channelName = ResponseParser.parse(video.getSnippet().getChannelTitle());
			thumbnails = video.getSnippet().getThumbnails();
			if (thumbnails != null)
			{
				thumbnailUrl = thumbnails.getMedium() != null ? thumbnails.getMedium().getUrl()
						: thumbnails.getDefault() != null ? thumbnails.getDefault().getUrl() : null;
			}

			if (video.getSnippet().getPublishedAt() != null)
			{
				DateTime publishDate = video.getSnippet().getPublishedAt();

				if (publishDate != null)
				{
					publishedAt = ResponseParser.parse(publishDate.toStringRfc3339());
				}
			}

			// set language
			language = video.getSnippet().getDefaultAudioLanguage() != null ? video.getSnippet().getDefaultAudioLanguage() : video.getSnippet().getDefaultLanguage() != null ? video
					.getSnippet().getDefaultLanguage() : null;

			// set category
			category = ResponseParser.parse(video.getSnippet().getCategoryId());
		}

		if(video.getContentDetails() != null)
		{
			setDuration(video.getContentDetails().getDuration());
		}

		// Without statistics, updateRatio never runs, so ratio stays null and ratioPercent
		// stays 0 rather than -1.
		if (video.getStatistics() != null)
		{
			BigInteger likes = video.getStatistics().getLikeCount();
			BigInteger dislikes = video.getStatistics().getDislikeCount();

			// updated ratio spread
			updateRatio(likes, dislikes);

			// normalize views count
			BigInteger views = video.getStatistics().getViewCount();
			// A missing view count still yields text: "0" plus the views string.
			if (views != null)
			{
				// longValue keeps only the low 64 bits of the BigInteger; formatCount then gives
				// text like "1.5k".
				viewsText = DimensionHelper.formatCount(views.longValue()) + " " + WishApplication.getStringResource(R.string.views);
			}
			else
			{
				viewsText = "0 " + WishApplication.getStringResource(R.string.views);
			}

			// set counts
			if (likes != null)
			{
				likeCount = video.getStatistics().getLikeCount().toString();
			}
			if (dislikes != null)
			{
				dislikeCount = video.getStatistics().getDislikeCount().toString();
			}

		}
	}

	/**
	 * Updates the share of likes among likes and dislikes (in percent)
	 *
	 * @param likes
	 * 		number of likes
	 * @param dislikes
	 * 		number of dislikes
	 */
	private void updateRatio(BigInteger likes, BigInteger dislikes)
	{
		// Example: 3 likes and 1 dislike give "75%" and 75; 2 and 1 give 66.67, rounded half up to
		// "67%". A null count or a zero total gives null and -1.
		String ratioText = null;
		int ratioPercent = -1;

		if (likes != null && dislikes != null)
		{
			BigDecimal total = new BigDecimal(likes);
			BigDecimal disliked = new BigDecimal(dislikes);

			total = total.add(disliked);
			if (total.compareTo(BigDecimal.ZERO) != 0)
			{
				BigDecimal percent = new BigDecimal(likes)
						.divide(total, MathContext.DECIMAL128)
						.multiply(new BigDecimal(100))
						.setScale(0, RoundingMode.HALF_UP);

				ratioText = percent.toString() + "%";
				// With non-negative counts the rounded value lies in 0..100, so it always parses
				// as an int.
				ratioPercent = Integer.parseInt(percent.toString());
			}
		}

		ratio = ratioText;
		this.ratioPercent = ratioPercent;
	}

	/**
	 * Sets the duration from iso8601 duration format
	 */
	public void setDuration(final String duration)
	{
		// formatDuration calls matches on its argument, so null throws NullPointerException; the
		// stored value is the clock text, not the ISO string.
		this.duration = DurationFormatter.formatDuration(duration);
	}

	/**
	 * Set video id
	 *
	 * @param id
	 * 		youtube video id
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Get video id
	 *
	 * @return youtube video id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Checks the language of the video against the preferred languages setting.<br/>
	 * Returns true if the language is known and matches none of them.
	 */
	public boolean isFilteredLanguage()
	{
		// True means the video has a known language matching no preferred code; that case is
		// logged as filtered. Unknown, "zxx" and "und" languages always give false, as does an
		// empty preference set.
		Set<String> available = getPreferredLanguages();
		boolean filtered = false;

		if (getLanguage() != null && !getLanguage().equalsIgnoreCase("zxx") &&
				!getLanguage().equalsIgnoreCase("und"))
		{
			if (available != null && !available.isEmpty())
			{
				for (String iso : available)
				{
					// The code is used as a regular expression that must match the whole language,
					// so "en" does not match "en-US".
					if (getLanguage().matches(iso))
					{
						// found
						filtered = false;
						break;
					}
					filtered = true;
				}

				if (filtered)
				{
					Log.i("FILTERING Video", getTitle() + "[" + getLanguage() + "]");
				}
			}
		}
		return filtered;
	}

	/**
	 * Returns the iso 639 codes as a set of preferred languages from the user.
	 *
	 * @return set of iso 639 language codes
	 */
	private Set<String> getPreferredLanguages()
	{
		SharedPreferences preferences = WishApplication.getPreferences();
		Set<String> defValue = ALLOWED_LANGUAGES;

		String prefId = WishApplication.getStringResource(R.string.pref_key_preferred_languages);
		// Falls back to ALLOWED_LANGUAGES when no preference is stored.
		return preferences.getStringSet(prefId, defValue);
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getChannelId()
	{
		return channelId;
	}

	public void setChannelId(String channelId)
	{
		this.channelId = channelId;
	}

	public String getLikeCount()
	{
		return likeCount;
	}

	public void setLikeCount(String likeCount)
	{
		this.likeCount = likeCount;
	}

	public String getDislikeCount()
	{
		return dislikeCount;
	}

	public void setDislikeCount(String dislikeCount)
	{
		this.dislikeCount = dislikeCount;
	}

	public int getRatioPercent()
	{
		return ratioPercent;
	}

	public void setRatio(String ratio)
	{
		this.ratio = ratio;
	}

	public String getRatio()
	{
		return ratio;
	}

	public void setViewsText(String viewsText)
	{
		this.viewsText = viewsText;
	}

	public String getDuration()
	{
		return duration;
	}

	public void setPublishedAt(String publishedAt)
	{
		this.publishedAt = publishedAt;
	}

	public String getViewsText()
	{
		return viewsText;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public ThumbnailDetails getThumbnails()
	{
		return thumbnails;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public String getPublishedAt()
	{
		return publishedAt;
	}

	public String getLanguage()
	{
		return language;
	}

	public String getCategory()
	{
		return category;
	}

	public void setRatioPercent(int ratioPercent)
	{
		this.ratioPercent = ratioPercent;
	}

	public void setThumbnails(ThumbnailDetails thumbnails)
	{
		this.thumbnails = thumbnails;
	}

	public String getVideoId()
	{
		return id;
	}

	public String getChannelTitle()
	{
		return channelName;
	}

	public String getChannelName()
	{
		return channelName;
	}

	public void setChannelName(String channelName)
	{
		this.channelName = channelName;
	}

	public String getThumbnailUrl()
	{
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl)
	{
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getViewCount()
	{
		return viewsText;
	}

	public String getViewsCount()
	{
		return viewsText;
	}

	public void setViewsCount(String viewsCount)
	{
		this.viewsText = viewsCount;
	}

	public int getThumbsUpPercentage()
	{
		return ratioPercent;
	}

	public void setThumbsUpPercentage(int thumbsUpPercentage)
	{
		this.ratioPercent = thumbsUpPercentage;
	}

	public String getThumbsUpPercentageStr()
	{
		return ratio;
	}

	public void setThumbsUpPercentageStr(String thumbsUpPercentageStr)
	{
		this.ratio = thumbsUpPercentageStr;
	}

	public DateTime getPublishDate()
	{
		return publishedAt == null ? null : DateTime.parseRfc3339(publishedAt);
	}

	public void setPublishDate(DateTime publishDate)
	{
		this.publishedAt = publishDate == null ? null : publishDate.toStringRfc3339();
	}
}
