/*
 * Callback for favorite toggles, carrying position, new state, item and extra object.
 */
package app.access;

public interface FavoriteListener {
    public void onFav(int position, boolean favOn, Object item, Object extra);
}
