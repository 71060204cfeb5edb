/*
 * Wraps each service endpoint's request function in a ServiceHandler lambda, so a route can be
 * registered with a handler value rather than a direct call. Each factory call returns a new
 * lambda that, when run in a request's RoutingContext, calls one request function with that
 * context as receiver.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.server.routing.RoutingContext

/*
 * The handlers the documented service routes are registered with; each runs the request
 * function of its endpoint.
 */
internal typealias ServiceHandler = suspend RoutingContext.() -> Unit

internal fun syncMasterDataHandler(): ServiceHandler = { handleCloudApiUpdate() }

internal fun cashDrawerOpenHandler(): ServiceHandler = { openCashDrawer() }

internal fun printHandler(): ServiceHandler = { handlePrint() }

/**
 * Print preview is served by handlePrintPreview, which answers any failure in reading, rendering
 * or responding with a 400 carrying the exception's key.
 */
internal fun getPrintPreviewHandler(): ServiceHandler = { handlePrintPreview() }

internal fun logMessageHandler(): ServiceHandler = { postLogMessage() }

internal fun checkDifferencePaymentMethodHandler(): ServiceHandler = { checkDifferencePaymentRoute() }

/**
 * The lambda builds a new SetSignalLightStateRoute each time it runs, so no route instance is
 * shared between requests.
 */
internal fun signalLightStateHandler(): ServiceHandler = { SetSignalLightStateRoute().handle(this) }

internal fun paymentTerminalActionHandler(): ServiceHandler = { handlePaymentTerminalAction() }

internal fun scannerCommandHandler(): ServiceHandler = { postScannerCommand() }

internal fun parkedHandler(): ServiceHandler = { respondPosTransactions() }

internal fun bookedHandler(): ServiceHandler = { handleServiceApiPosTransactions() }

internal fun voidHandler(): ServiceHandler = { reverseTransaction() }

internal fun reprintHandler(): ServiceHandler = { reprintPosTransaction() }

internal fun endOfDayStatementsGetHandler(): ServiceHandler = { endOfDayStatementsGet() }

internal fun postEndOfDayStatementsHandler(): ServiceHandler = { endOfDayStatementsPost() }
