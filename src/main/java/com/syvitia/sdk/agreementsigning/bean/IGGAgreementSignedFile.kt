/*
 * Adds localized refuse-action text to the inherited agreement file fields.
 */
package com.syvitia.sdk.agreementsigning.bean

class IGGAgreementSignedFile : IGGAgreementFile() {
    @set:JvmName("setlocalizedActionRefuse")
    var localizedActionRefuse: String? = null
}
