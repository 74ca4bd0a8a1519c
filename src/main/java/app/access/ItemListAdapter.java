/*
 * Shows a list of ContentItems in a RecyclerView, each row with the item's id and content text,
 * and forwards taps to a SearchFragment.SearchListener. onCreateViewHolder inflates the
 * fragment_home layout per row, onBindViewHolder copies the item into the holder's text views and
 * sets a click handler. The adapter keeps the given list reference, so later changes to that list
 * appear after a notify.
 */
package app.access;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatia.wenconv.R;

import java.util.List;

import app.content.browse.SearchFragment;
import app.content.browse.items.ContentItems;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {

    /**
     * The caller's list itself; its size is the row count.
     */
    private final List<ContentItems.ContentItem> items;
    /**
     * May be null; taps are then ignored.
     */
    private final SearchFragment.SearchListener listener;

    public ItemListAdapter(List<ContentItems.ContentItem> items, SearchFragment.SearchListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // mItem is updated on every bind, so the click handler below reports whichever item the
        // holder currently shows.
        holder.mItem = items.get(position);
        holder.mIdView.setText(items.get(position).id);
        holder.mContentView.setText(items.get(position).content);

        // A new listener is set on each bind, replacing the one from the holder's previous item.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Notify the listener that an item has been selected.
                    listener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_home, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row root, used as the tap target.
         */
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        public ContentItems.ContentItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.id);
            mContentView = (TextView) view.findViewById(R.id.content);
        }

        @Override
        public String toString() {
            // Adds the shown content text to the default description, which helps when logging
            // holders.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
