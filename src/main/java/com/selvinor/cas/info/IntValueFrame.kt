/*
 * Holds an Int; assigning it records primitive int as valueType.
 */
package com.selvinor.cas.info

class IntValueFrame : ValueFrame() {

    var value: Int = 0
        set(value) {
            field = value
            valueType = Int::class.javaPrimitiveType
        }
}
