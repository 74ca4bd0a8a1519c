/*
 * Feeds a RecyclerView with subtitle sentence pairs, showing a tag row at adapter position 0 and
 * every pair one position lower, so pair i appears at position i+1. Host code sets data, tags,
 * locale mask, highlight, favourites, the locked position and listeners through setters. The
 * RecyclerView's onCreateViewHolder and onBindViewHolder calls read that shared state at bind
 * time. Each subtitle holder keeps its bound pair, writes the expanded state back into it, and
 * routes clicks, popup choices and reference-link taps to the adapter's listeners. syncByTime maps
 * a playback offset onto the same shifted positions.
 */
package app.access;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtils;

import com.zensatia.lib.rest.spec.SubTitle;
import com.zensatia.lib.rest.spec.SubTitleSectionPair;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.activity.DicActivity;

import java.util.ArrayList;
import java.util.List;

public class SubTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as an empty list so getItemCount and syncByTime work before any setData call;
     * setData(List) stores the caller's list itself rather than a copy.
     */
    private List<SubTitleSectionPair> pairs = new ArrayList<SubTitleSectionPair>();

    /**
     * Handed to every subtitle holder on bind, and restored by onTouch when a touch ends; while a
     * finger is down, onTouch passes 3 instead.
     */
    private int localeMask = 3;
    private View.OnClickListener tagClickListener;
    private OnItemClickListener itemClickListener;
    private ActionListener moreActionListener;

    private FavoriteListener favListener;
    private OnItemClickListener refLinkClickListener;

    /**
     * Compared by reference, not equals, both in setHighlight and in SubTitleViewHolder.loadData.
     */
    private  SubTitleSectionPair highlightPair;

    private  String tags; // ,로 구분된 string

    public void setAdditionalMark(String mark) {
        additionalMark = mark;
    }

    private String additionalMark;

    /**
     * -1 means no row is singled out, and isUnlocked then reports every position as unlocked;
     * SubTitleViewHolder.setData applies locking only when this is above 0.
     */
    private int unlockedPos = -1;  // bloded 취소될 item

    public int getUnlockedPos() {
        return unlockedPos;
    }

    /**
     * Null is treated as "no favourites" by isFav.
     */
    private List<Integer> favInfos; // key list for favorite

    /**
     * Returns false when the same instance is already highlighted, so callers can skip a refresh;
     * null clears the highlight. The change shows only when rows are bound again, because nothing
     * is notified here.
     */
    public boolean setHighlight(SubTitleSectionPair pair) {
        if(highlightPair == pair) return false;
        highlightPair = pair;
        return true;
    }

    public void setFavInfos(List<Integer> favInfos) {
        this.favInfos = favInfos;
    }

    public boolean isFav(int id) {
        if(favInfos == null) return false;
        // Linear scan, so each lookup costs one pass over the list; duplicate ids make no
        // difference.
        for(int i : favInfos) {
            if(i == id) return true;
        }
        return false;
    }

    public SubTitleAdapter (Context context) {
    }

    public boolean isUnlocked(int position) {
        if(unlockedPos < 0) return true;
        return unlockedPos == position ?  true : false;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        if(position == 0) {
            type = 0;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        if(pairs == null) return 0;
        // The extra row is the tag dock, so an empty list still yields one row.
        return pairs.size() + 1; /* tag dock item */
    }

    public void setData(List<SubTitleSectionPair> list) {
        // Nothing is notified here; the caller must notify the RecyclerView after replacing the
        // data.
        this.pairs = list;
    }

    public void setData(SubTitle first, SubTitle second) {
        this.pairs = SubTitleSectionPair.createFrom(first, second);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SubTitleViewHolder) {
            SubTitleViewHolder normalHolder = (SubTitleViewHolder) holder;
            normalHolder.reset();
            // Subtracting 1 turns the adapter position into a pair index, because position 0 is
            // the tag row; reset runs first because holders are recycled and loadData only ever
            // turns highlighting on.
            normalHolder.setData(pairs.get(position-1), position);
            normalHolder.setLocaleMask(localeMask);
        } else if (holder instanceof TagDockViewHolder) {
            TagDockViewHolder tagDockHolder = (TagDockViewHolder) holder;
            tagDockHolder.reset();
            tagDockHolder.setTags(tags);
        }

    }

    public void reloadDefaultExpandState() {
        // Clears the flag on the pair objects themselves; visible rows pick it up on their next
        // bind, when loadData calls expandToggle(pair.isExpanded()).
        for(SubTitleSectionPair pair : pairs) {
            pair.resetExpanded();
        }
    }

    /**
     * Returns the adapter position (pair index + 1) of the first pair whose end time is still
     * ahead of the offset. With pairs (1000–3000) and (3000–5000): offset 500 gives -1, 2000 gives
     * 1, 4000 gives 2, and 6000 runs past the end and gives pairs.size(), which is 2, the last
     * pair's row. An offset in a gap between pairs selects the following pair. For an empty list,
     * any non-negative offset returns 0, the tag row.
     */
    public int syncByTime(int offset) {

        // 시작하지 않았음
        if(offset < 0) return -1;

        // 첫 자막의 시작 시간 이전인 경우
        if(pairs.size() > 0) {
            // Only the first pair's start is checked; later start times are ignored, and only end
            // times decide the result.
            if(pairs.get(0).getStartTime() > offset) {
                return -1;
            }
        }

        // 해당 오프셋을 가진 trk을 찾을 수 있으면 해당 pos 반환
        int index;
        for(index = 0 ; index < pairs.size() ; index++) {
            if(offset < pairs.get(index).getEndTime()) {
                break;
            }
        }

        // 끝까지 확인했다면, 다 끝난것으로 판단
        if(index >= pairs.size()) return pairs.size();

        // 유효한 pos를 찾았다면, +1 반환
        if(index >= 0  && index < pairs.size()) {
            return index + 1;
        }


        // 못찾았다면 시작전 음수 반환
        return -1;
    }

    public void setFavMode(boolean on) {
        favMode = on;
    }

    /**
     * When true, loadData highlights every bound row, and expandToggle passes false as its second
     * argument to the item view.
     */
    private boolean favMode = false;

    public void setLocaleMask(int mask) {
        localeMask = mask;
    }

    public void setUnlockedPos(int pos) {

        // Takes effect on the next bind only; values of 0 or below leave rows unlocked in setData.
        this.unlockedPos = pos;
    }

    public void setOnRefLinkClickListener(OnItemClickListener listener) {
        refLinkClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnTagClickListener(View.OnClickListener listener) {
        tagClickListener = listener;
    }

    public void setMoreActionListener(ActionListener listener) {
        moreActionListener = listener;
    }

    public void setFavListener(FavoriteListener listener) {
        this.favListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 0 comes only from position 0 in getItemViewType.
        if(viewType == 0) {
            // tag dock
            View vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_dock, parent, false);
            return new TagDockViewHolder(vItem);
        } else {
            // type 1
            View vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.subtitle_item, parent, false);
            return new SubTitleViewHolder(vItem);
        }

    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Builds one clickable view per tag, and all of them share the adapter's tagClickListener
     * through this holder's onClick.
     */
    public class TagDockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout tagDock;
        private View rootView;

        @Override
        public void onClick(View v) {
            if(tagClickListener != null) {
                tagClickListener.onClick(v);
            }
        }

        public TagDockViewHolder(View v) {
            super(v);
            tagDock = v.findViewById(R.id.tag_dock);
            rootView = v;
            // Called here so a freshly inflated dock starts hidden and empty before any setTags
            // call.
            reset();
        }

        public void reset() {
            tagDock.setVisibility(View.GONE);
            // Holders are reused, so without clearing, tag views from an earlier bind would pile
            // up.
            tagDock.removeAllViewsInLayout();
        }

        public void setTags(String tags) {
            // Empty tags leave the dock hidden, as reset left it.
            if(StringUtils.isEmptyString(tags)) return;

            tagDock.setVisibility(View.VISIBLE);

            // Empty pieces such as those from "a,,b" are skipped by the check below.
            String[] tagArry = tags.split(",");
            for(String tag : tagArry) {
                if(!StringUtils.isEmptyString(tag)) {

                    // Inflated with no parent, so the tag view receives default layout params when
                    // it is added to the dock.
                    View tagItem = LayoutInflater.from(rootView.getContext()).inflate(R.layout.tag_text, null);
                    TextView tagView = tagItem.findViewById(R.id.tag);
                    tagView.setText("#" + tag);
                    // The view's tag stores the raw text without the "#" shown on screen, so
                    // listeners reading v.getTag() get the bare tag.
                    tagItem.setTag(tag);
                    tagDock.addView(tagItem);
                    tagItem.setClickable(true);
                    tagItem.setOnClickListener(this);
                }

            }

        }

    }

    /**
     * Drawing is delegated to ExampleViewHolder, which receives this holder at construction. This
     * holder answers click, focus, touch and item-click callbacks, and it is set as the
     * reference-link listener on each bind.
     */
    public class SubTitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, OnItemClickListener, View.OnTouchListener {
        ExampleViewHolder subTitleView;
        SubTitleSectionPair pair;


        /**
         * Menu items carry no ids, so handlePopupAction identifies them by their titles against
         * the same string resources. The expand item appears only when the pair has expressions,
         * and its label reflects the current state.
         */
        private void showPopupMenu(View v) {
            Context context = itemView.getContext();
            Resources res = context.getResources();
            PopupMenu popup = new PopupMenu(context, v);
            Menu menu = popup.getMenu();

            if(pair.hasExpressions()) {
                menu.add(res.getString(pair.isExpanded() ? R.string.str_popup_ex_close : R.string.str_popup_ex_open));
            }
            menu.add(res.getString(isFav(pair.getId()) ? R.string.str_popup_unfav : R.string.str_popup_fav));

            menu.add(res.getString(R.string.str_popup_dic));


            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return handlePopupAction(item.getTitle().toString());
                    }
                });

            popup.show();
            // The listener receives the pair as the menu opens and null once it is dismissed.
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    if(moreActionListener != null) {
                        moreActionListener.onAction(null);
                    }
                }
            });

            if(moreActionListener != null) {
                moreActionListener.onAction(pair);
            }

        }

        private void toggleFav(boolean on) {
            if(favListener != null) {
                // The flag sent is the inverse of the argument: the "fav" item calls
                // toggleFav(true), which sends false.
                favListener.onFav(pair.getId(), !on, pair, null);
            }
        }


        /**
         * Returns false for an unknown title, so the click is reported as not consumed; the first
         * matching resource string wins.
         */
        private boolean handlePopupAction(String str) {
            boolean consumed = true;

            Context context = itemView.getContext();
            Resources res = context.getResources();
            if(str.equals(res.getString(R.string.str_popup_ex_open))) {
                expandToggle(true);
            } else if (str.equals(res.getString(R.string.str_popup_ex_close))) {
                expandToggle(false);
            } else if (str.equals(res.getString(R.string.str_popup_fav))) {
                toggleFav(true);
            } else if (str.equals(res.getString(R.string.str_popup_unfav))) {
                toggleFav(false);
            } else if (str.equals(res.getString(R.string.str_popup_dic))) {
                openDictionary();
            } else {
                consumed = false;
            }

            return consumed;
        }



        public SubTitleViewHolder(View v) {
            super(v);
            subTitleView = new ExampleViewHolder(this, v);
        }

        /**
         * Highlighting is only ever turned on here, so any earlier highlight is cleared by the
         * reset that onBindViewHolder runs first. expandToggle runs last so the pair's stored
         * expand state is re-applied to the recycled view.
         */
        private void loadData() {
            if(pair == highlightPair) {
                setHighlight(true);
            }

            if(favMode) {
                setHighlight(true);
            }

            if(!StringUtils.isEmptyString(additionalMark)) {
                subTitleView.setAdditionalMark(additionalMark);
            }

            subTitleView.setData(pair.getSourceSentence(), pair.getTargetSentence(), pair.getExpressions());
            expandToggle(pair.isExpanded());
        }

        public void setHighlight(boolean pressed) {
            subTitleView.setHighlight(pressed);
        }

        public void setLocaleMask(int localeMask) {
            subTitleView.setLocaleMask(localeMask);
        }



        private void reset() {
            subTitleView.reset();
        }

        private void openDictionary() {
            Context context = itemView.getContext();

            String targetLocale = pair.getTLocale();
            // Uses the target locale and falls back to the source locale when it is empty, while
            // the sentence is always the source text.
            String locale = StringUtils.isEmptyString(targetLocale) ? pair.getSLocale() : targetLocale;
            String dicStr = pair.getSourceSentence(); // 원문을 기준으로 dic 지정

            Intent intent = new Intent(context, DicActivity.class);
            intent.putExtra("DIC_SENTENCE", dicStr);
            intent.putExtra("DIC_LOCALE", locale);
            context.startActivity(intent);
        }



        public void expandToggle(boolean pVal) {
            boolean value = pVal;
            // A pair without expressions can never be expanded; the result is stored back into the
            // pair so it survives recycling and sets the next popup label.
            if(!pair.hasExpressions()) value = false;

            subTitleView.expandToggle(value, !favMode);
            pair.setExpanded(value);
        }

        @Override
        public void onClick(View v) {

            if(v.getId() == R.id.container) {
                // indexOf gives the pair index, which is one less than the adapter position.
                // itemClickListener has no null check, so it must be set before rows can be
                // clicked.
                int index = pairs.indexOf(pair);
                itemClickListener.onItemClick(v, index, pair);
                return;
            }

            if(v.getId() == R.id.more_con) {
                showPopupMenu(v);
                return;
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.v("SubTitleAdapter", "onFocusChange");
        }

        @Override
        public void onItemClick(View v, int position, Object data) {
            // Forwards reference-link clicks from the item view to the adapter's listener, and
            // drops them when none is set.
            if(refLinkClickListener == null) return;
            refLinkClickListener.onItemClick(v, position, data);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A press shows the text with mask 3, and release, cancel or outside restores the
            // adapter's mask. Returning false lets the touch continue to the normal click
            // handling.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                subTitleView.tempShow(true, 3);
            } else if(event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                subTitleView.tempShow(false, localeMask);
            }
            return false;
        }

        public void setData(SubTitleSectionPair pair, int position) {
            this.pair = pair;
            loadData();
            // position is the adapter position, and only the row whose position equals unlockedPos
            // is left unlocked.
            if(unlockedPos > 0) {
                // bloked 설정
                subTitleView.setLocked(position == unlockedPos ? false : true);

            }

            subTitleView.setOnRefLinkClickListener(this);
        }
    }
}
