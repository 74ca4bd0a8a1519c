/*
 * Feeds a RecyclerView of expression groups, optionally preceded by a single header row whose
 * texts depend on the adapter's type string. Adapter-level settings (favorite mode, highlight
 * keyword, unlock-all, type, listeners) are read by the view holders when they are created or
 * bound, so a change reaches a row only on its next creation or bind. Each group row shows title,
 * index character, lock badge and image, and may fill a nested list of its expressions through
 * ExpressionAdapter. Clicks and favorite events from the row and from the nested list are relayed
 * to the adapter's listeners with the group attached.
 */
package app.access;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.StringUtils;

import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.Expression;
import com.zensatia.lib.rest.spec.ExpressionGroup;
import com.zensatia.lib.view.OverlayColorTarget;
import com.zensatia.wenconv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ExpressionGroup> items;
    /**
     * When true, adapter position 0 is the header and every group sits one position later than its
     * list index.
     */
    boolean showHeader = false;
    private boolean favMode = false;
    private FavoriteListener favListener = null;
    private boolean unlockAll = false;
    private String type;
    /**
     * Keyword pushed into each group holder on bind; a non-empty value colours matches in titles
     * and makes the nested list fill outside favorite mode.
     */
    private String highlight;
    private OnItemClickListener itemClickListener;

    public ExpressionGroupAdapter(Context context, List<ExpressionGroup> items, boolean _showHeader) {
        this.items = items;
        showHeader = _showHeader;
    }

    /**
     * Null input is ignored; none of the data methods here notify the RecyclerView of the change.
     */
    public void addData(List<ExpressionGroup> newDatas) {
        if (newDatas == null) {
            return;
        }
        items.addAll(newDatas);
    }

    public void addData(ExpressionGroup _item) {
        items.add(_item);
    }

    @Override
    public int getItemCount()
    {
        // With a header and three groups this returns 4; a null list still yields 1, the header
        // alone.
        int size = 0;
        if (items == null)
            size = 0;
        else
            size = items.size();
        return (showHeader) ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and 1 a group row; onCreateViewHolder picks the layout by the same
        // numbers.
        return (position == 0 && showHeader) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof GroupViewHolder) {
            // Maps adapter position back to list index: with a header, position 1 reads items[0].
            int index = (showHeader) ? position - 1 : position;
            GroupViewHolder vh = (GroupViewHolder) holder;
            // Holders are recycled, so the previous group's texts, image and nested adapter are
            // cleared before binding.
            vh.reset();
            ExpressionGroup item = items.get(index);
            // The highlight must be in place before setData, which reads it.
            vh.setHighlight(highlight);
            vh.setData(item);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder)holder;
            vh.reset();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expr_header_filter, parent, false);
            return new HeaderViewHolder(view);
        } else {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exprgroup_item, parent, false);
            return new GroupViewHolder(view);
        }
    }

    /**
     * Returns the index in the list, or -1 when absent; with a header shown the adapter position
     * is this value plus one.
     */
    public int removeData(ExpressionGroup data) {
        int pos = items.indexOf(data);
        if (pos >= 0)
            items.remove(pos);
        return pos;
    }

    public void setData(List<ExpressionGroup> newDatas) {
        items = newDatas;
    }

    public void setFavListener(FavoriteListener _listener) {
        favListener = _listener;
    }

    public void setFavMode(boolean on) {
        favMode = on;
    }

    public void setHighlight(String h) {
        highlight = h;
    }

    public void setOnItemClickListener(OnItemClickListener _listener) {
        itemClickListener = _listener;
    }

    public void setOnTagClickListener(View.OnClickListener listener)
    {
    }

    public void setType(String t) {
        type = t;
    }

    public void setUnlockAll(boolean b) {
        unlockAll = b;
    }


    public class GroupViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, OnItemClickListener,
            ActionListener, FavoriteListener {
        private View rootView;
        private View mainContainer;
        private View outerContainer;
        private View imageContainer;
        private TextView titleView;
        private TextView imageTitleView;
        private TextView categoryView;
        private ImageView imageView;
        private RecyclerView subList;
        private ToggleButton favToggle;
        private View favContainer;
        private View lockView;
        private ExpressionGroup item;
        private String highlight;

        public GroupViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.listitem_title);
            imageTitleView = (TextView) v.findViewById(R.id.listitem_image_title);
            categoryView = (TextView) v.findViewById(R.id.listitem_cat);
            mainContainer = v.findViewById(R.id.main_container);
            outerContainer = v.findViewById(R.id.outer_container);
            imageContainer = v.findViewById(R.id.listitem_image_cont);
            imageView = (ImageView) v.findViewById(R.id.listitem_image);
            lockView = v.findViewById(R.id.listitem_lock);
            v.setClickable(true);
            v.setOnClickListener(this);
            // The root view's tag points back to this holder.
            v.setTag(this);
            subList = (RecyclerView) v.findViewById(R.id.sublist);
            favToggle = (ToggleButton) v.findViewById(R.id.favorite);
            favContainer = v.findViewById(R.id.fav_container);
            if (favContainer != null)
                favContainer.setOnClickListener(this);
            // favMode is read here only at construction, so holders created before a later
            // setFavMode call keep their fav container visibility and padding.
            if (favMode) {
                if (favContainer != null)
                    favContainer.setVisibility(View.VISIBLE);
                // adjust padding
                int pl = titleView.getPaddingLeft();
                int pt = titleView.getPaddingTop();
                int pb = titleView.getPaddingBottom();
                titleView.setPadding(pl, pt, (int) AppUtils.convertDpToPixel(30, titleView.getContext()), pb);

            }
            rootView = v;
        }

        @Override
        public void onAction(Object data) {

        }

        @Override
        public void onClick(View v) {
            // relay
            if (v.getId() == R.id.fav_container) {
                if (favListener == null)
                    return;
                favListener.onFav(-1, favToggle.isChecked(), item, favToggle);
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getPosition(), item);
            }
        }

        @Override
        public void onFav(int position, boolean favOn, Object item, Object extra) {
            if (favListener == null)
                return;
            favListener.onFav(position, favOn, this.item, subList.getAdapter());
        }

        @Override
        public void onItemClick(View v, int position, Object item) {
            if (itemClickListener == null)
                return;
            // The clicked view carries the group in its tag while the item argument stays the
            // nested expression, so the listener receives both.
            v.setTag(this.item);
            itemClickListener.onItemClick(v, position, item);
        }

        public void reset() {
            highlight = null;
            if (titleView != null) {
                titleView.setText("");
            }
            if (imageTitleView != null) {
                imageTitleView.setText("");
            }
            if (categoryView != null) {
                categoryView.setText("");
            }

            if (mainContainer != null)
                mainContainer.setVisibility(View.GONE);
            // In favorite mode the toggle is unchecked here and set again from favInfo in setData.
            if (favMode)
                favToggle.setChecked(false);
            if (outerContainer != null && outerContainer instanceof OverlayColorTarget)
                ((OverlayColorTarget) outerContainer).setOverlayColor(0);
            if (imageContainer != null) {
                imageContainer.setVisibility(View.GONE);
            }
            if (imageView != null) {
                // Cancels any pending load so an image for the previous group cannot land on this
                // reused view; the placeholder is centred, not cropped.
                ImageLoader.with(imageView.getContext()).cancelRequest(imageView);
                imageView.setImageResource(R.drawable.image_default);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }

            if (lockView != null)
                lockView.setVisibility(View.GONE);
            // Dropping the nested adapter leaves the inner list empty unless setData fills it
            // again.
            if (subList != null)
                subList.setAdapter(null);
        }

        public void setData(ExpressionGroup data) {
            item = data;
            // Untitled groups leave the row as reset left it, with the main container hidden,
            // though the item is still kept for click relays.
            if (StringUtils.isEmptyString(item.title)) {
                return;
            }
            mainContainer.setVisibility(View.VISIBLE);
            if (titleView != null) {
                if (!StringUtils.isEmptyString(highlight)) {
                    // An opaque ARGB colour prints as eight hex digits, e.g. ffff4081, and
                    // dropping the first two leaves ff4081, the RGB part used in the font tag.
                    String hexColor = Integer.toHexString(rootView.getContext().getResources().getColor(R.color.colorAccent));
                    if (hexColor.length() >= 8)
                        hexColor = hexColor.substring(2);
                    String t = item.title;
                    // The shown title starts at the first case-insensitive match: 'Good morning'
                    // with 'morn' becomes 'morning', then every match is wrapped in a font tag
                    // carrying the keyword's own casing.
                    int s = t.toLowerCase().indexOf(highlight.toLowerCase());
                    t = (s >= 0) ? item.title.substring(s) : t;
                    // Quoting keeps regex and replacement special characters in the keyword
                    // literal.
                    String newText = new String(t).replaceAll("(?i)"+Pattern.quote(highlight), Matcher.quoteReplacement("<font color='#" + hexColor + "'>"+highlight+"</font>"));
                    titleView.setText(Html.fromHtml(newText));
                } else {
                    titleView.setText(item.title);
                }
            }
            if (imageTitleView != null) {
                imageTitleView.setText(item.indexChar);
            }
            if (categoryView != null) {
                categoryView.setText(item.indexChar);
            }
            // Favorite mode always fills the nested list, limited to favorited expressions;
            // otherwise it is filled only while a keyword is set.
            if (favMode) {
                if (item.favInfo != null)
                    favToggle.setChecked(item.favInfo.mark);
                if (subList != null)
                    populateSubList(true);
            } else if (!StringUtils.isEmptyString(highlight) && subList != null)
                populateSubList(false);
            // unlockAll writes free=true into the model object itself, so the group stays unlocked
            // even if the flag is later cleared.
            if (unlockAll)
                item.free = true;
            if (!item.free && lockView != null)
                lockView.setVisibility(View.VISIBLE);
            // The image container stays hidden from reset unless the group has images; an empty
            // default URL shows the container with only the placeholder.
            if (imageContainer != null && imageView != null && item.hasImages()) {
                String url = item.getDefaultImage();
                imageContainer.setVisibility(View.VISIBLE);
                tryLoadImage(url);
            }
        }

        public void setHighlight(String newText) {
            highlight = newText;
        }

        public void tryLoadImage(String url) {
            if (url == null || url.length() <= 0)
                return;

            ImageLoader.with(imageView.getContext()).load(url).into(imageView);
            // Loaded images are cropped to fill, unlike the centred placeholder.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        private void populateSubList(boolean favs) {
            subList.setVisibility(View.VISIBLE);
            Context context = rootView.getContext();
            ExpressionAdapter exprAdapter = new ExpressionAdapter(rootView.getContext(), false);
            if (favs) {
                if (item.favInfo != null) {
                    exprAdapter.setFavInfos(item.favInfo.args);
                }
                List<Expression> data = new ArrayList<>();
                // Keeps only expressions whose index appears in favInfo.args and writes the
                // filtered list back into item.data, so later binds start from the reduced list.
                if (item.favInfo != null && item.favInfo.args != null) {
                    for (int i = 0; i < item.data.size(); ++i) {
                        Expression info = item.data.get(i);
                        if (item.favInfo.args.indexOf(info.index) >= 0)
                            data.add(info);
                    }
                    item.data = data;
                }
                exprAdapter.setFavMode(true);
            }
            // With no expressions left, the nested list is made visible but gets no adapter, so it
            // stays empty after reset.
            if (item.data != null && item.data.size() > 0) {
                // Listeners and options are set before the adapter is attached; this holder
                // receives item clicks, more-actions and favorites from the nested rows.
                exprAdapter.setData(item);
                exprAdapter.setOnItemClickListener(this);
                exprAdapter.setMoreActionListener(this);
                exprAdapter.setFavListener(this);
                exprAdapter.setLocaleMask(3);
                if (!StringUtils.isEmptyString(highlight))
                    exprAdapter.setHighlightKeyword(highlight);
                subList.setLayoutManager(new LinearLayoutManager(context));
                subList.setAdapter(exprAdapter);
                // Nested scrolling is turned off, leaving scroll gestures to the outer list.
                subList.setNestedScrollingEnabled(false);
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder  {
        private TextView titleView;
        private TextView descView;

        public HeaderViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            descView = (TextView) v.findViewById(R.id.desc);
            // The constructor applies the type once; onBindViewHolder calls reset again, so a
            // later setType shows on the next bind.
            reset();
        }

        public void reset() {
            // A type outside these three, or none, keeps the layout's own texts.
            if (type == null)
                return;
            switch(type) {
                // 'pattern' maps to the intermediate strings and 'verb' to the beginner ones.
                case "pattern":
                    titleView.setText(R.string.str_intermediate_header_title);
                    descView.setText(R.string.str_intermediate_header_desc);
                    break;
                case "phrase":
                    titleView.setText(R.string.str_phrase_header_title);
                    descView.setText(R.string.str_phrase_header_desc);
                    break;
                case "verb":
                    titleView.setText(R.string.str_beginner_header_title);
                    descView.setText(R.string.str_beginner_header_desc);
                    break;
            }
        }
    }
}
