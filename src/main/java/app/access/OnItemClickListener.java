package app.access;

import android.view.View;

/**
 * Interface for RecyclerView item click event handler.
 *
 */

public interface OnItemClickListener {

    /**
     * Receives the clicked view, a position and an untyped content object.
     */
    void onItemClick(View view, int position, Object content);
}
