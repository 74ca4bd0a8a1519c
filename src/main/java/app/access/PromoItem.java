/*
 * Holds one promo step: its type, its title, image and action-title resource ids, an optional
 * content URL, an optional Runnable and a display delay. The shorter constructors all pass through
 * the five-argument one, using 0 for absent resource ids and null for an absent URL.
 */
package app.access;

public class PromoItem {
	public enum PromoType {
		CHROKEY,
		NORMAL,
		IMAGE,
		VIDEO,
		ACTION,
		ING,
		;
	}
	private PromoType type;
	private int titleResId;
	private String contentUrl;
	private int imageResId;
	private Runnable action;
	/**
	 * No constructor changes this default of 2300; only setDelay does.
	 */
	private int delayMillis = 2300;
	private int actionTitleResId;
	
	public PromoItem(final int titleResId, final int imageResId, final int actionTitleResId) {
		this(PromoType.IMAGE, titleResId, null, imageResId, actionTitleResId);
		
	}
	
	public PromoItem(final int titleResId, final String contentUrl, final int actionTitleResId) {
		this(PromoType.VIDEO, titleResId, contentUrl, 0, actionTitleResId);		
	}
	
	public PromoItem(final PromoType type) {
		this(type, 0, null, 0, 0);		
	}
	
	public PromoItem(final PromoType type, final int actionTitleResId) {
		this(type, 0, null, 0, actionTitleResId);		
	}
	
	public PromoItem(final PromoType type, final int titleResId, final int actionTitleResId) {
		this(type, titleResId, null, 0, actionTitleResId);		
	}
 	
	public PromoItem(final PromoType type, final int titleResId, 
			final String contentUrl, final int imageResId, final int actionTitleResId) {
		this.type = type;
		this.titleResId = titleResId;
		this.contentUrl = contentUrl;
		this.imageResId = imageResId;
		this.actionTitleResId = actionTitleResId;
	}
	
	/**
	 * Does nothing without an action. Any exception the action throws is printed and swallowed, so
	 * callers never see it.
	 */
	public void doAction() {
		if (this.action == null) {
			return;
		}
				
		try {
			this.action.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getActionTitle() {
		return this.actionTitleResId;
	}
	
	public String getContentURL() {
		return this.contentUrl;
	}
	
	public int getDelay() {
		return this.delayMillis;
	}
	
	public int getImage() {
		return this.imageResId;
	}
	
	public int getTitle() {
		return this.titleResId;
	}
	
	public PromoType getType() {
		return this.type;
	}
	
	public void setAction(Runnable action) {
		this.action = action;
	}

	public void setDelay(int delay) {
		this.delayMillis = delay;
	}
}
