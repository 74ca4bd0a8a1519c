// Stand-in for Google Mobile Ads' RewardItem: what watching a rewarded video earns.
package com.google.android.gms.ads.reward;

public final class RewardItem {
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}
