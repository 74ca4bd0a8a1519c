/*
 * Renders an intro feed in a RecyclerView: a header row at adapter position 0 followed by the
 * PromoItem list, so every item index is the adapter position minus one. getItemViewType maps each
 * item's PromoType to a layout code, onCreateViewHolder inflates the matching layout into one of
 * four holder kinds, and onBindViewHolder resets a holder before filling it so recycled rows drop
 * earlier state. Titles pass through getHighlighted, which wraps configured words and the chosen
 * language in colored HTML. The adapter-wide videoStarted flag is shared by all video rows, and
 * setHighlights must be called before any titled row is bound.
 */
package app.access;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatia.lib.view.AspectRatioImageView;
import com.zensatia.lib.view.AspectRatioVideoView;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.pref.PrefSettings;

import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the intro list; position 0 is a header.
 */
public class IntroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, without the header; addData appends to it, while setData replaces the
     * reference.
     */
    private List<PromoItem> items = new ArrayList<>();
    private Context context;
    /**
     * Filled by setHighlights; getHighlighted loops over it, so it has to be set first.
     */
    private String[] highlights = null;

    public IntroAdapter(Context context) {
        this.context = context;
    }

    public void addData(PromoItem item) {
        items.add(item);
    }

    public void addData(List<PromoItem> data) {
        items.addAll(data);
    }

    /**
     * Builds an HTML string for Html.fromHtml. For example, with highlights "Hi,Go" the text "Hi
     * there" becomes "<font color='#ff5b2e'>Hi</font> there".
     */
    public String getHighlighted(String org) {
        String highlighed = org;
        for (String item : highlights) {
            // replaceAll treats each highlight as a regular expression and replaces every match,
            // not only the first.
            highlighed = highlighed.replaceAll(item, "<font color='#ff5b2e'>" + item + "</font>");
        }
        // __LANG__ becomes the display name of the locale stored in PrefSettings, in the same
        // highlight color.
        Locale langLocale = AppUtils.createLocaleFromString(PrefSettings.getLocale(context));
        highlighed = highlighed.replaceAll("__LANG__", "<font color='#ff5b2e'>" + langLocale.getDisplayLanguage() + "</font>");
        // HTML collapses raw newlines, so they are turned into explicit line breaks.
        highlighed = highlighed.replaceAll("\n", "<br />");
        return highlighed;
    }
    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty or null list still yields a count of 1.
        int count = items == null ? 0 : items.size();
        return count + 1;   // 1 for header
    }

    @Override
    public int getItemViewType(int position) {
        // Layout codes: 0 header, 1 CHROKEY and fallback, 2 NORMAL, 3 IMAGE, 4 VIDEO, 5 ACTION, 6
        // ING; onCreateViewHolder must use the same numbering.
        if (position == 0) {
            return 0;   // Header
        }

        // Minus one skips the header; adapter position 3 reads items.get(2).
        PromoItem item = items.get(position - 1);
        switch (item.getType()) {
            case NORMAL:
                return 2;
            case CHROKEY:
                return 1;
            case IMAGE:
                return 3;
            case VIDEO:
                return 4;
            case ACTION:
                return 5;
            case ING:
                return 6;
        }

        return 1;   // default item style
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header has nothing to bind.
        if (position == 0) {
            return;
        }

        PromoItem item = items.get(position - 1);

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Reset comes first because recycled holders keep the visibility and layout params of
            // the item they showed before.
            itemHolder.reset();
            itemHolder.setData(item);
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder itemHolder = (VideoViewHolder) holder;
            itemHolder.reset();
            itemHolder.setData(item);
        } else if (holder instanceof IngViewHolder) {
            IngViewHolder itemHolder = (IngViewHolder) holder;
            // Progress rows take no item data; reset alone restarts their dot animation.
            itemHolder.reset();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Codes 1, 2, 3 and 5 share ItemViewHolder with different layouts, 4 gets VideoViewHolder
        // and 6 gets IngViewHolder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.intro_header, parent, false);
            return new HeaderViewHolder(view);
        }

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.intro_item01, parent, false);
            return new ItemViewHolder(view);
        }

        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.intro_item02, parent, false);
            return new ItemViewHolder(view);
        }

        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.intro_item03, parent, false);
            return new ItemViewHolder(view);
        }
        if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.intro_item04, parent, false);
            return new VideoViewHolder(view);
        }
        if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.intro_item_action, parent, false);
            return new ItemViewHolder(view);
        }
        if (viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.intro_item_ing, parent, false);
            return new IngViewHolder(view);
        }
        return null;
    }

    /**
     * Remove progress item if exists
     */
    public boolean removeIngItem() {
        // Removes at most one ING item, the first found, and reports whether one was removed; the
        // list changes without any notify call here.
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).getType() == PromoItem.PromoType.ING) {
                items.remove(i);
                return true;
            }
        }

        return false;
    }
    public void setData(List<PromoItem> items) {
        // Replaces the list reference itself, so later addData calls change the caller's list.
        this.items = items;
    }

    public void setHighlights(String hs) {
        // Splits on commas with no trimming, so "a, b" yields "a" and " b".
        highlights = hs.split(",");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
    }
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
            reset();
        }

        public void reset() {
        }
    }

    /**
     * Row for text, image and action items; the whole container is clickable and runs the bound
     * item's action.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        AspectRatioImageView image;
        TextView actionTitle;
        View actionView;
        View container;
        View itemView;
        PromoItem item;
        /**
         * Margins in pixels, converted once from 2dp, 18dp (top for CHROKEY titles), 2dp and 15dp
         * using this row's display density.
         */
        int normalTopMargin;
        int chromaTopMargin;
        int bottomMargin;
        int rightMargin;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.message);
            this.image = (AspectRatioImageView) itemView.findViewById(R.id.image);
            this.actionTitle = (TextView) itemView.findViewById(R.id.action_title);
            this.actionView = itemView.findViewById(R.id.action);
            this.container = itemView.findViewById(R.id.container);
            this.itemView = itemView;

            Context context = itemView.getContext();
            this.normalTopMargin = (int)AppUtils.convertDpToPixel(2f, context);
            this.chromaTopMargin = (int)AppUtils.convertDpToPixel(18f, context);
            this.bottomMargin = (int)AppUtils.convertDpToPixel(2f, context);
            this.rightMargin = (int)AppUtils.convertDpToPixel(15f, context);

            // Not every layout has a container, so click handling is optional.
            if (container != null) {
                container.setOnClickListener(this);
            }
        }
        @Override
        public void onClick(View v) {
            // The item is null between reset and setData, so a click at that point does nothing.
            if (item != null) {
                item.doAction();
            }
        }
        /**
         * Returns the row to a blank state: title, action and image hidden, title params back to
         * wrap-content with the normal top margin.
         */
        public void reset() {
            if (title != null) {
                title.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, normalTopMargin, rightMargin, bottomMargin);
                title.setLayoutParams(params);
            }
            if (actionTitle != null) {
                // The action view is hidden when the layout has an action title, since the two are
                // shown together in setData.
                actionView.setVisibility(View.GONE);
            }
            if (image != null) {
                image.setVisibility(View.GONE);
            }
            item = null;
        }

        public void setData(PromoItem item) {

            Resources res = itemView.getContext().getResources();

            // A resource id of 0 means the item has no image.
            if (image != null && item.getImage() != 0) {
                try {
                    image.setVisibility(View.VISIBLE);

                    // The bitmap is decoded only to read its pixel size for the aspect ratio; any
                    // failure is printed and the image stays visible without sizing.
                    Bitmap bitmap = BitmapFactory.decodeResource(res, item.getImage());
                    image.setImageResource(item.getImage());
                    image.setImageSizeForAspectRatio(bitmap.getWidth(), bitmap.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (title != null && item.getTitle() != 0) {
                title.setVisibility(View.VISIBLE);
                String t = res.getString(item.getTitle());
                LinearLayout.LayoutParams params = null;
                // Multi-line titles take the full width, single-line ones wrap their text; both
                // use the larger top margin only for CHROKEY.
                if (t.contains("\n")) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, item.getType() == PromoItem.PromoType.CHROKEY ? chromaTopMargin:normalTopMargin, rightMargin, bottomMargin);
                } else {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, item.getType() == PromoItem.PromoType.CHROKEY ? chromaTopMargin:normalTopMargin, rightMargin, bottomMargin);
                }

                title.setLayoutParams(params);
                // The title string is treated as HTML after highlighting, so markup inside
                // resource strings is rendered.
                title.setText(Html.fromHtml(getHighlighted(t)));
            }

            if (actionTitle != null && item.getActionTitle() != 0) {
                actionView.setVisibility(View.VISIBLE);
                actionTitle.setText(item.getActionTitle());
            }

            // Stored last so clicks only act once the row shows this item.
            this.item = item;
        }
    }

    /**
     * Row for VIDEO items: plays the item's content URL in a loop a limited number of times and
     * runs the item's action on container click.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MediaPlayer.OnCompletionListener {

        TextView message;
        AspectRatioVideoView videoView;
        TextView actionTitle;
        View container;
        View action;
        PromoItem item;
        /**
         * Plays remaining; with 3 the clip plays once and restarts twice, because onCompletion
         * decrements before checking.
         */
        int loopsLeft = 3;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.message = (TextView) itemView.findViewById(R.id.message);
            this.videoView = (AspectRatioVideoView) itemView.findViewById(R.id.video);
            this.actionTitle = (TextView) itemView.findViewById(R.id.action_title);
            this.container = itemView.findViewById(R.id.container);
            this.action = itemView.findViewById(R.id.action);

            if (container != null) {
                container.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (item != null) {
                item.doAction();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

            // Countdown from 3: completions leave 2 and 1, which restart playback, then 0, which
            // stops.
            loopsLeft--;
            if (loopsLeft > 0) {
                videoView.start();
            }
        }

        /**
         * Stops and clears the video so a recycled row does not keep playing the previous item's
         * clip.
         */
        public void reset() {

            // set empty data
            videoView.stopPlayback();
            videoView.setVideoURI(null);

            if (actionTitle != null) {
                actionTitle.setText(null);
            }

            if (message != null) {
                message.setText(null);
            }

            if (action != null) {
                action.setVisibility(View.GONE);
            }

            item = null;
        }

        public void setData(PromoItem item) {
            // Items without a content URL keep the cleared video view.
            if (!StringUtils.isEmptyString(item.getContentURL())) {
                Uri video = Uri.parse(item.getContentURL());
                // Fixed 550 by 420 ratio for the video frame, independent of the clip's own size.
                videoView.setImageSizeForAspectRatio(550, 420);
                videoView.setVideoURI(video);
                // videoStarted belongs to the adapter, so only the first video bound in its
                // lifetime is started here; later rows load their clip without starting it.
                if (!videoStarted) {
                    videoView.start();
                    videoStarted = true;
                }
                videoView.setOnCompletionListener(this);
                // Seeks to 100 ms, and the loop counter goes back to 3 for the newly bound clip.
                videoView.seekTo(100);
                loopsLeft = 3;
            }

            if (actionTitle != null && item.getActionTitle() != 0) {
                action.setVisibility(View.VISIBLE);
                actionTitle.setText(item.getActionTitle());
            }

            if (message != null && item.getTitle() != 0) {
                message.setText(item.getTitle());
            }

            this.item = item;
        }
    }
    /**
     * Shared by all VideoViewHolder instances of this adapter; it is set once and never cleared.
     */
    private boolean videoStarted = false;

    /**
     * Row for the ING progress item: an animated run of chat dots.
     */
    class IngViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        View itemView;

        public IngViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.ing_image);
            this.itemView = itemView;
        }

        /**
         * Builds a new seven-frame animation each time the row is bound, 100 ms per frame, so one
         * cycle lasts 700 ms.
         */
        public void reset() {
            Resources res = itemView.getContext().getResources();

            AnimationDrawable anim = new AnimationDrawable();
            // The drawable is set before frames are added; frames added afterwards still belong to
            // the same drawable object.
            image.setImageDrawable(anim);
            anim.addFrame(res.getDrawable(R.drawable.chat_dot_1), 100);
            anim.addFrame(res.getDrawable(R.drawable.chat_dot_2), 100);
            anim.addFrame(res.getDrawable(R.drawable.chat_dot_3), 100);
            anim.addFrame(res.getDrawable(R.drawable.chat_dot_4), 100);
            anim.addFrame(res.getDrawable(R.drawable.chat_dot_5), 100);
            anim.addFrame(res.getDrawable(R.drawable.chat_dot_6), 100);
            anim.addFrame(res.getDrawable(R.drawable.chat_dot_7), 100);
            // AnimationDrawable repeats by default, so the dots keep cycling until the row is
            // replaced.
            anim.start();

        }
    }
}
