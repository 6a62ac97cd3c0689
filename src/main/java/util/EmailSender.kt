/*
 * Builds an ACTION_SENDTO intent on a mailto: URI, puts the address, subject and body in as
 * extras, and starts it from the given activity. If no app handles it, the
 * ActivityNotFoundException is logged through Logger.debug and the call returns normally.
 */
package util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/** Opens the mail app with a new message. */
object EmailSender {
    fun send(activity: Activity, to: String, subject: String, body: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$to"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.debug("no mail app: $e")
        }
    }
}
