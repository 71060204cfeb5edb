/*
 * Requests the print preview of one transaction through the API client held in Compose state,
 * stores the 200 body in the preview state and then expands the support content; any other outcome
 * is only logged with Napier.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.runtime.MutableState

import io.github.aakira.napier.Napier

import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.client.api.ServiceApi
import net.selsania.korona.pos.next.api.client.app.model.PrintPreviewSchema
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.model.app.message.QuerySource

// Loads the print preview of the given transaction and expands the support content once it is available.
suspend fun loadPosTransactionPrintPreview(
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    posTransactionSchema: ServicePagePosTransactionSchema.Results,
    printPreviewSchema: MutableState<PrintPreviewSchema?>,
    expandedSupportContent: MutableState<Boolean>,
    posTransactionSource: QuerySource
) {
    try {
        // If the client state or its service is null, the safe calls yield null and let still runs
        // with a null response.
        posNextAppApiClient.value?.service?.getPosTransactionsPrintPreview(
            posTransactionSchema.number,
            {
                // Maps each QuerySource constant one to one onto the API's source enum.
                source = when (posTransactionSource) {
                    QuerySource.BACKOFFICE -> ServiceApi.GetPosTransactionsPrintPreviewSourceEnum.BACKOFFICE
                    QuerySource.LOCAL -> ServiceApi.GetPosTransactionsPrintPreviewSourceEnum.LOCAL
                }
            }
        ).let { response ->
            try {
                // A missing 200 body returns from let before any assignment, so the previous
                // preview and flag stay as they were; a null response logs its status as null.
                printPreviewSchema.value = response?.response200Body ?: kotlin.run {
                    Napier.w("could not load print preview: " + response?.httpStatus)
                    return@let
                }
                // Set only after the preview is stored, so content never expands without a
                // preview.
                expandedSupportContent.value = true
            } catch (exception: Exception) {
                Napier.w("could not load print preview", exception)
            }
        }
    } catch (exception: Exception) {
        // Catches failures of the request itself, while the inner catch covers the state updates.
        Napier.w("could not load print preview", exception)
    }
}
