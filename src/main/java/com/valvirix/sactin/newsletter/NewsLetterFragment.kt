/*
 * Shows a paged list of newsletters loaded from the API one page at a time, and lets the user
 * publish, unpublish or delete entries. onCreateView only looks up the views. onActivityCreated
 * then wires the toolbar, the add button and pull-to-refresh, builds the adapter and requests page
 * 1. The fields current_page, isLoading and isLastPage are shared by getNewsLetter, its callbacks
 * and the scroll listener. Row callbacks from the adapter lead to publishNews directly, or to
 * deleteNewsLetter through a confirmation dialog.
 */
package com.valvirix.sactin.newsletter

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.CreateNewsResult
import com.valvirix.sactin.Api.APIInterface.Model.DeleteNews
import com.valvirix.sactin.Api.APIInterface.Model.GetNewsLetterResult
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every network call is queued with Retrofit enqueue, so its callback runs later and may find the
 * fragment detached; the context?.let guards skip the toasts when there is no context.
 */
class NewsLetterFragment : Fragment() {

    lateinit var recyclerView: RecyclerView

    var mAdapter: NewsLetterAdapter? = null

    /**
     * Holds the rows of the latest page response; it is handed to the adapter when the adapter is
     * built and reassigned on each successful load.
     */
    var mValues: ArrayList<NewsLettersModel> = ArrayList()
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    lateinit var progressBar: ProgressBar
    lateinit var toolbarLayout: Toolbar

    /**
     * Page to request next, starting at 1. The scroll listener raises it before a load, onFailure
     * lowers it again for pages above 1, and a successful response replaces it with the page
     * number the server reports.
     */
    var current_page = 1
    /**
     * Filled from each response and compared with the number of rows returned, to decide whether
     * more pages are expected.
     */
    var page_count = 0
    /**
     * Last page number reported by the server; reaching it ends paging.
     */
    var last_page = 0

    /**
     * True while a page request is in flight, so the scroll listener does not start a second one.
     */
    var isLoading = false
    /**
     * Set once the server reports no more pages, or a page request returns an error status; only a
     * refresh or onActivityCreated clears it.
     */
    var isLastPage = false
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_news_letter, container, false)
        recyclerView = view.findViewById(com.valvirix.sactin.jbpsnettikulam.R.id.recyclerView)
        swipeRefreshLayout = view.findViewById(com.valvirix.sactin.jbpsnettikulam.R.id.swipeRefreshLayout)
        progressBar = view.findViewById(com.valvirix.sactin.jbpsnettikulam.R.id.progressBar)
        toolbarLayout = view.findViewById(com.valvirix.sactin.jbpsnettikulam.R.id.toolbarLayout)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbarLayout.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            findNavController().navigate(R.id.action_newsLetterFragment_to_createNewsLetterFragment)
        }
        // A refresh resets paging to page 1 and clears both flags so getNewsLetter starts over.
        // The old rows are cleared here, and the page 1 response clears them again before adding.
        swipeRefreshLayout.setOnRefreshListener {
            mAdapter?.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getNewsLetter()
        }
        // Same reset as a refresh, run each time the activity is created; mAdapter is still null
        // on the first run, so the clear does nothing then.
        mAdapter?.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        // The adapter must exist before getNewsLetter, because the response callback adds rows
        // through mAdapter and silently skips that step if it is null.
        setUpRecyclerView()
        getNewsLetter()
    }

    /**
     * Requests current_page, so callers set it first, then either shows the rows or ends paging.
     * The swipe spinner is shown only for page 1; later pages rely on setHasLoading in the adapter
     * instead.
     */
    fun getNewsLetter() {
        isLoading = true
        if (current_page == 1) {
            swipeRefreshLayout.isRefreshing = true
        }
        activity?.let {
            // Nothing is sent if the fragment has no activity, because the safe-call chain stops
            // at the first null.
            APIClient.getInstance()!!.getClient(it)!!
        }?.create(APIInterface::class.java)
                ?.getNewsLetter(current_page)
                ?.enqueue(object : Callback<GetNewsLetterResult> {
                    override fun onResponse(
                            call: Call<GetNewsLetterResult>,
                            response: Response<GetNewsLetterResult>
                    ) {
                        if (current_page == 1) {
                            swipeRefreshLayout.isRefreshing = false
                        }
                        isLoading = false
                        if (response.isSuccessful) {
                            // Page 1 replaces the rows; each later page is added after them.
                            if (current_page == 1) mAdapter?.clearData()
                            mValues = response.body()!!.data.data
                            page_count = response.body()!!.data.page_count
                            // current_page now follows the server, so the scroll listener's next
                            // increment starts from the page actually returned.
                            current_page = response.body()!!.data.current_page
                            last_page = response.body()!!.data.last_page
                            // More pages are expected only if this is not the last page and a full
                            // page came back. For example, page 2 of 5 with 10 rows and a
                            // page_count of 10 keeps paging, while page 5 of 5, or 7 rows against
                            // a page_count of 10, marks the list finished.
                            if (current_page != last_page && mValues.size >= page_count) {
                                mAdapter?.setHasLoading(true)
                            } else {
                                isLastPage = true
                                mAdapter?.setHasLoading(false)
                            }
                            mAdapter?.addData(response.body()!!.data.data)

                        } else {
                            // An error status ends paging until the next refresh or
                            // onActivityCreated.
                            isLastPage = true
                            mAdapter?.setHasLoading(false)
                            mAdapter?.notifyItemChanged(mAdapter!!.itemCount)
                        }
                    }

                    override fun onFailure(
                            call: Call<GetNewsLetterResult>,
                            t: Throwable
                    ) {
                        // Cleared for any page, not just page 1, so a failed load never leaves the
                        // spinner running. A failed later page is asked for again on the next
                        // scroll; a failed page 1 waits for a refresh.
                        swipeRefreshLayout.isRefreshing = false
                        // Rolls back the increment made by loadMoreItems, so a failed page 3
                        // leaves current_page at 2 and the next scroll asks for page 3 again.
                        if (current_page > 1) {
                            current_page -= 1
                            isLoading = false
                        }
                        context?.let {
                            Toasty.error(
                                    it, R.string.no_network_message, Toast.LENGTH_SHORT,
                                    true
                            ).show()
                        }
                        call.cancel()
                    }
                })
    }

    /**
     * Sends the new publish status for one item; status 1 gives the Published toast and any other
     * value gives the UnPublished one. The list rows are not changed here; the result only decides
     * which toast is shown.
     */
    fun publishNews(id: Int, status: Int) {
        progressBar.visibility = View.VISIBLE
        activity?.let {
            APIClient.getInstance()!!.getClient(
                    it
            )
        }!!.create(APIInterface::class.java).publishNews(id, status)
                .enqueue(object : Callback<CreateNewsResult> {
                    override fun onResponse(
                            call: Call<CreateNewsResult>,
                            response: Response<CreateNewsResult>
                    ) {
                        progressBar.visibility = View.GONE
                        // A successful HTTP status is not enough; the body's success flag must
                        // also be true, or the warning is shown.
                        if (response.isSuccessful && response.body()!!.success) {
                            if (status == 1) {
                                context?.let {
                                    Toasty.success(
                                            it,
                                            "Published",
                                            Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                context?.let {
                                    Toasty.success(
                                            it,
                                            "UnPublished",
                                            Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        } else {
                            context?.let {
                                Toasty.warning(
                                        it,
                                        "Failed to Publish",
                                        Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    override fun onFailure(
                            call: Call<CreateNewsResult>,
                            t: Throwable
                    ) {
                        progressBar.visibility = View.GONE
                        context?.let {
                            Toasty.error(
                                    it, R.string.no_network_message, Toast.LENGTH_SHORT,
                                    true
                            ).show()
                        }
                        call.cancel()
                    }
                })

    }
    /**
     * Deletes item id on the server and removes the row at pos only on success; pos is the adapter
     * position captured at the long press. The progress bar is hidden on every outcome.
     */
    fun deleteNewsLetter(id: Int,pos: Int){
        progressBar.visibility=View.VISIBLE
        activity?.let {
            APIClient.getInstance()!!.getClient(
                it
            )
        }!!.create(APIInterface::class.java).deleteNewsLetter(id)
            .enqueue(object : Callback<DeleteNews> {
                override fun onResponse(
                    call: Call<DeleteNews>,
                    response: Response<DeleteNews>
                ) {
                    // Success needs both an HTTP success and a body status equal to the string
                    // "success"; anything else leaves the row in place and shows the warning.
                    if (response.isSuccessful && response.body()!!.status.equals("success")) {
                        mAdapter?.removeNews(pos)
                        progressBar.visibility=View.GONE
                        context?.let {
                            Toasty.success(
                                it,
                                "Deleted Successfully",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }else{
                        context?.let {
                            Toasty.warning(
                                it,
                                "Deleted Failed",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        progressBar.visibility=View.GONE
                    }

                }

                override fun onFailure(
                    call: Call<DeleteNews>,
                    t: Throwable
                ) {
                    progressBar.visibility=View.GONE
                    context?.let {
                        Toasty.error(
                            it, R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                        ).show()
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Nothing is deleted until the positive button is tapped; the negative button has no listener,
     * so it only closes the dialog.
     */
    fun showDeleteAlert(context: Context, item: NewsLettersModel, pos: Int) {
        AlertDialog.Builder(context)
                .setTitle("Delete Confirmation")
                .setMessage("Are you sure to delete this ?")

                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(
                        android.R.string.yes,
                        DialogInterface.OnClickListener { dialog, which ->// Continue with delete operation
                            deleteNewsLetter(item.id,pos)
                        })

                .setNegativeButton(android.R.string.no, null).show()
    }

    /**
     * Builds the adapter around the current mValues and links its row callbacks to this fragment.
     * It must run after the views are found and before any page is loaded.
     */
    fun setUpRecyclerView(){
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        val switchListener = object : NewsLetterAdapter.switchListener{
            override fun publishnews(
                item: NewsLettersModel,
                status: Int
            ) {
                publishNews(item.id, status)
            }

        }
        val clickListener = object : NewsLetterAdapter.OnListClickListener {
            // A plain tap does nothing; only a long press leads to the delete dialog.
            override fun onlistclicked(item: NewsLettersModel) {

            }
            override fun onListLongPress(item: NewsLettersModel,pos: Int) {
                context?.let { showDeleteAlert(it,item,pos) }
            }

        }
        mAdapter = NewsLetterAdapter(mValues, clickListener,switchListener)
        recyclerView.adapter = mAdapter
        // Both flag overrides read the fragment's own fields, so the listener sees the state that
        // getNewsLetter and its callbacks set.
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return this@NewsLetterFragment.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@NewsLetterFragment.isLoading
            }

            override fun loadMoreItems() {
                // isLoading is set before the page number rises, and getNewsLetter sets it again;
                // onFailure undoes the increment for pages above 1.
                this@NewsLetterFragment.isLoading = true
                current_page += 1

                getNewsLetter()
            }
        })
    }

}
