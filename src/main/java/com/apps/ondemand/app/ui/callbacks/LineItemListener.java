/*
 * Callback reporting an action on a line item, with an index and a value.
 */
package com.apps.ondemand.app.ui.callbacks;

import com.apps.ondemand.app.data.models.LineItemModel;

public interface LineItemListener {
    void onAction(LineItemModel lineItemModel, int index, int value);
}
