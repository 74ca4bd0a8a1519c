/*
 * Feeds a RecyclerView with an optional fixed header row, script entries and native ad rows, all
 * backed by one list of ScriptContent. When hasHeader is set, adapter position 0 is the header and
 * every later position maps to index position minus one in that list; getItemCount, getItem and
 * onBindViewHolder all apply this offset. Each entry's view type picks its layout and holder, and
 * script holders are reset and then filled on every bind. Settings such as favMode, highlight and
 * unlockAll are read by holders while binding, and favMode is also read when a holder is built, so
 * set them before the list is shown.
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

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.zensatia.lib.rest.spec.AdScriptContent;
import com.zensatia.lib.rest.spec.Content;
import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.Script;
import com.zensatia.lib.rest.spec.ScriptContent;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.pref.PrefSettings;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When true, position 0 is the header row, and the script at list index i sits at adapter
     * position i + 1.
     */
    boolean hasHeader = false;

    private Context context;
    private View.OnClickListener tagClickListener;
    private List<ScriptContent> scripts;
    private OnItemClickListener itemClickListener;
    private String highlight;
    /**
     * Read in two places: by the holder constructor for layout and by setData for the toggle and
     * nested list.
     */
    private boolean favMode = false;
    private FavoriteListener favListener = null;
    /**
     * When true, setData marks each bound item free, which writes into the shared ScriptContent
     * object and hides its AD label.
     */
    private boolean unlockAll = false;

    /**
     * Shows fixed text only; a click anywhere on the header row goes to tagClickListener.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

        private TextView titleView;
        private TextView descView;

        public HeaderViewHolder (View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            descView = (TextView)view.findViewById(R.id.desc);
            view.setOnClickListener(this);
            reset();
        }

        public void reset() {
            titleView.setText(R.string.str_advanced_header_title);
            descView.setText(R.string.str_advanced_header_desc);
        }

        public void onClick(View view) {
            if (tagClickListener != null) tagClickListener.onClick(view);
        }
    }

    /**
     * Also implements the list listener interfaces so it can listen to its nested ScriptAdapter
     * and pass those events on with this row's content attached.
     */
    public class ScriptItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnItemClickListener, ActionListener, FavoriteListener{

        private ImageView thumbnailView;

        private TextView subCategoryView;
        private TextView titleView;
        private TextView voteView;
        private TextView imageTitleView;

        private TextView adView;
        private View rootView;
        private ViewGroup subList;
        private ToggleButton favToggle;
        private View favContainer;

        private View imageContainer;
        private ImageView videoThumbnailView;

        private ScriptContent content;
        private String highlightText;

        public ScriptItemViewHolder(View view) {
            super(view);

            thumbnailView = (ImageView) view.findViewById(R.id.listitem_image);

            subCategoryView = (TextView) view.findViewById(R.id.listitem_subcategory);
            titleView = (TextView) view.findViewById(R.id.listitem_title);
            voteView = (TextView) view.findViewById(R.id.listitem_vote);

            imageTitleView = (TextView) view.findViewById(R.id.listitem_image_title);
            view.findViewById(R.id.outer_container);

            adView = (TextView)view.findViewById(R.id.listitem_ad);

            imageContainer = view.findViewById(R.id.listitem_image_cont);
            videoThumbnailView = (ImageView)view.findViewById(R.id.listitem_videoThumbnail);

            view.setClickable(true);
            view.setOnClickListener(this);
            // Storing the holder as the view's tag lets code that only has the view get back to
            // the holder.
            view.setTag(this);

            subList = (RecyclerView)view.findViewById(R.id.sublist);

            favToggle = view.findViewById(R.id.favorite);
            favContainer = view.findViewById(R.id.fav_container);
            // Clicks on the favorite area also arrive in onClick, where the view id tells them
            // apart from a row click.
            if (favContainer != null) favContainer.setOnClickListener(this);

            // favMode is checked only here, so holders built before setFavMode(true) keep the
            // layout without the favorite area; the 30dp right padding keeps the title clear of
            // the toggle.
            if (favMode) {
                if (favContainer != null) favContainer.setVisibility(View.VISIBLE);
                titleView.setPadding(
                        titleView.getPaddingLeft()
                        ,titleView.getPaddingTop()
                        ,(int)AppUtils.convertDpToPixel(30.f, titleView.getContext())
                        ,titleView.getPaddingBottom()
                );
            }
            rootView = view;
        }

        /**
         * Fills the nested list with only the favorited items of this entry's script, in a
         * ScriptAdapter that reports clicks and favorite changes back to this holder.
         */
        private void loadSubList() {
            subList.setVisibility(View.VISIBLE);

            Context context = rootView.getContext();
            new LocaleSet(context);


            ScriptAdapter adapter = new ScriptAdapter(rootView.getContext(), false);
            if (content.favInfo != null) adapter.setFavInfos(content.favInfo.args);
            
            // keep only the items marked as favorite
            Script script = content.getScript();
            // Filters by each item's index through content.isFav and writes the result back into
            // script.items, so the adapter sees only those items through content; for example,
            // items with index 0, 1 and 2 where only 1 is a favorite leave just item 1.
            List list = new ArrayList();
            for (int i = 0; i < script.items.size(); ++i) {
                if (content.isFav(script.items.get(i).index)) list.add(script.items.get(i));
            }
            script.items = list;
            adapter.setFavMode(true);
            adapter.setData(content);
            adapter.setOnItemClickListener(this);
            adapter.setMoreActionListener(this);
            adapter.setFavListener(this);
            adapter.setLocaleMask(3);
            adapter.setFavMode(true);
            RecyclerView recyclerView = (RecyclerView)subList;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            // With nested scrolling off, the inner list moves with the outer list instead of
            // taking scroll gestures itself.
            recyclerView.setNestedScrollingEnabled(false);
        }

        public void onAction(Object obj) {

        }

        public void onClick(View view) {
            if (view.getId() == R.id.fav_container) {
                // Passes -1 as the index to mean the whole entry, unlike onFav below, which passes
                // the nested item's index, and hands over the toggle as the extra argument.
                if (favListener != null) favListener.onFav(-1, favToggle.isChecked(), content, favToggle);
                return;
            }
            if (itemClickListener != null) {
                // getPosition is the adapter position, so it counts the header row when one is
                // present.
                itemClickListener.onItemClick(view, getPosition(), content);
            }
        }

        public void onFav(int index, boolean fav, Object data, Object extra) {
            if (favListener != null) {
                RecyclerView recyclerView = (RecyclerView)subList;
                // Replaces the nested adapter's data with this row's content and passes the nested
                // adapter as the extra argument, so the listener can refresh the inner list.
                favListener.onFav(index, fav, content, recyclerView.getAdapter());
            }
        }

        public void onItemClick(View view, int position, Object data) {
            if (itemClickListener != null) {
                // Tags the clicked sub-item view with the parent entry, so the listener can tell
                // which entry the nested item belongs to.
                view.setTag(content);
                itemClickListener.onItemClick(view, position, data);
            }
        }

        /**
         * Holders are recycled, so everything the previous item set is cleared, and its pending
         * image request is cancelled so a late load cannot land on this row.
         */
        public void reset() {
            highlightText = null;
            if (titleView != null) titleView.setText("");
            if (subCategoryView != null) subCategoryView.setText("");
            if (imageContainer != null) imageContainer.setVisibility(View.GONE);
            if (thumbnailView != null ) {
                ImageLoader.with(thumbnailView.getContext()).cancelRequest(thumbnailView);
                thumbnailView.setImageResource(R.drawable.image_default);
                thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
            }

            if (adView != null) adView.setVisibility(View.GONE);
            if (subList != null) subList.setVisibility(View.GONE);
            if (videoThumbnailView != null) {
                videoThumbnailView.setImageDrawable(null);
                videoThumbnailView.setVisibility(View.GONE);
            }
        }

        public void setData(ScriptContent content) {
            this.content = content;
            if (titleView != null) {

                // Highlighting is used only when setHighlight ran before this call, as
                // onBindViewHolder does.
                if (!StringUtils.isEmptyString(highlightText)) {
                    int color = rootView.getContext().getResources().getColor(R.color.colorAccent);
                    // The color is an ARGB int; an opaque one such as 0xFF3F51B5 gives "ff3f51b5",
                    // and dropping the first two characters leaves "3f51b5" for the HTML font tag.
                    String hexColor = Integer.toHexString(color);
                    if (hexColor.length() >= 8) {
                        hexColor = hexColor.substring(2);
                    }

                    String text = new String(this.content.title);
                    // (?i) with Pattern.quote matches the search text literally and ignores case,
                    // and the replacement inserts highlightText itself, so title "Hello World"
                    // with "world" becomes "Hello <font color='#3f51b5'>world</font>".
                    text = text.replaceAll("(?i)"+Pattern.quote(highlightText), "<font color='#" + hexColor + "'>" + Matcher.quoteReplacement(highlightText) + "</font>");
                    titleView.setText(Html.fromHtml(text));
                } else {
                    titleView.setText(this.content.title);
                }
            }

            if (voteView != null) voteView.setText(this.content.hit + " hit");
            if (subCategoryView != null) subCategoryView.setText(this.content.subCategory);
            if (imageTitleView != null && this.content.subCategory != null && this.content.subCategory.length() > 0) {
                // The first character of the subcategory stands in as a letter label on the image
                // area.
                imageTitleView.setText(this.content.subCategory.substring(0, 1));
            }

            if (favMode) {
                if (this.content.favInfo != null) favToggle.setChecked(this.content.favInfo.mark);
                else favToggle.setChecked(false);

                if (subList != null) {
                    loadSubList();
                }
            }

            if (unlockAll) {
               this.content.setFree(true);
            }

            if (!this.content.isFree() && adView != null) {
                adView.setVisibility(View.VISIBLE);
                adView.setText("AD");
                // The stored time is divided by 1000 and then split into minutes and seconds, so
                // 95000 becomes 95, which shows as "01:35"; at zero or below the plain "AD" label
                // stays.
                long time = PrefSettings.getAccessibleTime(context, this.content.id);
                if (time > 0) {
                    time /= 1000;
                    int minutes = (int)(time / 60);
                    int seconds = (int)(time % 60);
                    adView.setText(String.format("%02d:%02d", minutes, seconds));
                }
            }

            // The image area was hidden by reset and is shown again only when the entry has
            // images.
            if (imageContainer != null && thumbnailView != null && this.content.hasImages()) {
                String url = this.content.getDefaultImage();
                imageContainer.setVisibility(View.VISIBLE);
                tryLoadImage(url);
            }

            if (videoThumbnailView != null) {
                Script script = this.content.getScript();
                if (script != null) {
                    Content scriptContent = script.getContent();
                    if (scriptContent != null) {
                        String []tags = scriptContent.getTags();
                        // Compares tags case-insensitively and stops at the first "dina" tag; if
                        // none matches, the badge stays hidden as reset left it.
                        for (String tag : tags) {
                            if ("dina".equals(tag.toLowerCase())) {
                                videoThumbnailView.setVisibility(View.VISIBLE);
                                videoThumbnailView.setImageResource(R.drawable.img_dina);
                                break;
                            }
                        }
                    }

                }


            }
        }

        public void setHighlight(String text) {
            this.highlightText = text;
        }

        public void tryLoadImage(String url) {
            if (url != null && url.length() > 0) {
                // CENTER_CROP replaces the CENTER scale type that reset set for the placeholder;
                // the fixed tag groups thumbnail requests in the loader.
                thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.with(thumbnailView.getContext())
                        .load(url).tag("thumbnail_tag").resize(240, 148).into(thumbnailView);
            }
        }
    }

    /**
     * Keeps the given list itself, so the add and remove methods below change the caller's list.
     */
    public ScriptListAdapter(Context context, List<ScriptContent> scripts, boolean hasHeader) {
        this.context = context;
        this.scripts = scripts;
        this.hasHeader = hasHeader;
    }

    /**
     * Neither addData overload notifies the adapter; the caller has to call a notify method after
     * adding.
     */
    public void addData(ScriptContent object) {

        scripts.add(object);
    }

    public void addData(List<ScriptContent> scriptList) {
        scripts.addAll(scriptList);
    }

    /**
     * With a header, adapter position 1 reads list index 0; position 0 must not reach here,
     * because it would read index -1.
     */
    private ScriptContent getItem(int position) {
        int offset = 0;
        if (hasHeader) offset = 1;
        return scripts.get(position - offset);
    }

    @Override
    public int getItemCount() {
        int offset = 0;
        if (hasHeader) offset = 1;
        // A null list gives a count of just the header offset, 0 or 1.
        return (scripts == null ? 0 : scripts.size()) + offset;
    }

    /**
     * Types are 0 header, 1 script, 2 app install ad, 3 content ad and 4 empty ad slot, and
     * onCreateViewHolder uses the same numbers.
     */
    public int getItemViewType(int position) {

        if (position == 0 && hasHeader) {
            return 0; // header
        }

        ScriptContent content = getItem(position);
        if (content instanceof AdScriptContent) {
            if (((AdScriptContent) content).forAppInstall()) {
                return 2; // app install ad
            } else if (((AdScriptContent) content).forContent()) {
                return 3; // content ad
            } else {
                return 4; // empty ad slot
            }
        }
        return 1; // script item
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (hasHeader) {
            // After this step the header's position becomes -1, but the header branch never reads
            // the list, so no lookup happens for it.
            --position;
        }
        if (holder instanceof ScriptItemViewHolder) {
            ScriptItemViewHolder scriptHolder = (ScriptItemViewHolder)holder;
            scriptHolder.reset();
            ScriptContent item = scripts.get(position);
            scriptHolder.setHighlight(highlight);
            scriptHolder.setData(item);
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder)holder).reset();
        } else if (holder instanceof AppInstallAdViewHolder) {
            AdScriptContent item = (AdScriptContent) scripts.get(position);
            ((AppInstallAdViewHolder)holder).populate((NativeAppInstallAd)item.getAd());
        } else if (holder instanceof ContentAdViewHolder) {
            AdScriptContent item = (AdScriptContent) scripts.get(position);
            ((ContentAdViewHolder)holder).populate(((NativeContentAd)item.getAd()));
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expr_header_filter, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_item, parent, false);
            return new ScriptItemViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_app_install, parent, false);
            return new AppInstallAdViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_content, parent, false);
            return new ContentAdViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty, parent, false);
            return new EmptyViewHolder(view);
        }

        // Any type other than 0 to 4 falls through to null.
        return null;
    }

    public int removeData(ScriptContent data) {
        // indexOf compares with equals and removes only the first match; the returned index is a
        // list index, so with a header the adapter position is that index plus one, and -1 means
        // nothing was removed.
        int idx = scripts.indexOf(data);
        if (idx >= 0) scripts.remove(idx);
        return  idx;
    }

    public void setData(List<ScriptContent> scriptList) {
        // Replaces the list reference without notifying; call a notify method afterwards so the
        // view reflects the new list.
        this.scripts = scriptList;
    }

    public void setFavListener(FavoriteListener listener) {
        this.favListener = listener;
    }

    public void setFavMode(boolean f) {
        // Set this before the list creates its holders, because the constructor reads it once per
        // holder.
        this.favMode = f;
    }

    public void setHighlight(String text) {
        highlight = text;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnTagClickListener(View.OnClickListener listener) {
        this.tagClickListener = listener;
    }

    public void setTags(String tags) {

    }

    public void setUnlockAll(boolean f) {
        this.unlockAll = f;
    }

}
