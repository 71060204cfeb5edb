package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "ServicePagePosTransaction")
class ServicePagePosTransactionSchema {
    @Serializable
    @SerialName(value = "Results")
    class Results {

        @Serializable
        enum class StateEnum {
            /**
             * Values are matched by their SerialName strings, so renaming a constant leaves the
             * JSON unchanged.
             */
            @SerialName(value = "BOOKING") BOOKING,
            @SerialName(value = "PAYMENT") PAYMENT,
        }
    }
}
