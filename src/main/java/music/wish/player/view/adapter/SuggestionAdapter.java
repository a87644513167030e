/*
 * Lists search suggestion strings in a RecyclerView, one TextView row each, and runs a search for
 * a suggestion when its row is tapped. setSuggestions replaces the backing list and the item count
 * is that list's size. For each position, bindSuggestion sets the row's text and a click listener.
 */
package music.wish.player.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import music.wish.player.R;
import music.wish.player.util.Logger;
import music.wish.player.view.fragments.SearchFragment;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.MyViewHolder> {
    private Context context;
    /**
     * Starts empty, so the count is 0 until suggestions are set.
     */
    private List<String> suggestions = new ArrayList<>();

    public SuggestionAdapter(Context context) {

        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
        bindSuggestion(vh, position);
    }

    @Override
    public int getItemCount() {
        Logger.log(String.valueOf(suggestions.size()));
        return suggestions.size();
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself. Passing
     * parent still lets the layout's own layout params apply.
     */
    public MyViewHolder createMyViewHolder(ViewGroup parent, int viewType) {
        // create new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.suggestion_item, parent, false);

        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.txt_suggestion_name)
        TextView txtSuggestion;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Keeps the given list itself rather than a copy. The new contents are read only when
     * RecyclerView next asks for the count or binds a row.
     */
    public void setSuggestions(List<String> suggestions) {
        this.suggestions = suggestions;
    }

    public void bindSuggestion(MyViewHolder viewHolder, int position) {

        viewHolder.txtSuggestion.setText(suggestions.get(position));
        // Held in a final local, so the listener searches the text this row had when it was bound.
        // A rebind replaces the listener with a new one.
        final String suggestion = suggestions.get(position);
        viewHolder.txtSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SearchFragment.search(suggestion);
            }
        });
    }
}
