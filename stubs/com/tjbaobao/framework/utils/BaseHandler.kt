// Stand-in for com.tjbaobao.framework.utils.BaseHandler (framework not available): a main-looper
// Handler whose messages go to the given callback.
package com.tjbaobao.framework.utils

import android.os.Handler
import android.os.Looper
import android.os.Message

open class BaseHandler(callback: (Message) -> Boolean) : Handler(Looper.getMainLooper(), Callback { callback(it) })
