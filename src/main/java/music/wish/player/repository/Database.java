package music.wish.player.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import music.wish.player.model.PlayListVideo;
import music.wish.player.model.Playlist;
import music.wish.player.model.RecentVideo;

/**
 * The app's SQLite database: the playlists, playlistvideos and recentvideo tables, one DAO each.
 */
public class Database extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "wish.db";
    /**
     * Raising this runs onUpgrade with the old and new numbers; onUpgrade changes no tables.
     */
    private static final int DATABASE_VERSION = 1;

    public Dao<Playlist, Long> playlists;
    public Dao<PlayListVideo, Long> playlistVideos;
    public Dao<RecentVideo, Long> recentVideos;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The DAOs are made once here. A SQLException becomes an unchecked RuntimeException, so
        // the constructor fails outright.
        try {
            playlists = getDao(Playlist.class);
            playlistVideos = getDao(PlayListVideo.class);
            recentVideos = getDao(RecentVideo.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Runs only when the database file is first created, making the three tables in this
            // order.
            TableUtils.createTable(connectionSource, Playlist.class);
            TableUtils.createTable(connectionSource, PlayListVideo.class);
            TableUtils.createTable(connectionSource, RecentVideo.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
