/*
 * Holds one scanner command, serialized as a JSON object whose "command" field carries one of the
 * enum's names, such as "BEEP_SUCCESS".
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "ScannerCommand")
data class ScannerCommandSchema(

    @SerialName(value = "command")
    val command: CommandEnum

) {

    /**
     * Each constant's serial name matches its Kotlin name.
     */
    enum class CommandEnum {
        @SerialName(value = "BEEP_ERROR")
        BEEP_ERROR,
        @SerialName(value = "BEEP_SUCCESS")
        BEEP_SUCCESS,
        @SerialName(value = "DISABLE_SCAN")
        DISABLE_SCAN,
        @SerialName(value = "ENABLE_SCAN")
        ENABLE_SCAN,
    }

}
