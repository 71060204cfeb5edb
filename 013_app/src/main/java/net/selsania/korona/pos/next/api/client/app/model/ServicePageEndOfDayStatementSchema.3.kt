package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ServicePageEndOfDayStatement")
public class ServicePageEndOfDayStatementSchema {
    @Serializable
    @SerialName("Results")
    public class Results {
        /**
         * Though private, accounts is still serialized under the key accounts. A missing key gives
         * null, not an empty list.
         */
        @Serializable
        @SerialName("Summaries")
        public class Summaries(
            /**
             * List of summarized Accounts.
             */
            @SerialName("accounts")
            private val accounts: List<Accounts>? = null,
        ) {
            /**
             * All fields default to null, so JSON missing any key still decodes. Amount and
             * transactions are read as BigDecimal through KotlinBigDecimalSerializer.
             */
            @Serializable
            @SerialName("Accounts")
            public data class Accounts(
                @SerialName("account")
                val account: IdentifierSchema? = null,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                @SerialName("amount")
                val amount: BigDecimal? = null,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                @SerialName("transactions")
                val transactions: BigDecimal? = null,
            )

        }

    }

}
