/*
 * Binds newsletter items to rows with a title and a publish switch, and appends one progress-bar
 * row while the loading flag is set. Row taps, long presses and switch flips are passed to the two
 * listener interfaces along with their item. The adapter keeps the caller's list object itself, so
 * clearData, addData and removeNews change that same list in place.
 */
package com.valvirix.sactin.newsletter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R

/** The newsletter rows, and a loading row after them while more pages are expected. */
class NewsLetterAdapter(
        private val mValues: ArrayList<NewsLettersModel>,
        private val clickListener: OnListClickListener,
        private val publishListener: switchListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var hasLoading = false

    interface OnListClickListener {
        fun onlistclicked(item: NewsLettersModel)
        fun onListLongPress(item: NewsLettersModel, pos: Int)
    }

    interface switchListener {
        fun publishnews(item: NewsLettersModel, status: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.textTitle)
        val switchPublish: SwitchCompat = view.findViewById(R.id.switchPublish)
    }

    /**
     * For example, ten items with loading on give 11 positions; position 10 is the loading row.
     */
    override fun getItemCount() = mValues.size + if (hasLoading) 1 else 0

    /**
     * Type 1 exists only for the one position past the items, which is there only when hasLoading
     * is set.
     */
    override fun getItemViewType(position: Int) = if (position < mValues.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == 0) {
                ViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_news_letter, parent, false))
            } else {
                // The loading row is a bare ProgressBar in an anonymous holder, which
                // onBindViewHolder leaves alone.
                object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ViewHolder) return
        val item = mValues[position]
        holder.title.text = item.title
        // A recycled row still carries the listener of its previous item; dropping it before
        // setting isChecked keeps that old listener from firing and publishing the wrong item.
        holder.switchPublish.setOnCheckedChangeListener(null)
        holder.switchPublish.isChecked = item.status == 1
        holder.switchPublish.setOnCheckedChangeListener { _, isChecked ->
            item.status = if (isChecked) 1 else 0
            publishListener.publishnews(item, item.status)
        }
        holder.itemView.setOnClickListener { clickListener.onlistclicked(item) }
        holder.itemView.setOnLongClickListener {
            // adapterPosition is read at press time rather than captured at bind time, so it stays
            // right after earlier rows are removed.
            clickListener.onListLongPress(item, holder.adapterPosition)
            true
        }
    }

    fun setHasLoading(hasLoading: Boolean) {
        this.hasLoading = hasLoading
        notifyDataSetChanged()
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    fun addData(items: ArrayList<NewsLettersModel>) {
        mValues.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * removeAt throws for a position outside the items; notifyItemRemoved redraws just that row
     * instead of the whole list.
     */
    fun removeNews(pos: Int) {
        mValues.removeAt(pos)
        notifyItemRemoved(pos)
    }
}
