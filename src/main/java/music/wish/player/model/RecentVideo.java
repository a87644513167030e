/*
 * Maps one watched video to a row of the recentvideo table through ORMLite, with the same fields
 * and YoutubeVideo conversions as the playlist video model but in a separate table. Rows come from
 * initWithYoutubeVideo followed by persist. getRecentVideos returns all rows ordered by the
 * generated key, and each can be turned back into a YoutubeVideo with getYoutubeVideo. Storage
 * goes through the shared Database from WishApplication; persist and getRecentVideos rethrow SQL
 * failures unchecked, while delete only prints them.
 */
package music.wish.player.model;

import com.google.api.client.util.DateTime;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import music.wish.player.WishApplication;
import music.wish.player.model2.YoutubeVideo;
import music.wish.player.repository.Database;

@DatabaseTable(tableName = "recentvideo")
public class RecentVideo {
    /**
     * Assigned by the database on insert. getRecentVideos sorts on this column descending, so the
     * order of the list follows the order of insertion.
     */
    @DatabaseField(generatedId = true)
    private Long video_id;

    /**
     * YouTube id. No uniqueness is declared, so persisting a fresh object for a video already in
     * the history adds a second row instead of replacing the first.
     */
    @DatabaseField
    private String id;

    @DatabaseField
    private String channelId;

    @DatabaseField
    private String channelName;

    @DatabaseField
    private String likeCount;

    @DatabaseField
    private String dislikeCount;

    @DatabaseField
    private String thumbsUpPercentageStr;

    /**
     * Primitive, so it reads 0 when unset.
     */
    @DatabaseField
    private int thumbsUpPercentage;

    @DatabaseField
    private String duration;

    @DatabaseField
    private String title;

    @DatabaseField
    private String viewsCount;

    /**
     * Serialized into a blob, so it cannot be used for ordering in SQL; history order comes from
     * video_id instead.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private DateTime  publishDate;

    @DatabaseField
    private String thumbnailUrl;

    @DatabaseField
    private String language;

    @DatabaseField
    private String description;

    /**
     * Copied from YoutubeVideo like the other fields. getRecentVideos does not filter on it.
     */
    @DatabaseField
    public Long playlistID;

    /**
     * Carried through both conversions unchanged and not used for ordering in this class.
     */
    @DatabaseField
    public Long order;

    /**
     * Copies every field except video_id. On a new object followed by persist, this appends a
     * history row. It returns this for use right after a constructor.
     */
    public RecentVideo initWithYoutubeVideo(YoutubeVideo youtubeVideo) {
        this.id = youtubeVideo.getId();
        this.thumbnailUrl = youtubeVideo.getThumbnailUrl();
        this.playlistID = youtubeVideo.playlistID;
        this.language = youtubeVideo.getLanguage();
        this.description = youtubeVideo.getDescription();
        this.order = youtubeVideo.order;

        this.title = youtubeVideo.getTitle();
        this.channelId = youtubeVideo.getChannelId();
        this.channelName = youtubeVideo.getChannelName();
        this.likeCount = youtubeVideo.getLikeCount();
        this.dislikeCount = youtubeVideo.getDislikeCount();
        this.thumbsUpPercentage = youtubeVideo.getThumbsUpPercentage();
        this.thumbsUpPercentageStr = youtubeVideo.getThumbsUpPercentageStr();
        this.duration = youtubeVideo.getDuration();
        this.viewsCount = youtubeVideo.getViewsCount();
        this.publishDate = youtubeVideo.getPublishDate();

        return this;
    }

    /**
     * Creates a new YoutubeVideo from the stored fields, without the local key video_id.
     */
    public YoutubeVideo getYoutubeVideo() {
        YoutubeVideo youtubeVideo = new YoutubeVideo();
        youtubeVideo.setId(this.id);
        youtubeVideo.setThumbnailUrl(this.thumbnailUrl);
        youtubeVideo.playlistID = this.playlistID;
        youtubeVideo.setLanguage(this.language);
        youtubeVideo.setDescription(this.description);
        youtubeVideo.order = this.order;

        youtubeVideo.setTitle(this.title);
        youtubeVideo.setChannelId(this.channelId);
        youtubeVideo.setChannelName(this.channelName);
        youtubeVideo.setLikeCount(this.likeCount);
        youtubeVideo.setDislikeCount(this.dislikeCount);
        youtubeVideo.setThumbsUpPercentage(this.thumbsUpPercentage);
        youtubeVideo.setThumbsUpPercentageStr(this.thumbsUpPercentageStr);
        youtubeVideo.duration = this.duration;
        youtubeVideo.setViewsCount(this.viewsCount);
        youtubeVideo.setPublishDate(this.publishDate);

        return youtubeVideo;
    }

    /**
     * Every history row, newest first; history rows carry no playlist, so playlistID is not used.
     */
    public static List<RecentVideo> getRecentVideos(Long playlistID){
        Database db = WishApplication.getDatabase();
        try {
            // The column name given as a string must match the field name, because video_id
            // declares no other column name. Passing true instead of false would return the oldest
            // rows first.
            return db.recentVideos.queryBuilder().orderBy("video_id", false).query();
        } catch (SQLException ex) {
            throw new RuntimeException();
        }
    }

    /**
     * Removes the row matching this object's video_id. A SQLException is only printed, so the
     * caller gets no sign that the delete failed.
     */
    public void delete() {
        Database db = WishApplication.getDatabase();
        try {
            db.recentVideos.delete(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts when video_id is null, and otherwise updates the row with that key. ORMLite fills in
     * video_id after an insert, so persisting the same object twice updates it rather than
     * creating a duplicate.
     */
    public void persist() {
        Database db = WishApplication.getDatabase();
        try {
            db.recentVideos.createOrUpdate(this);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(String dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public String getThumbsUpPercentageStr() {
        return thumbsUpPercentageStr;
    }

    public void setThumbsUpPercentageStr(String thumbsUpPercentageStr) {
        this.thumbsUpPercentageStr = thumbsUpPercentageStr;
    }

    public int getThumbsUpPercentage() {
        return thumbsUpPercentage;
    }

    public void setThumbsUpPercentage(int thumbsUpPercentage) {
        this.thumbsUpPercentage = thumbsUpPercentage;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(String viewsCount) {
        this.viewsCount = viewsCount;
    }

    public DateTime getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(DateTime publishDate) {
        this.publishDate = publishDate;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getPlaylistID() {
        return playlistID;
    }

    public void setPlaylistID(Long playlistID) {
        this.playlistID = playlistID;
    }

    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }
}
