// Stand-in for the Toasty library (es.dmoral.toasty), which no registry here serves: the calls
// that the app makes, each a plain Toast with its message.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    /**
     * Ignores withIcon, which adds Toasty's icon.
     */
    fun error(context: Context, message: Int, duration: Int, withIcon: Boolean): Toast =
            Toast.makeText(context, message, duration)

    fun success(context: Context, message: CharSequence, duration: Int): Toast =
            Toast.makeText(context, message, duration)

    fun warning(context: Context, message: CharSequence, duration: Int): Toast =
            Toast.makeText(context, message, duration)
}
