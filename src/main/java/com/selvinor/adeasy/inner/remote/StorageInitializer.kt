package com.selvinor.adeasy.inner.remote

import android.app.Application
import com.selvinor.adeasy.inner.data.EventAdStore

/**
 * Opens the SDK's storage (the ad event store).
 */
class StorageInitializer private constructor() {

    companion object {
        val instance = StorageInitializer()
    }

    fun init(context: Application) {
        EventAdStore.init(context)
    }
}
