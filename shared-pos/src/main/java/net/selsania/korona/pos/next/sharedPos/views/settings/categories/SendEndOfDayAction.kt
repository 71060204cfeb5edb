/*
 * Asks the payment terminal, through the POS service API, to run its end-of-day closing, reading
 * the API client from shared Compose state at call time.
 */
package net.selsania.korona.pos.next.sharedPos.views.settings.categories

import androidx.compose.runtime.MutableState
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.client.api.ServiceApi
import net.selsania.korona.pos.next.api.client.app.model.PaymentTerminalActionSchema

suspend fun sendEndOfDayAction(
    posNextAppApiClient: MutableState<PosNextAppApiClient?>
) {
    // A null client or null service skips the request, so the caller gets no error and nothing is
    // sent.
    posNextAppApiClient.value?.service?.let { service ->
        val actionResponse: ServiceApi.PostUtilPaymentTerminalActionResponse = service.postUtilPaymentTerminalAction(
            PaymentTerminalActionSchema(
                action = PaymentTerminalActionSchema.ActionEnum.END_OF_DAY
            )
        );
    };
}
