/*
 * Serializable snapshot of a process that can be matched against a live ProcessHandle.
 */
package net.selsania.korona.updater.shared.models

import java.time.Instant

import kotlinx.serialization.Serializable

import net.selsania.korona.update.serializer.InstantSerializer
import net.selsania.korona.updater.shared.utils.toNullable

@Serializable
data class ProcessInfo(
    val pid: Long? = null,
    val commandLine: String? = null,

    @Serializable(with = InstantSerializer::class)
    val startInstant: Instant? = null,
) {
    /**
     * Compares command line and start instant but not pid, so a reused pid with a different start
     * time won't match; stored nulls match only absent handle info.
     */
    fun isSameProcess(handle: ProcessHandle): Boolean {
        return commandLine == handle.info().commandLine().toNullable()
                && startInstant == handle.info().startInstant().toNullable()
    }
}
