package app.access;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for ads that are neither app-install nor content ads.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder{
    EmptyViewHolder(View v) {
        super(v);
    }
}
