/*
 * Holds a duration limit with its text and a rotation count; duration starts at UNLIMITED (0.0)
 * and rotation at 1.
 */
package com.syvitia.sdk.compliance.bean

class IGGComplianceDurationRestriction {
    var text: IGGComplianceDurationRestrictionText? = null
    var duration = UNLIMITED
    var rotation: Int = ROTATION_DEFAULT


    companion object{
        val UNLIMITED = 0.0
        val ROTATION_DEFAULT = 1
    }
}
