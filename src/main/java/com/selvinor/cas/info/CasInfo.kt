/*
 * Holds an item's id, its start and end points, and its current progress fraction.
 */
package com.selvinor.cas.info

class CasInfo {

    var id = 0

    var xFrom = 0F
    var yFrom = 0F

    var xTo = 0F
    var yTo = 0F

    var fraction = 0F

}
