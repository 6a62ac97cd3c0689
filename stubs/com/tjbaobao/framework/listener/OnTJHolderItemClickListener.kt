// Stand-in for com.tjbaobao.framework.listener.OnTJHolderItemClickListener (framework not
// available): a click on a child view of a BaseRecyclerAdapter item.
package com.tjbaobao.framework.listener

import android.view.View

interface OnTJHolderItemClickListener<I> {
    fun onClick(view: View, info: I, position: Int)
}
