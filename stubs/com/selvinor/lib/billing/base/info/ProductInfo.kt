package com.selvinor.lib.billing.base.info

/** Stand-in for the billing library (no store here): a product, by type and code. */
class ProductInfo(val type: String, val code: String)
