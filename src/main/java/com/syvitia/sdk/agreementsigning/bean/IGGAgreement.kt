package com.syvitia.sdk.agreementsigning.bean

/**
 * The class to represent an agreement to be signed
 */
data class IGGAgreement(var id: Int = 0,var title: String = "",
                        var type: Int = 0,
                        var version: String = "", var url: String = "", var localizedName: String = "",var innerVersion: Int = 0,
                        var showInSettingPage: Boolean = false
)
