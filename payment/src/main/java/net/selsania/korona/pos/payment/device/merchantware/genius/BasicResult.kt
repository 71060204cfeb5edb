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
                // Names are compared ignoring case and underscores, independent of the default locale.
                val key = statusText!!.replace("_", "")
                Status.values().firstOrNull { it.name.replace("_", "").equals(key, ignoreCase = true) }
                    ?: Status.INVALID_STATUS
            } catch (e: IllegalArgumentException) {
                Status.INVALID_STATUS
            }
        }
        return null
    }
}
