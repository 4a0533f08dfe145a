/*
 * Carries localized title, caption and sign-action text with a nullable agreement list.
 */
package com.syvitia.sdk.agreementsigning.bean

open class IGGAgreementFile {
    var localizedTitle: String? = null
    var localizedCaption: String? = null
    var agreements: MutableList<IGGAgreement>? = null
    var localizedActionSign: String? = null
}
