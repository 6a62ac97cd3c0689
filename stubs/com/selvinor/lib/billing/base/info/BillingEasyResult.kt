package com.selvinor.lib.billing.base.info

/** Stand-in for the billing library (no store here): the result of a billing call. */
class BillingEasyResult(val isSuccess: Boolean)
