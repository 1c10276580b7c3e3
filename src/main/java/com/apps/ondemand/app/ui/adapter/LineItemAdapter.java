/*
 * Shows an editable list of priced line items, where each row holds a summary (name with quantity,
 * and total cost) and an edit form for name, quantity and price. The item's added and edit-mode
 * flags decide which of the two parts show and whether the left button reads Discard or Delete.
 * Save checks the three inputs, writes them into the model and reports an action code to the
 * LineItemListener. Discard and delete also go through that listener, while the edit icon toggles
 * edit mode here and rebinds the row.
 */
package com.apps.ondemand.app.ui.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.LineItemModel;
import com.apps.ondemand.app.ui.callbacks.LineItemListener;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.utils.ErrorEditText;
import com.apps.ondemand.common.utils.CommonUtils;

import java.util.List;

/**
 * The <code>LineItemAdapter> class serves
 * the data for the line items cell to its view
 * </p>
 */
public class LineItemAdapter extends BaseRecyclerAdapter {

    BaseActivity baseView;
    /**
     * Receives every save, update, discard and delete action, along with the item, its position
     * and an action code.
     */
    LineItemListener itemListener;

    public LineItemAdapter(BaseActivity baseView, List<ListItem> itemList, LineItemListener itemListener) {
        // No base listener is passed, since all row actions go through itemListener instead.
        super(itemList, null);
        this.baseView = baseView;
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Every view type gets the same line item layout, so the item's type code does not change
        // the row.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_line_item, parent, false);
        holder = new LineItemViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof LineItemViewHolder) {
            LineItemViewHolder viewHolder = (LineItemViewHolder) holder;
            LineItemModel lineItem = (LineItemModel) getItem(position);
            // The quantity is shown as a superscript after the name, so an item named Tap with
            // quantity 3 reads Tap followed by a raised x3.
            viewHolder.labelView.setText(Html.fromHtml(lineItem.getItemName() + " <sup>x" + lineItem.getItemQuantity() + "</sup>"));
            // The total is price times quantity as a float: a price of 2.5 and a quantity of 4
            // give 10.0 for formatPrice.
            float total = lineItem.getItemPrice() * lineItem.getItemQuantity();
            viewHolder.costView.setText(CommonUtils.formatPrice(total));
            viewHolder.nameInput.setText(lineItem.getItemName());
            // Placing the cursor at the end means typing continues after the restored name rather
            // than before it.
            viewHolder.nameInput.setSelection(viewHolder.nameInput.getText().length());
            // A zero or negative quantity leaves the field empty rather than showing 0.
            if (lineItem.getItemQuantity() > 0) {
                viewHolder.quantityInput.setText(String.valueOf(lineItem.getItemQuantity()));
            } else {
                viewHolder.quantityInput.setText("");
            }
            // The same applies to price: a price of 0 leaves the field empty.
            if (lineItem.getItemPrice() > 0) {
                viewHolder.priceInput.setText(String.valueOf(lineItem.getItemPrice()));
            } else {
                viewHolder.priceInput.setText("");
            }
            // There are three states. A new item that is not being edited shows only the form with
            // Discard; an added item being edited shows summary and form with Delete; an added
            // item not being edited shows only the summary with Delete.
            if (!lineItem.isAdded() && !lineItem.isEditMode()) {
                viewHolder.editLayout.setVisibility(View.VISIBLE);
                viewHolder.addedLayout.setVisibility(View.GONE);
                viewHolder.discardButton.setText(R.string.str_discard);
            } else if (lineItem.isAdded() && lineItem.isEditMode()) {
                viewHolder.addedLayout.setVisibility(View.VISIBLE);
                viewHolder.editLayout.setVisibility(View.VISIBLE);
                viewHolder.discardButton.setText(R.string.str_delete);
            } else if (lineItem.isAdded() && !lineItem.isEditMode()) {
                viewHolder.addedLayout.setVisibility(View.VISIBLE);
                viewHolder.editLayout.setVisibility(View.GONE);
                viewHolder.discardButton.setText(R.string.str_delete);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    private class LineItemViewHolder extends BaseViewHolder {

        private RelativeLayout addedLayout;
        private TextView labelView;
        private TextView costView;
        private ImageView editButton;
        private LinearLayout editLayout;
        private ErrorEditText nameInput;
        private ErrorEditText quantityInput;
        private ErrorEditText priceInput;
        private Button discardButton;
        private Button saveButton;

        public LineItemViewHolder(View itemView) {
            super(itemView);
            addedLayout = (RelativeLayout) itemView.findViewById(R.id.rl_added_line_item);
            labelView = (TextView) itemView.findViewById(R.id.tv_line_item_label);
            costView = (TextView) itemView.findViewById(R.id.tv_line_item_cost);
            editButton = (ImageView) itemView.findViewById(R.id.iv_edit_line_item);
            editLayout = (LinearLayout) itemView.findViewById(R.id.ll_edit_line_item);
            nameInput = (ErrorEditText) itemView.findViewById(R.id.et_item_name);
            quantityInput = (ErrorEditText) itemView.findViewById(R.id.et_item_quantity);
            priceInput = (ErrorEditText) itemView.findViewById(R.id.et_item_price);
            discardButton = (Button) itemView.findViewById(R.id.btn_discard);
            saveButton = (Button) itemView.findViewById(R.id.btn_save);
            discardButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // The keyboard closes on any of the three buttons before the click is handled.
            CommonUtils.hideKeyboard(baseView);
            // Position and item are read at click time, so a recycled holder acts on the item it
            // shows now.
            int position = getAdapterPosition();
            LineItemModel lineItem = (LineItemModel) getItem(position);
            switch (v.getId()) {
                case R.id.btn_save:
                    validateAndSave(lineItem, position);
                    break;
                case R.id.btn_discard:
                    dispatchDiscard(lineItem, position);
                    break;
                case R.id.iv_edit_line_item:
                    // Toggling edit mode and rebinding only this row switches its layouts by the
                    // state rules in onBindViewHolder.
                    lineItem.setEditMode(!lineItem.isEditMode());
                    notifyItemChanged(position);
                    break;
            }
        }

        /**
         * The button text was set in onBindViewHolder to match this choice: Delete for added items,
         * Discard otherwise.
         */
        private void dispatchDiscard(LineItemModel lineItem, int position) {
            // 2: delete an added item, 3: discard an unsaved one
            if (lineItem.isAdded()) {
                itemListener.onAction(lineItem, position, 2);
            } else {
                itemListener.onAction(lineItem, position, 3);
            }
        }

        /**
         * Checks run in a fixed order: the three empty checks, then the quantity format, then the
         * price format. The first failure flags its field, shows a snackbar and returns, leaving
         * the model untouched.
         */
        private void validateAndSave(LineItemModel lineItem, int position) {
            CommonUtils.hideKeyboard(baseView);
            String name = nameInput.getText().toString();
            String quantity = quantityInput.getText().toString();
            String price = priceInput.getText().toString();
            if (TextUtils.isEmpty(name)) {
                // An empty error string marks the field without putting a message on it; the text
                // goes to the snackbar instead.
                nameInput.setError("");
                baseView.showSnackbarRes(R.string.error_empty_item_name);
                return;
            }
            if (TextUtils.isEmpty(quantity)) {
                quantityInput.setError("");
                baseView.showSnackbarRes(R.string.error_empty_item_quantity);
                return;
            }
            if (TextUtils.isEmpty(price)) {
                priceInput.setError("");
                baseView.showSnackbarRes(R.string.error_empty_item_price);
                return;
            }

            // A quantity of zero, or one that is no whole number up to nine digits, counts as
            // missing and reuses the empty-quantity message.
            if(!CommonUtils.isNumeric(quantity) || quantity.length() > 9 || Integer.parseInt(quantity) == 0) {
                // The length test runs before Integer.parseInt, and || stops at the first true
                // test, so at most nine digits (999999999) are parsed and the int cannot overflow.
                // Inputs such as 0 and 000 both parse to 0 and are rejected.
                quantityInput.setError("");
                baseView.showSnackbarRes(R.string.error_empty_item_quantity);
                return;
            }

            // A price of exactly zero, or one that is no number such as "." alone, counts as
            // missing and reuses the empty-price message.
            if(!CommonUtils.isDecimal(price) || Float.parseFloat(price) == 0) {
                // Float.parseFloat runs only after isDecimal has accepted the text, because ||
                // stops at the first true test.
                priceInput.setError("");
                baseView.showSnackbarRes(R.string.error_empty_item_price);
                return;
            }

            // The model is written only after every check has passed.
            lineItem.setItemName(name);
            lineItem.setItemQuantity(Integer.parseInt(quantity));
            lineItem.setItemPrice(Float.parseFloat(price));
            // 4: update an edited item, 1: save a new one
            if (lineItem.isEditMode()) {
                // The edit-mode flag, not the added flag, picks between update and save.
                itemListener.onAction(lineItem, position, 4);
            } else {
                itemListener.onAction(lineItem, position, 1);
            }
        }

    }
}
