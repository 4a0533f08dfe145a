package com.syvitia.sdk.agreementsigning.bean

class IGGAssignedAgreements {

    var agreements: MutableList<IGGAgreement>? = null

    /**
     * Returns the first agreement with this type. Returns null if none matches or the list is
     * null.
     */
    operator fun get(type: Int): IGGAgreement? {
        var agreementToFind: IGGAgreement? = null
        if (agreements != null) {
            for (agreement in agreements!!) {
                if (agreement.type == type) {
                    agreementToFind = agreement
                    break
                }
            }
        }

        return agreementToFind
    }

    /**
     * get agreements (ordered by passed-in type list),
     * agreements with a type not in passed-in type list will be added to end of the list
     * @param agreementsOrderInType a set of types which indicate the order of the agreements
     * @return null if failed, list of agreements if succeeded
     */
    fun orderInType(agreementsOrderInType: List<Int>): List<IGGAgreement>? {
        var agreementsOrdered: MutableList<IGGAgreement>? = null
        // A null or empty list yields null, not an empty list.
        if (agreements?.isNotEmpty() == true) {
            agreementsOrdered = ArrayList<IGGAgreement>()

            // Matches are removed from this copy, so each agreement is placed once even if its
            // type repeats. For example, order [3,1] on types [1,2,3] gives [3,1,2].
            val remainingAgreements: MutableList<IGGAgreement> = agreements!!.subList(0, agreements!!.size).toMutableList()
            for (typeInOrder in agreementsOrderInType) {
                val i = remainingAgreements.iterator()
                while (i.hasNext()) {
                    val agreement = i.next()
                    if (typeInOrder == agreement.type) {
                        agreementsOrdered.add(agreement)
                        i.remove()
                    }
                }
            }

            for (agreement in remainingAgreements) {
                agreementsOrdered.add(agreement)
            }
        }

        return agreementsOrdered?.toList()
    }
}
