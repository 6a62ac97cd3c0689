package com.selvinor.lib.billing.base.listener

import com.selvinor.lib.billing.base.info.BillingEasyResult
import com.selvinor.lib.billing.base.info.PurchaseInfo

/** Stand-in for the billing library (no store here): purchase and order-query results. */
interface BillingEasyListener {
    fun onPurchases(result: BillingEasyResult, purchaseInfoList: MutableList<PurchaseInfo>) {}

    fun onQueryOrder(result: BillingEasyResult, purchaseInfoList: MutableList<PurchaseInfo>) {}
}
