/*
 * Carries the three Swissbit credentials (pin, puk and time pin), read from a pre-configuration
 * with null values turned empty. Credential sets merge field by field through combine, and
 * isComplete checks that none of the three is left empty.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.model.FiscalUnitPreConfiguration

class SwissbitLocalServiceAuthentication(val pin: String, val puk: String, val timePin: String) {
    companion object {
        val NONE = SwissbitLocalServiceAuthentication("", "", "")
        val LEGACY_DEFAULTS = SwissbitLocalServiceAuthentication("<ADMIN_PIN>", "<ADMIN_PUK>", "<TIME_ADMIN_PIN>")

        fun createAuthenticationWithPreConfig(fiscalUnitPreConfiguration: FiscalUnitPreConfiguration?) =
            SwissbitLocalServiceAuthentication(
                fiscalUnitPreConfiguration?.adminPin ?: "",
                fiscalUnitPreConfiguration?.adminPuk ?: "",
                fiscalUnitPreConfiguration?.timeAdminPin ?: ""
            )
    }

    /**
     * False if even one of the three is empty.
     */
    val isComplete get() = pin.isNotEmpty() && puk.isNotEmpty() && timePin.isNotEmpty()

    /**
     * Each empty field of this is taken from other, so a field that is empty in both stays empty.
     */
    fun combine(other: SwissbitLocalServiceAuthentication): SwissbitLocalServiceAuthentication {
        return SwissbitLocalServiceAuthentication(
            if (this.pin.isEmpty()) other.pin else this.pin,
            if (this.puk.isEmpty()) other.puk else this.puk,
            if (this.timePin.isEmpty()) other.timePin else this.timePin
        )
    }
}
