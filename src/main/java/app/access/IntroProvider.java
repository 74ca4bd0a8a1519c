/*
 * Supplies the intro item list and a delay value to its callers.
 */
package app.access;

import java.util.List;

public interface IntroProvider {
    public List<PromoItem> getIntroItems();
    public int getDelay();
}
