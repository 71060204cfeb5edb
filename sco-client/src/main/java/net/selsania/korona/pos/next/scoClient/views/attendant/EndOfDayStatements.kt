/*
 * Sends the end-of-day statements request through the client held by ScoUI and reports the outcome
 * in a snackbar with text from the lyricist strings; an error thrown while doing so is caught and
 * shown with its message.
 */
package net.selsania.korona.pos.next.scoClient.views.attendant

import io.ktor.http.HttpStatusCode

import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.showSnackbar

/**
 * Tries to call the end of day api endpoint and shows the outcome in a snackbar.
 */
internal suspend fun postEndOfDayStatements(scoUI: ScoUI) {
    try {
        val posNextAppApiClient = scoUI.posNextAppApiClient.value
        val endOfDayCall = posNextAppApiClient?.service?.postEndOfDayStatements(null)
        // A missing client or service leaves endOfDayCall null, which lands in the failure branch.
        if (endOfDayCall?.httpStatus == HttpStatusCode.OK) {
            scoUI.showSnackbar(scoUI.lyricist.strings.endOfDaySuccess)
        } else {
            val averageErrorText = scoUI.lyricist.strings.endOfDayFailed
            val errorReason =
                endOfDayCall?.response400Body?.cause?.name ?: scoUI.lyricist.strings.unknownError
            scoUI.showSnackbar("$averageErrorText ($errorReason)")
        }
    } catch (e: Throwable) {
        scoUI.showSnackbar("${scoUI.lyricist.strings.endOfDayFailed} (${e.message})")
    }
}
