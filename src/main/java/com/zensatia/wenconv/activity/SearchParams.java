package com.zensatia.wenconv.activity;

/**
 * Search conditions a host activity hands to ContentFragment and the list fragments it holds.
 * A null or 0 value means no condition.
 */
public interface SearchParams {
    String getTitleEx();

    String getTags();

    String getKeyword();

    /**
     * "dialog", "pattern", "verb" or "phrase" opens that page first.
     */
    String getMainContent();

    /**
     * 1 shows only the video page.
     */
    int getContentType();

    String getOrderBy();

    String getLangs();

    /**
     * 0 all, 1 free only, 2 paid only.
     */
    int getPrice();

    String getCategory();
}
