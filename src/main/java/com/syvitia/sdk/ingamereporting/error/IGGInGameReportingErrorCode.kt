package com.syvitia.sdk.ingamereporting.error

/**
 * Describes error code used in the in game report module
 */
interface IGGInGameReportingErrorCode {

    /**
     * Codes are Strings, not numbers, so compare them by string equality; all share the 3701
     * prefix.
     */
    companion object {

        /**
         * Unknown error
         */
        const val IN_GAME_REPORTING_ERROR_FOR_UNKNOW = "370101"

        /**
         * System network error
         */
        const val IN_GAME_REPORTING_ERROR_FOR_SYSTEM_NETWORK = "370102"

        /**
         * Get remote data error
         */
        const val IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA = "370103"

        /**
         * Business error
         */
        const val IN_GAME_REPORTING_ERROR_FOR_BUSINESS = "370104"
    }
}
