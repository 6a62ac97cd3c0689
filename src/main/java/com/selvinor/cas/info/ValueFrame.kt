/*
 * Base for typed value holders: valueType stays null until a subclass value is assigned, and the
 * companion builds preset Int and Float frames.
 */
package com.selvinor.cas.info

open class ValueFrame {
    
    var valueType: Class<*>? = null
    
    companion object {

        fun setIntValue(intValue: Int): IntValueFrame {
            return IntValueFrame().apply {
                value = intValue
            }
        }

        fun setFloatValue(floatValue: Float): FloatValueFrame {
            return FloatValueFrame().apply {
                value = floatValue
            }
        }

    }
    
}
