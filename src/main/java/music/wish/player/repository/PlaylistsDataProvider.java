package music.wish.player.repository;

import java.util.List;

import music.wish.player.model.Playlist;

/**
 * The saved playlists, with their track counts and thumbnails, read from the database on first
 * use and again after each change.
 */
public class PlaylistsDataProvider {

    private List<Playlist> playlists;

    private List<Playlist> getPlaylists() {
        if (playlists == null) {
            playlists = Playlist.getPlaylists();
        }
        return playlists;
    }

    /**
     * Drops the cached list, so the next read sees new counts and thumbnails.
     */
    void refresh() {
        // Package-private so the track provider in this package can call it after adding or
        // removing tracks.
        playlists = null;
    }

    public int getCount() {
        return getPlaylists().size();
    }

    public Playlist getItem(int index) {
        return getPlaylists().get(index);
    }

    public void addPlaylist(Playlist playlist) {
        // The database is written before the cache is dropped, so the next read includes the
        // change.
        playlist.persist();
        refresh();
    }

    public void removePlaylist(Playlist playlist) {
        playlist.delete();
        refresh();
    }
}
