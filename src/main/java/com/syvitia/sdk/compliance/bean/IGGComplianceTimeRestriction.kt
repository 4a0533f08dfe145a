/*
 * Holds a daily window as "HH:MM" start and end strings, plus its text.
 */
package com.syvitia.sdk.compliance.bean

class IGGComplianceTimeRestriction {
    var text: IGGComplianceTimeRestrictionText? = null
    var start: String = ""
    var end: String = ""
}
