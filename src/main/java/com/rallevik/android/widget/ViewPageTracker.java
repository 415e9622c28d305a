package com.rallevik.android.widget;

import android.view.View;
import android.widget.AbsListView;

/**
 * A list scroll listener that asks for the next page when the last row shows, no request is
 * running and the end is not reached.
 */
public class ViewPageTracker implements AbsListView.OnScrollListener {
    private OnPageListener mListener;
    private int mPage = 1;
    private boolean mPageEnd = false;

    public ViewPageTracker(OnPageListener listener) {
        mListener = listener;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setPageEnd(boolean pageEnd) {
        mPageEnd = pageEnd;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        if (first != null) {
            mListener.onScrollY(-first.getTop());
        }
        mListener.onChildVisible(firstVisibleItem);
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !mListener.isRequesting() && !mPageEnd) {
            mPage++;
            mListener.onPageStart(mPage);
        }
    }
}
