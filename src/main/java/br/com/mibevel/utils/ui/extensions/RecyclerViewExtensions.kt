package br.com.mibevel.utils.ui.extensions

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pulling down refreshes only while the list is at its top, also when the list is not the swipe
 * layout's direct child.
 */
fun RecyclerView.manageSwipeRefresh(swipe: SwipeRefreshLayout) {
    swipe.setOnChildScrollUpCallback { _, _ -> visibility == View.VISIBLE && canScrollVertically(-1) }
}

/**
 * Calls loadMore when the list shows one of its last threshold items and canLoadMore says so,
 * also after a layout that leaves the end in view.
 */
fun RecyclerView.setPagination(threshold: Int, canLoadMore: () -> Boolean, loadMore: () -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy < 0) return
            val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            if (manager.findLastVisibleItemPosition() + threshold >= manager.itemCount && canLoadMore()) loadMore()
        }
    })
}
