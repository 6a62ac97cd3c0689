package util

import android.widget.ImageView

/** Tints an image in one colour. */
object ViewTintUtil {
    fun tint(imageView: ImageView, color: Int) {
        imageView.setColorFilter(color)
    }
}
