/*
 * Maps one video entry of a saved playlist to a row of the playlistvideos table through ORMLite,
 * and converts between that row and the YoutubeVideo model used elsewhere. A row is usually built
 * with initWithYoutubeVideo and saved with persist. getPlaylistVideos reads back the rows carrying
 * a given playlistID, and getYoutubeVideo turns each one back into a YoutubeVideo. Storage goes
 * through the shared Database obtained from WishApplication, and SQL failures are rethrown as
 * RuntimeException.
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

@DatabaseTable(tableName = "playlistvideos")
public class PlayListVideo {

    /**
     * Local primary key, assigned by the database on first insert. It stays null on a new object
     * until persist, and that null is what makes createOrUpdate insert rather than update.
     */
    @DatabaseField(generatedId = true)
    private Long video_id;

    /**
     * The video's YouTube id as copied from YoutubeVideo.getId. Nothing in this class declares it
     * unique, so the same video can occupy several rows, within one playlist or across playlists.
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
     * Numeric twin of thumbsUpPercentageStr. Being a primitive, it reads 0 when never set.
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
     * Stored with Java serialization as a byte blob rather than a date column, so SQL queries
     * cannot sort or filter on it.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private DateTime publishDate;

    @DatabaseField
    private String thumbnailUrl;

    @DatabaseField
    private String language;

    @DatabaseField
    private String description;

    /**
     * Id of the owning Playlist row. getPlaylistVideos and Playlist.getPlaylists select on this
     * column by its field name.
     */
    @DatabaseField
    public Long playlistID;

    /**
     * Position within the playlist, copied to and from YoutubeVideo.order. getPlaylistVideos does
     * not sort by it.
     */
    @DatabaseField
    public Long order;


    /**
     * Copies every stored field from the YoutubeVideo but leaves video_id untouched. On a new
     * object followed by persist, this adds a row; on a loaded row followed by persist, it
     * overwrites that row. It returns this, so it can follow a constructor directly.
     */
    public PlayListVideo initWithYoutubeVideo(YoutubeVideo youtubeVideo) {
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
     * Builds a fresh YoutubeVideo from the stored fields. video_id is not carried over, so the
     * result does not hold this row's key.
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
     * Returns every row whose playlistID equals the argument, in whatever order the database
     * yields them, or an empty list when none match. A SQLException is rethrown as a
     * RuntimeException.
     */
    public static List<PlayListVideo> getPlaylistVideos(Long playlistID){
        Database db = WishApplication.getDatabase();
        try {
            return db.playlistVideos.queryForEq("playlistID", playlistID);
        } catch (SQLException ex) {
            throw new RuntimeException();
        }
    }

    /**
     * Database errors surface as unchecked exceptions, as in persist.
     */
    public void delete() {
        Database db = WishApplication.getDatabase();
        try {
            db.playlistVideos.delete(this);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * createOrUpdate inserts when video_id is null or matches no row, and otherwise updates that
     * row. After an insert, ORMLite writes the generated key back into video_id, so a second
     * persist of the same object updates instead of duplicating.
     */
    public void persist() {
        Database db = WishApplication.getDatabase();
        try {
            db.playlistVideos.createOrUpdate(this);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }


    /**
     * The local row key (video_id), not the YouTube id.
     */
    public Long getVideoId() {
        return video_id;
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
