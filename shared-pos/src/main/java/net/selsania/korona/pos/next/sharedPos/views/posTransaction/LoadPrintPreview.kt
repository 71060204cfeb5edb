/*
 * Fetches the print preview for one POS transaction by its number from the chosen query source and
 * publishes it into Compose state. On success it stores the preview and sets
 * expandedSupportContent to true. On a missing body or any exception it only logs a warning and
 * leaves both states unchanged.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.runtime.MutableState

import io.github.aakira.napier.Napier

import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.client.api.ServiceApi
import net.selsania.korona.pos.next.api.client.app.model.PrintPreviewSchema
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.model.app.message.QuerySource

suspend fun loadPrintPreview(
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    posTransactionSchema: ServicePagePosTransactionSchema.Results,
    printPreviewSchema: MutableState<PrintPreviewSchema?>,
    expandedSupportContent: MutableState<Boolean>,
    posTransactionSource: QuerySource
) {
    try {
        // If the client state holds null, the response is null and the missing-body branch logs a
        // null status.
        val response = posNextAppApiClient.value?.service?.getPosTransactionsPrintPreview(
            posTransactionSchema.number,
        ) {
            source = when (posTransactionSource) {
                QuerySource.BACKOFFICE -> ServiceApi.GetPosTransactionsPrintPreviewSourceEnum.BACKOFFICE
                QuerySource.LOCAL -> ServiceApi.GetPosTransactionsPrintPreviewSourceEnum.LOCAL
            }
        }

        val previewSchema = response?.response200Body
        if (previewSchema == null) {
            Napier.w("Could not load print preview: ${response?.httpStatus}")
        } else {
            printPreviewSchema.value = previewSchema
            expandedSupportContent.value = true
        }
    } catch (e: Exception) {
        Napier.w("Could not load print preview", e)
    }
}
