/*
 * Binds a list of Content items, and an optional tag-filter header at position 0, into a
 * RecyclerView, with four ad or placeholder row types besides the plain content row.
 * getItemViewType maps each position to a type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills the holder. The holder inner classes read the adapter's listeners and
 * flags (favMode, unlockAll, highlight) directly, so those values are seen at holder creation or
 * bind time. Apart from setUnlockAll, the setters do not refresh the list, so their changes appear
 * only on the next bind.
 */
package app.access;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.zensatia.lib.rest.spec.AdContent;
import com.zensatia.lib.rest.spec.Content;
import com.zensatia.lib.rest.spec.SubTitle;
import com.zensatia.lib.rest.spec.SubTitleSectionPair;
import com.zensatia.lib.rest.spec.Thumbnails;
import com.zensatia.lib.rest.spec.VideoClip;
import com.zensatia.lib.view.OverlayColorTarget;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.pref.PrefSettings;

import app.util.AppUtils;
import app.util.DateUtils;
import app.util.ImageLoader;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


	/**
	 * Row for a plain Content item; it dispatches its own clicks and also receives item, action
	 * and favorite callbacks from the nested subtitle list built in bindSubtitles.
	 */
	public class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnItemClickListener, ActionListener, FavoriteListener {
		private ImageView imageView;
		private TextView  dateView, voteView, titleView, durationView, langView, adBadgeView;
		private ViewGroup outerContainer;
		private LinearLayout tagDock;
		private RecyclerView subList;
		private ToggleButton favoriteToggle;
		private View favContainer;

		private Content content;

		private	String highlightText;

		/**
		 * Left padding used instead of the captured paddingLeft when greater than zero; the
		 * adapter sets it for data position 0 only.
		 */
		private int firstLeftPadding = 0;
		/**
		 * Captured once in the constructor so that reset can restore the layout's padding on a
		 * recycled view.
		 */
		private int paddingLeft, paddingTop, paddingRight, paddingBottom;

		private View rootView;

		public ContentViewHolder(View v) {
			super(v);
			imageView = (ImageView) v.findViewById(R.id.listitem_image);
			titleView = (TextView) v.findViewById(R.id.listitem_title);
			voteView = (TextView) v.findViewById(R.id.listitem_vote);
			durationView = (TextView) v.findViewById(R.id.listitem_duration);
			langView = (TextView) v.findViewById(R.id.listitem_lang);
			adBadgeView = (TextView) v.findViewById(R.id.listitem_ad);
			outerContainer = (ViewGroup) v.findViewById(R.id.outer_container);
			tagDock = (LinearLayout) v.findViewById(R.id.tag_dock);
			subList = (RecyclerView) v.findViewById(R.id.sublist);
			favoriteToggle = (ToggleButton) v.findViewById(R.id.favorite);
			favContainer = v.findViewById(R.id.fav_container);
			if ( favContainer != null ) favContainer.setOnClickListener(this);

			// favMode is read from the adapter when the holder is created, so rows created before
			// setFavMode keep their earlier look.
			if ( favMode ) {
				favContainer.setVisibility(View.VISIBLE);
				// The 30dp right padding on the title leaves room for the favorite toggle shown on
				// the right.
				titleView.setPadding( titleView.getPaddingRight(), titleView.getPaddingRight(), (int)AppUtils.convertDpToPixel(30, titleView.getContext()), titleView.getPaddingRight());
			}



			v.setClickable(true);
			v.setOnClickListener(this);
			// The holder is stored as the root view's tag, so code holding only the view can reach
			// it.
			v.setTag(this);


			paddingLeft = v.getPaddingLeft();
			paddingRight = v.getPaddingRight();
			paddingTop = v.getPaddingTop();
			paddingBottom = v.getPaddingBottom();

			rootView = v;
		}

		/**
		 * Tag chips are added to the dock and route their clicks through onClick, which passes
		 * them on to the adapter's tag listener by their view id.
		 */
		public void addTag(View v) {
			if ( tagDock == null  ) return;
			tagDock.addView(v);
			v.setClickable(true);
			v.setOnClickListener(this);
		}

		@Override
		public void onAction(Object action) {

		}

		/**
		 * Dispatches by view id: tag chips go to the tag listener, the favorite container to the
		 * favorite listener with which = -1 and the toggle's current state, and any other view to
		 * the item listener with this row's position and content.
		 */
		@Override
		public void onClick(View v) {
			if ( v.getId() == R.id.tag_container) {
				if ( tagClickListener != null ) tagClickListener.onClick(v);
			} else if ( v.getId() == R.id.fav_container) {
				if ( favListener != null )
				favListener.onFav(-1, favoriteToggle.isChecked(), content, favoriteToggle);
			} else {
				if ( itemClickListener != null ) itemClickListener.onItemClick(v, getPosition(), content);
			}

		}

		@Override
		public void onFav(int which, boolean mark, Object data, Object view) {
			if ( favListener != null ) {
				favListener.onFav(which, mark, content, subList.getAdapter());
			}
		}

		@Override
		public void onItemClick(View view, int position, Object data) {
			if ( itemClickListener != null ) {
				// The clicked subtitle view is tagged with the parent content so the listener can
				// reach the video as well as the subtitle data.
				view.setTag(content);
				itemClickListener.onItemClick(view, position, data);
			}
		}

		/**
		 * Clears everything setData may have set, so a recycled row never shows the previous
		 * item's tags, image, overlay color or sublist. Cancelling the image request stops a
		 * pending load from landing on this reused view.
		 */
		public void reset() {
			highlightText = null;
			if ( tagDock != null ) tagDock.removeAllViews();
			if ( voteView != null ) voteView.setText("");
			if ( durationView != null ) durationView.setText("");
			if ( imageView != null ) {
				ImageLoader.with(imageView.getContext()).cancelRequest(imageView);
				imageView.setImageResource(R.drawable.image_default);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
			}
			if ( adBadgeView != null ) adBadgeView.setVisibility(View.GONE);
			if ( outerContainer instanceof OverlayColorTarget ) ((OverlayColorTarget)outerContainer).setOverlayColor(0);
			if ( subList != null ) {
				subList.setAdapter(null);
				subList.setVisibility(View.GONE);
			}

			// Depends on setFirstLeftPadding having been called before reset for this bind.
			if ( firstLeftPadding > 0 ) {
				rootView.setPadding(firstLeftPadding, paddingTop,paddingRight,paddingBottom);
			} else {
				rootView.setPadding(paddingLeft, paddingTop,paddingRight,paddingBottom);
			}
			if ( langView != null ) {
				langView.setText("EN");
			}
		}

		/**
		 * Fills the row from item, and each block is skipped when its view is missing from the
		 * inflated layout variant.
		 */
		public void setData(Content item) {
			this.content = item;
			if ( titleView != null ) {
				String title = "";
				if (!StringUtils.isEmptyString(content.title)) {
					title = content.title.trim();
				}

				if ( !StringUtils.isEmptyString(highlightText)) {

					// getColor returns an ARGB int, so toHexString gives eight digits when alpha
					// is set, e.g. ff3f51b5, which the next line cuts to 3f51b5 for the font tag.
					String hexColor = Integer.toHexString(rootView.getContext().getResources().getColor(R.color.colorAccent));
					// drop the alpha byte
					if ( hexColor.length() >= 8 ) hexColor = hexColor.substring(2);
					// Pattern.quote makes the search literal and case-insensitive, and
					// quoteReplacement keeps any $ or backslash in it literal. Each match is
					// replaced by highlightText as given, wrapped in the accent color: with
					// highlight "cat", the title "Cat nap" becomes <font
					// color='#3f51b5'>cat</font> nap.
					title = new String(title).replaceAll("(?i)" + Pattern.quote(highlightText), "<font color='#" + hexColor + "'>" + Matcher.quoteReplacement(highlightText) + "</font>");

					titleView.setText(Html.fromHtml(title));
				} else {
					titleView.setText(title);
				}
			}

			if ( dateView != null ) {
				try {
					String yyyymmdd = DateUtils.beautify(content.createdAt);
					dateView.setText(yyyymmdd);
				} catch (Exception e) {
					dateView.setText("");
				}
			}

			if ( voteView != null ){
				// Counts above 1000 are shown in whole thousands by integer division: 1500 shows
				// 1K and 25999 shows 25K, while exactly 1000 stays 1000.
				String vote =  Integer.toString(content.favorite);
				if ( content.favorite > 1000 ) {
					int cnt = content.favorite/1000;
					vote = Integer.toString(cnt) + "K";
				}
				voteView.setText(vote);
			}

			if ( tagDock != null ) {
				String[] tags = content.getTags();
				Log.v("ContentDataAdapter", "tag string = " + content.tags);

				if ( tags != null ) {
					for ( String tag : tags ) {
						Log.v("ContentDataAdapter", " tag = " + tag);
						if ( StringUtils.isEmptyString(tag)) continue;
						View tagLayout = LayoutInflater.from(itemView.getContext()).inflate(R.layout.tag_text, null);
						((TextView) tagLayout.findViewById(R.id.tag)).setText(tag);
						tagLayout.setTag(tag);
						addTag(tagLayout);
					}
				}
			}

			if ( durationView !=null && content.VideoClips != null && content.VideoClips.size()>0) {
				String duration = AppUtils.getDurationStr(content.VideoClips.get(0).duration);
				durationView.setText(duration);
			}

			// Looks at the first clip only, keeps EN when nothing matches, and otherwise shows EN
			// plus the first matching language.
			if ( langView != null && content.VideoClips != null && content.VideoClips.size() > 0) {
				VideoClip clip = content.VideoClips.get(0);
				if (!StringUtils.isEmptyString(clip.langs)) {
					String[] langs = clip.langs.split(",");
					List<String> locales = PrefSettings.getLocales(context);
					String displayLang=null;
					// The first non-English clip language that matches a saved locale, by language
					// code or by a setting string starting with it, wins. With langs en,ja and the
					// setting ja_JP, en is skipped and ja matches by prefix.
					for ( String lang : langs ) {
						lang = lang.toLowerCase();
						for( String setting : locales) {
							Locale locale = AppUtils.createLocaleFromString(setting);
							if ( !StringUtils.isEmptyString(lang) && !"en".equals(lang) ) {
								if ( locale.getLanguage().toLowerCase().equals(lang) || setting.startsWith(lang)) {
									displayLang = locale.getLanguage().toUpperCase();
									break;
								}
							}
						}
						if ( !StringUtils.isEmptyString(displayLang)) break;
					}
					if ( !StringUtils.isEmptyString(displayLang)) {
						langView.setText("EN+"+displayLang);
					}
				}
			}

			if ( imageView != null ) {
				Thumbnails thumbnails = content.getThumbnails();

				// A missing thumbnail or URL throws here and is ignored, leaving the default image
				// that reset set.
				try {
					Log.v("ContentDataAdapter", "image url = " + thumbnails.getDefault().url);
					tryLoadImage(thumbnails.getDefault().url);
				} catch (Exception e) {}
			}

			// Marks the shared Content object itself, so the item stays free after unlockAll is
			// turned back off.
			if ( unlockAll ) {
				content.setFree(true);
			}

			if ( favMode ) {
				if ( content.favInfo != null ) {
					favoriteToggle.setChecked(content.favInfo.mark);
				} else {
					favoriteToggle.setChecked(false);
				}

				if ( subList != null ) {
					bindSubtitles();
				}
			}

		}

		public void setFirstLeftPadding(int padding) {
			this.firstLeftPadding = padding;
		}

		public void setHighlight(String highlight) {
			this.highlightText = highlight;
		}

		/**
		 * Switches from the CENTER placeholder scale to CENTER_CROP only when a real URL is
		 * loaded; the fixed 240x180 resize and shared tag apply to every thumbnail.
		 */
		public void tryLoadImage(String url) {
			if ( url == null || url.length() <= 0 ) {
				return;
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			ImageLoader.with(imageView.getContext()).load(url)
					.tag("thumbnail_tag")
					.resize(240, 180)
					.into(imageView);
		}

		/**
		 * Builds a nested subtitle list from the first video clip, showing only the source and
		 * target section pairs that the content marks as favorite.
		 */
		private void bindSubtitles() {
			if ( content.VideoClips != null && content.VideoClips.size() > 0 ) {
				subList.setVisibility(View.VISIBLE);

				Context context = rootView.getContext();
				LocaleSet localeSet = new LocaleSet(context);

				List<SubTitleSectionPair> subTitleSections = new ArrayList<>();
				SubTitleAdapter adapter = new SubTitleAdapter(context);
				adapter.setFavMode(favMode);

				if ( content.favInfo != null ) {
					adapter.setFavInfos(content.favInfo.args);
				}

				SubTitle source = null, target = null;

				// Takes the first source-locale subtitle and the first non-empty target-locale
				// one; later matches are ignored.
				for ( SubTitle subTitle : content.VideoClips.get(0).SubTitles ) {
					if (source == null && localeSet.isSource(subTitle.locale)) {
						source = subTitle;
					} else if (target == null && localeSet.isTarget(subTitle.locale)) {
						if (!subTitle.isEmpty()) {
							target = subTitle;
						}
					}
				}

				// keep only the sections marked as favorite
				for ( SubTitleSectionPair section : SubTitleSectionPair.createFrom(source, target) ) {
					if ( content.isFav(section.getId()) ) {
						subTitleSections.add(section);
					}
				}

				int localeMask = 1;
				// The mask is 3 when both source and target subtitles were found and 1 otherwise.
				if ( source != null && target != null ) localeMask =3;

				adapter.setData(subTitleSections);
				adapter.setOnItemClickListener(this);
				adapter.setMoreActionListener(this);
				adapter.setFavListener(this);
				adapter.setLocaleMask(localeMask);

				subList.setLayoutManager(new LinearLayoutManager(context));
				subList.setAdapter(adapter);
				// Nested scrolling is off so the sublist does not scroll on its own inside the
				// outer list.
				subList.setNestedScrollingEnabled(false);
			}
		}
	}

	/**
	 * Header row at position 0 that shows the adapter's comma-separated tag string as clickable
	 * chips.
	 */
	public class TagDockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private LinearLayout tagDock;

		private View rootView;

		public TagDockViewHolder(View v) {
			super(v);
			tagDock = (LinearLayout) v.findViewById(R.id.tag_dock);
			rootView = v;
			reset();
		}

		@Override
		public void onClick(View v) {
			if ( tagClickListener != null ) tagClickListener.onClick(v);
		}

		public void reset() {
			tagDock.removeAllViewsInLayout();
			tagDock.setVisibility(View.GONE);
		}

		/**
		 * Empty parts are skipped, so a,,b gives the chips #a and #b; an empty string leaves the
		 * dock hidden from reset. The raw tag, without #, is stored as each chip's view tag for
		 * the click listener.
		 */
		public void setTags(String tagString) {
			if ( StringUtils.isEmptyString(tagString)) return;

			tagDock.setVisibility(View.VISIBLE);
			String[] tags = tagString.split(",");

			for ( String tag : tags ) {
				if ( StringUtils.isEmptyString(tag)) continue;
				View tagLayout = LayoutInflater.from(rootView.getContext()).inflate(R.layout.tag_text, null);
				((TextView) tagLayout.findViewById(R.id.tag)).setText("#"+tag);
				tagLayout.setTag(tag);

				tagDock.addView(tagLayout);
				tagLayout.setClickable(true);
				tagLayout.setOnClickListener(this);
			}
		}
	}



	public enum DisplayMode {
		 DISPLAY_LIST
		,DISPLAY_LARGE
		,DISPLAY_SMALL
	}

	private Context context;
	private List<Content>	items;

	private OnItemClickListener itemClickListener;
	private View.OnClickListener tagClickListener;

	private String tags;

	private boolean hasHeader;

	private DisplayMode displayMode = DisplayMode.DISPLAY_LIST;
	private	boolean favMode = false;
	private FavoriteListener favListener = null;
	private boolean unlockAll = false;
	private	String	highlight;
	private	int		firstLeftPadding = 0;

	/**
	 * The list is kept by reference, so addData, addData(List) and removeData change the caller's
	 * list.
	 */
	public ContentAdapter(Context context, List<Content> list) {
		this(context, list, DisplayMode.DISPLAY_LIST);
	}

	public ContentAdapter(Context context, List<Content> list, DisplayMode mode) {
		this(context, list, mode, false);
	}

	public ContentAdapter(Context context, List<Content> list, DisplayMode mode, boolean hasHeader) {
		this.context = context;
		this.items = list;
		this.displayMode = mode;
		this.hasHeader = hasHeader;
	}

	/**
	 * Maps an adapter position to a data index. With a header and three items, position 2 reads
	 * items[1].
	 */
	private Content contentAt(int i) {
		// the header takes position 0
		if ( hasHeader ) {
			i--;
		}
		return items.get(i);
	}

	public void addData(Content data) {
		items.add(data);
	}

	public void addData(List<Content> list) {
		items.addAll(list);
	}


	@Override
	public int getItemCount() {
		// A null list counts as empty, but the header still adds one row.
		int count = items == null ? 0 : items.size();
		if ( hasHeader ) count++;
		return count;
	}

	/**
	 * Types are 0 for the header, 1 for plain content, 2 for app-install ads, 3 for content ads
	 * and 4 for any other ad; onCreateViewHolder must use the same numbers.
	 */
	@Override
	public int getItemViewType(int position) {
		if ( position == 0 && hasHeader ) {
			return 0;
		}

		Content content = contentAt(position);
		if (content instanceof AdContent) {
			AdContent adContent = (AdContent) content;
			if (adContent.forAppInstall()) {
				return 2;
			} else if ( adContent.forContent()) {
				return 3;
			} else {
				return 4;
			}
		}
		return 1;
	}



	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// From here position is a data index; the header gets -1, which its branch does not use.
		if ( hasHeader ) position = position-1;

		if ( viewHolder instanceof ContentViewHolder) {

			ContentViewHolder holder = (ContentViewHolder)viewHolder;
			// Must come before reset, which reads this padding; only the first data row gets the
			// extra left padding.
			holder.setFirstLeftPadding( firstLeftPadding >0 && position==0 ? firstLeftPadding : 0 );
			holder.reset();

			Content item =  items.get(position);
			// reset has already cleared the highlight, so rows keep no highlight when the
			// adapter's is empty.
			if ( !StringUtils.isEmptyString(highlight) ) {
				holder.setHighlight(highlight);
			}
			holder.setData(item);


		} else if ( viewHolder instanceof TagDockViewHolder ) {
			TagDockViewHolder holder = (TagDockViewHolder)viewHolder;
			holder.reset();
			holder.setTags(tags);

		} else if ( viewHolder instanceof AppInstallAdViewHolder ) {
			AdContent content = (AdContent)items.get(position);
			AppInstallAdViewHolder holder =(AppInstallAdViewHolder) viewHolder;
			holder.populate((NativeAppInstallAd) content.getAd());
		} else if (viewHolder instanceof ContentAdViewHolder) {
			AdContent content = (AdContent)items.get(position);
			ContentAdViewHolder holder =(ContentAdViewHolder) viewHolder;
			holder.populate((NativeContentAd) content.getAd());
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		if ( viewType == 0 ) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_dock_filter, parent,false);
			return new TagDockViewHolder(v);
		} else if ( viewType == 1 ) {
			// The plain content row uses one of three layouts chosen by the display mode; all
			// three are bound by the same holder.
			switch ( displayMode ) {
				case DISPLAY_LIST:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent,false);
					return new ContentViewHolder(v);
				case DISPLAY_LARGE:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lvideo_item, parent,false);
					return new ContentViewHolder(v);
				case DISPLAY_SMALL:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.svideo_item, parent,false);
					return new ContentViewHolder(v);
			}
		} else if ( viewType == 2) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_app_install, parent, false);
			return new AppInstallAdViewHolder(v);
		} else if ( viewType == 3) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_content, parent, false);
			return new ContentAdViewHolder(v);
		} else if ( viewType == 4){
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty, parent, false);
			return new EmptyViewHolder(v);
		}

		return null;
	}

	/**
	 * Returns the data index, or -1 when the item is absent; with a header the adapter position is
	 * one higher.
	 */
	public int removeData(Content item) {
		int index = items.indexOf(item);
		if ( index >= 0 ) {
			items.remove(index);
		}
		return index;
	}

	public void setData(List<Content> list) {
		this.items = list;
	}
	public void setFavListener(FavoriteListener favListener) {
		this.favListener = favListener;
	}
	public void setFavMode(boolean favMode) {
		this.favMode = favMode;
	}
	public void setFirstLeftPadding(int firstLeftPadding) {
		this.firstLeftPadding = firstLeftPadding;

	}
	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}
	public void setOnTagClickListener(View.OnClickListener listener) {
		this.tagClickListener = listener;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	/**
	 * The only setter that rebinds the list, so every visible row runs setData again and marks its
	 * content free.
	 */
	public void setUnlockAll(boolean unlockAll) {
		this.unlockAll = unlockAll;
		notifyDataSetChanged();
	}
}
