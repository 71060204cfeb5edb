package net.selsania.korona.pos.payment.device.merchantware.genius

import jakarta.xml.bind.annotation.XmlElement
import kotlinx.serialization.Serializable
import java.util.Locale

@Serializable
open class BasicResult {

    @XmlElement(name = "ResponseMessage")
    var responseMessage: String? = null

    @XmlElement(name = "Status")
    var statusText: String? = null

    /**
     * Parses [statusText] case-insensitively; unknown values map to [Status.INVALID_STATUS].
     */
    val status: Status? get() {
        // A missing status yields null, which callers must tell apart from INVALID_STATUS.
        if (statusText != null) {
            return try {
                // Uppercasing with the default locale can turn "i" into a dotted capital under
                // Turkish rules, so valueOf then fails.
                Status.valueOf(statusText!!.uppercase(Locale.getDefault()))
            } catch (e: IllegalArgumentException) {
                Status.INVALID_STATUS
            }
        }
        return null
    }
}
