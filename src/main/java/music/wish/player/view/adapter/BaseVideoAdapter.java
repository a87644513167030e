/*
 * Serves as a base RecyclerView adapter that keeps a list of items behind a header row at adapter
 * position 0. getItemCount, getItem and getItemViewType all shift by that one row, so subclasses
 * bind the header at 0 and items at positions 1 and up.
 */
package music.wish.player.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVideoAdapter<T, HolderType extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<HolderType> {
    private Context context;
    private LayoutInflater inflater;
    protected List<T> items;

    public BaseVideoAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseVideoAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    public void addItems(List<T> newItems) {
        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the list
     */
    public void clearItems() {
        int size = getItemCount();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public int getItemCount() {
        // An empty list yields 0, so no header shows; 3 items yield 4 rows, the header plus the
        // items.
        return items.size() == 0 ? 0 : items.size() + 1;
    }

    /**
     * Since we have a header which is kept at position 0 of the list, this header is not taken into account.
     */
    protected T getItem(int position) {
        // Position 1 maps to items.get(0); position 0 would call get(-1) and throw, so only item
        // rows may be passed.
        return items.get(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? 0 : 1;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

}
