package com.syvitia.sdk.eventcollection.bean

/**
 * Raises an event within the three levels of its importance (see IGGEventImportance).
 */
enum class IGGEventEscalation(val value: Int) {
    NONE(0),
    LEVEL_1(1),
    LEVEL_2(2)
}
