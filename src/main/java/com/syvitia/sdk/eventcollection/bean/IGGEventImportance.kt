package com.syvitia.sdk.eventcollection.bean

/**
 * An event's importance. Its value plus the escalation's value is the packet's level (1 to 9), so
 * each importance owns three levels: BASIC 1-3, IMPORTANT 4-6, CRUCIAL 7-9.
 */
enum class IGGEventImportance(val value: Int) {
    BASIC(1),
    IMPORTANT(4),
    CRUCIAL(7)
}
