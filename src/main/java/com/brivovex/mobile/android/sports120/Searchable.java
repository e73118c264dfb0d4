package com.brivovex.mobile.android.sports120;

/**
 * Marks an activity whose action bar carries the search view.
 */
public interface Searchable {
}
