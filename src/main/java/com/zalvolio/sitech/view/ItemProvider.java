/*
 * Returns the IndexedItem at a position, giving callers access to its index string.
 */
package com.zalvolio.sitech.view;

public interface ItemProvider {
    IndexedItem getItem(int position);
}
