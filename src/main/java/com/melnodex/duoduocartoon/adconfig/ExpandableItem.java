/*
 * CartoonItem that can be toggled open, which changes the layout type it reports to the adapter.
 */
package com.melnodex.duoduocartoon.adconfig;

import com.melnodex.duoduocartoon.db.entity.CartoonInfo;

public class ExpandableItem extends CartoonItem {

    private boolean expanded = false;

    public static ExpandableItem from(CartoonInfo info) {
        ExpandableItem item = new ExpandableItem();
        item.id = info.getId();
        item.name = info.getName();
        item.type = info.getType();
        item.cover = info.getCover();
        item.url = info.getUrl();
        return item;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Collapsed always reports SMALL. Expanded turns SMALL into BIG_NORMAL and keeps BIG or
     * BIG_NORMAL, so an item with itemType SMALL reports SMALL when closed and BIG_NORMAL when
     * open.
     */
    @Override
    public int getItemType() {
        int type = super.getItemType();
        if (expanded) {
            if(type == SMALL) {
                type = BIG_NORMAL;
            }
        } else {
            type = SMALL;
        }
        return type;
    }
}
