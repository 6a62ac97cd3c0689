/*
 * Holds a Long; assigning it records primitive long as valueType.
 */
package com.selvinor.cas.info

class LongValueFrame : ValueFrame() {

    var value: Long = 0L
        set(value) {
            field = value
            valueType = Long::class.javaPrimitiveType
        }
}
