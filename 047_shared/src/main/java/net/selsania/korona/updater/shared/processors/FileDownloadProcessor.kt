package net.selsania.korona.updater.shared.processors

import net.selsania.korona.updater.shared.utils.LOG

/**
 * Throws [OverUsableDiskSpaceException], if not enough free space is available.
 */
@Suppress("unused")
@Throws(OverUsableDiskSpaceException::class)
fun checkUsableDiskSpace(
    contentLength: Long,
    usableDiskSpace: Long,
    isCompressed: Boolean,
    marginSpace: Long = 2097152000L,
) {

    LOG.debug("checkUsableDiskSpace(contentLength=$contentLength, usableDiskSpace=$usableDiskSpace, isCompressed=$isCompressed)")

    // Negative sizes are always rejected.
    if (usableDiskSpace < 0L || contentLength < 0L) {
        throw OverUsableDiskSpaceException()
    }

    if (isCompressed) {
        // Compressed content needs three times its length free, plus at least the margin (2000 MiB
        // by default), e.g. 500 MB needs 1500 MB.
        if ((contentLength * 3) > usableDiskSpace || usableDiskSpace < marginSpace) {
            throw OverUsableDiskSpaceException()
        }
    } else {
        // Uncompressed content must fit together with the margin.
        if ((contentLength + marginSpace) > usableDiskSpace) {
            throw OverUsableDiskSpaceException()
        }
    }
}
