package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.model.FiscalUnitPreConfiguration

/**
 * The Local Service Authentication holds all these values as plain strings as [String]. These are:
 * - [pin]: The admin pin, needed for the Admin of the TSE.
 * - [puk]: The Admin PUK, needed for the Admin of the TSE.
 * - [timePin]: The Time Admin pin, needed for the Time Admin of the TSE.
 */
class LocalServiceAuthentication(
    val pin: String,
    val puk: String,
    val timePin: String,
) {
    /**
     * Checks whether all fields are filled.
     */
    fun isComplete(): Boolean =
        pin.isNotEmpty() && puk.isNotEmpty() && timePin.isNotEmpty()

    /**
     * Combines this [LocalServiceAuthentication] with another one.
     * Empty values of this one are taken from [other].
     */
    fun combine(other: LocalServiceAuthentication): LocalServiceAuthentication {
        // Each field is chosen on its own. For example, pin="" and puk="1" combined with pin="2"
        // and puk="3" gives pin="2" and puk="1". The result is still incomplete when both sides
        // are empty for a field.
        return LocalServiceAuthentication(
            pin = pin.ifEmpty { other.pin }, // empty string treated as not set
            puk = puk.ifEmpty { other.puk }, // empty string treated as not set
            timePin = timePin.ifEmpty { other.timePin }, // empty string treated as not set
        )
    }

    companion object {
        /**
         * A set with the known default values. This is needed for legacy.
         */
        val LEGACY_DEFAULTS: LocalServiceAuthentication = LocalServiceAuthentication(
            pin = "YOUR_LEGACY_ADMIN_PIN",
            puk = "YOUR_LEGACY_ADMIN_PUK",
            timePin = "YOUR_LEGACY_TIME_ADMIN_PIN",
        )

        /**
         * A set with empty values.
         */
        val NONE: LocalServiceAuthentication = LocalServiceAuthentication(
            pin = "",
            puk = "",
            timePin = "",
        )

        fun createAuthenticationWithPreConfig(
            fiscalUnitPreConfiguration: FiscalUnitPreConfiguration?,
        ): LocalServiceAuthentication {
            // A null pre-configuration or a null field becomes an empty string, so isComplete is
            // false and combine can fill the gap from another source.
            return LocalServiceAuthentication(
                pin = fiscalUnitPreConfiguration?.adminPin ?: "",
                puk = fiscalUnitPreConfiguration?.adminPuk ?: "",
                timePin = fiscalUnitPreConfiguration?.timeAdminPin ?: "",
            )
        }
    }
}
