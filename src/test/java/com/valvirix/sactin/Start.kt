package com.valvirix.sactin

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.valvirix.sactin.AcademicCalendar.AcademicPdfViewerActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Starts a screen against the portal stand-in, prints what it shows, writes target/<screen>.png. No test. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : PortalTest() {

    @Test
    fun newsletters() {
        val activity = openNewsLetters()
        rows(activity).forEach { println("row (title:1 published, :0 not): $it") }
        show(activity, "newsletters", R.id.progressBar)
    }

    @Test
    fun calendar() {
        val activity = Robolectric.buildActivity(AcademicPdfViewerActivity::class.java).setup().get()
        // Either loaded pages or a snackbar ends the wait, so a failed load is captured too.
        idleUntil { activity.pdfView!!.pageCount > 0 || activity.findViewById<View>(R.id.snackbar_text) != null }
        println("pdf pages: " + activity.pdfView!!.pageCount)
        show(activity, "calendar", R.id.progressBarLoading)
    }

    private fun show(activity: Activity, name: String, bar: Int) {
        val progress = activity.findViewById<ProgressBar>(bar)
        println("progress bar: " + (if (progress.visibility == View.VISIBLE) "shown" else "hidden") + ", at " + progress.progress)
        println("toast: " + ShadowToast.getTextOfLatestToast())
        // The safe call prints null when no snackbar was shown.
        println("snackbar: " + activity.findViewById<TextView>(R.id.snackbar_text)?.text)
        val view = activity.window.decorView
        // createBitmap throws if the decor view has zero width or height, so the window must
        // already be laid out by setup().
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        // The target directory must already exist, or outputStream throws FileNotFoundException.
        File("target/$name.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: target/$name.png")
    }
}
