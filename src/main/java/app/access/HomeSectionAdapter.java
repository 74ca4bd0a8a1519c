/*
 * Feeds a RecyclerView of home screen sections. It picks one of four section layouts from each
 * section's type code, or an empty one for unknown codes, and binds the section's title and items
 * into it. Each row holder passes clicks outward through two listeners set on the adapter. Item
 * clicks go to the OnItemClickListener with the row position and the clicked Content, Category or
 * tag. "More" clicks go to the View.OnClickListener with the section stored in the clicked view's
 * tag. The banner and category holders keep state across reuse, so onBindViewHolder resets them
 * before each setData.
 */
package app.access;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;

import com.zensatia.lib.rest.spec.Category;
import com.zensatia.lib.rest.spec.Content;
import com.zensatia.lib.rest.spec.HomeSection;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.context.SessionState;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

public class HomeSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String _TAG = "HomeSectionAdapter";
	/**
	 * Shared list handed to TagGroup.setTags on reset; nothing in this class ever adds to it.
	 */
	private static final List<String> EMPTY_TAGS = new ArrayList<String>();
	/**
	 * May be null; each holder checks it before calling, so without a listener item clicks are
	 * only logged.
	 */
	private OnItemClickListener itemClickListener;
	/**
	 * Used by the banner and both small-video holders; each puts the bound section in the clicked
	 * view's tag before calling it.
	 */
	private View.OnClickListener moreClickListener;
	/**
	 * May be null, which getItemCount reports as zero rows; the other methods index it directly.
	 */
	private List<HomeSection> sections;
	
	/**
	 * The context argument is not kept.
	 */
	public HomeSectionAdapter(Context context, List<HomeSection> sections) {
		this.sections = sections;		
	}
	@Override
	public int getItemCount() {
		return sections == null ? 0 : sections.size();
	}
	@Override
	public int getItemViewType(int position) {
		HomeSection section = sections.get(position);
		String type = section.type;
        // Section type codes map to view types; each number must match a case in
        // onCreateViewHolder. Any other code yields 0, which gets an empty holder there.
        switch (type) {
        case "L":
            return 2;
        case "S":
            return 3;
        case "Category":
            return 1;
        case "SV":
            return 4;
        }
        return 0;
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Holders are matched by class rather than by view type, so an EmptyViewHolder matches no
		// branch and is left unbound. Banner and category holders are reset first because they
		// keep per-section state, while the two small-video holders replace all their state in
		// setData.
		HomeSection section = sections.get(position);
		if (holder instanceof CategoryHolder) {
			CategoryHolder categoryHolder = ((CategoryHolder) holder);
			categoryHolder.reset();
			categoryHolder.setData(section);
		} else if (holder instanceof LVideoHolder) {
			LVideoHolder lVideoHolder = ((LVideoHolder) holder);
			lVideoHolder.reset();
			lVideoHolder.setData(section);
		} else if (holder instanceof SVideoSectionHolder) {
			((SVideoSectionHolder) holder).setData(section);
		} else if (holder instanceof SVideoListHolder) {
			((SVideoListHolder) holder).setData(section);
		}
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		View view = null;
		// Each case must match a number returned by getItemViewType; layouts are inflated without
		// attaching to the parent, which RecyclerView does itself.
		switch (viewType) {
		case 1: {		//category
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_section, parent, false);
            viewHolder = new CategoryHolder(view);
            break;
        }
		case 2: {		//L
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lvideo_section, parent, false);
            viewHolder = new LVideoHolder(view);
            break;
		}
		case 3: {		//S
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.svideo_section, parent, false);
            viewHolder = new SVideoSectionHolder(view);
            break;
		}
		case 4: {		//SV
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.svideo_vsection, parent, false);
            viewHolder = new SVideoListHolder(view);
            break;
		}
		default:
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty, parent, false);
			viewHolder = new EmptyViewHolder(view);
			break;
		
		}
		
		return viewHolder;
	}
	/**
	 * Only replaces the list reference, without copying it; no change notification is sent from
	 * here.
	 */
	public void setData(List<HomeSection> sections) {
		this.sections = sections;
		
	}
	
	public void setOnItemClickListener(final OnItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	public void setOnMoreClickListener(final View.OnClickListener listener) {
		this.moreClickListener = listener;
	}
	
    /**
     * Shows a section's contents as a paged banner with up to five dot indicators, one per row,
     * and highlights the dot for the current page.
     */
    public class LVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ViewPager.OnPageChangeListener {
    	private VideoPagerAdapter bannerAdapter;
        private View rootView;
        private TextView titleView;
        private ViewPager pager;
        private View emptyView;
        private HomeSection section;        
        private View moreView;
        /**
         * Five dots at most: when the current index is five or more, no dot is highlighted.
         */
        private int[] indicatorIds = { R.id.intro_indicator_0, R.id.intro_indicator_1,
                R.id.intro_indicator_2 , R.id.intro_indicator_3, R.id.intro_indicator_4 };
        private List<ImageView> indicators = new ArrayList<ImageView>();
        
        public LVideoHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            titleView = (TextView)itemView.findViewById(R.id.title);
            pager = (ViewPager)itemView.findViewById(R.id.list);
            emptyView = itemView.findViewById(R.id.nodata);
            moreView = itemView.findViewById(R.id.more);
            moreView.setOnClickListener(this);
            moreView.setVisibility(View.GONE);
            for (int id : indicatorIds) {
            	ImageView view = (ImageView)itemView.findViewById(id);
            	indicators.add(view);
            }            
        }
        @SuppressWarnings("deprecation")
		public int getScreenWidth() {
        	DisplayMetrics metrics = new DisplayMetrics();
        	WindowManager wm = (WindowManager)rootView.getContext().getSystemService(Context.WINDOW_SERVICE);
        	wm.getDefaultDisplay().getMetrics(metrics);
        	return metrics.widthPixels;        	
        }
        
        @Override
        public void onClick(final View v) {
        	// The more view gets the bound section as its tag so the listener can tell which
        	// section was opened; any other click is treated as a banner item whose view tag must
        	// hold a Content.
        	if (v.getId() == R.id.more) {
        		Log.v(HomeSectionAdapter._TAG, "Clicked LVideo more");
        		if (HomeSectionAdapter.this.moreClickListener != null) {
        			v.setTag(section);
        			HomeSectionAdapter.this.moreClickListener.onClick(v);
                }
        	} else {
	            Content content = (Content) v.getTag();
	            Log.v(HomeSectionAdapter._TAG, "Click LVideo Item " + content);
	            if (HomeSectionAdapter.this.itemClickListener != null) {
	            	HomeSectionAdapter.this.itemClickListener.onItemClick(v, getPosition(), content);
	            }
        	}
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
        	
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	
        }
        
        @Override
        public void onPageSelected(int position) {
        	// Page positions run far past the row count, so the remainder picks the dot; for
        	// example, 3 rows and position 7 select dot 1.
        	bannerAdapter.setFocus(position);
        	int total = section.contents.rows.size();
        	int index = position % total;
        	// only as many indicators as the layout provides
        	for (int i = 0; i < total && i < indicators.size();  i++) {
        		ImageView indicator = indicators.get(i);
        		indicator.setImageResource(i == index ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        	}
        }
        
        /**
         * Must run before setData on a reused holder. It detaches the old adapter and page
         * listener and hides every dot, and setData only turns dots back on.
         */
        public void reset() {
        	titleView.setText("");
        	emptyView.setVisibility(View.GONE);
        	// Cleared so that setData shows the empty view when the new section has no contents,
        	// instead of reusing the last adapter; setData adds the listener again.
        	bannerAdapter = null;
        	pager.removeOnPageChangeListener(this);
        	pager.setAdapter(null);
        	for (int id : indicatorIds) {
            	ImageView child = (ImageView)itemView.findViewById(id);
                child.setVisibility(View.GONE);
            }        	
        }
        
        public void setData(HomeSection section) {
        	this.section = section;
            // Requires a non-null section, since its title is read before the null check below.
            titleView.setText(section.title);
            pager.setClipToPadding(false);
            
            // Without contents no adapter is built, and bannerAdapter is still null from reset, so
            // the empty view is shown.
            if (section != null && section.contents != null)  {
        	    bannerAdapter = new VideoPagerAdapter(itemView.getContext(), section, section.contents.rows.size(), this);
            }
            
            if (bannerAdapter == null) {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            
            int total = section.contents.rows.size();
            
            if (total <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            
            // One dot is made visible per row, up to five; for example, 2 rows show dots 0 and 1.
            int idx = 0;
            
            for (int id : indicatorIds) {
            	if (idx++ < total) {
            		ImageView child = (ImageView)itemView.findViewById(id);
                	child.setVisibility(View.VISIBLE);
            	}
            }
            
            // The margin is 6.7% of the screen width on each side, and the height is derived from
            // the width left between the margins. For example, 1080 px gives margin 72 and height
            // (1080 - 144) * 0.54545456 = 510.
            int width = getScreenWidth();
            int margin = (int) (width * 0.067f);
            int height = (int)((width - (2 * margin)) * 0.54545456f);
            pager.setMinimumHeight(height);            
        	
        	ViewGroup.LayoutParams params = pager.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
            // With clip-to-padding turned off above, the side padding leaves room where the
            // neighbouring pages are drawn.
            pager.setPadding(margin, 0, margin, 0);
            pager.setLayoutParams(params);
            
            // Reset removes this listener, so repeated binds do not stack listeners on the same
            // pager.
            pager.addOnPageChangeListener(this);
            pager.setAdapter(bannerAdapter);
            // start far into the pager so it can be scrolled in both directions
            pager.setCurrentItem(1073741820);            
            // The start index is divisible by every row count from 1 to 6, so position % total
            // begins at 0 and the first dot matches the first row.
            bannerAdapter.setFocus(1073741820);
        }
    }
    
    /**
     * Shows a section's categories as a horizontal list, as a tag group collapsed to seven tags,
     * or both. The layout may lack either view, so each one is null-checked.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener, 
    	OnItemClickListener, 
    	TagGroup.OnTagClickListener {
        private View moreView;
        private TagGroup tagGroup;
        private RecyclerView categoryList;
        private TextView titleView;
        private View rootView;
        private List<String> allTags;
        private List<String> tagsToShow;
        private CategoryAdapter categoryAdapter;
        
        public CategoryHolder(final View itemView) {
            super(itemView);            
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            itemView.setTag(this);
            this.rootView = itemView;
            
            titleView = (TextView)itemView.findViewById(R.id.title);
            moreView = itemView.findViewById(R.id.more);
            tagGroup = (TagGroup)itemView.findViewById(R.id.categories);
            
            categoryList = (RecyclerView)itemView.findViewById(R.id.list);
            if (categoryList != null) {
            	categoryList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            }
            
            if (tagGroup != null) {
            	tagGroup.setOnTagClickListener(this);
            }
            
            if (moreView != null) {
            	moreView.setOnClickListener(this);
            }
        }
        @Override
        public void onClick(final View v) {
        	if (tagGroup != null) {
        		tagGroup.setTags(allTags);
        	}
        }
        
        @Override
        public void onItemClick(final View v, final int position, final Object item) {
            Category category = (Category)item;
            Log.v(HomeSectionAdapter._TAG, "Clicked Category Item " + category);
            
            if (HomeSectionAdapter.this.itemClickListener != null) {
                HomeSectionAdapter.this.itemClickListener.onItemClick(v, getPosition(), category);
            }
        }
        
        @Override
    	public void onTagClick(String tag) {
    		// The "..." marker added by setData expands the group instead of being reported. Other
    		// tags go to the listener with position -1 and the tag text, rather than a Category,
    		// as the item.
    		if ("...".equals(tag)) {
    			tagGroup.setTags(allTags);
    			return;
    		}
    		
    		if (HomeSectionAdapter.this.itemClickListener != null) {
    			HomeSectionAdapter.this.itemClickListener.onItemClick(rootView, -1, tag);
            }
    	}
        
		/**
		 * Creates the fresh tag lists that setData appends to. Without this call first, they would
		 * be null on a new holder or would still hold the last section's titles.
		 */
		public void reset() {
        	titleView.setText("");
        	if (tagGroup != null) {
        		tagGroup.setTags(HomeSectionAdapter.EMPTY_TAGS);
	        	this.allTags = new ArrayList<String>();
	        	this.tagsToShow = new ArrayList<String>();
        	}
        }
        
        /**
         * When a tag group is present, reset must already have run.
         */
        public void setData(HomeSection section) {
            titleView.setText(section.title);
            
            if (categoryList != null) {
            	this.categoryAdapter = new CategoryAdapter(itemView.getContext(), section.categories);
	            this.categoryAdapter.setOnItemClickListener(this);
	            categoryList.setAdapter(this.categoryAdapter);
	        }
            
            if (tagGroup != null) {
            	// allTags gets every title, tagsToShow only the first seven. Example: 10
            	// categories show 7 tags plus "...", and expanding shows all 10.
            	int i = 0;
	            for (Category category : section.categories) {
	            	allTags.add(category.title);	            
	            	if (i++ < 7) {
	            		tagsToShow.add(category.title);
	            	}
	            }
	            // The marker is added whatever the count, so 3 categories show 3 tags plus "...".
	            tagsToShow.add("...");
	            tagGroup.setTags(tagsToShow);
	        }            
        }
    }
    
    /**
     * Shows a section's contents as a vertical list inside the row, with nested scrolling turned
     * off for the inner list.
     */
    public class SVideoListHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnItemClickListener {
        private TextView titleView;
        private View moreView;
        private RecyclerView listView;
        private ContentAdapter contentAdapter;
        private HomeSection section;
        private View rootView;
        
        public SVideoListHolder(final View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.title);
            this.listView = (RecyclerView)itemView.findViewById(R.id.list);
            this.listView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            this.listView.setNestedScrollingEnabled(false);
            this.moreView = itemView.findViewById(R.id.more);
            this.moreView.setOnClickListener(this);
            this.rootView = itemView;
        }
        
        @Override
        public void onClick(final View v) {
        	if (v.getId() == R.id.more) {
        		Log.v(HomeSectionAdapter._TAG, "Clicked SVideo more");
            	if (HomeSectionAdapter.this.moreClickListener != null) {
            		v.setTag(section);
            		HomeSectionAdapter.this.moreClickListener.onClick(v);
                }
        	} 
        }
        
        @Override
        public void onItemClick(final View v, final int position, final Object item) {
            Content content = (Content)item;
            Log.v(HomeSectionAdapter._TAG, "Clicked SVideo Item " + content);            
            if (HomeSectionAdapter.this.itemClickListener != null) {
                HomeSectionAdapter.this.itemClickListener.onItemClick(v, getPosition(), content);
            }
        }
        
        /**
         * A new ContentAdapter is built on every bind, so no reset is needed. When the session
         * reports a purchase, the adapter is told to unlock all items.
         */
        public void setData(final HomeSection section) {
            this.section = section;
            this.titleView.setText(section.title);
            contentAdapter = new ContentAdapter(rootView.getContext(), section.contents.rows,
            		ContentAdapter.DisplayMode.DISPLAY_LIST);
            if (SessionState.getInstance().isPurcahsed()) {
            	contentAdapter.setUnlockAll(true);
            }
            contentAdapter.setOnItemClickListener(this);
            this.listView.setAdapter(contentAdapter);
        }
    }
    
    /**
     * Works like SVideoListHolder, but scrolls horizontally with small items. The first item gets
     * 15 dp of extra left padding, converted to pixels for the current screen density.
     */
    public class SVideoSectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnItemClickListener {
        private TextView titleView;
        private View moreView;
        private RecyclerView listView;
        private ContentAdapter contentAdapter;
        private HomeSection section;
        private View rootView;
        
        public SVideoSectionHolder(final View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.title);
            this.listView = (RecyclerView)itemView.findViewById(R.id.list);
            this.listView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            this.moreView = itemView.findViewById(R.id.more);
            this.moreView.setOnClickListener(this);
            this.rootView = itemView;
        }
        
        @Override
        public void onClick(final View v) {
        	if (v.getId() == R.id.more) {
        		Log.v(HomeSectionAdapter._TAG, "Clicked SVideo more");
            	if (HomeSectionAdapter.this.moreClickListener != null) {
            		v.setTag(section);
            		HomeSectionAdapter.this.moreClickListener.onClick(v);
                }
        	}
        }
        
        @Override
        public void onItemClick(final View v, final int position, final Object item) {
            Content content = (Content)item;
            Log.v(HomeSectionAdapter._TAG, "Clicked SVideo Item " + content);            
            if (HomeSectionAdapter.this.itemClickListener != null) {
                HomeSectionAdapter.this.itemClickListener.onItemClick(v, getPosition(), content);
            }
        }
        
        public void setData(final HomeSection section) {
            this.section = section;
            this.titleView.setText(section.title);
            contentAdapter = new ContentAdapter(rootView.getContext(), section.contents.rows,
            		ContentAdapter.DisplayMode.DISPLAY_SMALL);
            float padding = 15.0f;
			int exactPadding = (int)AppUtils.convertDpToPixel(padding, rootView.getContext());
			contentAdapter.setFirstLeftPadding(exactPadding);
			if (SessionState.getInstance().isPurcahsed()) {
            	contentAdapter.setUnlockAll(true);
            }
            contentAdapter.setOnItemClickListener(this);
            this.listView.setAdapter(contentAdapter);
        }
    }
}
