package com.welbetra.app.catalog

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * What a finished pull does: the spinner shows and the screen's refresh listener runs. (Robolectric
 * doesn't run the spinner's settle animation, at whose end the widget itself would call it.)
 */
internal fun SwipeRefreshLayout.pullToRefresh() {
    isRefreshing = true
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
