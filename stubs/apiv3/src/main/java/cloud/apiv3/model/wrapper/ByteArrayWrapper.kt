// Stand-in for cloud.apiv3.model.wrapper.ByteArrayWrapper of the back-office API client library.
package cloud.apiv3.model.wrapper

/** Binary data (image contents) that travels as Base64 text; equal when the bytes are equal. */
class ByteArrayWrapper(val value: ByteArray) {
    override fun equals(other: Any?): Boolean = other is ByteArrayWrapper && value.contentEquals(other.value)

    override fun hashCode(): Int = value.contentHashCode()
}
