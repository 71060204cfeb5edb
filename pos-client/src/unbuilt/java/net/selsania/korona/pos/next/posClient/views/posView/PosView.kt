/*
 * A sealed hierarchy of POS client screens, each a View. Cases with data hold the main mode, a
 * nested view, the transaction status filter or the cashier authorization action.
 */
package net.selsania.korona.pos.next.posClient.views.posView

import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.shared.views.View
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsStatusEnum

/**
 * The views that can be shown in the pos client.
 */
sealed interface PosView : View {
    data class Main(val mainPosView: MainPosView) : PosView
    data object Loading : PosView
    /**
     * Settings wraps another PosView, so views can nest.
     */
    data class Settings(val posView: PosView) : PosView

    /**
     * Carries the cashier authorization action from a missing-information response.
     */
    data class Pin(val missingInformationAction: RequestMissingInformationResponse.AuthorizeCashierAction) : PosView

    data object Products : PosView
    data class PosTransactions(val status: PosTransactionsStatusEnum) : PosView

    data object Customers : PosView

    data object CustomerOrders : PosView
}
