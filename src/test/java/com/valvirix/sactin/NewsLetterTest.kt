/*
 * Drives the newsletter list screen inside MainActivity against the in-memory portal. It covers
 * the first page's rows and switch states, the toolbar's back button, the no-network toast, pull
 * to refresh, paging on scroll, publishing from a row's switch, delete by long press and confirm,
 * and creating from the add button. Each test starts from a fresh portal and waits with idleUntil
 * for replies. It then asserts both what the screen shows and what the portal now holds.
 */
package com.valvirix.sactin

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.newsletter.NewsLetterFragment
import com.valvirix.sactin.stubs.Portal
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewsLetterTest : PortalTest() {

    @Test
    fun listOpensWithTitlesAndPublishState() {
        // Publishing item 1 before the screen opens puts a ":1" among the expected strings, so the
        // switch must reflect each item's status.
        portal.news[1].status = 1
        val activity = openNewsLetters()
        val shown = rows(activity)
        // Only rows that have been laid out have views, so the portal's list is cut to the same
        // length; more than three rows keeps the comparison meaningful.
        assertTrue(shown.size > 3)
        assertEquals(portal.news.take(shown.size).map { "${it.title}:${it.status}" }, shown)
    }

    @Test
    fun backButtonClosesTheScreen() {
        val activity = openNewsLetters()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbarLayout)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
                .filterIsInstance<ImageButton>().single().performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun portalDownShowsNoNetworkAndStopsSpinner() {
        portal.stop()
        val activity = openNewsLetters()
        // openNewsLetters has already waited for the refresh spinner to stop, which covers the
        // spinner half of the test name.
        assertEquals(activity.getString(R.string.no_network_message), ShadowToast.getTextOfLatestToast())
    }

    /**
     * The recorded path leaves out the query string, so every page fetch counts here.
     */
    private fun newsletterRequests() = portal.requests.count { it == "GET /api/newsletter" }

    private fun toastShows(text: String) = ShadowToast.getTextOfLatestToast() == text

    @Test
    fun pullingToRefreshLoadsTheListAgain() {
        val activity = openNewsLetters()
        portal.news.add(0, Portal.News(99, "Results Published", 1))
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, in place of faking a swipe gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
                .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        idleUntil { !swipe.isRefreshing }
        // Two fetches: the first open plus the refresh.
        assertEquals(2, newsletterRequests())
        // The new item was added at index 0, and the list keeps the portal's order, so it must
        // show as the first row.
        assertEquals("Results Published:1", rows(activity).first())
    }

    @Test
    fun scrollingToTheEndAddsTheNextPageUntilTheLastOne() {
        val activity = openNewsLetters()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Going to the top first makes the jump to the end a real scroll, so the scroll listener
        // runs on each call.
        val scrollToEnd = {
            list.scrollToPosition(0)
            idleUntil { true }
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            idleUntil { true }
        }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!
                .childFragmentManager.fragments.single() as NewsLetterFragment
        scrollToEnd()
        // The first jump must have fetched page 2 and finished loading it before scrolling again.
        idleUntil { newsletterRequests() == 2 && !fragment.isLoading }
        scrollToEnd()
        // The item count equals all the portal's news, with no loading row left over; together
        // with exactly two fetches, this holds only if the seed spans two pages.
        assertEquals(portal.news.size, list.adapter!!.itemCount)
        assertEquals("${portal.news.last().title}:0", rows(activity).last())
        assertTrue(fragment.isLastPage)
        assertEquals(2, newsletterRequests())
    }

    @Test
    fun eachRowsSwitchPublishesItsOwnItem() {
        val activity = openNewsLetters()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The row view is looked up again for each click, since the list may have redrawn the row
        // at position 2 in between.
        val switch = { list.layoutManager!!.findViewByPosition(2)!!.findViewById<SwitchCompat>(R.id.switchPublish) }
        val item = portal.news[2]
        switch().performClick()
        idleUntil { toastShows("Published") }
        // Only index 2 turns to 1, which shows that the switch publishes its own row's item.
        assertEquals(listOf(0, 0, 1, 0), portal.news.take(4).map { it.status })
        switch().performClick()
        idleUntil { toastShows("UnPublished") }
        assertEquals(0, item.status)
        // Once the item is gone, the portal answers success false, so the next flip must show the
        // failure toast and hide the progress bar.
        portal.news.remove(item)
        switch().performClick()
        idleUntil { toastShows("Failed to Publish") }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun longPressDeletesTheRowOnlyWhenConfirmedAndThePortalAgrees() {
        val activity = openNewsLetters()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Long-presses row 1, then presses the given button of the confirmation dialog that opens.
        val confirm = { button: Int ->
            list.layoutManager!!.findViewByPosition(1)!!.performLongClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        }
        val titles = portal.news.map { it.title }
        confirm(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        // A single loop turn lets any stray request land before checking that the portal is
        // unchanged after the negative button.
        idleUntil { true }
        assertEquals(titles, portal.news.map { it.title })
        confirm(DialogInterface.BUTTON_POSITIVE)
        idleUntil { toastShows("Deleted Successfully") }
        assertEquals(titles - titles[1], portal.news.map { it.title })
        // After a delete, the row that was at index 2 moves up to index 1.
        assertEquals(titles[2], rows(activity)[1].substringBefore(":"))
        // This removes from the portal the item now shown as row 1, so its delete reports "failed"
        // and the row must stay on screen.
        portal.news.removeAt(1)
        confirm(DialogInterface.BUTTON_POSITIVE)
        idleUntil { toastShows("Deleted Failed") }
        assertEquals(titles[2], rows(activity)[1].substringBefore(":"))
    }

    @Test
    fun addButtonCreatesANewsletterShownInTheList() {
        val activity = openNewsLetters()
        activity.findViewById<View>(R.id.fab).performClick()
        idleUntil { activity.findViewById<View>(R.id.buttonSend) != null }
        activity.findViewById<Button>(R.id.buttonSend).performClick()
        idleUntil { toastShows("Failed to Create") }
        activity.findViewById<EditText>(R.id.editTitle).setText("Sports Day")
        activity.findViewById<Button>(R.id.buttonSend).performClick()
        // Back on the list, the new title must show first and unpublished, so the list was loaded
        // again after the create.
        idleUntil { rows(activity).firstOrNull() == "Sports Day:0" }
        assertEquals("Sports Day", portal.news.first().title)
    }
}
