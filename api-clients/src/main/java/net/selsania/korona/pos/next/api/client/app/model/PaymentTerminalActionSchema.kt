/*
 * Data model that kotlinx.serialization encodes and decodes for a payment terminal action. It
 * pairs a required action, chosen from a fixed enum, with an optional string parameter that
 * decodes to null when the field is missing.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name PaymentTerminalAction, not the Kotlin class name, identifies this type in its
 * serial descriptor.
 */
@Serializable
@SerialName(value = "PaymentTerminalAction")
data class PaymentTerminalActionSchema(

    @SerialName(value = "action") val action: ActionEnum,

    @SerialName(value = "param") val param: kotlin.String? = null
) {

    /**
     * Values: ABORT_CURRENT_PROCESS, CONFIGURATION, DIAGNOSIS, EBT_BALANCE_CASH, EBT_BALANCE_FOOD_STAMP, END_OF_DAY, INITIALIZATION, MAINTENANCE, REPEAT_RECEIPT
     */
    enum class ActionEnum {

        /**
         * Each explicit serial name matches its constant, so the wire value would stay fixed even
         * if a constant were renamed.
         */
        @SerialName(value = "ABORT_CURRENT_PROCESS") ABORT_CURRENT_PROCESS,

        @SerialName(value = "CONFIGURATION") CONFIGURATION,

        @SerialName(value = "DIAGNOSIS") DIAGNOSIS,

        @SerialName(value = "EBT_BALANCE_CASH") EBT_BALANCE_CASH,

        @SerialName(value = "EBT_BALANCE_FOOD_STAMP") EBT_BALANCE_FOOD_STAMP,

        @SerialName(value = "END_OF_DAY") END_OF_DAY,

        @SerialName(value = "INITIALIZATION") INITIALIZATION,

        @SerialName(value = "MAINTENANCE") MAINTENANCE,

        @SerialName(value = "REPEAT_RECEIPT") REPEAT_RECEIPT;

    }

}
