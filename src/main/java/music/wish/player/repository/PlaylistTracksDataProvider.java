package music.wish.player.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import music.wish.player.WishApplication;
import music.wish.player.model.PlayListVideo;
import music.wish.player.util.Settings2;

/**
 * The tracks of the current playlist, in their order; changes are written to the database.
 */
public class PlaylistTracksDataProvider {

    private List<PlayListVideo> data;

    /**
     * Loaded for the playlist id current at first use and sorted by order, then kept until setData
     * replaces it.
     */
    private List<PlayListVideo> getData() {
        if (data == null) {
            data = PlayListVideo.getPlaylistVideos(Settings2.getPlaylistId());
            Collections.sort(data, new Comparator<PlayListVideo>() {
                @Override
                public int compare(PlayListVideo p1, PlayListVideo p2) {
                    return p1.order.compareTo(p2.order);
                }
            });
        }
        return data;
    }

    public void setData(List<PlayListVideo> videos) {
        // A copy, so later changes to the caller's list do not reach this one. It is not sorted.
        data = new ArrayList<PlayListVideo>(videos);
    }

    public int getCount() {
        return getData().size();
    }

    public PlayListVideo getItem(int index) {
        return getData().get(index);
    }

    public boolean hasVideo(PlayListVideo video) {
        return indexOf(video) >= 0;
    }

    /**
     * Stores the video at the end of the current playlist.
     */
    public void addVideo(PlayListVideo video) {
        // The new order is one past the largest: orders 0, 3 and 1 give 4, and an empty playlist
        // gives 0.
        long order = 0;
        for (PlayListVideo item : getData()) {
            order = Math.max(order, item.order + 1);
        }
        video.order = order;
        video.persist();
        getData().add(video);
        // The playlist's track count and thumbnail have changed, so the playlist cache is dropped.
        WishApplication.getPlaylistsDataProvider().refresh();
    }

    /**
     * Removes the current playlist's track with the video's YouTube id.
     */
    public void removeVideo(PlayListVideo video) {
        int index = indexOf(video);
        if (index >= 0) {
            getData().remove(index).delete();
            WishApplication.getPlaylistsDataProvider().refresh();
        }
    }

    /**
     * Moves a track and stores the new order of every track.
     */
    public void moveItem(int fromPosition, int toPosition) {
        // The item is removed first, so toPosition indexes the list without it: moving 0 to 2 in
        // [a, b, c] gives [b, c, a].
        if (fromPosition == toPosition) {
            return;
        }
        getData().add(toPosition, getData().remove(fromPosition));
        // Every track is renumbered 0 to n-1 and persisted, not only the moved ones.
        for (int i = 0; i < getData().size(); i++) {
            PlayListVideo item = getData().get(i);
            item.order = (long) i;
            item.persist();
        }
    }

    /**
     * Matches by getId, not by object identity; -1 when no track has the id.
     */
    private int indexOf(PlayListVideo video) {
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getId().equals(video.getId())) {
                return i;
            }
        }
        return -1;
    }
}
