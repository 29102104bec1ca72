/*
 * Watches scroll changes of a ScrollView and tells a listener when the scroll position equals the
 * largest possible scroll offset. It is meant to be registered as a ViewTreeObserver scroll
 * listener, and setListener must be called before scrolling reaches the bottom.
 */
package com.garrobex.security.mtd.ui2;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public final class ScrollBottomDetector implements ViewTreeObserver.OnScrollChangedListener {
    private ScrollView scrollView;
    private BottomReachedListener listener;


    /**************************************************
     * Methods - Initialization
     */

    public ScrollBottomDetector(final ScrollView scrollView) {
        this.scrollView = scrollView;
    }


    /**************************************************
     * Methods - Configuration / Query
     */

    public final void setListener(final BottomReachedListener listener) {
        this.listener = listener;
    }


    /**************************************************
     * Methods - OnScrollChangedListener
     */

    @Override
    public final void onScrollChanged() {
        final int bottom = getScrollableRange();
        final int currentPosition = scrollView.getScrollY();

        // Exact equality fires on every scroll event that lands on the bottom, so the listener may
        // run more than once.
        if (bottom == currentPosition) {
            listener.onBottomReached();
        }
    }

    /**************************************************
     * Private Methods
     */

    private int getScrollableRange() {
        final View view = scrollView.getChildAt(0);
        final int paddingBottom = scrollView.getPaddingBottom();
        final int paddingTop = scrollView.getPaddingTop();

        // Example: a 1500 px child in a 1000 px view with 50 px top and bottom padding shows 900
        // px, so the bottom offset is 1500 - 900 = 600.
        return view.getHeight() - (scrollView.getHeight() - paddingBottom - paddingTop);
    }
}
