// Stand-in for cloud.apiv3.model.wrapper.ByteArrayWrapper of the back-office API client library.
package cloud.apiv3.model.wrapper

/** Binary data (image contents) that travels as Base64 text; equal when the bytes are equal. */
class ByteArrayWrapper(val byteArray: ByteArray) {
    override fun equals(other: Any?): Boolean = other is ByteArrayWrapper && byteArray.contentEquals(other.byteArray)

    override fun hashCode(): Int = byteArray.contentHashCode()
}
