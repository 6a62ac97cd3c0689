// Stand-in for com.tjbaobao.framework.utils.Tools (framework not available), written from its
// callers: click guard, press feedback, toasts, resources and assets, unit conversion, feedback mail.
package com.tjbaobao.framework.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.tjbaobao.framework.base.BaseApplication
import java.io.IOException
import java.io.InputStream

object Tools {
    /** Clicks closer together than this are refused by [cantOnclik]. */
    private const val CLICK_INTERVAL = 300L
    private const val PRESSED_COLOR = 0x33000000

    private var lastClickTime = 0L
    /** The application of the last passed click: a new application (process) starts afresh. */
    private var lastClickApp: Context? = null

    /** true when another click passed less than a short time ago: the caller ignores this one. */
    @JvmStatic
    @Synchronized
    fun cantOnclik(): Boolean {
        val now = SystemClock.uptimeMillis()
        val app = BaseApplication.context
        if (lastClickApp === app && now - lastClickTime < CLICK_INTERVAL) {
            return true
        }
        lastClickApp = app
        lastClickTime = now
        return false
    }

    /** Darkens the view while it is pressed. Every caller passes false for [flag]. */
    @JvmStatic
    fun setOnclickBackground(view: View, flag: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.foreground = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(PRESSED_COLOR))
            }
        }
    }

    @JvmStatic
    fun showToast(text: String) {
        val show = Runnable { Toast.makeText(BaseApplication.context, text, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run()
        } else {
            Handler(Looper.getMainLooper()).post(show)
        }
    }

    @JvmStatic
    fun getResString(@StringRes id: Int): String = BaseApplication.context.getString(id)

    /** The asset's stream, or null when there is no such asset. */
    @JvmStatic
    fun getAssetsInputSteam(name: String): InputStream? {
        return try {
            BaseApplication.context.assets.open(name)
        } catch (e: IOException) {
            null
        }
    }

    @JvmStatic
    fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication.context.resources.displayMetrics)

    @JvmStatic
    fun spToPx(sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, BaseApplication.context.resources.displayMetrics)

    /** Opens a mail composer addressed to [email] with [title] as subject and [content] as text. */
    @JvmStatic
    fun feedback(context: Context, email: String, title: String, content: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, content)
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtil.exception(e)
        }
    }
}
