package com.rallevik.android.widget;

/**
 * What a paged list tells ViewPageTracker and hears from it.
 */
public interface OnPageListener {
    void onPageStart(int page);

    boolean isRequesting();

    void onScrollY(float listViewY);

    void onChildVisible(int position);
}
