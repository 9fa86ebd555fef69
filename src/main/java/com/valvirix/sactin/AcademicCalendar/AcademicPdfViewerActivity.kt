/*
 * Shows a PDF fetched from the server. On create, the activity starts a background task that
 * downloads the file into the app cache, unless a non-empty copy is already there, and reports
 * whole-percent progress to the loading bar. When the task ends, a null result shows a "Failed To
 * Load" snackbar, and a file is handed to the PDF view as a file URI. The progress bar is shown
 * and reset before the download and hidden afterward in both cases.
 */
package com.valvirix.sactin.AcademicCalendar

import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.google.android.material.snackbar.Snackbar
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class AcademicPdfViewerActivity : AppCompatActivity() {
    private val TAG = AcademicPdfViewerActivity::class.java.simpleName
    /**
     * The file name guessed from this URL is also the cache file name, so a later launch reuses
     * the cached copy.
     */
    var pdf_url: String = APIClient.BASE_URL+"/uploads/homework/871623757872.pdf"
    var pdfView: PDFView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_academic_pdf_viewer)
        pdfView = findViewById(com.valvirix.sactin.jbpsnettikulam.R.id.pdfView)
        // The task runs doInBackground on a worker thread and its other callbacks on the main
        // thread, where touching views is allowed.
        DownloadTask().execute(pdf_url)
    }


    inner class DownloadTask : AsyncTask<String, String, File>() {

        val BUFFER_SIZE = 1024 * 8
        /**
         * Set on the first progress update so the bar switches from indeterminate to determinate
         * only once.
         */
        var hasdownloadstarted = false

        /**
         * Returns the cached file, or null after any exception; onPostExecute treats null as a
         * load error.
         */
        override fun doInBackground(vararg params: String): File? {
            val fileName = URLUtil.guessFileName(params[0], null, null)
            // A zero-length file left in the cache counts as missing and is downloaded again.
            val file = File(cacheDir, fileName)

            //if file doesn't exists, then download it
            if (!file.exists() || file.length()<=0) {
                Log.d("urllll", params[0])
                val url = URL(params[0])
                try {
                    val connection = url.openConnection()
                    connection.setConnectTimeout(30000)
                    connection.setReadTimeout(30000)
                    connection.connect()

                    // The value is -1 when the server sends no length, which turns off percentage
                    // progress in the loop below.
                    val fileLength = connection.getContentLength()
                    val inputStream = BufferedInputStream(url
                            .openStream(), BUFFER_SIZE)

                    val fileOutputStream = FileOutputStream(file)
                    var total: Long = 0

                    val buffer = ByteArray(BUFFER_SIZE)
                    var bytesRead = 0
                    do {
                        // Bytes are copied in 8 KB chunks until read returns -1 at end of stream.
                        bytesRead = inputStream.read(buffer)
                        if (bytesRead != -1) {
                            total += bytesRead
                            fileOutputStream.write(buffer, 0, bytesRead)
                        }

                        // Progress is a whole percentage: 4096 of 8192 bytes gives "50". When the
                        // length is unknown (-1) or 0, the bar stays indeterminate.
                        if (fileLength > 0) publishProgress((total * 100 / fileLength).toInt().toString())
                    } while (bytesRead != -1)


                    fileOutputStream.flush()
                    fileOutputStream.close()
                    inputStream.close()
                    (connection as? HttpURLConnection)?.disconnect()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("error", Unit.toString())
                    // A partial file that is not empty would pass the cache check on the next
                    // launch, so it is removed here.
                    if (file.exists()) {
                        file.delete()
                    }
                    return null
                }

            }
            return file
        }

        override fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)

            if(!hasdownloadstarted) {
                findViewById<ProgressBar>(R.id.progressBarLoading)?.isIndeterminate = false
                hasdownloadstarted = true
            }
            // Values arrive as strings from publishProgress, so "50" sets the bar to half of its
            // max of 100.
            val progress = Integer.parseInt(values[0])
            findViewById<ProgressBar>(R.id.progressBarLoading)?.progress = progress
        }

        override fun onPostExecute(file: File?) {
            super.onPostExecute(file)
            if (file == null) {
                val view = findViewById<ConstraintLayout>(R.id.root_layout)
                view?.let {
                    Snackbar.make(view, "Failed To Load", Snackbar.LENGTH_LONG).show()
                }

            } else {
                displayFromUri(Uri.fromFile(file))
            }
            // The bar is hidden after success and failure alike.
            findViewById<ProgressBar>(R.id.progressBarLoading)?.visibility= View.GONE
        }

        /**
         * Runs before doInBackground, so the bar starts visible at 0 of 100.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            findViewById<ProgressBar>(R.id.progressBarLoading).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progressBarLoading).max = 100
            findViewById<ProgressBar>(R.id.progressBarLoading).progress =0
        }
    }

    /**
     * Sets up vertical scrolling from the first page, with each page fitted to the view width and
     * 8 units between pages. Render errors show the same snackbar as a failed download.
     */
    private fun displayFromUri(pdfUri: Uri) {
        try {

            pdfView?.fromUri(pdfUri)
                    ?.enableSwipe(true)
                    ?.swipeHorizontal(false)
                    ?.enableDoubletap(true)
                    ?.defaultPage(0)
                    ?.enableAnnotationRendering(false)
                    ?.password(null)
                    ?.scrollHandle(null)
                    ?.enableAntialiasing(true)
                    ?.spacing(8)
                    ?.pageFitPolicy(FitPolicy.WIDTH)
                    ?.fitEachPage(true)
                    ?.onError { Snackbar.make(pdfView!!, "Failed To Load", Snackbar.LENGTH_LONG).show() }
                    ?.load()

        } catch (e: Exception) {
        }
    }
}
