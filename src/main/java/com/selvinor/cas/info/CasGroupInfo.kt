/*
 * Holds an id plus the CasInfo items animated together as one group.
 */
package com.selvinor.cas.info

class CasGroupInfo {

    var id = 0

    val infoList = ArrayList<CasInfo>()

}
