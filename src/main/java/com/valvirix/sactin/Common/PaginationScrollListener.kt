package com.valvirix.sactin.Common

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks for more items once the last row shows, unless a load runs or the last page is in. */
abstract class PaginationScrollListener(private val layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Runs on every scroll event, so isLoading must be true before loadMoreItems returns, or
        // the same page is asked for twice.
        if (!isLoading() && !isLastPage() &&
                layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1) {
            loadMoreItems()
        }
    }

    abstract fun isLastPage(): Boolean

    abstract fun isLoading(): Boolean

    abstract fun loadMoreItems()
}
