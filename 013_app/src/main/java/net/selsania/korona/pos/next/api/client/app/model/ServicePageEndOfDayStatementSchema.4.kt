package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ServicePageEndOfDayStatement")
public class ServicePageEndOfDayStatementSchema {

    @Serializable
    @SerialName("Results")
    public class Results {

        @Serializable
        @SerialName("Summaries")
        public class Summaries(

            public val cashiers: List<Cashiers>? = null,
        ) {

            /**
             * Every field defaults to null, so a cashier entry decodes even when keys are missing.
             */
            @Serializable
            @SerialName("Cashiers")
            public data class Cashiers(
                @SerialName("cancelledItems")
                public val cancelledItems: CancelledItems? = null,
                @SerialName("cancelledReceipts")
                public val cancelledReceipts: CancelledReceipts? = null,
                @SerialName("cashier")
                public val cashier: IdentifierSchema? = null,
                @SerialName("receipts")
                public val receipts: Receipts? = null,
                @SerialName("returns")
                public val returns: Returns? = null,
                @SerialName("voidedReceipts")
                public val voidedReceipts: VoidedReceipts? = null,
            ) {
                companion object
            }

            companion object
        }
    }

    /**
     * Empty companions let extension functions be declared on the type name.
     */
    public companion object
}
