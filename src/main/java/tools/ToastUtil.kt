package tools

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** Short toasts, shown on the main thread whatever thread asks. */
object ToastUtil {
    private val handler = Handler(Looper.getMainLooper())

    fun show(context: Context, text: String) {
        handler.post { Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show() }
    }
}
