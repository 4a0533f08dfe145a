/*
 * Holds localized title, caption and terminate/dismiss action labels for a termination prompt.
 */
package com.syvitia.sdk.agreementsigning.bean

class IGGAgreementTerminationAlert {
    var localizedTitle: String? = null
    var localizedCaption: String? = null
    var localizedActionTerminate: String? = null
    var localizedActionDismiss: String? = null
}
