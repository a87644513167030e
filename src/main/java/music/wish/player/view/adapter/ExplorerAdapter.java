package music.wish.player.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import music.wish.player.R;

/**
 * Grid of genres, one cell per name; icon, name and topic key lists are parallel. Tapping a cell
 * hands its key to the listener.
 */
public class ExplorerAdapter extends RecyclerView.Adapter<ExplorerAdapter.GenreItemHolder> {

    public interface OnGenreClickListener {
        void onGenreClick(String genreID);
    }

    /**
     * The setters keep the given lists, not copies, and don't notify. The caller refreshes the
     * adapter after changing them.
     */
    private OnGenreClickListener listener;
    private ArrayList<String> genreNames = new ArrayList<>();
    private ArrayList<Integer> genreIcons = new ArrayList<>();
    private ArrayList<String> genreKeys = new ArrayList<>();

    public void setListener(OnGenreClickListener listener) {
        this.listener = listener;
    }

    public void setGenreNames(ArrayList<String> genreNames) {
        this.genreNames = genreNames;
    }

    public void setGenreIcons(ArrayList<Integer> genreIcons) {
        this.genreIcons = genreIcons;
    }

    public void setGenreKeys(ArrayList<String> genreKeys) {
        this.genreKeys = genreKeys;
    }

    @Override
    public GenreItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explorer_item, parent, false);
        return new GenreItemHolder(v);
    }

    @Override
    public void onBindViewHolder(GenreItemHolder holder, int position) {
        // Captured per bind, so a recycled holder's click uses the key of the row it now shows.
        final String key = genreKeys.get(position);
        holder.name.setText(genreNames.get(position));
        // Icons and keys must be at least as long as names, or binding that row throws.
        holder.icon.setImageResource(genreIcons.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set do nothing.
                if (listener != null) {
                    listener.onGenreClick(key);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the names alone.
        return genreNames.size();
    }

    static class GenreItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        GenreItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.genre_icon);
            name = (TextView) itemView.findViewById(R.id.genre_name);
        }
    }
}
