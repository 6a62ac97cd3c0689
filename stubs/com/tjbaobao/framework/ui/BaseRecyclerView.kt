// Stand-in for com.tjbaobao.framework.ui.BaseRecyclerView (framework not available): a RecyclerView
// that sets itself up as a vertical list, and the holder base of BaseRecyclerAdapter.
package com.tjbaobao.framework.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class BaseRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    fun toListView() {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** Runs once, after the adapter created the holder. */
        abstract fun onInitView(itemView: View)
    }
}
