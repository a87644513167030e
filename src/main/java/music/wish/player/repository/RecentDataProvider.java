package music.wish.player.repository;

import java.util.List;

import music.wish.player.model.RecentVideo;

/**
 * The history of played videos, newest first.
 */
public class RecentDataProvider {

    public interface OnClearListener {
        void onClear();
    }

    private List<RecentVideo> data;
    private OnClearListener onClearListener;

    private List<RecentVideo> getData() {
        if (data == null) {
            data = RecentVideo.getRecentVideos(null);
        }
        return data;
    }

    public int getCount() {
        return getData().size();
    }

    public RecentVideo getItem(int index) {
        return getData().get(index);
    }

    public void addVideo(RecentVideo video) {
        video.persist();
        // Put at the front to keep newest first; duplicates are not checked.
        getData().add(0, video);
    }

    public void removeVideo(RecentVideo video) {
        video.delete();
        // The database row is deleted even when the list holds no equal entry; the list match uses
        // equals.
        getData().remove(video);
    }

    /**
     * Deletes the whole history, then tells the listener.
     */
    public void clear() {
        for (RecentVideo video : getData()) {
            video.delete();
        }
        getData().clear();
        // The listener is told after the list is empty. With no listener set, clearing is silent.
        if (onClearListener != null) {
            onClearListener.onClear();
        }
    }

    public void setOnClearListener(OnClearListener listener) {
        onClearListener = listener;
    }
}
