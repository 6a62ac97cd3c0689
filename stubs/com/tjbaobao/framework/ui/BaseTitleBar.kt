// Stand-in for com.tjbaobao.framework.ui.BaseTitleBar (framework not available): the title bar
// TJActivity hands to onInitTitleBar. The app sets nothing on it and no layout shows it.
package com.tjbaobao.framework.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class BaseTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs)
