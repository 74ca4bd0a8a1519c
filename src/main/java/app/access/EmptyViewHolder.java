package app.access;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for ads that are neither app-install nor content ads, and for home sections of an
 * unknown type.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder{
    EmptyViewHolder(View v) {
        super(v);
    }
}
