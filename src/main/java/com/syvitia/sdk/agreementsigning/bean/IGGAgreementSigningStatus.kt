/*
 * Keeps a status number and an optional signing file, and reorders that file's agreements by a
 * caller's type list. setAgreementSigningFile must come first, or prepareFileToBeSigned returns
 * null; reordering overwrites the list on that same file object.
 */
package com.syvitia.sdk.agreementsigning.bean

import com.syvitia.util.LogUtils

class IGGAgreementSigningStatus {
    @get:JvmName("getIGGAgreementSigningStatusValue")
    @set:JvmName("setIGGAgreementSigningStatusValue")
    var iggAgreementSigningStatusValue: Int = 1

    private var agreementSigningFile: IGGAgreementSigningFile? = null

    fun setAgreementSigningFile(agreementSigningFile: IGGAgreementSigningFile?) {
        this.agreementSigningFile = agreementSigningFile
    }

    /**
     * Listed types come first, grouped in order-list order, then unlisted agreements in their
     * original order; for types 1,2,3 and order [2,1] the result is 2,1,3.
     */
    private fun orderAgreementsInType(agreementOrderInType: List<Int>, agreements: List<IGGAgreement>): MutableList<IGGAgreement> {
        val agreementsOrdered: MutableList<IGGAgreement> = ArrayList<IGGAgreement>()
        for (typeInOrder in agreementOrderInType) {
            for (agreement in agreements) {
                if (typeInOrder == agreement.type) agreementsOrdered.add(agreement)
            }
        }

        // Without this pass, agreements whose type is not in the order list would be dropped.
        for (agreement in agreements) {
            if (!isTypeListed(agreement, agreementOrderInType)) agreementsOrdered.add(agreement)
        }
        return agreementsOrdered
    }

    private fun isTypeListed(agreement: IGGAgreement, agreementOrderInType: List<Int>): Boolean {
        for (typeInOrder in agreementOrderInType) {
            if (typeInOrder == agreement.type) return true
        }
        return false
    }

    fun prepareFileToBeSigned(agreementOrderInType: List<Int>?): IGGAgreementSigningFile? {
        if (this.agreementSigningFile != null && agreementOrderInType != null) {
            val agreements = this.agreementSigningFile!!.agreements

            // Null or empty lists leave the file as is, yet it is still returned.
            if (agreements != null && agreements.isNotEmpty() && agreementOrderInType.isNotEmpty()) {
                LogUtils.i("AgreementSigningStatus", "agreements size:" + agreements.size)
                this.agreementSigningFile!!.agreements = orderAgreementsInType(agreementOrderInType, agreements)
            }
        }

        return this.agreementSigningFile
    }


}
