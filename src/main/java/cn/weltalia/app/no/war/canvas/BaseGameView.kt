/*
 * Image view base for the game canvases. It holds one Rect and one RectF that subclasses reuse as
 * drawing bounds on every draw.
 */
package cn.weltalia.app.no.war.canvas

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

open class BaseGameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    val rect = Rect()
    val rectF = RectF()
}
