/*
 * Maps a user playlist to the playlists table. On read, it fills in two display-only values per
 * playlist from the playlistvideos table.
 */
package music.wish.player.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import music.wish.player.WishApplication;
import music.wish.player.repository.Database;

@DatabaseTable(tableName = "playlists")
public class Playlist {

    @DatabaseField(generatedId = true)
    public Long id;

    @DatabaseField
    public String name;

    //Not DatabaseField
    public String thumbnail;

    /**
     * Not persisted either. getPlaylists sets it to the number of playlistvideos rows with this
     * id; otherwise it stays null.
     */
    public Long video_count;


    /**
     * Runs two extra queries per playlist: a count, and a first-row fetch (in no set order) whose
     * thumbnail becomes the cover. An empty playlist keeps a null thumbnail and a count of 0. Any
     * exception, even midway, yields an empty list.
     */
    public static List<Playlist> getPlaylists() {
        List<Playlist> playlists;
        try {
            playlists = WishApplication.getDatabase().playlists.queryForAll();
            for (int i = 0; i < playlists.size(); i++) {
                playlists.get(i).video_count = WishApplication.getDatabase().playlistVideos.queryBuilder().where().eq("playlistID", playlists.get(i).id).countOf();
                PlayListVideo video = WishApplication.getDatabase().playlistVideos.queryBuilder().where().eq("playlistID", playlists.get(i).id).queryForFirst();
                if (video != null) {
                    playlists.get(i).thumbnail = video.getThumbnailUrl();
                }
            }
        } catch (Exception ex) {
            playlists = new ArrayList<Playlist>();
        }
        return playlists;
    }

    /**
     * Removes only the playlists row. Errors are printed and swallowed, unlike in persist.
     */
    public void delete() {
        Database db = WishApplication.getDatabase();
        try {
            db.playlists.delete(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void persist() {
        Database db = WishApplication.getDatabase();
        try {
            db.playlists.createOrUpdate(this);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }
}
