package com.selvinor.lib.billing.base.info

/** Stand-in for the billing library (no store here): a purchase of products. */
class PurchaseInfo(val productList: MutableList<ProductInfo>, val isValid: Boolean)
