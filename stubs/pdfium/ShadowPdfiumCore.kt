// Stand-in for pdfium's native renderer, whose Android libraries can't load under Robolectric:
// opens a document by reading its page objects (count and MediaBox) from the file itself, so that
// PDFView's load completes; pages draw blank. Registered in src/test/resources/robolectric.properties.
package com.valvirix.sactin.stubs

import android.os.ParcelFileDescriptor
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import com.shockwave.pdfium.util.Size
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.FileInputStream

@Implements(PdfiumCore::class)
class ShadowPdfiumCore {
    private val pages = HashMap<PdfDocument, List<Size>>()

    /**
     * The password is ignored here; PdfiumCore uses it to open encrypted files.
     */
    @Implementation
    fun newDocument(fd: ParcelFileDescriptor, password: String?): PdfDocument {
        val text = String(FileInputStream(fd.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        val box = Regex("""/MediaBox\s*\[\s*([\d.]+)\s+([\d.]+)\s+([\d.]+)\s+([\d.]+)""")
        val inherited = box.find(text)
        val sizes = text.split("endobj").filter { Regex("""/Type\s*/Page\b""").containsMatchIn(it) }
                .map { page ->
                    val (x0, y0, x1, y1) = (box.find(page) ?: inherited)?.destructured
                            ?: return@map Size(612, 792)
                    Size((x1.toFloat() - x0.toFloat()).toInt(), (y1.toFloat() - y0.toFloat()).toInt())
                }
        val document = PdfDocument::class.java.getDeclaredConstructor()
                .apply { isAccessible = true }.newInstance()
        pages[document] = sizes
        return document
    }

    @Implementation
    fun getPageCount(document: PdfDocument) = pages[document]!!.size

    @Implementation
    fun getPageSize(document: PdfDocument, index: Int) = pages[document]!![index]
}
