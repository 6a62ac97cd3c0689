// Stand-in for com.tjbaobao.framework.listener.OnTJDialogListener (framework not available): what a
// TJDialog reports of its buttons; every member has a default.
package com.tjbaobao.framework.listener

import android.view.View

interface OnTJDialogListener {
    /** A click on one of the ids the dialog registered in onInitClick. */
    fun onTJClick(v: View): Int {
        return 0
    }

    fun onBtContinueClick(v: View) {
    }

    fun onBtCancelClick(v: View) {
    }
}
