package net.selsania.korona.update

import kotlinx.serialization.Serializable

/**
 * Extra device-related information for a client.
 * Fields are nullable and left out of the serialized form when not set.
 */
@Serializable
data class ExtraInfo(

    val glibcVersion: String? = null,
    val systemBootTime: Long? = null,
    val systemUptime: Long? = null,
    val processCount: Int? = null,
    val systemHostname: String? = null,
    val lanIpAddress: String? = null,
    val isElevated: Boolean? = null
)
