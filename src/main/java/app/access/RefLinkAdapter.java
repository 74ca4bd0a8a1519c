/*
 * Binds a list of RefLink entries to RecyclerView rows that each show a thumbnail, with optional
 * extra left padding on the first row and a switch that marks every bound link as free.
 * onCreateViewHolder inflates a row and wraps it in a RefLinkViewHolder. onBindViewHolder then
 * sets that holder's padding choice, calls reset() to clear the previous image and restore
 * padding, and calls setData() to load the new thumbnail. addData, removeData and setData change
 * the list without notifying, so RecyclerView sees those changes only after the caller notifies
 * it. Row clicks reach the adapter's single listener with the holder position and its bound link.
 */
package app.access;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.zensatia.lib.rest.spec.RefLink;
import com.zensatia.lib.rest.spec.Thumbnails;
import com.zensatia.wenconv.R;

import java.util.List;

/**
 * RecyclerView.Adapter class for reference video contents.
 **/

public class RefLinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Held by reference, so addData and removeData also change the list the caller passed in.
     */
    private List<RefLink> links;
    private OnItemClickListener itemClickListener;
    /**
     * When true, setData sets free on each link as it is bound, so only links that have been bound
     * are changed.
     */
    private boolean unlockAll = false;
    /**
     * Left padding in pixels for position 0 only. Zero or less keeps the layout's own left
     * padding.
     */
    private int firstLeftPadding = 0;

    public class RefLinkViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private View rootView;
        private ImageView thumbnail;
        private TextView adLabel;
        /**
         * The four paddings are captured from the inflated layout so reset() can restore them
         * after a holder that showed position 0 is reused.
         */
        private int paddingLeft;
        private int paddingTop;
        private int paddingRight;
        private int paddingBottom;
        private RefLink link;
        /**
         * Set on every bind by onBindViewHolder before reset() reads it.
         */
        private int leftPadding = 0;

        public RefLinkViewHolder (View rootV) {
            super(rootV);
            thumbnail = (ImageView)rootV.findViewById(R.id.listitem_image);
            adLabel = (TextView)rootV.findViewById(R.id.listitem_ad);

            rootV.setClickable(true);
            rootV.setOnClickListener(this);
            rootV.setTag(this);
            paddingLeft = rootV.getPaddingLeft();
            paddingRight = rootV.getPaddingRight();
            paddingTop = rootV.getPaddingTop();
            paddingBottom = rootV.getPaddingBottom();
            rootView = rootV;
        }

        @Override
        public void onClick(View view) {
            // getPosition() gives the holder's position at click time, and link is whatever
            // setData last stored.
            if (itemClickListener != null)
                itemClickListener.onItemClick(view, getPosition(), link);
        }

        /**
         * Cancelling the pending load keeps a slow request for an earlier item from landing in
         * this reused view. The placeholder is centred until a real image switches the scale type.
         */
        public void reset(){
            if (thumbnail != null) {
                ImageLoader.with(thumbnail.getContext()).cancelRequest(thumbnail);
                thumbnail.setImageResource(R.drawable.image_default);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER);
            }
            if (adLabel != null)
                adLabel.setVisibility(View.GONE);
            // Example: with firstLeftPadding 24, position 0 gets padding (24, top, right, bottom)
            // and every other row gets back its captured left padding.
            if (leftPadding > 0)
                rootView.setPadding(leftPadding, paddingTop, paddingRight, paddingBottom);
            else
                rootView.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        public void setData(RefLink rl) {
            link = rl;
            if ( thumbnail != null ){
                Thumbnails thl = link.getThumbnails();
                try {
                    // If the default entry is missing the exception is swallowed and the
                    // placeholder from reset() stays.
                    Log.v("RefLinkAdapter", "image url = " + thl.getDefault().url);
                    tryLoadImage(thl.getDefault().url);
                } catch (Exception e) {

                }
            }
            // This changes the shared RefLink object itself, not a copy held by the holder.
            if (unlockAll) link.free = true;
        }

        public void setFirstLeftPadding(int padding) {
            leftPadding = padding;
        }

        /**
         * A null or empty URL leaves the placeholder from reset(). Otherwise the image is
         * requested at 240x180 and centre-cropped into the view.
         */
        public void tryLoadImage(String iurl){
            if ( iurl != null && iurl.length() > 0){
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.with(thumbnail.getContext()).load(iurl).resize(240, 180).into(thumbnail);
            }
        }

    }

    public RefLinkAdapter(Context context, List<RefLink> data){
        links = data;
    }

    public void addData(RefLink lnk) {
        links.add(lnk);
    }

    public void addData(List<RefLink> lnk) {
        links.addAll(lnk);
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RefLinkViewHolder){
            RefLinkViewHolder vh = (RefLinkViewHolder)holder;
            // Set on every bind so that a holder reused away from position 0 drops the extra
            // padding. It must run before reset(), which applies it.
            if (firstLeftPadding > 0 && position == 0)
                vh.setFirstLeftPadding(firstLeftPadding);
            else
                vh.setFirstLeftPadding(0);
            vh.reset();
            vh.setData(links.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootV = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reflink_item, parent, false);
        return new RefLinkViewHolder(rootV);
    }

    public int removeData(RefLink rl) {
        // Matching uses equals(). The returned index, or -1 when absent, lets the caller notify a
        // removal at that position.
        int idx = links.indexOf(rl);
        if (idx >= 0)
            links.remove(idx);
        return idx;
    }

    public void setData(List<RefLink> data) {
        links = data;
    }

    public void setFirstLeftPadding(int lpadding) {
        firstLeftPadding = lpadding;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        itemClickListener = listener;
    }

    public void setUnlockAll(boolean unlock) {
        unlockAll = unlock;
        // Rebinding the visible rows applies the flag to them at once. Setting it back to false
        // does not clear free on links already marked.
        notifyDataSetChanged();
    }

}
