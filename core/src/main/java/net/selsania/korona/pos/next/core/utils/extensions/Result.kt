/*
 * Converts a Kotlin Result into a failed ProcessingResult.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.payment.misc.ProcessingResult

/**
 * The failure is retyped to R. On a success it returns a GENERAL_ERROR NextException instead of
 * throwing.
 */
fun <T, R> Result<T>.toProcessingResultFailure(): ProcessingResult<R> = exceptionOrNull()?.let { throwable ->
    ProcessingResult.failure(throwable)
} ?: ProcessingResult.failure(
    NextException(
        message = "Result should be failure but was success",
        messageKey = MessageKey.GENERAL_ERROR,
    )
)
