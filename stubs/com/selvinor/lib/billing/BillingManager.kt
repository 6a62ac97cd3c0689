package com.selvinor.lib.billing

import android.app.Activity
import android.app.Application
import com.selvinor.lib.billing.base.info.BillingEasyResult
import com.selvinor.lib.billing.base.info.ProductInfo
import com.selvinor.lib.billing.base.info.PurchaseInfo
import com.selvinor.lib.billing.base.listener.BillingEasyListener

/**
 * Stand-in for the billing library (no store here). It answers unpaid: connecting queries the
 * orders and finds none, unless a test has recorded a purchase with recordPurchaseForTest.
 */
object BillingManager {
    private val products = ArrayList<ProductInfo>()
    private val orders = ArrayList<PurchaseInfo>()
    private var listener: BillingEasyListener? = null

    fun init(application: Application) {}

    fun addProduct(type: String, code: String) {
        if (products.none { it.code == code }) products.add(ProductInfo(type, code))
    }

    fun setListener(listener: BillingEasyListener) {
        this.listener = listener
    }

    /** Queries the stored orders of the registered products. */
    fun connect(activity: Activity) {
        val owned = orders.filter { order -> order.productList.any { p -> products.any { it.code == p.code } } }
        listener?.onQueryOrder(BillingEasyResult(true), owned.toMutableList())
    }

    /** For tests only: records a paid order of the product, as the store would after a purchase. */
    fun recordPurchaseForTest(code: String) {
        val product = products.firstOrNull { it.code == code } ?: ProductInfo("inapp-non-consumable", code)
        orders.add(PurchaseInfo(mutableListOf(product), true))
    }

    /** For tests only: forgets the recorded orders. */
    fun clearPurchasesForTest() {
        orders.clear()
    }
}
