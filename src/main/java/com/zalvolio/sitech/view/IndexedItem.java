/*
 * Exposes the index string of an item that ItemProvider returns by position.
 */
package com.zalvolio.sitech.view;

public interface IndexedItem {
    String getIndex();
}
