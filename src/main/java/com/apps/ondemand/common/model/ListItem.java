package com.apps.ondemand.common.model;

/**
 * A row of a recycler list. The adapters use the item type as the row's view type, so every
 * model shown in a list returns its own fixed number here.
 */
public interface ListItem {
    int getItemType();
}
