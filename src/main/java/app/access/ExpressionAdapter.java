/*
 * A RecyclerView adapter that lists one ExpressionGroup: when headerEnabled it puts a header row
 * at position 0 (index letter, comma-separated tags, description, up to four images), followed by
 * one row per Expression in group.data. setData must be called before the RecyclerView asks for
 * rows, because getItemCount and onBindViewHolder read group without a null check. Each expression
 * row fills an ExampleViewHolder card, offers a favorite/dictionary popup and lists reference
 * links. A link either starts PlayerActivity at once or keeps its intent pending until the
 * activity's AdManager reports a reward and then a close. Highlighting, locale mask, favorite
 * state and all listeners are held by the adapter and read by the holders when they bind.
 */
package app.access;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.manager.AdManager;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.StringUtils;

import com.zensatia.lib.rest.spec.Expression;
import com.zensatia.lib.rest.spec.ExpressionGroup;
import com.zensatia.lib.rest.spec.RefLink;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.activity.BaseActivity;
import com.zensatia.wenconv.activity.DicActivity;
import com.zensatia.wenconv.activity.PlayerActivity;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.pref.PrefSettings;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

public class ExpressionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ExpressionGroup group;

    /**
     * Passed unchanged to every expression card on bind through ExampleViewHolder.setLocaleMask;
     * the default is 3.
     */
    private int localeMask = 3;
    /**
     * When true, loadData highlights every expression row, whatever the highlight field holds.
     */
    private boolean favMode = false;
    /**
     * Holds Expression.index values, not adapter positions; null means isFav reports false for
     * every index.
     */
    private List<Integer> favInfos;

    /**
     * Read only in the ExpressionViewHolder constructor, so a change affects only holders created
     * afterwards.
     */
    private String highlightKeyword;
    /**
     * Compared by reference in onBindViewHolder, so an equal but different Expression instance is
     * not highlighted.
     */
    private Expression highlight;
    /**
     * When true, every expression row sits one position later than its index in group.data.
     */
    private boolean headerEnabled;

    private OnItemClickListener itemClickListener;
    private View.OnClickListener bannerClickListener;
    private ActionListener moreActionListener;
    private FavoriteListener favListener;
    private TagGroup.OnTagClickListener shortcutClickListener;


    public ExpressionAdapter(Context context) {
        this(context, true);
    }

    public ExpressionAdapter(Context context, boolean headerEnabled) {
        this.context = context;
        this.headerEnabled = headerEnabled;
    }

    public Object getHilighedItem() {
        return highlight;
    }

    @Override
    public int getItemCount() {
        // For example, 5 expressions with the header on gives 6 rows; a null data list still
        // yields the single header row.
        int idxAdd = headerEnabled ? 1 : 0; // For banner
        return (group.data != null ? group.data.size() : 0) + idxAdd;
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder relies on these same numbers: 0 inflates the header layout, 1 an
        // expression row.
        if (headerEnabled && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Returns the first exact title match as an index into group.data; when the header is on, the
     * adapter position is one higher.
     */
    public int indexOf(String keyword) {
        if (keyword == null)
            return -1;

        if (group.data == null || group.data.size() <= 0) {
            return -1;
        }

        for (int i = 0; i < group.data.size(); i++) {
            if (keyword.equals(group.data.get(i).title)) {
                return i;
            }
        }

        return -1;
    }

    public boolean isFav(int index) {
        if (favInfos == null)
            return false;

        for (Integer i : favInfos) {
            // Auto-unboxing makes this compare the Integer by value, not by identity.
            if (i == index) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ExpressionViewHolder) {
            ExpressionViewHolder eHolder = (ExpressionViewHolder) holder;
            // Holders are recycled, so the old link list, container visibility and any pending
            // player intent are cleared before the new expression is loaded.
            eHolder.reset();

            int idxAdd = headerEnabled ? 1 : 0;
            // With the header on, position 3 reads group.data index 2.
            Expression expression = group.data.get(position - idxAdd);
            eHolder.setData(expression);
            eHolder.setLocaleMask(localeMask);
            if (expression == highlight) {
                eHolder.setHighlight(true);
            }
        } else {
            ((HeaderViewHolder)holder).reset();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expr_item_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expr_item, parent, false);
            return new ExpressionViewHolder(view);
        }
    }

    /**
     * Iterates group.data directly, so data must be non-null here.
     */
    public void reloadDefaultExpandState() {
        for (Expression exp: group.data) {
            exp.resetExpanded();
        }
    }

    /**
     * Only stores the reference; no change notification is sent from this method.
     */
    public void setData(ExpressionGroup group) {
        this.group = group;
    }

    public void setFavInfos(List<Integer> indices) {
        this.favInfos = indices;
    }

    public void setFavListener(FavoriteListener l) {
        this.favListener = l;
    }

    public void setFavMode(boolean favMode) {
        this.favMode = favMode;
    }

    public void setHighlight(Expression highlightItem) {
        this.highlight = highlightItem;
    }

    public void setHighlightKeyword(String keyword) {
        this.highlightKeyword = keyword;
    }


    public void setLocaleMask(int mask) {
        this.localeMask = mask;
    }

    public void setMoreActionListener(ActionListener l) {
        this.moreActionListener = l;

    }


    public void setOnBannerClickListener(View.OnClickListener listener) {
        this.bannerClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setShortcutClickListener(TagGroup.OnTagClickListener listener) {
        this.shortcutClickListener = listener;
    }

    /**
     * A holder also acts as an AdManager reward listener, registering itself on each bind whose
     * expression has reference links.
     */
    public class ExpressionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, AdManager.RewardListener {
        ExampleViewHolder card;
        Expression expression;

        View refLinkContainer;
        RecyclerView refLinkList;

        /**
         * Holds the PlayerActivity intent while access is gated; onClosed launches it only if
         * rewarded was set in between.
         */
        Intent pendingIntent = null;
        boolean rewarded = false;

        public ExpressionViewHolder(View view) {
            super(view);

            card = new ExampleViewHolder(this, view);
            card.setConfType(ExampleViewHolder.PlayerType.EPLAYER);

            // The keyword pattern is applied once per holder, not on each bind.
            if (!StringUtils.isEmptyString(highlightKeyword)) {
                card.setHighlightPattern(highlightKeyword);
            }

            refLinkContainer = view.findViewById(R.id.reflink_container);
            refLinkList = (RecyclerView) view.findViewById(R.id.list);
        }

        // ACTION
        private void showPopupMenu(View view) {
            Context context = itemView.getContext();
            Resources r = context.getResources();
            PopupMenu popupMenu = new PopupMenu(context, view);
            final Menu menu = popupMenu.getMenu();
            // Favorite lookup uses the expression's own index, not the row position.
            int index = expression.index;
            // Item titles are the resource strings themselves; handlePopupAction matches the
            // chosen title back against the same strings.
            menu.add(r.getString(isFav(index) ? R.string.str_popup_unfav : R.string.str_popup_fav));
            menu.add(r.getString(R.string.str_popup_dic));

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return handlePopupAction(item.getTitle().toString());
                }
            });

            popupMenu.show();
            // The dismiss listener sends onAction(null) after the earlier onAction(expression),
            // marking the end of the popup.
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    if (moreActionListener != null) {
                        moreActionListener.onAction(null);
                    }
                }
            });

            if (moreActionListener != null) {
                moreActionListener.onAction(expression);
            }
        }

        /**
         * Selecting the fav item calls this with true, so onFav receives false; the unfav item
         * yields true.
         */
        private void toggleFavorite(boolean fav) {
            if (favListener != null) {
                int index = expression.index;
                favListener.onFav(index, !fav, expression, null);
            }
        }

        /**
         * Returning false for an unrecognized title leaves the click unconsumed.
         */
        private boolean handlePopupAction(String actName) {
            Resources r = itemView.getContext().getResources();
            if (actName.equals(r.getString(R.string.str_popup_fav))) {
                toggleFavorite(true);
            } else if (actName.equals(r.getString(R.string.str_popup_unfav))) {
                toggleFavorite(false);
            } else if (actName.equals(r.getString(R.string.str_popup_dic))) {
                openDictionary();
            } else {
                return false;
            }

            return true;
        }

        private void loadData()  {

            if (favMode) {
                setHighlight(true);
            }

            card.setData(expression.title, expression.meaning, expression.getExpressions());
            // Each bind expands the card, so earlier expand state of a recycled view does not
            // carry over.
            card.expandToggle(true);
            // Without links the container stays GONE, as set by reset.
            if (expression.refLinks == null || expression.refLinks.size() <= 0) {
                return;
            }

            refLinkContainer.setVisibility(View.VISIBLE);

            // A purchased session unlocks every link in the list.
            boolean unlocked = SessionState.getInstance().isPurcahsed();

            // The context must be a BaseActivity, or this cast throws; it is reached only when
            // links exist.
            BaseActivity activity = (BaseActivity)context;
            AdManager adm = activity.getAdm();

            refLinkList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            RefLinkAdapter adapter = new RefLinkAdapter(context, expression.refLinks);
            adapter.setFirstLeftPadding((int)AppUtils.convertDpToPixel(9.5f, activity));
            if (unlocked) {
                adapter.setUnlockAll(true);
            }

            // Registered on every bind that has links; nothing in this adapter removes the
            // listener.
            adm.addRewordListener(this);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data) {
                    if (!(data instanceof RefLink))
                        return;

                    RefLink refLink = (RefLink)data;

                    Intent intent = new Intent(activity, PlayerActivity.class);
                    intent.putExtra("CONTENT_ID", refLink.contentId);
                    // The subtitle index is shifted by one, so subtitle index 0 becomes
                    // INITIAL_POS 1.
                    intent.putExtra("INITIAL_POS", refLink.getSubtitleIndex()+1);

                    // Cleared first so an intent left from an earlier link click cannot be
                    // launched by this one.
                    pendingIntent = null;
                    rewarded = false;
                    // A true result keeps the intent until onRewarded and onClosed arrive; false
                    // starts the player at once.
                    if (ContentAccess.openContent(activity, activity.getDialogManager(), refLink.contentId, refLink.free)) {
                        pendingIntent = intent;
                        rewarded = false;
                    } else {
                        activity.startActivity(intent);
                    }

                }
            });

            refLinkList.setAdapter(adapter);
        }

        private void reset() {
            card.reset();
            if (refLinkContainer != null) {
                refLinkContainer.setVisibility(View.GONE);
            }

            if (refLinkList != null) {
                refLinkList.setAdapter(null);
            }

            pendingIntent = null;
            rewarded = false;
        }

        private void openDictionary() {
            Context context = itemView.getContext();

            // Falls back to "en_US" when the group has no locale.
            String lc = group.locale;
            if (StringUtils.isEmptyString(lc)) {
                lc = "en_US";
            }

            String text = expression.title;
            Intent intent = new Intent(context, DicActivity.class);
            intent.putExtra("DIC_SENTENCE", text);
            intent.putExtra("DIC_LOCALE", lc);

            context.startActivity(intent);

        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.container) {
                // Reports the position in group.data found by equals, which differs from the
                // adapter position by one when the header is on.
                int index = group.data.indexOf(expression);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, index, expression);
                }
            } else if(id == R.id.more_con) {
                showPopupMenu(v);
            }
        }

        @Override
        public void onClosed(Object obj) {
            // Both a reward and a pending intent are required; the pending intent is cleared
            // either way, so closing without a reward discards the launch.
            if (rewarded && pendingIntent != null) {
                String contentId = pendingIntent.getStringExtra("CONTENT_ID");
                if (!StringUtils.isEmptyString(contentId)) {
                    // The content's access time is recorded before the player starts.
                    PrefSettings.updateAccessTime(context, contentId);
                }
                context.startActivity(pendingIntent);
            }

            pendingIntent = null;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.v("ExpressionAdapter", "onFocusChange");
        }

        @Override
        public void onRewarded(Object obj){
            // Only sets the flag; the launch waits for onClosed.
            rewarded = true;
        }

        public void setData(Expression expression) {
            this.expression = expression;
            loadData();
        }

        public void setHighlight(boolean highlight) {
            card.setHighlight(highlight);
        }

        public void setLocaleMask(int mask) {
            card.setLocaleMask(mask);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder implements TagGroup.OnTagClickListener, View.OnClickListener {
        private TextView titleView;
        private TagGroup tagGroup;
        private TextView descView;
        private List<String> tagsAll;
        private List<String> tagsShort;

        private View imageContainer;
        private List<ImageView> imageViews = new ArrayList<>();

        /**
         * Up to four image slots; an id missing from the layout is skipped, so imageViews may hold
         * fewer.
         */
        private final int[] imageIds = new int[] {
                R.id.image01,
                R.id.image02,
                R.id.image03,
                R.id.image04,
        };


        public HeaderViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.tagGroup = (TagGroup) view.findViewById(R.id.shortcut);
            this.descView = (TextView) view.findViewById(R.id.desc);

            this.imageContainer = view.findViewById(R.id.image_container);
            for (int id: imageIds) {
                ImageView imageView = (ImageView) view.findViewById(id);
                if (imageView != null) {
                    imageViews.add(imageView);
                    imageView.setOnClickListener(this);
                }
            }

            // The constructor fills the header immediately; onBindViewHolder calls reset again on
            // every bind.
            reset();
        }

        private void setupTags() {
            // For example, nine comma-separated tags give tagsAll nine entries and tagsShort the
            // first seven plus "...".
            String[] tagStrings = group.title.split(",");

            int idx = 0;
            for(String tag: tagStrings) {
                tagsAll.add(tag.trim());
                idx++;
                if (idx <= 7) {
                    tagsShort.add(tag.trim());
                }
            }

            // "..." is added only when the list was actually cut short.
            if (tagsAll.size() > tagsShort.size()) {
                tagsShort.add("...");
            }

            tagGroup.setTags(tagsShort);
        }

        @Override
        public void onClick(View v) {
            // Any header image click opens a fixed market URI, then forwards the click to
            // bannerClickListener if one is set.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.zensatia.wapiceng"));
            context.startActivity(intent);

            if (bannerClickListener != null) {
                bannerClickListener.onClick(v);
            }
        }

        @Override
        public void onTagClick(String tag) {
            // The "..." chip swaps in the full tag list instead of reaching the listener; a real
            // tag spelled "..." would do the same.
            if ("...".equals(tag)) {
                tagGroup.setTags(tagsAll);
                return;
            }


            if (shortcutClickListener == null)
                return;

            shortcutClickListener.onTagClick(tag);
        }

        public void reset() {
            // Fresh lists on each reset keep setupTags from appending to the previous group's
            // tags.
            tagsShort = new ArrayList<>();
            tagsAll = new ArrayList<>();

            // group.indexChar must be non-null, as it is upper-cased without a check.
            titleView.setText(group.indexChar.toUpperCase());

            if (!StringUtils.isEmptyString(group.title)) {
                setupTags();
                tagGroup.setVisibility(View.VISIBLE);
                tagGroup.setOnTagClickListener(this);
            } else {
                tagGroup.setTags(new ArrayList<>());
                tagGroup.setVisibility(View.GONE);
                tagGroup.setOnTagClickListener(null);
            }

            if (!StringUtils.isEmptyString(group.desc)) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(group.desc);
            } else {
                descView.setVisibility(View.GONE);
                descView.setText("");
            }


            if (imageContainer != null) {
                imageContainer.setVisibility(View.GONE);
            }

            // Pending loads from a recycled view are cancelled and the default image restored
            // before new URLs load.
            for (ImageView imageView: imageViews) {
                ImageLoader.with(imageView.getContext()).cancelRequest(imageView);
                imageView.setImageResource(R.drawable.image_default);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }

            if(group.hasImages()) {
                if (imageContainer != null) {
                    imageContainer.setVisibility(View.VISIBLE);
                }
                List<String> imageUrls = group.getImages();
                // Loads at most as many images as there are slots: six URLs with four views loads
                // four.
                for (int i = 0; i < imageUrls.size() && i < imageViews.size(); i++) {
                    ImageView imageView = imageViews.get(i);
                    String url = imageUrls.get(i);
                    // The first empty URL stops loading; the remaining slots keep the default
                    // image.
                    if (url == null || url.length() <= 0)
                        break;

                    ImageLoader.with(imageView.getContext())
                            .load(url)
                            .into(imageView);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }
    }
}
