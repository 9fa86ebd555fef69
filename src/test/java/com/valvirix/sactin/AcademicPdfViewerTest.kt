package com.valvirix.sactin

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.valvirix.sactin.AcademicCalendar.AcademicPdfViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AcademicPdfViewerTest : PortalTest() {
    private val source = File("stubs/portal/uploads/homework/871623757872.pdf")

    private fun open() = Robolectric.buildActivity(AcademicPdfViewerActivity::class.java).setup().get()

    private fun bar(activity: AcademicPdfViewerActivity) =
            activity.findViewById<ProgressBar>(R.id.progressBarLoading)

    private fun cached(activity: AcademicPdfViewerActivity) = File(activity.cacheDir, source.name)

    @Test
    fun downloadsTheCalendarWithProgressAndShowsIt() {
        val activity = open()
        idleUntil { activity.pdfView!!.pageCount == 2 }
        assertEquals(View.GONE, bar(activity).visibility)
        assertEquals(100, bar(activity).progress)
        assertFalse(bar(activity).isIndeterminate)
        // The whole contents are compared, so a cut-off download fails here.
        assertEquals(source.readText(), cached(activity).readText())
    }

    @Test
    fun opensTheCachedCalendarWithoutTheNetwork() {
        val first = open()
        idleUntil { first.pdfView!!.pageCount == 2 }
        // With the server stopped, the second open can only succeed from the copy the first one
        // cached.
        portal.stop()
        val second = open()
        idleUntil { second.pdfView!!.pageCount == 2 }
    }

    @Test
    fun missingFileOrPortalDownShowsFailedToLoad() {
        System.setProperty("sactin.base_url", portal.url + "/elsewhere")
        // False comes first because stopping the portal is not undone within the loop.
        for (down in listOf(false, true)) {
            if (down) portal.stop()
            val activity = open()
            idleUntil { bar(activity).visibility == View.GONE }
            val snackbar = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            assertEquals("Failed To Load", snackbar.text.toString())
            assertFalse(cached(activity).exists())
        }
    }
}
