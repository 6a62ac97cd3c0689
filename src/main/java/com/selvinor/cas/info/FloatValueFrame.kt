/*
 * Holds a Float; assigning it records primitive float as valueType.
 */
package com.selvinor.cas.info

class FloatValueFrame : ValueFrame() {

    var value: Float = 0F
        set(value) {
            field = value
            valueType = Float::class.javaPrimitiveType
        }
}
