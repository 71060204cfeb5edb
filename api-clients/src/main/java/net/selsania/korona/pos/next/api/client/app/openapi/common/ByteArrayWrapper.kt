package net.selsania.korona.pos.next.api.client.app.openapi.common

/**
 * Class to wrap a [ByteArray] in order to make it serializable by Kotlinx Serialization.
 */
public class ByteArrayWrapper(
    public val byteArray: ByteArray,
) {

    /**
     * Equal to another wrapper or a bare ByteArray holding the same bytes.
     */
    override fun equals(other: Any?): Boolean =
        equals(other as? ByteArrayWrapper)
                || equals(other as? ByteArray)

    private fun equals(other: ByteArrayWrapper?): Boolean =
        other != null && other.byteArray.contentEquals(byteArray)

    private fun equals(other: ByteArray?): Boolean =
        other != null && other.contentEquals(byteArray)

    /**
     * Content-based, so wrappers with equal bytes hash alike.
     */
    override fun hashCode(): Int = byteArray.contentHashCode()

    /**
     * Decodes the bytes as UTF-8 text, not Base64.
     */
    override fun toString(): String = byteArray.decodeToString()

}
