/*
 * Preference row showing the purchase offers: a countdown to the end of a repeating three-day sale
 * window, three subscription plans and a one-off product, all priced from SKU details stored in
 * SessionState. Each plan card shows the store price, an original price made by multiplying it by
 * a fixed rate, and a per-day price. Clicks on any plan card or the one-off button are passed to
 * the listener set through setOnPurchaseClickListener, so SessionState must hold all four SKUs
 * before the row is bound.
 */
package com.zensatia.wenconv.pref;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.anjlab.android.iab.v3.SkuDetails;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.context.SessionState;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;

public class ProductInfoPreference extends Preference implements View.OnClickListener {
    /**
     * Null until setOnPurchaseClickListener is called; clicks are dropped while it is null.
     */
    private View.OnClickListener purchaseClickListener;

    public ProductInfoPreference(Context context) { super(context); }
    public ProductInfoPreference(Context context, AttributeSet attrs) { super(context, attrs); }
    public ProductInfoPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProductInfoPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Static so other screens can fill any view that has the same five digit text views.
     */
    public static void loadSaleLimit(View v) {

        TextView tDay = (TextView) v.findViewById(R.id.day_digit01);
        TextView tHour01 = (TextView) v.findViewById(R.id.hour_digit01);
        TextView tHour02 = (TextView) v.findViewById(R.id.hour_digit02);
        TextView tMin01 = (TextView) v.findViewById(R.id.min_digit01);
        TextView tMin02 = (TextView) v.findViewById(R.id.min_digit02);

        // remaining time until the end of the current 3-day sale period (local time)
        final long UNIT_EPOCH_MILLIS = 3 * (60 * 60 * 24 * 1000);
        Calendar calendar = Calendar.getInstance();
        // The zone offset for the current instant, daylight saving included, so windows start at
        // local midnight rather than UTC midnight.
        long offsetMillis = calendar.getTimeZone().getOffset(calendar.getTime().getTime());

        // The window is 259,200,000 ms. If local time is 1 day 2 h 30 min into a window
        // (95,400,000 ms), 163,800,000 ms remain, shown as 1 day 21 h 30 min. Exactly at a
        // boundary the remainder is 0 and the full 3 days show.
        long totalSaleRemainMillis =  UNIT_EPOCH_MILLIS - (calendar.getTimeInMillis() + offsetMillis) % UNIT_EPOCH_MILLIS;


        // Days range from 0 to 3, so a single digit view is enough; hours are 0 to 23 and minutes
        // 0 to 59.
        long remainDay = totalSaleRemainMillis / (1000 * 60 * 60 * 24);
        long remainHour = totalSaleRemainMillis % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
        long remainMin = (totalSaleRemainMillis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60) / (1000 * 60);

        tDay.setText(Long.toString(remainDay));

        // Two digits per field, for example 21 hours becomes 2 and 1 and 5 minutes becomes 0 and
        // 5.
        tHour01.setText(Long.toString(remainHour / 10));
        tHour02.setText(Long.toString(remainHour % 10));
        tMin01.setText(Long.toString(remainMin / 10));
        tMin02.setText(Long.toString(remainMin % 10));
    }

    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
       View fullView = holder.itemView;
       Resources res = getContext().getResources();

        loadSaleLimit(fullView);

        SkuDetails subscribe1M = SessionState.getInstance().getSkuDetailsForSubscribe1M();
        SkuDetails subscribe3M = SessionState.getInstance().getSkuDetailsForSubscribe3M();
        SkuDetails subscribe6M = SessionState.getInstance().getSkuDetailsForSubscribe6M();

        SkuDetails oneoff = SessionState.getInstance().getSkuDetailsForOneOff();

        List<PlanItem> planItems = new ArrayList<PlanItem>();
        // The last two arguments are the rate for the original price and the days used for the
        // per-day price.
        planItems.add(new PlanItem(res.getString(R.string.str_product_subscribe1m), fullView.findViewById(R.id.subscribe1m),
                R.drawable.icon_price_1, subscribe1M, 3.030303f, 30 ));
        planItems.add(new PlanItem(res.getString(R.string.str_product_subscribe3m), fullView.findViewById(R.id.subscribe3m),
                R.drawable.icon_price_2, subscribe3M, 3.3333333f, 90 ));
        planItems.add(new PlanItem(res.getString(R.string.str_product_subscribe6m), fullView.findViewById(R.id.subscribe6m),
                R.drawable.icon_price_3, subscribe6M, 4.0f, 180 ));

        for ( PlanItem pi : planItems ) {
            SkuDetails sku = pi.getSku();
            View v = pi.getView();
            TextView price = (TextView) v.findViewById(R.id.price);
            TextView currency = (TextView) v.findViewById(R.id.currency);
            TextView dayPrice = (TextView) v.findViewById(R.id.day_price);
            TextView dayCurrency = (TextView) v.findViewById(R.id.day_currency);
            TextView title = (TextView) v.findViewById(R.id.title);
            ImageView discountIcon = (ImageView) v.findViewById(R.id.discount_icon);
            TextView orgPrice = (TextView) v.findViewById(R.id.org_price);
            TextView orgCurrency = (TextView) v.findViewById(R.id.org_currency);

            title.setText(pi.getTitle());
            discountIcon.setImageResource(pi.getIcon());
            // All three subscription SKUs must be set; a null one throws here.
            Double price1 = sku.priceValue;
            // For example, 9.90 over a 30-day plan gives 0.33 per day.
            Double price_per_day = price1 / pi.getDayCount();
            // Needs an ISO 4217 code; getSymbol renders it for the default locale.
            String currency_sign = Currency.getInstance(sku.currency).getSymbol();

            price.setText(StringUtils.getPriceString(price1));
            currency.setText(currency_sign);
            // The original price is the store price times the plan's rate; for example, 10.00 at
            // rate 4.0 shows 40.00.
            orgPrice.setText(StringUtils.getPriceString(price1 * pi.getPriceRate()));
            orgCurrency.setText(currency_sign);

            dayPrice.setText(StringUtils.getPriceString(price_per_day));
            dayCurrency.setText(currency_sign);

            // Every card and the one-off button route to this object's onClick, which passes the
            // clicked view on so the listener can tell products apart by id.
            v.setOnClickListener(this);
        }

        TextView price = (TextView) fullView.findViewById(R.id.oneoff_price);
        TextView currency = (TextView) fullView.findViewById(R.id.oneoff_currency);

        // The one-off SKU must be set as well, or this line throws.
        String currency_sign = Currency.getInstance(oneoff.currency).getSymbol();

        price.setText(StringUtils.getPriceString(oneoff.priceValue));
        currency.setText(currency_sign);

        View oneoffBtn = fullView.findViewById(R.id.btn_paidonce);
        oneoffBtn.setOnClickListener(this);
    }

    public void onClick(View v) {
        if ( purchaseClickListener != null )
            purchaseClickListener.onClick(v);
    }

    public void setOnPurchaseClickListener(View.OnClickListener listener) {
        this.purchaseClickListener = listener;
    }

    /**
     * Holds one plan's display inputs so the binding loop treats the three subscriptions alike.
     */
    class PlanItem {
        private String  title;
        private View view;
        private int  icon;
        private SkuDetails sku;
        private float  priceRate;
        private int  dayCount;

        PlanItem(String title, View view, int icon, SkuDetails sku, float priceRate, int dayCount) {
            this.title = title;
            this.view = view;
            this.icon = icon;
            this.sku = sku;
            this.priceRate = priceRate;
            this.dayCount = dayCount;
        }

        public int getDayCount() {
            return dayCount;
        }

        public int getIcon() {
            return icon;
        }

        public float getPriceRate() {
            return priceRate;
        }

        public SkuDetails getSku() {
            return sku;
        }

        public String getTitle() {
            return title;
        }

        public View getView() {
            return view;
        }
    }
}
