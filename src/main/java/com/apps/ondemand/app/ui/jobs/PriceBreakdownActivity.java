/*
 * Shows a job's cost breakdown from the PriceBreakDownModel passed in the launching intent: the
 * total, the labor charges with hourly rate and time spent, the discount, and an expandable list
 * of parts line items. onCreate loads the model first, then registers the tap handler on the
 * parts-cost row and binds the text, because bindPriceData reads the model without a null check.
 * Tapping the parts-cost row opens or closes the line-item list and swaps the arrow icon.
 */
package com.apps.ondemand.app.ui.jobs;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.LineItemModel;
import com.apps.ondemand.app.data.models.PriceBreakDownModel;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.utils.CommonUtils;

public class PriceBreakdownActivity extends BaseActivity implements View.OnClickListener {

    PriceBreakDownModel priceBreakdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_breakdown);
       setToolbarTitleRes(R.string.str_price_breakdown);
       setSubtitleRes(R.string.str_price_breakdown_sub);

        // The launching screen must put the model under this key; if it is absent, priceBreakdown
        // stays null and bindPriceData throws on its first read.
        priceBreakdown = (PriceBreakDownModel) getIntent().getParcelableExtra("key_price_breakdown");

        setupClickListeners();
        bindPriceData();
    }

    private void setupClickListeners() {
        findViewById(R.id.rl_total_item_cost).setOnClickListener(this);
    }

    public void bindPriceData() {

        // header
        getTextView(R.id.tv_total_cost).setText(CommonUtils.formatPrice(priceBreakdown.getSpAmount()));

        // labor cost
        getTextView(R.id.tv_job_charges).setText(CommonUtils.formatPrice(priceBreakdown.getTotalJobAmount()));
        getTextView(R.id.tv_discount).setText(CommonUtils.formatPrice(priceBreakdown.getDiscountAmount()));

        // parts cost (line items)
        populateLineItems();

        // Builds the label as name, rate per hour, then hours and minutes joined by a colon;
        // minutes are not zero-padded, so 2 hours and 5 minutes shows as "2:5 hr ".
        getTextView(R.id.tv_job_charges_label).setText(priceBreakdown.getServiceName() + " (" + CommonUtils.formatPrice(priceBreakdown.getServiceHourlyRate())
                + "/hr) x " + priceBreakdown.getTotalHoursSpent() + ":" + priceBreakdown.getTotalMinutesSpent() + " hr ");
    }

    /**
     * A null list and an empty list are handled the same way: both the parts-cost row and the list
     * are hidden, so the row can't be tapped to expand nothing.
     */
    private void populateLineItems() {
        if(priceBreakdown.getLineItems()!=null) {
            if (priceBreakdown.getLineItems().size() == 0) {
                // hide parts cost row if none selected
                findViewById(R.id.rl_total_item_cost).setVisibility(View.GONE);
                findViewById(R.id.ll_line_items).setVisibility(View.GONE);
            } else {
                // With items present the list starts collapsed, matching the GONE state that
                // onClick treats as closed.
                findViewById(R.id.ll_line_items).setVisibility(View.GONE);
                getTextView(R.id.tv_total_item_cost).setText(CommonUtils.formatPrice(priceBreakdown.getTotalLineItemAmount()));
                LinearLayout lineItemContainer = (LinearLayout) findViewById(R.id.ll_line_items);
                // Clearing first keeps a repeated bind from stacking duplicate rows.
                lineItemContainer.removeAllViews();

                for (int i = 0; i < priceBreakdown.getLineItems().size(); i++) {
                    LineItemModel item = priceBreakdown.getLineItems().get(i);
                    addLineItemRow(i + 1, lineItemContainer, item);
                }
            }
        }
        else{
            findViewById(R.id.rl_total_item_cost).setVisibility(View.GONE);
            findViewById(R.id.ll_line_items).setVisibility(View.GONE);
        }
    }

    private void addLineItemRow(int slNo, LinearLayout container, LineItemModel item) {
        View rowView = getLayoutInflater().inflate(R.layout.row_line_item, null);
        TextView itemPrefix = (TextView) rowView.findViewById(R.id.tv_line_item_label);
        TextView itemCost = (TextView) rowView.findViewById(R.id.tv_line_item_cost);

        // The quantity is rendered as an HTML superscript after the name, for example a quantity
        // of 3 shows as a raised "x3".
        itemPrefix.setText(Html.fromHtml(item.getItemName() + " <sup>x" + item.getItemQuantity() + "</sup>"));
        // The row shows the line total, not the unit price: a unit price of 2.50 with quantity 3
        // gives 7.50 before formatting.
        itemCost.setText(CommonUtils.formatPrice(item.getItemPrice() * item.getItemQuantity()));

        container.addView(rowView);
    }

    @Override
    public void onClick(View v) {
          switch (v.getId()){
            case R.id.rl_total_item_cost:
                // The toggle keys off the current visibility: GONE expands the list and shows the
                // up arrow, and any other state collapses it and shows the down arrow.
                if (findViewById(R.id.ll_line_items).getVisibility() == View.GONE) {
                    CommonUtils.expand(findViewById(R.id.ll_line_items));
                    getImageView(R.id.iv_total_item_arrow).setImageResource(R.drawable.arrow_up);
                } else {
                    CommonUtils.collapse(findViewById(R.id.ll_line_items));
                    getImageView(R.id.iv_total_item_arrow).setImageResource(R.drawable.arrow_down);
                }
                break;
        }

    }
}
