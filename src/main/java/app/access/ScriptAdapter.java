/*
 * Shows the items of a Script in a RecyclerView, optionally preceded by one header row describing
 * the script's content. getItemCount and binding read script, which stays null until setData is
 * called. With showHeader on, position 0 is the header (view type 0) and every item position is
 * shifted down by one. Item rows draw through an ExampleViewHolder and send taps, popup menu
 * choices and favorite toggles to listeners held by the adapter, while a header tap opens the
 * content's player. Highlight, favorite mode, locale mask and favorite ids are adapter-level state
 * that is read at bind time, so changes show on the next bind.
 */
package app.access;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.StringUtils;

import com.zensatia.lib.rest.spec.Content;
import com.zensatia.lib.rest.spec.Script;
import com.zensatia.lib.rest.spec.ScriptContent;
import com.zensatia.lib.view.InsetImageView;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.activity.BaseActivity;
import com.zensatia.wenconv.activity.DicActivity;
import com.zensatia.wenconv.activity.PlayerActivity;

import java.util.List;

/**
 * RecyclerView.Adapter class for the items of a script, with an optional content header.
 **/

public class ScriptAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Supplies the header title. script is taken from it in setData.
     */
    private ScriptContent scriptContent;
    private Script script;
    /**
     * Passed to each item holder on bind and restored by onTouch when a press ends.
     */
    private int localeMask = 3;
    private Context context;
    /**
     * Compared by reference in onBindViewHolder, so it must be the same object held in
     * script.items.
     */
    private Script.Item highlightedItem;
    private OnItemClickListener itemClickListener;
    /**
     * When true, every item row hides its profile and is highlighted.
     */
    private boolean favMode = false;
    /**
     * Ids matched against Script.Item.index by isFav. Null means no favorites.
     */
    private List<Integer> favInfos;
    private ActionListener moreActionListener;
    private FavoriteListener favListener;
    private boolean showHeader = false;

    public class ScriptHeaderViewHolder extends RecyclerView.ViewHolder
                 implements View.OnClickListener {

        private View headerView;
        private TextView titleView;
        private View imageContainer;
        private InsetImageView image;
        private View lockIcon;
        private View metaInfo;
        private TextView titleText;
        private TextView durationText;
        private TextView voteText;

        /**
         * Calling reset() here sizes the image container and hides optional parts before the first
         * bind.
         */
        public ScriptHeaderViewHolder(View iView) {
            super(iView);
            this.headerView = iView;
            titleView = (TextView)headerView.findViewById(R.id.title);
            imageContainer = headerView.findViewById(R.id.image_container);
            headerView.findViewById(R.id.header_container);
            image = (InsetImageView)headerView.findViewById(R.id.listitem_image);
            lockIcon = headerView.findViewById(R.id.listitem_lock);
            metaInfo = headerView.findViewById(R.id.meta_info);
            titleText = (TextView)headerView.findViewById(R.id.listitem_title);
            durationText = (TextView)headerView.findViewById(R.id.listitem_duration);
            voteText = (TextView)headerView.findViewById(R.id.listitem_vote);
            reset();
        }

        /**
         * Uses the full display width from the window manager, not the width of the parent
         * RecyclerView.
         */
        public int getScreenWidth() {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)headerView.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            return displaymetrics.widthPixels;
        }

        /**
         * With content, this shows the meta row, the image when a URL exists, the title, the first
         * clip's duration (so at least one clip is expected) and the favorite count, and it makes
         * the header clickable. Without content, it only shows the script thumbnail if one is set,
         * and the header stays unclickable.
         */
        public void loadData() {
            Content con = script.getContent();
            if (con != null) {
                metaInfo.setVisibility(View.VISIBLE);
                if( !StringUtils.isEmptyString(con.getThumbnails().getDefault().url)) {
                    imageContainer.setVisibility(View.VISIBLE);
                    tryLoadImage(con.getThumbnails().getDefault().url);
                }
                if ( titleText != null )
                    titleText.setText(con.title);
                if (durationText != null)
                    durationText.setText(AppUtils.getDurationStr(con.VideoClips.get(0).duration));
                if (voteText != null)
                    voteText.setText(Integer.toString(con.favorite));
                headerView.setOnClickListener(this);
            } else if (!StringUtils.isEmptyString(script.thumbnail)) {
                imageContainer.setVisibility(View.VISIBLE);
                tryLoadImage(script.thumbnail);
            }
        }

        /**
         * The adapter's context must be a BaseActivity. PlayerActivity is started only when
         * ContentAccess.openContent returns false.
         */
        @Override
        public void onClick(View view) {
            Content con = script.getContent();

            if( con == null) {
                return;
            }

            BaseActivity ma = (BaseActivity)context;
            Intent i = new Intent(ma, PlayerActivity.class);
            i.putExtra("CONTENT_ID", con.id);

            if(!ContentAccess.openContent(ma, ma.getDialogManager(), con.id, true)) {
                ma.startActivity(i);
            }
        }

        /**
         * Clears every field and removes the click listener, so a header bound without content
         * cannot be tapped.
         */
        public void reset(){
            titleView.setText("");
            if( metaInfo != null)
                metaInfo.setVisibility(View.GONE);

            if (imageContainer != null) {
                imageContainer.setVisibility(View.GONE);
                int screenWidth = getScreenWidth();
                // Example: width 1080 gives (int)(72.36) = 72, doubled to 144. Then (1080 - 144) *
                // 0.54545456 = 510.5, truncated to a height of 510.
                int sideMargin = (int)(screenWidth * 0.067f) * 2;
                int imageH = (int)((screenWidth - sideMargin) * 0.54545456f);
                ViewGroup.LayoutParams iconp = imageContainer.getLayoutParams();
                // MATCH_PARENT, so the container fills the row width while the height stays
                // fixed.
                iconp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                iconp.height = imageH;
                imageContainer.setLayoutParams(iconp);
                imageContainer.setMinimumHeight(imageH);
            }

            if (lockIcon != null)
                lockIcon.setVisibility(View.GONE);
            if ( image != null)
                ImageLoader.with(image.getContext()).cancelRequest(image);

            if (titleText != null)
                titleText.setText("");
            if (durationText != null)
                durationText.setText("");
            if (voteText != null)
                voteText.setText("");

            headerView.setOnClickListener(null);

        }

        /**
         * Besides setting the title, this fills the rest of the header, so binding calls reset()
         * first and then this.
         */
        public void setTitle(String title){
            titleView.setText(title);
            loadData();
        }

        public void tryLoadImage(String iurl){
            if ( iurl != null && iurl.length() > 0){
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.with(image.getContext()).load(iurl).into(image);
            }
        }
    }


    /**
     * One script line. The item is held here so that menu actions, taps and expansion act on the
     * item last bound.
     */
    public class ScriptItemViewHolder extends RecyclerView.ViewHolder
                                        implements View.OnClickListener
                                        , View.OnFocusChangeListener
                                        , View.OnTouchListener {

        private View lineView;
        ExampleViewHolder detailView;
        Script.Item item;

        public ScriptItemViewHolder(View iView) {
            super(iView);
            lineView = iView.findViewById(R.id.tline);
            detailView = new ExampleViewHolder(this, iView);
            detailView.setConfType(ExampleViewHolder.PlayerType.DPLAYER);
        }

        /**
         * Entries come from the current item: expand or collapse only when it has expressions,
         * then favorite or unfavorite according to isFav, then dictionary. moreActionListener gets
         * the item when the menu opens and null when it is dismissed.
         */
        private void showPopupMenu(View view) {
            final Context context = itemView.getContext();
            final Resources resources = context.getResources();
            final String favAction = resources.getString(isFav(item.index) == true ? R.string.str_popup_unfav : R.string.str_popup_fav);
            // inflate menu
            final PopupMenu popup = new PopupMenu(context, view);
            Menu menu = popup.getMenu();

            if (item.hasExpressions()){
                if ( item.isExpanded() )
                    menu.add(resources.getString(R.string.str_popup_ex_close));
                else
                    menu.add(resources.getString(R.string.str_popup_ex_open));
            }

            menu.add(favAction);
            menu.add(resources.getString(R.string.str_popup_dic));

            // Entries are matched by their title text, so handleMenuAction compares against the
            // same string resources used to build them.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    return handleMenuAction(item.getTitle().toString());
                }
            });

            popup.show();

            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    if (moreActionListener != null) {
                        moreActionListener.onAction(null);
                    }
                }
            });

            if (moreActionListener != null) {
                moreActionListener.onAction(item);
            }
        }

        /**
         * The second argument is the inverse of add. Choosing favorite sends false, and choosing
         * unfavorite sends true.
         */
        private void notifyFav(boolean add) {
            if (favListener != null){
                int selectedIndex = item.index;
                favListener.onFav(selectedIndex, !add, item, null);
            }
        }

        /**
         * Returns false for an unrecognised title so that the popup treats the click as unhandled.
         */
        private boolean handleMenuAction(String actionName) {
            final Context
                    context = itemView.getContext();
            final Resources resources = context.getResources();

            if (actionName.equals(resources.getString(R.string.str_popup_ex_open))){
                expandToggle(true);
            } else if (actionName.equals(resources.getString(R.string.str_popup_ex_close))){
                expandToggle(false);
            } else if (actionName.equals(resources.getString(R.string.str_popup_fav))){
                notifyFav(true);
            } else if (actionName.equals(resources.getString(R.string.str_popup_unfav))){
                notifyFav(false);
            } else if (actionName.equals(resources.getString(R.string.str_popup_dic))) {
                openDictionary();
            } else
                return false;

            return true;
        }

        /**
         * The translation is shown only for locales other than en_US. An example also makes the
         * divider line visible, which reset() had hidden. The expansion state stored on the item
         * is reapplied last.
         */
        private void loadData(){
              if ( !StringUtils.isEmptyString(item.person) ) {
                  detailView.setProfileName(item.person);
              }

              if (favMode) {
                  detailView.enableProfile(false);
                  setHighlight(true);
              }

              Script.Translate tr = item.translate;
              String localStr = "";
              String exampleStr = "";
              if (tr != null){
                  if ( !"en_US".equals(tr.locale) )
                    localStr = item.translate.translate;
                  if ( !StringUtils.isEmptyString(item.translate.example)){
                      exampleStr = item.translate.example;
                      lineView.setVisibility(View.VISIBLE);
                  }
              }

              detailView.setData(item.sentence, localStr, exampleStr, item.getExpressions());
              expandToggle( item.isExpanded() );
          }

        private void reset() {
            lineView.setVisibility(View.GONE);
            detailView.reset();
          }

        /**
         * Falls back to en_US when the item has no translation or its locale is empty.
         */
        private void openDictionary(){
            Context context = itemView.getContext();
            String locale = item != null && item.translate  != null ?
                    item.translate.locale : null;
            if (StringUtils.isEmptyString(locale)) {
                locale = "en_US";
            }
            String sentence = item.sentence;
            Intent i = new Intent(context, DicActivity.class);
            i.putExtra("DIC_SENTENCE", sentence);
            i.putExtra("DIC_LOCALE", locale);
            context.startActivity(i);
        }

        /**
         * Storing the state on the item lets it survive scrolling and rebinding. Items without
         * expressions are left unchanged.
         */
        public void expandToggle(boolean on) {
            if (!item.hasExpressions())
                return;
            detailView.expandToggle(on);
            item.setExpanded(on);
        }

        @Override
        public void onClick(View view) {
            // selectedIndex is the item's index in script.items, not the adapter position, so with
            // the header shown it is one less.
            if (view.getId() == R.id.container){
                int selectedIndex = script.items.indexOf(item);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, selectedIndex, item);
                }
            } else if (view.getId()== R.id.more_con) { //show popupmenu
                showPopupMenu(view);
            }
        }

        /**
         * Pressing shows the detail with mask 3. Release, cancel or outside restores the adapter's
         * localeMask. Returning false lets the click listener still receive the tap.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                detailView.tempShow(true, 3);
             else if ( event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE)
                detailView.tempShow(false, localeMask);
            return false;
        }

        @Override
        public void onFocusChange(View view, boolean isfocused) {
            Log.v("ScriptAdapter", "onFocusChange");
        }

        public void setData(Script.Item item){
            this.item = item;
            loadData();
        }

        public void setHighlight(boolean enable) {
            detailView.setHighlight(enable);
        }

        public void setLocaleMask(int mask) {
            detailView.setLocaleMask(mask);
        }

    }

    /**
     * Shows the header by default.
     */
    public ScriptAdapter(Context context) {
        this(context, true);
    }

    public ScriptAdapter(Context context, boolean showHeader){
        this.context = context;
        this.showHeader = showHeader;
    }

    /**
     * Returns the item set by setHighlight, or null.
     */
    public Object getHilighedItem(){
        return highlightedItem;
    }

    @Override
    public int getItemCount() {

        // A null item list counts as zero items, so only the header row remains when it is
        // enabled.
        int itemCount = 0;
        if (script.items != null) {
            itemCount = script.items.size();
        }
        if (showHeader)
            itemCount += 1;

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the header and 1 is an item. onCreateViewHolder relies on these same values.
        if (showHeader && position == 0)
            return 0;
        else
            return 1;
    }

    /**
     * Linear scan. Each Integer is unboxed, so ids compare by value, not by identity.
     */
    public boolean isFav(int qid){
        if (favInfos == null) return false;
        for(Integer id: favInfos) {
            if (id == qid)
                return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof  ScriptItemViewHolder){
            // Example: with the header shown, position 3 binds script.items.get(2).
            final int itemPosition = showHeader ? position - 1 : position;
            ScriptItemViewHolder vh = (ScriptItemViewHolder)holder;
            // reset() runs before setData so the previous item's divider and detail are cleared.
            // The locale mask is applied after the data.
            vh.reset();
            Script.Item item = script.items.get(itemPosition);
            vh.setData(item);
            vh.setLocaleMask(localeMask);

            if (item == highlightedItem) {
                vh.setHighlight(true);
            }
        } else {
            // Any holder other than an item holder is taken to be the header.
            ScriptHeaderViewHolder vh = (ScriptHeaderViewHolder)holder;
            vh.reset();
            vh.setTitle(scriptContent.title);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0){
            View rootV = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.script_header, parent, false);
            return new ScriptHeaderViewHolder(rootV);
        } else{
            View rootV = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.script_item, parent, false);
            return new ScriptItemViewHolder(rootV);
        }
    }

    /**
     * Only the items' state changes, with no notify, so visible rows update when they are next
     * bound.
     */
    public void reloadDefaultExpandState() {
        for(Script.Item item: script.items){
            item.resetExpanded();
        }
    }

    /**
     * Replaces both references without notifying RecyclerView.
     */
    public void setData(ScriptContent scontent) {
        script = scontent.getScript();
        scriptContent = scontent;
    }

    /**
     * Held by reference, so later changes to the list affect isFav directly.
     */
    public void setFavInfos(List<Integer> list){
        favInfos = list;
    }

    public void setFavListener(FavoriteListener listener){
        favListener = listener;
    }

    public void setFavMode(boolean enable) {
        favMode = enable;
    }

    /**
     * Takes effect only when rows are next bound.
     */
    public void setHighlight(Script.Item item) {
        this.highlightedItem = item;
    }

    public void setLocaleMask(int mask){
        localeMask = mask;
    }

    public void setMoreActionListener(ActionListener listener){
        moreActionListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

}
