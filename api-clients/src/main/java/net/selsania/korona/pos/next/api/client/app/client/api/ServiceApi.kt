/*
 * Wraps the service endpoints under /pos-next/v1/service in suspend functions over a ktor
 * HttpClient. Each call fills a mutable parameter object through a configuration lambda, copies
 * its non-null fields into query parameters or passes a schema object to setBody, and sends the
 * request. It then maps the HTTP status onto a result class made for that endpoint. Every result
 * carries the status and a map of the headers. A decoded body is filled in only for the statuses a
 * method checks, usually 200 for data and 400 for a failure schema, and stays null for all others.
 * Decoding goes through response.body, so it depends on how the supplied HttpClient is configured,
 * while the json instance only encodes list filters into a query value.
 */
package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.util.toMap
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.CashCountingSchema
import net.selsania.korona.pos.next.api.client.app.model.CheckDifferencePaymentMethodResultSchema
import net.selsania.korona.pos.next.api.client.app.model.CheckDifferencePaymentMethodSchema
import net.selsania.korona.pos.next.api.client.app.model.EndOfDayStatementSchema
import net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema
import net.selsania.korona.pos.next.api.client.app.model.InputActionResultSchemaInterface
import net.selsania.korona.pos.next.api.client.app.model.InputActionSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.LogMessageRequestSchema
import net.selsania.korona.pos.next.api.client.app.model.PaymentTerminalActionSchema
import net.selsania.korona.pos.next.api.client.app.model.PrintPreviewSchema
import net.selsania.korona.pos.next.api.client.app.model.ScannerCommandSchema
import net.selsania.korona.pos.next.api.client.app.model.ServicePageCustomerOrderSchema
import net.selsania.korona.pos.next.api.client.app.model.ServicePageEndOfDayStatementSchema
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.api.client.app.model.SignalLightStateSchema

/**
 * Holds no state besides its three constructor values. Every URL is built by putting baseUrl
 * directly in front of a path that starts with a slash, so baseUrl should not end in a slash or
 * the request path gets a double slash.
 */
class ServiceApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json,
) {
    // EndOfDayStatement

    suspend fun getCustomerOrders(
        parameterConfiguration: GetCustomerOrdersParameter.() -> Unit = {},
    ): GetCustomerOrdersResponse {
        // apply runs the caller's lambda with a fresh parameter object as receiver, so any field
        // the lambda does not touch stays null; for example { page = 0; size = 20 } leaves the
        // other six fields null.
        val parameter = GetCustomerOrdersParameter().apply(parameterConfiguration)
        val url = "/pos-next/v1/service/customer-orders"

        // ktor's parameter helper skips null values, so only the fields the lambda set reach the
        // query string; with page = 0 and size = 20 the request becomes
        // .../customer-orders?page=0&size=20.
        val response = httpClient.get("$baseUrl$url") {
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            // Instant values are written with toString, which kotlinx.datetime renders as ISO-8601
            // text; start and end are independent, so either bound may be sent alone.
            parameter("pickUpTimeStart", parameter.pickUpTimeStart)
            parameter("pickUpTimeEnd", parameter.pickUpTimeEnd)
            parameter("number", parameter.number)
            parameter("revision", parameter.revision)
            parameter("sort", parameter.sort)
            // Enum values reach the query through toString, which is the constant name. The
            // @SerialName annotations play no part here, so renaming a constant changes the text
            // that is sent.
            parameter("sortDirection", parameter.sortDirection)
        }

        // Any status other than 200 is returned without a body
        if (response.status.value != 200) {
            // response200Body takes its null default here, so callers must test httpStatus before
            // they use it. A 400 error body is not read either, unlike the POST methods below.
            return GetCustomerOrdersResponse(
                response.status,
                response.headers.toMap(),
            )
        }

        // Decoding runs only on 200. If the payload does not fit ServicePageCustomerOrderSchema,
        // body throws, and the exception leaves this suspend function instead of becoming a
        // result.
        val schema = response.body<ServicePageCustomerOrderSchema>()

        return GetCustomerOrdersResponse(
            response.status,
            response.headers.toMap(),
            schema,
        )
    }

    suspend fun getEndOfDayStatements(
        parameterConfiguration: GetEndOfDayStatementsParameter.() -> Unit = {},
    ): GetEndOfDayStatementsResponse {
        // Same flow as getCustomerOrders, with only source, page and size configurable; each one
        // is left out of the query when null.
        val parameter = GetEndOfDayStatementsParameter().apply(parameterConfiguration)
        val url = "/pos-next/v1/service/end-of-day-statements"

        val response = httpClient.get("$baseUrl$url") {
            // source is sent as BACKOFFICE or LOCAL, the constant name of the chosen enum value.
            parameter("source", parameter.source)
            parameter("page", parameter.page)
            parameter("size", parameter.size)
        }

        // Any status other than 200 is returned without a body
        if (response.status.value != 200) {
            return GetEndOfDayStatementsResponse(
                response.status,
                response.headers.toMap(),
            )
        }

        // Reached only for status 200; the page schema is decoded once and handed to the result
        // together with the same status and headers.
        val schema = response.body<ServicePageEndOfDayStatementSchema>()

        return GetEndOfDayStatementsResponse(
            response.status,
            response.headers.toMap(),
            schema,
        )
    }

    /**
     * Posts the cash counting to create an end-of-day statement.
     * <p><b>200</b> - the response carries the end-of-day statement.
     * <p><b>400</b> - the response carries the failure details.
     * Any other status yields a response with status and headers only.
     * @param requestBody
     */
    suspend fun postEndOfDayStatements(cashCountingSchema: CashCountingSchema?): PostEndOfDayStatementsResponse {
      // The cash counting object goes to setBody unchanged, so how it is serialized is decided by
      // the client's configuration. This endpoint takes no query parameters.
      val response = httpClient.post(baseUrl + "/pos-next/v1/service/end-of-day-statements") {
        setBody(cashCountingSchema)
      }
      // The raw status value picks the type that body decodes to, so each response body is read at
      // most once and only for the two statuses listed.
      return when (response.status.value) {
        200 -> PostEndOfDayStatementsResponse(
          response.status,
          response.headers.toMap(),
          response.body<EndOfDayStatementSchema>()
        )
        // null is passed by position for response200Body so that the failure schema lands in
        // response400Body.
        400 -> PostEndOfDayStatementsResponse(
          response.status,
          response.headers.toMap(),
          null,
          response.body<FailedServiceResponseSchema>()
        )
        else -> PostEndOfDayStatementsResponse(response.status, response.headers.toMap())
      }
    }

    /**
     * Print Preview of this End of Day Statement.
     */
    suspend fun getEndOfDayStatementByIdPrintPreview(
    	id: UUID,
    	parameterConfiguration: GetEndOfDayStatementByIdPrintPreviewParameter.() -> Unit = {}
    ): GetEndOfDayStatementByIdPrintPreviewResponse {
    	val parameter = GetEndOfDayStatementByIdPrintPreviewParameter()
    	// Calling the receiver lambda on the parameter object does the same as apply in the other
    	// methods; only source can be set here.
    	parameter.parameterConfiguration()
    	// The UUID is placed in the path through its string form. When source is null the request
    	// has no query string at all.
    	val response = httpClient.get("$baseUrl/pos-next/v1/service/end-of-day-statements/$id/print-preview") {
    		// a null source is left out of the query by ktor
    		parameter("source", parameter.source)
    	}

    	// Local helpers keep the when below short. Each reads the body once, with the type that
    	// matches the status it handles.
    	suspend fun mapOkResponse(response: HttpResponse): GetEndOfDayStatementByIdPrintPreviewResponse {
    		val status = response.status
    		val headers = response.headers
    		return GetEndOfDayStatementByIdPrintPreviewResponse(
    			httpStatus = status,
    			headers = headers.toMap(), response200Body = response.body<PrintPreviewSchema>())
    	}

    	// Fills only response400Body, so response200Body stays null for a rejected request.
    	suspend fun mapBadRequestResponse(response: HttpResponse): GetEndOfDayStatementByIdPrintPreviewResponse {
    		val status = response.status
    		val headers = response.headers
    		return GetEndOfDayStatementByIdPrintPreviewResponse(
    			httpStatus = status,
    			headers = headers.toMap(), response400Body = response.body<FailedServiceResponseSchema>())
    	}

    	// HttpStatusCode.OK.value and BadRequest.value are 200 and 400, so these arms match those
    	// of postEndOfDayStatements; a 404, for instance, falls to the last arm and returns no
    	// body.
    	return when (response.status.value) {
    		HttpStatusCode.OK.value -> mapOkResponse(response)
    		HttpStatusCode.BadRequest.value -> mapBadRequestResponse(response)
    		else -> GetEndOfDayStatementByIdPrintPreviewResponse(httpStatus = response.status, headers = response.headers.toMap())
    	}
    }

    /**
     * Returns the intra-day statement.
     *
     * @param requestBody  (optional)
     * @return PostIntraDayStatementsResponse
     */
    suspend fun postIntraDayStatements(requestBody: CashCountingSchema?) : PostIntraDayStatementsResponse {
        // Building the request with an explicit method is the same as the post helper used
        // elsewhere. It sends the same cash counting type as postEndOfDayStatements and decodes a
        // 200 to the same EndOfDayStatementSchema.
        return this.httpClient.request {
            this.method = HttpMethod.Post
            this.url(baseUrl + "/pos-next/v1/service/intra-day-statements")
            setBody(requestBody)
        }.let {
            // Only 200 and 400 responses have their bodies decoded. Any other status returns just
            // the status and headers, so callers must check the status before reading
            // response200Body or response400Body.
            when (it.status.value) {
                // it.call.body decodes the same payload that it.body would, so this matches the
                // other methods even though it goes through the call.
                200 -> { PostIntraDayStatementsResponse(httpStatus = it.status, headers = it.headers.toMap(), response200Body = it.call.body<EndOfDayStatementSchema>()) }
                // A 400 fills response400Body and leaves response200Body unset.
                400 -> { PostIntraDayStatementsResponse(httpStatus = it.status, headers = it.headers.toMap(), response400Body = it.call.body<FailedServiceResponseSchema>()) }
                else -> { PostIntraDayStatementsResponse(httpStatus = it.status, headers = it.headers.toMap()) }
            }
        }
    }

    /**
     * Returns all parked POS transactions
     * Returns all parked POS transactions.
     * @return GetPosTransactionsParkedResponse
     */
    suspend fun getPosTransactionsParked(
        parameterConfiguration: GetPosTransactionsParkedParameter.() -> Unit = {},
    ): GetPosTransactionsParkedResponse =
        GetPosTransactionsParkedParameter()
            .also(parameterConfiguration)
            .let { parameterObject ->
                val response = httpClient.get("$baseUrl/pos-next/v1/service/pos-transactions/parked") {
                    // page, size, number, sort and sortDirection follow the customer-order rules:
                    // null fields are skipped, and the enum sends its constant name.
                    parameter("page", parameterObject.page)
                    parameter("size", parameterObject.size)
                    parameter("number", parameterObject.number)
                    parameter("sort", parameterObject.sort)
                    // On the filters line after this one, a null list is skipped. A non-null list,
                    // even an empty one, is encoded by the injected json into JSON array text such
                    // as [] and sent as a single URL-encoded filters value.
                    parameter("sortDirection", parameterObject.sortDirection)
                    // filters are sent as a JSON-encoded list
                    parameter("filters", parameterObject.filters?.let { json.encodeToString<List<JsonFilterSchema>>(it) })
                }
                // Every status other than 200, 400 included, yields a result whose response200Body
                // is null; no error body is read for this endpoint.
                if (response.status.value == 200) {
                    GetPosTransactionsParkedResponse(
                        response.status,
                        response.headers.toMap(),
                        response.body<ServicePagePosTransactionSchema>()
                    )
                } else {
                    // The explicit null is the same as the default, so this result matches the
                    // non-200 shape of the other GET methods.
                    GetPosTransactionsParkedResponse(response.status, response.headers.toMap(), null)
                }
            }

    /**
     * Returns all booked POS transactions
     * Returns all booked POS transactions.
     * @return GetPosTransactionsBookedResponse
     */
    suspend fun getPosTransactionsBooked(
        parameterConfiguration: GetPosTransactionsBookedParameter.() -> Unit = {},
    ): GetPosTransactionsBookedResponse =
        GetPosTransactionsBookedParameter()
            .also(parameterConfiguration)
            .let { parameterObject ->
                val response = httpClient.get("$baseUrl/pos-next/v1/service/pos-transactions/booked") {
                    // This is the longest query in the class: up to eleven optional values, each
                    // one left out when null.
                    parameter("source", parameterObject.source)
                    parameter("page", parameterObject.page)
                    parameter("size", parameterObject.size)
                    parameter("number", parameterObject.number)
                    // posId and organizationalUnitId are sent as the UUID's string form.
                    parameter("posId", parameterObject.posId)
                    parameter("organizationalUnitId", parameterObject.organizationalUnitId)
                    parameter("sort", parameterObject.sort)
                    parameter("sortDirection", parameterObject.sortDirection)
                    // skipCount is sent as true or false once it is set; when left null the query
                    // has no skipCount key.
                    parameter("skipCount", parameterObject.skipCount)
                    // The finish time bounds are ISO-8601 text from Instant.toString, the same
                    // encoding as the customer-order pick-up times.
                    parameter("finishTimeStart", parameterObject.finishTimeStart)
                    parameter("finishTimeEnd", parameterObject.finishTimeEnd)
                }
                // As with parked transactions, only a 200 has its page decoded; any other status
                // returns status and headers with no body.
                if (response.status.value == 200) {
                    GetPosTransactionsBookedResponse(
                        response.status,
                        response.headers.toMap(),
                        response.body<ServicePagePosTransactionSchema>()
                    )
                } else {
                    GetPosTransactionsBookedResponse(response.status, response.headers.toMap(), null)
                }
            }

    /**
     * Voids or reverses one POS transaction, chosen by action. The transaction id becomes part of
     * the path, and the two options go only into the query, with no request body.
     */
    public suspend fun postPosTransactionsVoid(posTransactionId: String, parameterConfiguration: PostPosTransactionsVoidParameter.() -> Unit = {}): PostPosTransactionsVoidResponse {
        val param = PostPosTransactionsVoidParameter()
        // invoke runs the receiver lambda with param as its receiver, which has the same effect as
        // apply.
        parameterConfiguration.invoke(param)

        // The request is built by hand in an HttpRequestBuilder and then run through an
        // HttpStatement, instead of the post helper that the other methods use.
        val builder = HttpRequestBuilder()
        val resource = (baseUrl + "/pos-next/v1/service/pos-transactions/${posTransactionId}/void")
        return builder.apply {
            url(resource)

            method = HttpMethod.Post

            // source and action are each left out when null, so an empty lambda posts to the void
            // path with no query at all.
            parameter("source", param.source)

            parameter("action", param.action)
        }.let {
            // execute sends the prepared builder through the given client and suspends until the
            // response arrives.
            val response = HttpStatement(it, httpClient).execute()

            // return
            when (response.status.value) {
                // Only a 400 is decoded. body infers FailedServiceResponseSchema from the
                // response400Body parameter, and a success returns just status and headers.
                400 -> PostPosTransactionsVoidResponse(httpStatus = response.status,
                    headers = response.headers.toMap(), response400Body = response.body())
                else -> PostPosTransactionsVoidResponse(httpStatus = response.status,
                    headers = response.headers.toMap())
            }
        }
    }

    /**
     * Built the same way as postPosTransactionsVoid, but as a GET that yields a print preview for
     * the transaction number in the path.
     */
    public suspend fun getPosTransactionsPrintPreview(number: String, parameterConfiguration: GetPosTransactionsPrintPreviewParameter.() -> Unit = {}): GetPosTransactionsPrintPreviewResponse {
        val param = GetPosTransactionsPrintPreviewParameter()
        parameterConfiguration.invoke(param)

        val builder = HttpRequestBuilder()
        val resource = (baseUrl + "/pos-next/v1/service/pos-transactions/${number}/print-preview")
        return builder.apply {
            url(resource)

            parameter("source", param.source)

            // format chooses between GIFT_RECEIPT and RECEIPT; when null the key is left out of
            // the query.
            parameter("format", param.format)

            // The method is set after the parameters, which is fine because nothing reads the
            // builder until execute runs.
            method = HttpMethod.Get
        }.let {
            val response = HttpStatement(it, httpClient).execute()

            // return
            when (response.status.value) {
                // Each untyped body call takes its target type from the named argument:
                // PrintPreviewSchema for 200 and FailedServiceResponseSchema for 400.
                200 -> GetPosTransactionsPrintPreviewResponse(httpStatus = response.status,
                    headers = response.headers.toMap(), response200Body = response.body())
                400 -> GetPosTransactionsPrintPreviewResponse(httpStatus = response.status,
                    headers = response.headers.toMap(), response400Body = response.body())
                else -> GetPosTransactionsPrintPreviewResponse(httpStatus = response.status,
                    headers = response.headers.toMap())
            }
        }
    }

    /**
     * POST /pos-next/v1/service/pos-transactions/{number}/reprint
     * Reprint POS transaction
     *
     * @param number The number of the POS transaction.
     * @param parameterConfiguration An optional configuration lambda for setting up
     * the PostPosTransactionsReprint parameters. Allows customization of the request parameters.
     * @return The response containing the result of the receipt reprint operation.
     */
    suspend fun postPosTransactionsReprint(
        posTransactionId: String,
        parameterConfiguration: PostPosTransactionsReprintParameter.() -> Unit = { param ->
            param.apply {
            }
        }
    ): PostPosTransactionsReprintResponse {
        val param = PostPosTransactionsReprintParameter()
        // With the default lambda nothing is set, so the reprint is posted with no query
        // parameters.
        parameterConfiguration(param)
        val resp = httpClient.post("$baseUrl/pos-next/v1/service/pos-transactions/$posTransactionId/reprint") {
            parameter("source", param.source)
            parameter("format", param.format)
            // paymentTerminalReceiptPrintMode is sent by constant name, one of BOTH,
            // CUSTOMER_RECEIPT, MERCHANT_RECEIPT or NONE.
            parameter("paymentTerminalReceiptPrintMode", param.paymentTerminalReceiptPrintMode)
        }

        // No success body is kept, so a 200 and any status other than 400 produce the same result
        // with only status and headers.
        return when (resp.status.value) {
            400 -> {
                val responseBody = resp.body<FailedServiceResponseSchema>()
                PostPosTransactionsReprintResponse(
                    httpStatus = resp.status, headers = resp.headers.toMap(), response400Body = responseBody)
            }

            else -> PostPosTransactionsReprintResponse(
                httpStatus = resp.status, headers = resp.headers.toMap())
        }
    }

    /**
     * POST /pos-next/v1/service/actions/input-action/simulate
     * Simulate input action
     *
     * @param requestBody The schema for consuming an input action on a POS.
     * @return The response containing the result of the simulated input action.
     */
    suspend fun postUtilSimulateInputAction(requestBody: InputActionSchema?): PostUtilSimulateInputActionResponse {
        // requestBody may be null and is passed to setBody unchanged; how null is sent depends on
        // the client's setup.
        val resp = httpClient.post("$baseUrl/pos-next/v1/service/actions/input-action/simulate") {
            setBody(requestBody)
        }

        return when (resp.status.value) {
            200 -> {
                // Decodes to the interface type InputActionResultSchemaInterface, so which
                // concrete class comes back depends on how the client's serializer handles that
                // interface.
                val responseBody = resp.body<InputActionResultSchemaInterface>()
                PostUtilSimulateInputActionResponse(
                    httpStatus = resp.status, headers = resp.headers.toMap(), response200Body = responseBody)
            }

            400 -> {
                val responseBody = resp.body<FailedServiceResponseSchema>()
                PostUtilSimulateInputActionResponse(
                    httpStatus = resp.status, headers = resp.headers.toMap(), response400Body = responseBody)
            }

            else -> PostUtilSimulateInputActionResponse(
                httpStatus = resp.status, headers = resp.headers.toMap())
        }
    }

    public suspend fun postUtilSyncMasterData(): PostUtilSyncMasterDataResponse {
        // The empty builder block sends a POST with neither body nor query parameters.
        val response = httpClient.post("$baseUrl/pos-next/v1/service/util/sync-master-data") {
        }
        // Only a 400 is decoded; any success comes back as status and headers, so httpStatus is
        // the only success signal.
        return when (response.status.value) {
            400 -> PostUtilSyncMasterDataResponse(
                response.status,
                response.headers.toMap(),
                response.body<FailedServiceResponseSchema>(),
            )
            else -> PostUtilSyncMasterDataResponse(response.status, response.headers.toMap())
        }
    }

    public suspend fun postUtilCashDrawerOpen(): PostUtilCashDrawerOpenResponse {
        // Same shape as postUtilSyncMasterData: a bare POST whose only decoded outcome is a 400
        // failure.
        val response = httpClient.post("$baseUrl/pos-next/v1/service/util/cash-drawer/open") {
        }
        return when (response.status.value) {
            400 -> PostUtilCashDrawerOpenResponse(
                response.status,
                response.headers.toMap(),
                response.body<FailedServiceResponseSchema>(),
            )
            else -> PostUtilCashDrawerOpenResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * parameterConfiguration has no default here, unlike the other methods, so every caller must
     * pass a lambda, even an empty one.
     */
    public suspend fun postUtilPrint(
        parameterConfiguration: PostUtilPrintParameter.() -> Unit,
    ): PostUtilPrintResponse {
        val param = PostUtilPrintParameter().apply(parameterConfiguration)
        val response = httpClient.post("$baseUrl/pos-next/v1/service/util/print") {
            // usePrintTemplate is the only input, sent as true or false or left out when null; no
            // request body is attached.
            parameter("usePrintTemplate", param.usePrintTemplate)
        }
        return when (response.status.value) {
            400 -> PostUtilPrintResponse(
                response.status,
                response.headers.toMap(),
                response.body<FailedServiceResponseSchema>(),
            )
            else -> PostUtilPrintResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Retrieve print preview
     *
     * @param parameterConfiguration configures the query parameters, e.g. usePrintTemplate
     * @return [GetUtilPrintPreviewResponse]
     */
    suspend fun getUtilPrintPreview(parameterConfiguration: GetUtilPrintPreviewParameter.() -> Unit = {}): GetUtilPrintPreviewResponse {
        val parameter = GetUtilPrintPreviewParameter().apply(parameterConfiguration)
        // An empty lambda gives a bare GET, because the only query value is left out when it is
        // null.
        val response = httpClient.get(baseUrl + "/pos-next/v1/service/util/print-preview") {
            parameter(
                "usePrintTemplate",
                parameter.usePrintTemplate
            )
        }
        // A 200 decodes to the same PrintPreviewSchema that the two other print-preview methods
        // return.
        return when (response.status.value) {
            200 -> {
                GetUtilPrintPreviewResponse(httpStatus = response.status,
                    headers = response.headers.toMap(), response200Body = response.body<PrintPreviewSchema>())
            }
            400 -> {
                GetUtilPrintPreviewResponse(httpStatus = response.status,
                    headers = response.headers.toMap(), response400Body = response.body<FailedServiceResponseSchema>())
            }
            else -> {
                GetUtilPrintPreviewResponse(httpStatus = response.status,
                    headers = response.headers.toMap())
            }
        }
    }

    suspend fun postUtilLogMessage(requestBody: LogMessageRequestSchema?): PostUtilLogMessageResponse {
        val response = httpClient.post(baseUrl + "/pos-next/v1/service/util/log-message") {
            setBody(requestBody)
        }
        // Both arms build the same result, so the outcome shows only in httpStatus, and no body is
        // read for any status, 204 included.
        return when (response.status.value) {
            204 -> {
                PostUtilLogMessageResponse(httpStatus = response.status,
                    headers = response.headers.toMap()
                )
            }
            else -> {
                PostUtilLogMessageResponse(httpStatus = response.status,
                    headers = response.headers.toMap()
                )
            }
        }
    }

    /**
     * Posts the payment method difference check.
     * The body is read for status 200 and 400 only; any other status keeps just status and headers.
     */
    suspend fun postUtilCheckDifferencePaymentMethod(requestBody: CheckDifferencePaymentMethodSchema?): PostUtilCheckDifferencePaymentMethodResponse {
        val response = httpClient.post("$baseUrl/pos-next/v1/service/util/check-difference/payment-method") {
            setBody(requestBody)
        }
        return when (response.status.value) {
            // The success schema is passed by position into response200Body, while the 400 arm
            // below names response400Body, so at most one of the two is set.
            200 -> PostUtilCheckDifferencePaymentMethodResponse(
                response.status,
                response.headers.toMap(),
                response.body<CheckDifferencePaymentMethodResultSchema>(),
            )

            400 -> PostUtilCheckDifferencePaymentMethodResponse(
                response.status,
                response.headers.toMap(), response400Body = response.body<FailedServiceResponseSchema>())

            else -> PostUtilCheckDifferencePaymentMethodResponse(
                response.status,
                response.headers.toMap(),
            )
        }
    }

    /**
     * Posts the signal light state.
     * Only a 400 response has its body read.
     */
    suspend fun postUtilSignalLightState(requestBody: SignalLightStateSchema?): PostUtilSignalLightStateResponse {
        // The state object is the only input; the endpoint takes no query parameters.
        val response = httpClient.post("$baseUrl/pos-next/v1/service/util/signal-light/state") {
            setBody(requestBody)
        }
        return when (response.status.value) {
            400 -> PostUtilSignalLightStateResponse(
                response.status,
                response.headers.toMap(),
                response.body<FailedServiceResponseSchema>(),
            )

            else -> PostUtilSignalLightStateResponse(
                response.status,
                response.headers.toMap(),
            )
        }
    }

    private fun getCustomerOrdersParameterBlock(parameter: GetCustomerOrdersParameter) {}

    private fun getEndOfDayStatementsParameterBlock(parameter: GetEndOfDayStatementsParameter) {}

    private fun getEndOfDayStatementByIdPrintPreviewParameterBlock(parameter: GetEndOfDayStatementByIdPrintPreviewParameter) {}

    private fun getPosTransactionsParkedParameterBlock(parameter: GetPosTransactionsParkedParameter) {}

    private fun getPosTransactionsBookedParameterBlock(parameter: GetPosTransactionsBookedParameter) {}

    private fun postPosTransactionsVoidParameterBlock(parameter: PostPosTransactionsVoidParameter) {}

    private fun getPosTransactionsPrintPreviewParameterBlock(parameter: GetPosTransactionsPrintPreviewParameter) {}

    private fun postPosTransactionsReprintParameterBlock(parameter: PostPosTransactionsReprintParameter) {}

    private fun postUtilPrintParameterBlock(parameter: PostUtilPrintParameter) {}

    private fun getUtilPrintPreviewParameterBlock(parameter: GetUtilPrintPreviewParameter) {}

    /**
     * The argument defaults to null, so callers can invoke this with no arguments.
     */
    suspend fun postUtilPaymentTerminalAction(paymentTerminalActionSchema: PaymentTerminalActionSchema? = null): PostUtilPaymentTerminalActionResponse {
        val response = httpClient.post("$baseUrl/pos-next/v1/service/util/payment-terminal/action") {
            setBody(paymentTerminalActionSchema)
        }

        // Only a 400 response carries an error body
        if (response.status.value != 400) {
            // Returning early keeps statuses such as 200 or 204 from reading a body that is never
            // used.
            return PostUtilPaymentTerminalActionResponse(response.status, response.headers.toMap())
        }
        return PostUtilPaymentTerminalActionResponse(
            response.status,
            response.headers.toMap(),
            response.body<FailedServiceResponseSchema>()
        )
    }

    /**
     * Same shape as postUtilPaymentTerminalAction, but the command goes to the barcode-scanner
     * path.
     */
    suspend fun postUtilScannerCommand(requestBody: ScannerCommandSchema? = null): PostUtilScannerCommandResponse {
        val response = httpClient.post("$baseUrl/pos-next/v1/service/util/barcode-scanner/command") {
            setBody(requestBody)
        }

        // Only a 400 response carries an error body
        if (response.status.value != 400) {
            // Every status except 400 ends here, with status and headers only.
            return PostUtilScannerCommandResponse(response.status, response.headers.toMap())
        }
        return PostUtilScannerCommandResponse(
            response.status,
            response.headers.toMap(),
            response.body<FailedServiceResponseSchema>()
        )
    }

    public enum class GetCustomerOrdersSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,

    }

    /**
     * The fields are mutable vars so the configuration lambda can assign them. Each defaults to
     * null, which means it is not sent.
     */
    data class GetCustomerOrdersParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var pickUpTimeStart: kotlinx.datetime.Instant? = null,
        var pickUpTimeEnd: kotlinx.datetime.Instant? = null,
        var number: kotlin.String? = null,
        var revision: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var sortDirection: GetCustomerOrdersSortDirectionEnum? = null,
    )

    /**
     * response200Body is set only when the status is 200; for any other status it is null and no
     * body was read.
     */
    data class GetCustomerOrdersResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ServicePageCustomerOrderSchema? = null
    )

    /**
     * The same two sources recur in several enums below, each one separate per endpoint.
     */
    public enum class GetEndOfDayStatementsSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL,

    }

    /**
     * Every field defaults to null; only source, page and size reach the query for end-of-day
     * listings.
     */
    data class GetEndOfDayStatementsParameter(
        var source: GetEndOfDayStatementsSourceEnum? = null,
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
    )

    /**
     * Carries only a success page; an error status gives status and headers with a null body.
     */
    data class GetEndOfDayStatementsResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ServicePageEndOfDayStatementSchema? = null
    )

    /**
     * At most one body is set: 200 fills the first, 400 the second, and any other status neither.
     */
    data class PostEndOfDayStatementsResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String,List<String>>,
        val response200Body: EndOfDayStatementSchema? = null,
        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
     * A single optional source; null leaves the print-preview request without a query string.
     */
    data class GetEndOfDayStatementByIdPrintPreviewParameter (
        var source: GetEndOfDayStatementByIdPrintPreviewSourceEnum? = null
    )

    /**
     * Used only through toString in the query, so the constant names are what the server receives.
     */
    enum class GetEndOfDayStatementByIdPrintPreviewSourceEnum {
        @SerialName(value = "BACKOFFICE")
        BACKOFFICE,
        @SerialName(value = "LOCAL")
        LOCAL,

    }

    /**
     * Filled by the local helpers in getEndOfDayStatementByIdPrintPreview; at most one body field
     * is non-null.
     */
    data class GetEndOfDayStatementByIdPrintPreviewResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String,List<String>>,
        val response200Body: PrintPreviewSchema? = null,
        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
     * Same layout as the end-of-day result, since a 200 decodes to the same
     * EndOfDayStatementSchema.
     */
    data class PostIntraDayStatementsResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String,List<String>>,
        val response200Body: EndOfDayStatementSchema? = null,
        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
     * Sent by constant name as the sortDirection query value of the parked listing.
     */
    enum class GetPosTransactionsParkedSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING

    }

    /**
     * Configure optional parameters for accessing parked pos transactions
     * @property page Page index
     * @property size The size of the page to be returned
     * @property number Number
     * @property sort Sorting criteria
     * @property sortDirection Sort direction
     * @property filters JsonFilterSchema filters
     */
    data class GetPosTransactionsParkedParameter (
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var number: kotlin.String? = null,
        var sort: kotlin.String? = null,
        var sortDirection: GetPosTransactionsParkedSortDirectionEnum? = null,
        var filters: kotlin.collections.List<JsonFilterSchema>? = null
    )

    /**
     * Only a 200 fills response200Body; this endpoint keeps no 400 body.
     */
    data class GetPosTransactionsParkedResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema? = null,
    )

    /**
     * Serves as the source query value for booked transactions; null sends no source.
     */
    enum class GetPosTransactionsBookedSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL

    }

    /**
     * Kept apart from the parked and customer-order sort enums although the values are the same.
     */
    enum class GetPosTransactionsBookedSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING

    }

    /**
     * Configure optional parameters for accessing booked pos transactions
     * @property source Source where the POS transaction was booked
     * @property page Page index
     * @property size The size of the page to be returned
     * @property number Number
     * @property posId POS id
     * @property organizationalUnitId OrganizationalUnit id
     * @property sort Sorting criteria
     * @property sortDirection Sort direction
     * @property skipCount Skip count
     * @property finishTimeStart Start of the time interval in which the POS transaction was finished
     * @property finishTimeEnd End of the time interval in which the POS transaction was finished
     */
    data class GetPosTransactionsBookedParameter (
        var source: GetPosTransactionsBookedSourceEnum? = null,
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var number: kotlin.String? = null,
        var posId: kotlinx.uuid.UUID? = null,
        var organizationalUnitId: kotlinx.uuid.UUID? = null,
        var sort: kotlin.String? = null,
        var sortDirection: GetPosTransactionsBookedSortDirectionEnum? = null,
        var skipCount: kotlin.Boolean? = null,
        var finishTimeStart: Instant? = null,
        var finishTimeEnd: Instant? = null
    )

    /**
     * Like the parked result, only a 200 page is decoded.
     */
    data class GetPosTransactionsBookedResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ServicePagePosTransactionSchema? = null
    )

    /**
     * Both options are nullable; an empty lambda posts the void with no query parameters.
     */
    data class PostPosTransactionsVoidParameter(
        var source: PostPosTransactionsVoidSourceEnum? = null,
        var action: PostPosTransactionsVoidActionEnum? = null
    )

    /**
     * Only a 400 failure is carried; a successful void has no body field at all.
     */
    data class PostPosTransactionsVoidResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
     * The void source is sent as BACKOFFICE or LOCAL through toString.
     */
    enum class PostPosTransactionsVoidSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL

    }

    /**
     * action picks REVERSE or VOID and is sent by constant name.
     */
    enum class PostPosTransactionsVoidActionEnum {
        @SerialName(value = "REVERSE") REVERSE,
        @SerialName(value = "VOID") VOID

    }

    data class GetPosTransactionsPrintPreviewParameter(
        /* The source of the transaction */
        var source: GetPosTransactionsPrintPreviewSourceEnum? = null,
        /* The print preview format */
        var format: GetPosTransactionsPrintPreviewFormatEnum? = null
    )

    /**
     * For 200 it holds the preview, for 400 the failure, and for any other status neither.
     */
    data class GetPosTransactionsPrintPreviewResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: PrintPreviewSchema? = null,
        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
    * The source of the transaction
    *
    * Values: BACKOFFICE,LOCAL
    */
    enum class GetPosTransactionsPrintPreviewSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL

    }

    /**
    * The print preview format
    *
    * Values: GIFT_RECEIPT,RECEIPT
    */
    enum class GetPosTransactionsPrintPreviewFormatEnum {
        /**
         * Sent as the format query value of the transaction print preview.
         */
        @SerialName(value = "GIFT_RECEIPT") GIFT_RECEIPT,
        @SerialName(value = "RECEIPT") RECEIPT

    }

    /**
     * The trailing semicolons end the constant lists and have no effect on the values sent.
     */
    enum class PostPosTransactionsReprintSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL;

    }

    enum class PostPosTransactionsReprintFormatEnum {
        @SerialName(value = "GIFT_RECEIPT") GIFT_RECEIPT,
        @SerialName(value = "RECEIPT") RECEIPT;

    }

    /**
     * Each constant name is the exact text sent for paymentTerminalReceiptPrintMode.
     */
    enum class PostPosTransactionsReprintPaymentTerminalReceiptPrintModeEnum {
        @SerialName(value = "BOTH") BOTH,
        @SerialName(value = "CUSTOMER_RECEIPT") CUSTOMER_RECEIPT,
        @SerialName(value = "MERCHANT_RECEIPT") MERCHANT_RECEIPT,
        @SerialName(value = "NONE") NONE;

    }

    /**
     * @param source  (optional)
     * @param format  (optional)
     * @param paymentTerminalReceiptPrintMode  (optional)
     */
    data class PostPosTransactionsReprintParameter(
        var source: PostPosTransactionsReprintSourceEnum? = null,
        var format: PostPosTransactionsReprintFormatEnum? = null,
        var paymentTerminalReceiptPrintMode: PostPosTransactionsReprintPaymentTerminalReceiptPrintModeEnum? = null
    )

    /**
     * Only a 400 body is kept; any other status returns status and headers only.
     */
    data class PostPosTransactionsReprintResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,

        val response400Body: net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema? = null
    )

    /**
     * response200Body is typed as the interface, so callers may need to check which concrete
     * result they received.
     */
    data class PostUtilSimulateInputActionResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,



        val response200Body: net.selsania.korona.pos.next.api.client.app.model.InputActionResultSchemaInterface? = null,

        val response400Body: net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema? = null
    )

    /**
     * Success has no body field, so only httpStatus tells whether the sync was accepted.
     */
    data class PostUtilSyncMasterDataResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,

        val response400Body: net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema? = null
    )

    /**
     * Like the sync result, only a 400 failure body is carried.
     */
    data class PostUtilCashDrawerOpenResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,

        val response400Body: net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema? = null
    )

    /**
     * A nullable flag; null leaves usePrintTemplate out of the print request.
     */
    data class PostUtilPrintParameter(
        var usePrintTemplate: Boolean? = null
    )

    /**
     * Only a 400 body is kept; any other status returns just status and headers.
     */
    data class PostUtilPrintResponse(

        val httpStatus: HttpStatusCode,
        val headers:Map<String, List<String>>,

        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
     * Same single flag as PostUtilPrintParameter, but used for the GET preview.
     */
    data class GetUtilPrintPreviewParameter(
        var usePrintTemplate: Boolean? = null
    )

    /**
     * 200 fills response200Body, 400 fills response400Body, and anything else fills neither.
     */
    data class GetUtilPrintPreviewResponse(

        val httpStatus: HttpStatusCode,
        val headers:Map<String, List<String>>,

        val response200Body: PrintPreviewSchema? = null,
        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
     * Has no body fields at all, matching postUtilLogMessage, which never reads a body.
     */
    data class PostUtilLogMessageResponse(

        val httpStatus: HttpStatusCode,
        val headers:Map<String, List<String>>

    )

    /**
     * The 200 and 400 bodies are mutually exclusive, as set by the status switch in
     * postUtilCheckDifferencePaymentMethod.
     */
    data class PostUtilCheckDifferencePaymentMethodResponse(

        val httpStatus: HttpStatusCode,
        val headers:Map<String, List<String>>,

        val response200Body: CheckDifferencePaymentMethodResultSchema? = null,
        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
     * Only a 400 failure is carried for signal-light requests.
     */
    data class PostUtilSignalLightStateResponse(

        val httpStatus: HttpStatusCode,
        val headers:Map<String, List<String>>,

        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
     * Filled by postUtilPaymentTerminalAction, whose early return leaves response400Body null for
     * every status but 400.
     */
    data class PostUtilPaymentTerminalActionResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
     * Same shape as the payment-terminal result; only a 400 decodes a failure body.
     */
    data class PostUtilScannerCommandResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response400Body: FailedServiceResponseSchema? = null
    )
}
