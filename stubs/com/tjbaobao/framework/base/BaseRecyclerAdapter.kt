// Stand-in for com.tjbaobao.framework.base.BaseRecyclerAdapter (framework not available): an adapter
// over a live list, inflating one item layout, with clicks on chosen child ids of an item.
package com.tjbaobao.framework.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tjbaobao.framework.listener.OnTJHolderItemClickListener
import com.tjbaobao.framework.ui.BaseRecyclerView

abstract class BaseRecyclerAdapter<H : BaseRecyclerView.BaseViewHolder, I>(
    protected val list: List<I>,
    private val itemLayoutId: Int
) : RecyclerView.Adapter<H>() {

    private var itemIdClickListener: OnTJHolderItemClickListener<I>? = null
    private var itemClickIds = IntArray(0)

    abstract fun onGetHolder(itemView: View, viewType: Int): H

    abstract fun onBindViewHolder(holder: H, info: I, position: Int)

    /** A click on a child with one of [ids] in an item goes to [listener] with that item. */
    fun setOnTJHolderItemIdClickListener(listener: OnTJHolderItemClickListener<I>, vararg ids: Int) {
        itemIdClickListener = listener
        itemClickIds = ids
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H {
        val itemView = LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false)
        val holder = onGetHolder(itemView, viewType)
        holder.onInitView(itemView)
        return holder
    }

    override fun onBindViewHolder(holder: H, position: Int) {
        onBindViewHolder(holder, list[position], position)
        for (id in itemClickIds) {
            holder.itemView.findViewById<View>(id)?.setOnClickListener { view ->
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION && pos < list.size) {
                    itemIdClickListener?.onClick(view, list[pos], pos)
                }
            }
        }
    }
}
