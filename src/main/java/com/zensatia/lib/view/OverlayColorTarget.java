/*
 * Lets a view or helper accept a color to use as its overlay.
 */
package com.zensatia.lib.view;

public interface OverlayColorTarget {
    void setOverlayColor(int color);
}
