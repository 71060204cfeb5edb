/*
 * Wraps the point-of-sale master-data REST endpoints in suspend functions built on a Ktor
 * HttpClient. For each entity there is a GET that fetches a page and a POST that writes a list;
 * getImageIdStatic takes only a path id. Every call follows the same path: a fresh mutable
 * parameter object is filled by the caller's configuration lambda, copied into query parameters,
 * the request is sent, and the status code picks which typed body to decode into the nested
 * response data class. GET results carry a page body on 200 and an error page on 400, POST results
 * carry a list of add-or-update results on 200, and any other status yields only the status and
 * headers. The class keeps no state between calls beyond the three constructor values.
 */
package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo
import io.ktor.util.toMap
import io.ktor.utils.io.InternalAPI
import kotlin.reflect.typeOf
import kotlinx.serialization.SerialName
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AccountSchema
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.AssortmentSchema
import net.selsania.korona.pos.next.api.client.app.model.CashierRoleSchema
import net.selsania.korona.pos.next.api.client.app.model.CashierSchema
import net.selsania.korona.pos.next.api.client.app.model.CashierVerificationRequirementSchema
import net.selsania.korona.pos.next.api.client.app.model.CurrencySchema
import net.selsania.korona.pos.next.api.client.app.model.CustomerGroupSchema
import net.selsania.korona.pos.next.api.client.app.model.CustomerSchema
import net.selsania.korona.pos.next.api.client.app.model.ExternalSystemCallSchema
import net.selsania.korona.pos.next.api.client.app.model.ImageSchema
import net.selsania.korona.pos.next.api.client.app.model.InfoTextSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.LanguageSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageAccountSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageAssortmentSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCashierRoleSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCashierSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCashierVerificationRequirementSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCommodityGroupSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCurrencySchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCustomerGroupSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCustomerSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageImageSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageInfoTextSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageLanguageSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageOrganizationalUnitSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPagePaymentMethodSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPagePosSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageProductSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageReceiptLayoutConfigurationSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageSalesTaxSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageSectorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageTagSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataTagFilterSchemaInterface
import net.selsania.korona.pos.next.api.client.app.model.OrganizationalUnitSchema
import net.selsania.korona.pos.next.api.client.app.model.PaymentMethodSchema
import net.selsania.korona.pos.next.api.client.app.model.PosSchema
import net.selsania.korona.pos.next.api.client.app.model.ProductSchema
import net.selsania.korona.pos.next.api.client.app.model.ReceiptLayoutConfigurationSchema
import net.selsania.korona.pos.next.api.client.app.model.SalesTaxSchema
import net.selsania.korona.pos.next.api.client.app.model.SectorSchema
import net.selsania.korona.pos.next.api.client.app.model.TagSchema

/**
 * Holds only the client, the base URL and the Json instance, all fixed at construction, so one
 * instance can serve any number of calls. baseUrl is joined to each path by plain string
 * concatenation, so it must not end in a slash; a trailing slash would produce a double slash
 * before "pos-next". The json instance is used only to encode query values, such as the filters
 * list and the tag filter in getProduct. Request and response bodies go through the httpClient's
 * own setBody and body conversion instead.
 */
class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {
    /**
     * @param parameterConfiguration Additional configuration for this function call.
     */
    suspend fun getAccount(parameterConfiguration: GetAccountParameter.() -> Unit = {}): GetAccountResponse {
        // A new parameter object is made for every call, so settings from an earlier call never
        // leak into this one; fields the lambda leaves untouched stay null.
        val parameter = GetAccountParameter()
        parameterConfiguration(parameter)

        // The path is appended to baseUrl as is, for example baseUrl plus
        // "/pos-next/v1/master-data/account", and the builder block below adds the query string.
        val httpResponse = httpClient.get(baseUrl + "/pos-next/v1/master-data/account") {
            // Ktor's parameter() appends nothing when the value is null and otherwise appends
            // value.toString(). So page = 0 and size = 25, with every other field null, give the
            // query "?page=0&size=25", and a page of 0 is still sent.
            this.parameter("page", parameter.page)
            this.parameter("size", parameter.size)
            this.parameter("id", parameter.id)
            this.parameter("number", parameter.number)
            this.parameter("name", parameter.name)
            this.parameter("revision", parameter.revision)
            this.parameter("sort", parameter.sort)
            // Enum values go through toString(), which yields the constant name, so DESCENDING is
            // sent as "sortDirection=DESCENDING". The @SerialName annotations matter only to
            // kotlinx.serialization, and here they match the names anyway.
            this.parameter("sortDirection", parameter.sortDirection)
            // Filters are sent as one JSON-encoded query value
            this.parameter("filters", parameter.filters?.let { json.encodeToString(it) })
        }

        // Only the numeric code is compared, so each code picks exactly one branch. A 404, for
        // example, falls to else and returns with both body fields left null.
        return when (httpResponse.status.value) {
            // body() decodes the downloaded response into the requested type; a body that cannot
            // be converted to MasterDataPageAccountSchema makes the call throw instead of
            // returning a response.
            200 -> GetAccountResponse(httpResponse.status, httpResponse.headers.toMap(), httpResponse.body<MasterDataPageAccountSchema>())
            400 -> GetAccountResponse(httpResponse.status, httpResponse.headers.toMap(), response400Body = httpResponse.body<MasterDataPageErrorSchema>())
            else -> GetAccountResponse(httpResponse.status, httpResponse.headers.toMap())
        }
    }

    /**
     * Sends the account list as the request body and the optional write mode as a query parameter,
     * then decodes the result list only when the server answers with exactly 200.
     */
    public suspend fun postAccount(
        requestBody: List<AccountSchema>?,
    parameterConfiguration: PostAccountParameter.() -> Unit = {}): PostAccountResponse {
        // apply runs the caller's lambda on a new PostAccountParameter and returns that same
        // object, so parameters is already configured.
        val parameters = PostAccountParameter().apply(parameterConfiguration)

        val response = httpClient.post("$baseUrl/pos-next/v1/master-data/account") {
            // When writeMode stays null, no writeMode parameter is sent at all, and the server
            // applies whatever it does without one.
            parameter("writeMode", parameters.writeMode)
            // The list is handed to Ktor with its static type, and the client's content conversion
            // turns it into the request payload; a null list is passed through as null.
            setBody(requestBody)
        }

        // Only 200 counts as success here: a 201 or 204 also falls to else, so response200Body is
        // null even though the request succeeded.
        return when (response.status.value) {

            200 -> PostAccountResponse(httpStatus = response.status,
            headers = response.headers.toMap(), response200Body = response.body<List<AddOrUpdateResultSchema>>())
            else -> PostAccountResponse(httpStatus = response.status,
            headers = response.headers.toMap()
            )
        }
    }

    /**
     * Get the assortment
     *
     * @param parameterConfiguration configures the query parameters of the request
     * @return the status, the headers and, for status 200 or 400, the decoded body
     */
    @Suppress("RemoveExplicitTypeArguments")
    suspend fun getAssortment(parameterConfiguration: GetAssortmentParameter.() -> Unit = {}): GetAssortmentResponse {
        // apply configures the object and returns it, so parameter is ready before the request
        // lambda below reads its fields.
        val parameter: GetAssortmentParameter = GetAssortmentParameter()
            .apply(parameterConfiguration)
        // The query setup is stored as an HttpRequestBuilder lambda first and applied inside the
        // get builder further down. Its fields are read when the lambda runs during the get call,
        // which is after parameterConfiguration has already been applied.
        val requestConfiguration: HttpRequestBuilder.() -> Unit = {

            // set parameter
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("id", parameter.id)
            parameter("number", parameter.number)
            parameter("name", parameter.name)
            parameter("revision", parameter.revision)
            parameter("sort", parameter.sort)
            parameter("sortDirection", parameter.sortDirection)
            parameter("filters", parameter.filters?.let { filters -> json.encodeToString<List<JsonFilterSchema>>(filters) })
        }

        // invoke(this) runs the stored lambda with the get builder as receiver, so the query
        // parameters land on this request.
        val httpResponse = httpClient
            .get("$baseUrl/pos-next/v1/master-data/assortment"){requestConfiguration.invoke(this) }
        // with(httpResponse) makes status and headers readable without a prefix; the branches take
        // their own copies before decoding the body.
        return with(httpResponse) {
            when (status.value) {
                200 -> {
                    val responseStatus = status
                    val responseHeaders = headers.toMap()
                    val result = httpResponse.body<MasterDataPageAssortmentSchema>()
                    GetAssortmentResponse(responseStatus, responseHeaders, response200Body = result)
                }

                400 -> {
                    val responseStatus = status
                    val responseHeaders = headers.toMap()
                    val result = httpResponse.body<MasterDataPageErrorSchema>()
                    GetAssortmentResponse(responseStatus, responseHeaders, response400Body = result)
                }

                else -> {
                    GetAssortmentResponse(status, headers.toMap())
                }
            }
        }
    }

    /**
     * Updates the assortment
     * @param requestBody List of entities of type AssortmentSchema (optional)
     * @param parameterConfiguration A lambda with receiver that can be used to configure operation specific parameters like writeMode for this specific call (optional)
     * @return PostAssortmentResponse carrying the status, the headers and, on status 200, the List<AddOrUpdateResultSchema>
     */
    suspend fun postAssortment(requestBody: List<AssortmentSchema>?, parameterConfiguration: PostAssortmentParameter.() -> Unit = {}): PostAssortmentResponse {
        // Fills a new PostAssortmentParameter through the caller's lambda, then builds the request
        // by hand with an explicit method.
        val parameter = PostAssortmentParameter()
        parameterConfiguration(parameter)
        // request() starts with Ktor's default method, so setting method to Post below is what
        // makes this a POST; without that line the list would go out on a GET.
        val call = httpClient.request {
            method = HttpMethod.Post
            this.url("$baseUrl/pos-next/v1/master-data/assortment")
            this.parameter("writeMode", parameter.writeMode)

            setBody(requestBody)
        }

        // Any status other than 200, including other 2xx codes, takes the else branch, which
        // passes null for the result list.
        if (call.status.value == 200) {
            return PostAssortmentResponse(
                call.status,
                call.headers.toMap(),
                call.body<List<AddOrUpdateResultSchema>>()
            )
        } else {
            return PostAssortmentResponse(
                call.status,
                call.headers.toMap(),
                null
            )
        }
    }

    /**
     * Lists cashiers; the query parameters are the same as for accounts except that
     * GetCashierParameter has no name field, so no name filter can be sent.
     */
    suspend fun getCashier(
        parameterConfiguration: (GetCashierParameter.() -> Unit) = {}
    ): GetCashierResponse {
        val param = GetCashierParameter()
        parameterConfiguration.invoke(param)
        val response = httpClient.get("$baseUrl/pos-next/v1/master-data/cashier") {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            // Filters are sent as one JSON-encoded query parameter
            parameter("filters", param.filters?.let {
                // The serializer for List<JsonFilterSchema> is looked up from the Json instance's
                // serializersModule, so contextual or polymorphic filter types registered in that
                // module are used when encoding.
                val serializer = json.serializersModule.serializer<List<JsonFilterSchema>>()

                json.encodeToString(serializer, it)
            })
        }
        // Each branch returns directly; the 400 branch decodes the error page, and every other
        // non-200 status returns only status and headers.
        when (response.status.value) {
            200 -> {
                return GetCashierResponse(httpStatus = response.status,
                    headers = response.headers.toMap(), response200Body = response.body<MasterDataPageCashierSchema>())
            }
            400 -> {
                return GetCashierResponse(httpStatus = response.status,
                    headers = response.headers.toMap(), response400Body = response.body<MasterDataPageErrorSchema>())
            }
            else -> return GetCashierResponse(httpStatus = response.status,
                headers = response.headers.toMap()
            )
        }
    }

    /**
     * **Change cashier data**
     *
     * This endpoint allows to add or update one or more cashier data.
     * @param requestBody the cashier data to send (optional)
     * @param parameterConfiguration configures the query parameters, e.g. the write mode
     * @return the response status and headers, with the result list only on status 200
     */
    suspend fun postCashier(
        requestBody: kotlin.collections.List<CashierSchema>?,
        parameterConfiguration: PostCashierParameter.() -> Unit = {}
    ): PostCashierResponse {
        // apply runs the lambda and yields the configured PostCashierParameter in one expression.
        val param = PostCashierParameter().apply(parameterConfiguration)

        val response = httpClient.post(baseUrl + "/pos-next/v1/master-data/cashier") {
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }

        // Any status other than 200 is returned without a body
        if (response.status.value != 200) {
            // Reading no body here means a non-200 response with an unexpected payload cannot make
            // the call throw while decoding it.
            return PostCashierResponse(response.status, response.headers.toMap())
        }

        return PostCashierResponse(
            response.status,
            response.headers.toMap(),
            response.body<kotlin.collections.List<AddOrUpdateResultSchema>>()
        )
    }

    /**
     * GET /pos-next/v1/master-data/cashierRole
     *
     * Responses:
     *  - 200: body is a [MasterDataPageCashierRoleSchema]
     *  - 400: body is a [MasterDataPageErrorSchema]
     *  - any other status: no body is read
     *
     * @param parameterConfiguration Configuration lambda to set parameters for the request
     * @return [GetCashierRoleResponse]
     */
    public suspend fun getCashierRole(
        parameterConfiguration: GetCashierRoleParameter.() -> Unit = {},
    ): GetCashierRoleResponse {
        // The parameter object is fully configured before prepareGet captures its fields in the
        // request block.
        val param = GetCashierRoleParameter().apply(parameterConfiguration)

        // prepareGet only builds an HttpStatement; execute() below sends it and downloads the
        // whole response, so body() can still be read afterwards.
        val httpResponse = httpClient.prepareGet {
            url(baseUrl + "/pos-next/v1/master-data/cashierRole")
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("name", param.name)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            // Filters are sent as a JSON-encoded list in a single query parameter
            parameter(
                "filters",
                param.filters?.let { json.encodeToString(ListSerializer(JsonFilterSchema.serializer()),
                        it) },
            )
        }.execute()

        // Returns from inside the when, so exactly one response object is built per call, chosen
        // by the numeric status.
        when (httpResponse.status.value) {
            200 -> return GetCashierRoleResponse(httpStatus = httpResponse.status,
                headers = httpResponse.headers.toMap(), response200Body = httpResponse.body<MasterDataPageCashierRoleSchema>())
            400 -> return GetCashierRoleResponse(httpStatus = httpResponse.status,
                headers = httpResponse.headers.toMap(), response400Body = httpResponse.body<MasterDataPageErrorSchema>())
            else -> return GetCashierRoleResponse(httpStatus = httpResponse.status,
                headers = httpResponse.headers.toMap())
        }
    }

    /**
     * Writes cashier roles; the query, body and status handling match the other POST methods, with
     * the write mode added only when it is set.
     */
    @Suppress("UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER")
    suspend fun postCashierRole(
        requestBody: List<CashierRoleSchema>?,
        parameterConfiguration: PostCashierRoleParameter.() -> Unit = {}
    ): PostCashierRoleResponse {
        val localVariableParameter = PostCashierRoleParameter()
        parameterConfiguration.invoke(localVariableParameter)

        // The full URL is built once here and set on the builder through url(urlString).
        val urlString = baseUrl + "/pos-next/v1/master-data/cashierRole"
        val localVariableBody = requestBody
        val response = httpClient.post {
            url(urlString)
                // Reading writeMode into a local lets the null check smart-cast it; a null write
                // mode leaves the query empty.
                val localVariableWriteMode = localVariableParameter.writeMode
                if (localVariableWriteMode != null) {
                    parameter("writeMode", localVariableWriteMode)
                }
            setBody(localVariableBody)
        }
        // A when without subject: the single condition tests for 200, and anything else returns
        // without reading the body.
        return when {
            response.status.value == 200 -> PostCashierRoleResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response200Body = response.body<List<AddOrUpdateResultSchema>>())
            else -> PostCashierRoleResponse(httpStatus = response.status,
                headers = response.headers.toMap())
        }
    }

    /**
     * Fetches a page of cashier verification requirements; the filters are encoded with an
     * explicitly built ListSerializer rather than the reified encodeToString overload.
     */
    suspend fun getCashierVerificationRequirement(parameterConfiguration: GetCashierVerificationRequirementParameter.() -> Unit = {}): GetCashierVerificationRequirementResponse {
        val param = GetCashierVerificationRequirementParameter(
        )
        parameterConfiguration(param)
        val httpResponse = httpClient.get(baseUrl + "/pos-next/v1/master-data/cashierVerificationRequirement") {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("name", param.name)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            parameter(
                "filters",
                param.filters?.let {
                    json.encodeToString(
                        ListSerializer(net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema.serializer()),
                        it
                    )
                })
        }

        // Status and headers are read once up front and shared by the branches. The else branch
        // still calls toMap() again, which gives an equal map.
        val status = httpResponse.status
        val headers = httpResponse.headers.toMap()
        return when (status.value) {
            200 -> {
                val body = httpResponse.body<net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCashierVerificationRequirementSchema>()
                // Positional arguments: the page goes into response200Body and null into
                // response400Body.
                GetCashierVerificationRequirementResponse(status, headers, body, null)
            }

            400 -> {
                val body = httpResponse.body<net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema>()
                // The order is reversed here: null for the page and the decoded error page as
                // response400Body.
                GetCashierVerificationRequirementResponse(status, headers, null, body)
            }

            else -> {
                GetCashierVerificationRequirementResponse(status, httpResponse.headers.toMap(), null, null)
            }
        }
    }

    suspend fun postCashierVerificationRequirement(
        requestBody: List<CashierVerificationRequirementSchema>?,
        parameterConfiguration: PostCashierVerificationRequirementParameter.() -> Unit ={}
    ): PostCashierVerificationRequirementResponse {
        // also runs the lambda on the new object and returns the object itself, so the configured
        // instance is assigned.
        val parameter: PostCashierVerificationRequirementParameter
        = PostCashierVerificationRequirementParameter().also(parameterConfiguration)

        val response = httpClient.post(this.baseUrl + "/pos-next/v1/master-data/cashierVerificationRequirement") {
            parameter("writeMode", parameter.writeMode)
            setBody(requestBody)

        }
        // HttpStatusCode.OK.value is 200, so this is the same check as the literal 200 used
        // elsewhere.
        return if (response.status.value == HttpStatusCode.OK.value) {
            PostCashierVerificationRequirementResponse(response.status, response.headers.toMap(), response.body<List<AddOrUpdateResultSchema>>())
        } else {
            PostCashierVerificationRequirementResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Fetches the commodity group master data.
     * @param parameterConfiguration configures the query parameters of the request
     * @return the status and headers of the response, with the parsed body for status 200
     *         or the parsed error body for status 400
     */
    suspend fun getCommodityGroup(parameterConfiguration: GetCommodityGroupParameter.() -> Unit = {}): GetCommodityGroupResponse {
        // Creates the parameter object and lets the caller's lambda set its fields before the
        // request is built.
        val param = GetCommodityGroupParameter()
        parameterConfiguration(param)
        val localVarResponse = httpClient.get("$baseUrl/pos-next/v1/master-data/commodityGroup") {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("name", param.name)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            // The filter list is sent as a single JSON-encoded query parameter
            parameter("filters", param.filters?.let { json.encodeToString(it) })
        }
        // 200 is passed positionally as response200Body, while 400 uses the named response400Body
        // because the third position belongs to the page body.
        return when (localVarResponse.status.value) {
            200 -> GetCommodityGroupResponse(localVarResponse.status, localVarResponse.headers.toMap(), localVarResponse.body<MasterDataPageCommodityGroupSchema>())
            400 -> GetCommodityGroupResponse(localVarResponse.status, localVarResponse.headers.toMap(), response400Body = localVarResponse.body<MasterDataPageErrorSchema>())
            else -> GetCommodityGroupResponse(localVarResponse.status, localVarResponse.headers.toMap())
        }
    }

    /**
     * Writes commodity groups with the usual POST pattern: optional writeMode query, list body,
     * and a result list only on status 200.
     */
    suspend fun postCommodityGroup(requestBody: kotlin.collections.List<net.selsania.korona.pos.next.api.client.app.model.CommodityGroupSchema>?, parameterConfiguration: PostCommodityGroupParameter.() -> kotlin.Unit = {}): PostCommodityGroupResponse {
        val parameter = PostCommodityGroupParameter().apply(parameterConfiguration)
        val response = httpClient.post("${this.baseUrl}/pos-next/v1/master-data/commodityGroup") {
            parameter("writeMode", parameter.writeMode)
            setBody(requestBody)
        }
        return when (response.status.value) {
            // The result list is decoded only in this branch, so a non-200 body is never read or
            // parsed.
            200 -> PostCommodityGroupResponse(response.status, response.headers.toMap(), response.body<kotlin.collections.List<net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema>>())
            // Any other status carries no parsed result
            else -> PostCommodityGroupResponse(response.status, response.headers.toMap())
        }
    }

    /**
        *
        * 200 - Success
        * 400 - Erroneous request with custom application status code definition
        * 0 - Default error response.
        *
        * @param [parameterConfiguration] Provide additional parameters such as query parameters (Optional)
        * @return [GetCurrencyResponse]
        */
        public suspend fun getCurrency(parameterConfiguration: GetCurrencyParameter.() -> Unit = {
        }): GetCurrencyResponse {
            // The parameter object gets its values from the lambda before any of them are read
            // below.
            val param: GetCurrencyParameter = GetCurrencyParameter()
            parameterConfiguration.invoke(param)

            // request() with the URL string and no method set here; the block below fills the
            // query and then sets the method.
            val result = httpClient.request("$baseUrl/pos-next/v1/master-data/currency") {
                url {
                    // The query is filled from inside the url block, but parameter() still
                    // resolves to the request builder's extension. The explicit ?.toString() keeps
                    // null as null, so unset fields are still left out, and a set value is sent in
                    // the same string form as elsewhere.
                    parameter("page", param.page?.toString())
                    parameter("size", param.size?.toString())
                    parameter("id", param.id?.toString())
                    parameter("number", param.number?.toString())
                    parameter("name", param.name?.toString())
                    parameter("revision", param.revision?.toString())
                    parameter("sort", param.sort?.toString())
                    parameter("sortDirection", param.sortDirection?.toString())
                    parameter("filters", param.filters?.let {  json.encodeToString<List<JsonFilterSchema>>(kotlinx.serialization.builtins.ListSerializer(JsonFilterSchema.serializer()), it)  })
                }
                // The method is set after the URL and query, which is fine because nothing is sent
                // until the block finishes; without this line the request would use Ktor's default
                // method.
                method = HttpMethod.Get
            }

    // Every branch returns, so the when decides the whole result; only 200 and 400 read the body.
    when(result.status.value) {
        200 -> return GetCurrencyResponse(
    result.status, 
    result.headers.toMap(),
    result.body<MasterDataPageCurrencySchema>())
        // Positional call: null fills response200Body so the error page lands in response400Body.
        400 -> return GetCurrencyResponse(
    result.status, 
    result.headers.toMap(),
    null, 
    result.body<MasterDataPageErrorSchema>())

                else -> {
                    return GetCurrencyResponse(result.status, result.headers.toMap())
                }
            }
        }

    /**
     * Posts a List of Currency entities to the Master Data section.
     * @param requestBody the currencies to post; null sends an empty body
     * @param parameterConfiguration A lambda to configure the parameter for the request
     * @return [PostCurrencyResponse]
     */
    suspend fun postCurrency(requestBody: List<CurrencySchema>?, parameterConfiguration: PostCurrencyParameter.() -> Unit = {}): PostCurrencyResponse {
        // invoke(parameter) calls the receiver lambda with the new object as its receiver, which
        // is the same as parameter.parameterConfiguration().
        val parameter = PostCurrencyParameter()
        parameterConfiguration.invoke(parameter)
        val response = httpClient.post {
            url(baseUrl + "/pos-next/v1/master-data/currency")
            parameter("writeMode", parameter.writeMode)
            setBody(requestBody)
        }
        // The else branch passes null explicitly, which matches the constructor default for
        // response200Body.
        return when (response.status.value) {
            200 -> PostCurrencyResponse(response.status, response.headers.toMap(), response.body<List<AddOrUpdateResultSchema>>())
            else -> PostCurrencyResponse(response.status, response.headers.toMap(), null)
        }
    }

    /**
     * get page of customer master data
     */
    @kotlin.Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
    suspend fun getCustomer(parameterConfiguration: GetCustomerParameter.() -> Unit = {}): GetCustomerResponse {
        // Customers are listed with page, size, id, number, revision, sort, direction and filters;
        // GetCustomerParameter has no name field, so there is no name filter.
        val parameter = GetCustomerParameter()
        // also returns the same object, so parameter and param refer to one instance and either
        // name sees the configured values.
        val param = parameter.also(parameterConfiguration)
        val urlString = baseUrl + "/pos-next/v1/master-data/customer"
        // The request is built with request() and an explicit URL, and the method is set at the
        // end of the block.
        val response = httpClient.request {
            url(urlString)
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            // filters are sent as one JSON-encoded query parameter
            parameter("filters", param.filters?.let { json.encodeToString<List<JsonFilterSchema>>(it) })
            // Setting method to Get here is what makes this a GET; the line can stay last because
            // the builder is read only after the block ends.
            method = HttpMethod.Get
        }

        return when (response.status.value) {
            200 -> GetCustomerResponse(response.status, response.headers.toMap(), response.body<MasterDataPageCustomerSchema>())

            // null is passed positionally for the page body so that the error page becomes
            // response400Body.
            400 -> GetCustomerResponse(response.status, response.headers.toMap(), null, response.body<MasterDataPageErrorSchema>())

            else -> GetCustomerResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Posts a list of customers to the master data customer endpoint.
     *
     * @param requestBody customers to send; a null list is sent as an empty body
     * @param parameterConfiguration configures the optional query parameters, such as writeMode
     * @return the status and headers of the response, with the result list when the status is 200
     */
    public suspend fun postCustomer(requestBody: List<CustomerSchema>?, parameterConfiguration: PostCustomerParameter.() -> Unit = {}): PostCustomerResponse {
        // apply both configures the parameter object and hands it back, so the following code
        // reads the caller's write mode.
        val param = PostCustomerParameter().apply(parameterConfiguration)

        val localVariableResponse = httpClient.post("$baseUrl/pos-next/v1/master-data/customer") {
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }

        // An early return for 200; every other status falls through to the response without a body
        // below.
        if (localVariableResponse.status.value == 200) {
            return PostCustomerResponse(httpStatus = localVariableResponse.status,
                    headers = localVariableResponse.headers.toMap(), response200Body = localVariableResponse.body<List<AddOrUpdateResultSchema>>())
        }
        return PostCustomerResponse(httpStatus = localVariableResponse.status,
            headers = localVariableResponse.headers.toMap()
        )
    }

    /**
     * Lists customer groups page by page.
     * A 200 response carries the page, a 400 response the error body; any other status carries neither.
     */
    suspend fun getCustomerGroup(parameterConfiguration: GetCustomerGroupParameter.() -> Unit = {}): GetCustomerGroupResponse {
        // The lambda is called as an extension on the new object, which fills its fields in place.
        val request = GetCustomerGroupParameter()
        request.parameterConfiguration()
        // plus on a String is plain concatenation, the same as baseUrl + path.
        val response = httpClient.get(baseUrl.plus("/pos-next/v1/master-data/customerGroup")) {
            parameter("page", request.page)
            parameter("size", request.size)
            parameter("id", request.id)
            parameter("number", request.number)
            parameter("name", request.name)
            parameter("revision", request.revision)
            parameter("sort", request.sort)
            parameter("sortDirection", request.sortDirection)
            // filters are sent as one JSON-encoded query parameter
            parameter("filters", request.filters?.let { json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), it) })
        }

        return when (response.status.value) {
            200 -> GetCustomerGroupResponse(response.status, response.headers.toMap(), response.body<MasterDataPageCustomerGroupSchema>())
            400 -> GetCustomerGroupResponse(response.status, response.headers.toMap(), null, response.body<MasterDataPageErrorSchema>())
            else -> GetCustomerGroupResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Posts the given customer groups to the master data endpoint, passing the configured write mode as query parameter.
     * The result list is only read when the server answers with status 200.
     */
    @OptIn(InternalAPI::class)
    suspend fun postCustomerGroup(requestBody: List<CustomerGroupSchema>?, parameterConfiguration: PostCustomerGroupParameter.() -> Unit = {}): PostCustomerGroupResponse {
        // Builds the POST statement by hand from an HttpRequestBuilder instead of using
        // httpClient.post, and sets the body and its type information itself.
        val param = PostCustomerGroupParameter()
        parameterConfiguration.invoke(param)

        val url = baseUrl + "/pos-next/v1/master-data/customerGroup"
        // HttpStatement pairs the configured builder with the client, so nothing is sent until
        // execute() is called on it.
        val statement = HttpStatement(HttpRequestBuilder().apply { method = HttpMethod.Post; url(url); parameter("writeMode", param.writeMode); 
            // With no list, the body becomes NullBody, and the type info still names List so the
            // client's body pipeline has a declared type.
            if (requestBody == null) {
                body = NullBody
                // typeOf gives the full List<CustomerGroupSchema>? type. If it throws, the catch
                // keeps only the List class and a null Kotlin type, so the element type is lost
                // for conversion.
                bodyType = TypeInfo(List::class, try { typeOf<List<CustomerGroupSchema>?>() } catch (e: Throwable) { null })
            } else if (requestBody is OutgoingContent) {
                // Content that is already OutgoingContent is sent as is, with no type info, so no
                // conversion step is applied to it.
                body = requestBody
                bodyType = null
            } else {
                // A normal list is stored as the body together with its full type, so the client's
                // content conversion can serialize it.
                body = requestBody
                bodyType = TypeInfo(List::class, try { typeOf<List<CustomerGroupSchema>?>() } catch (e: Throwable) { null })
            }
        }, httpClient)
        // execute() sends the request and downloads the response, which makes the body readable
        // afterwards.
        val response: HttpResponse = statement.execute()
        if (response.status.value == 200) {
            // response.call.body reads through the client call, the same data that response.body
            // would give.
            return PostCustomerGroupResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response200Body = response.call.body<List<AddOrUpdateResultSchema>>())
        }
        return PostCustomerGroupResponse(httpStatus = response.status,
            headers = response.headers.toMap()
        )
    }

    /**
     * GET /pos-next/v1/master-data/externalSystemCall
     *
     * @param parameterConfiguration Dynamic lambda to set parameter
     * @return GetExternalSystemCallResponse
     */
    suspend fun getExternalSystemCall(parameterConfiguration: GetExternalSystemCallParameter.() ->
        Unit = {}
    ): GetExternalSystemCallResponse {
        // apply configures the parameter object and returns it, and path holds the full endpoint
        // URL.
        val parameter = GetExternalSystemCallParameter().apply(parameterConfiguration)
        val path = "$baseUrl/pos-next/v1/master-data/externalSystemCall"
        // The response is passed straight into let, so building and mapping the result is a single
        // expression.
        return httpClient.get(path) {
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("id", parameter.id)
            parameter("number", parameter.number)
            parameter("name", parameter.name)
            parameter("revision", parameter.revision)
            parameter("sort", parameter.sort)
            parameter("sortDirection", parameter.sortDirection)
            // filters are sent as a JSON array
            parameter("filters", parameter.filters?.let{ json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), it) })
        }.let { response ->
            val status = response.status
            // The header map is built once and reused by all three branches.
            val headers = response.headers.toMap()
            when(status.value) {
                // A 200 body is decoded as a single ExternalSystemCallSchema, not as a
                // MasterDataPage type as the other GET methods do, and is stored in
                // response200Body.
                200 -> GetExternalSystemCallResponse(
                    status,
                    headers,
                    response.body<ExternalSystemCallSchema>()
                )
                400 -> GetExternalSystemCallResponse(
                    status,
                    headers,
                    null,
                    response.body<MasterDataPageErrorSchema>()
                )
                else -> GetExternalSystemCallResponse(
                    status,
                    headers
                )
            }
        }
    }

    /**
     * Posts external system calls; writeMode is omitted from the query when it is null, and only a
     * 200 response has its body decoded.
     */
    suspend fun postExternalSystemCall(
        requestBody: List<ExternalSystemCallSchema>?,
        parameterConfiguration: PostExternalSystemCallParameter.() -> Unit = {},
    ): PostExternalSystemCallResponse {
        val param = PostExternalSystemCallParameter().apply(parameterConfiguration)
        val response = httpClient.post(baseUrl + "/pos-next/v1/master-data/externalSystemCall") {
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }
        return when (response.status.value) {
        200->{
                PostExternalSystemCallResponse(response.status, response.headers.toMap(), response.body<List<AddOrUpdateResultSchema>>())
            }
            else->{
                PostExternalSystemCallResponse(response.status, response.headers.toMap())
            }
        }
    }

    /**
     * Requests the static resource of one image by id and returns only status and headers; no
     * query parameters are sent.
     */
    suspend fun getImageIdStatic(id: UUID): GetImageIdStaticResponse {
        // The id is inserted into the path through its string form, the usual hyphenated UUID
        // text, between "image/" and "/static".
        val response = httpClient.get(baseUrl + "/pos-next/v1/master-data/image/${id}/static")
        // The response body is not read; only status and headers are returned
        return when (response.status.value) {
            else->{
                // A when with only an else branch: every status, success or not, returns the same
                // shape of result.
                GetImageIdStaticResponse(response.status, response.headers.toMap())
            }
        }
    }

    /**
     * The GET for images takes the full set of query fields, including name, plus the JSON
     * filters.
     */
    public suspend fun getImage(parameterConfiguration: GetImageParameter.() -> Unit = {}):
            GetImageResponse {
        val parameter = GetImageParameter()
        parameterConfiguration(parameter)

        val uri = "$baseUrl/pos-next/v1/master-data/image"

        // The response is typed explicitly as HttpResponse; the builder block adds one query
        // parameter per non-null field.
        val response: HttpResponse = httpClient.get(uri) {
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("id", parameter.id)
            parameter("number", parameter.number)
            parameter("name", parameter.name)
            parameter("revision", parameter.revision)
            parameter("sort", parameter.sort)
            parameter("sortDirection", parameter.sortDirection)
            // Filters are sent as a JSON-encoded list in a single query parameter
            parameter("filters", parameter.filters?.let { json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), it) })
        }
        // 200 decodes an image page, 400 the error page, and other codes just keep status and
        // headers.
        return when (response.status.value) {
            200 -> GetImageResponse(response.status, response.headers.toMap(), response200Body = response.body<MasterDataPageImageSchema>())
            400 -> GetImageResponse(response.status, response.headers.toMap(), response400Body = response.body<MasterDataPageErrorSchema>())
            else -> GetImageResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * @param requestBody
     * @param parameterConfiguration configures the [PostImageParameter] of the request
     *
     *  **[HTTP_200]**
     *         The request has succeeded.
     */
    suspend fun postImage(requestBody: kotlin.collections.List<ImageSchema>?, parameterConfiguration: PostImageParameter.() -> Unit = {}): PostImageResponse {
        // Builds the POST step by step on an HttpRequestBuilder, then runs it through an
        // HttpStatement.
        val param = PostImageParameter().apply(parameterConfiguration)

        val localVariableHttpMethod = HttpMethod.Post

        // create a new builder for the request
        val localVariableBuilder = HttpRequestBuilder()

        // set the HTTP method for the request
        localVariableBuilder.method = localVariableHttpMethod

        // render the endpoint for the request
        localVariableBuilder.url("${this@Master_dataApi.baseUrl}/pos-next/v1/master-data/image")

        // append query parameters if required
        localVariableBuilder.parameter("writeMode", param.writeMode)

        // The explicit type argument gives setBody the full nullable list type, so content
        // conversion serializes it as a List<ImageSchema>.
        localVariableBuilder.setBody<kotlin.collections.List<ImageSchema>?>(requestBody)

        // Nothing is sent until execute() is called on this statement.
        val localVariableStatement = HttpStatement(localVariableBuilder, httpClient)
        // execute() sends the request and downloads the whole response before returning.
        val localVariableResponse = localVariableStatement.execute()

        return when (localVariableResponse.status.value) {
            200 -> PostImageResponse(localVariableResponse.status, localVariableResponse.headers.toMap(), localVariableResponse.body<kotlin.collections.List<AddOrUpdateResultSchema>>())
            else -> PostImageResponse(localVariableResponse.status, localVariableResponse.headers.toMap())
        }
    }

    /**
     * Fetches a page of info texts from the master data.
     *
     * [parameterConfiguration] fills in the query parameters. The parsed body is returned for 200,
     * the error body for 400, and only status and headers for any other status.
     */
    suspend fun getInfoText(parameterConfiguration: GetInfoTextParameter.() -> Unit = {}): GetInfoTextResponse {
        // Gets a page of info texts; GetInfoTextParameter has no name field, so no name parameter
        // can be set for this endpoint.
        val parameter = GetInfoTextParameter()
        parameterConfiguration.invoke(parameter)

        val response = httpClient.get(baseUrl + "/pos-next/v1/master-data/infoText") {
            parameter(
                "page",
                parameter.page
            )
            parameter(
                "size",
                parameter.size
            )
            parameter(
                "id",
                parameter.id
            )
            parameter(
                "number",
                parameter.number
            )
            parameter(
                "revision",
                parameter.revision
            )
            parameter(
                "sort",
                parameter.sort
            )
            parameter(
                "sortDirection",
                parameter.sortDirection
            )
            // The filter list is sent as a single JSON-encoded query value
            val filters = parameter.filters
            // Both branches end up like the other GET methods: a set list is encoded to JSON, and
            // the else branch passes null, which adds no parameter.
            if (filters != null) {
                // An empty list still counts as set: it is encoded as "[]" and sent as filters=[],
                // while a null list sends nothing.
                val localVariableQuery = json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), filters)
                parameter("filters", localVariableQuery)
            } else {
                parameter("filters", null)
            }
        }

        // Compares against the OK and BadRequest codes, 200 and 400; anything else returns only
        // status and headers.
        return if (response.status.value == HttpStatusCode.OK.value) {
            GetInfoTextResponse(response.status, response.headers.toMap(), response.body<MasterDataPageInfoTextSchema>())
        } else if (response.status.value == HttpStatusCode.BadRequest.value) {
            GetInfoTextResponse(response.status, response.headers.toMap(), response400Body = response.body<MasterDataPageErrorSchema>())
        } else {
            GetInfoTextResponse(response.status, response.headers.toMap())
        }
    }

    // Posts the info texts; the body is only read for a 200 response.
    suspend fun postInfoText(
        requestBody: List<InfoTextSchema>?,
        parameterConfiguration: PostInfoTextParameter.() -> Unit = {},
    ): PostInfoTextResponse {
        // apply configures the parameter object; the request then sends writeMode, if set, and the
        // list body.
        val param = PostInfoTextParameter().apply(parameterConfiguration)
        val httpResponse = httpClient.post("$baseUrl/pos-next/v1/master-data/infoText") {
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }
        return when (httpResponse.status.value) {
            200 -> PostInfoTextResponse(httpStatus = httpResponse.status,
                headers = httpResponse.headers.toMap(), response200Body = httpResponse.body<List<AddOrUpdateResultSchema>>())
            else -> PostInfoTextResponse(httpStatus = httpResponse.status,
                headers = httpResponse.headers.toMap())
        }
    }

    /**
     * Lists languages through prepareGet and execute() instead of get(); the query and status
     * handling match the other GET methods.
     */
    @Suppress("LocalVariableName")
        suspend fun getLanguage(parameterConfiguration: GetLanguageParameter.() -> Unit = {}) : GetLanguageResponse {

    val parameter = GetLanguageParameter()
    parameterConfiguration(parameter)

            // prepareGet builds the statement with the query block, and execute() after the block
            // sends it and downloads the response.
            val httpResponse = httpClient.prepareGet("$baseUrl/pos-next/v1/master-data/language") {

                parameter("page", parameter.page)
    parameter("size", parameter.size)
    parameter("id", parameter.id)
    parameter("number", parameter.number)
    parameter("name", parameter.name)
    parameter("revision", parameter.revision)
    parameter("sort", parameter.sort)
    parameter("sortDirection", parameter.sortDirection)
    // filters are sent as one JSON-encoded query parameter
    parameter("filters", parameter.filters?.let {
        // The reified encodeToString finds the List<JsonFilterSchema> serializer from the type, so
        // a list of two filters becomes one filters value holding a two-element JSON array,
        // percent-encoded in the URL.
        json.encodeToString(it)
    })


            }.execute()
            // The status picks the body type; named arguments keep the 400 body out of the 200
            // slot.
            return when (httpResponse.status.value) {
                    200 -> GetLanguageResponse(httpStatus = httpResponse.status,
                        headers = httpResponse.headers.toMap(), response200Body = httpResponse.body<MasterDataPageLanguageSchema>())

                    400 -> GetLanguageResponse(httpStatus = httpResponse.status,
                        headers = httpResponse.headers.toMap(), response400Body = httpResponse.body<MasterDataPageErrorSchema>())

            else -> GetLanguageResponse(httpStatus = httpResponse.status, headers = httpResponse.headers.toMap())
                }
        }

    suspend fun postLanguage(
        requestBody: List<LanguageSchema>?,
        parameterConfiguration: (PostLanguageParameter.() -> Unit) = {},
    ): PostLanguageResponse {
        // The receiver lambda is called on the new object, which sets writeMode in place.
        val parameters = PostLanguageParameter()
        parameters.parameterConfiguration()
        val httpResponse = httpClient.post(baseUrl + "/pos-next/v1/master-data/language") {
            parameter("writeMode", parameters.writeMode)
            setBody(requestBody)
        }
        // An early return keeps non-200 responses from being decoded as a result list.
        if (httpResponse.status.value != 200) {
            return PostLanguageResponse(httpResponse.status, httpResponse.headers.toMap())
        }
        return PostLanguageResponse(
            httpResponse.status,
            httpResponse.headers.toMap(),
            httpResponse.body<List<AddOrUpdateResultSchema>>(),
        )
    }

    // Builds the request from the parameter object, sends it, and maps the
    // response status to a typed result.
    suspend fun getOrganizationalUnit(parameterConfiguration: (GetOrganizationalUnitParameter.() -> Unit) = {}): GetOrganizationalUnitResponse {
        // Fills a GetOrganizationalUnitParameter, builds the request on a standalone
        // HttpRequestBuilder, and runs it through an HttpStatement.
        val requestParameter = GetOrganizationalUnitParameter()
        requestParameter.parameterConfiguration()
        val requestUrl = baseUrl + "/pos-next/v1/master-data/organizationalUnit"
        // A standalone builder takes the place of the DSL block; its URL, query and method must
        // all be set before the statement is made.
        val httpRequestBuilder = HttpRequestBuilder()
        httpRequestBuilder.url(requestUrl)
        // Each field is added only when set. This gives the same query as passing null to
        // parameter(), so page = 0 and size = 10 yield "?page=0&size=10".
        if (requestParameter.page != null) httpRequestBuilder.parameter("page", requestParameter.page)
        if (requestParameter.size != null) httpRequestBuilder.parameter("size", requestParameter.size)
        if (requestParameter.id != null) httpRequestBuilder.parameter("id", requestParameter.id)
        if (requestParameter.number != null) httpRequestBuilder.parameter("number", requestParameter.number)
        if (requestParameter.name != null) httpRequestBuilder.parameter("name", requestParameter.name)
        if (requestParameter.revision != null) httpRequestBuilder.parameter("revision", requestParameter.revision)
        if (requestParameter.sort != null) httpRequestBuilder.parameter("sort", requestParameter.sort)
        if (requestParameter.sortDirection != null) httpRequestBuilder.parameter("sortDirection", requestParameter.sortDirection)
        // filters has no explicit check because a null let result adds no parameter.
        httpRequestBuilder.parameter("filters", requestParameter.filters?.let { json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), it) })
        // The method is set last; without it the builder would keep Ktor's default method.
        httpRequestBuilder.method = HttpMethod.Get
        // The statement is created and executed in one step, and the downloaded response is
        // returned.
        val httpResponse = HttpStatement(httpRequestBuilder, httpClient).execute()
        // Headers are copied once and shared by all three branches.
        val httpResponseHeaders = httpResponse.headers.toMap()
        return when (httpResponse.status.value) {
            200 -> {
                val masterDataPageOrganizationalUnitSchema = httpResponse.body<MasterDataPageOrganizationalUnitSchema>()
                GetOrganizationalUnitResponse(httpStatus = httpResponse.status, headers = httpResponseHeaders, response200Body = masterDataPageOrganizationalUnitSchema)
            }
            400 -> {
                val masterDataPageErrorSchema = httpResponse.body<MasterDataPageErrorSchema>()
                GetOrganizationalUnitResponse(httpStatus = httpResponse.status, headers = httpResponseHeaders, response400Body = masterDataPageErrorSchema)
            }
            else -> GetOrganizationalUnitResponse(httpStatus = httpResponse.status, headers = httpResponseHeaders)
        }
    }

    /**
     * POST organizational units
     *
     * @param parameterConfiguration A block which configures the parameter object
     * @return the status and headers of the response, and its body if the status is HTTP 200
     */
    public suspend fun postOrganizationalUnit(requestBody: kotlin.collections.List<OrganizationalUnitSchema>?, parameterConfiguration: PostOrganizationalUnitParameter.() -> Unit = {}): PostOrganizationalUnitResponse {
        // apply configures the parameter object before the POST builder reads writeMode.
        val param = PostOrganizationalUnitParameter().apply(parameterConfiguration)
        val response = httpClient.post(baseUrl + "/pos-next/v1/master-data/organizationalUnit") {
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }

        // Any status other than 200 is returned without a body
        if (response.status.value != 200) {
            return PostOrganizationalUnitResponse(response.status, response.headers.toMap())
        }

        // On this path the status is 200, so the result list is decoded and returned together with
        // status and headers.
        val code = response.status
        val map = response.headers.toMap()
        val list = response.body<kotlin.collections.List<AddOrUpdateResultSchema>>()
        return PostOrganizationalUnitResponse(code, map, list)
    }

    /**
     * Builds the GET on a standalone builder, then decodes the body through bodyNullable with
     * explicit type info instead of body<T>().
     */
    suspend fun getPaymentMethod(parameterConfiguration: GetPaymentMethodParameter.() -> Unit = {},
    ): GetPaymentMethodResponse {
        val param = GetPaymentMethodParameter()
        parameterConfiguration(param)
        // The builder starts empty; the URL, every query value and the method are set one by one
        // below.
        val builder = HttpRequestBuilder()
        builder.url(baseUrl + "/pos-next/v1/master-data/paymentMethod")

        builder.parameter("page", param.page)
        builder.parameter("size", param.size)
        builder.parameter("id", param.id)
        builder.parameter("number", param.number)
        builder.parameter("name", param.name)
        builder.parameter("revision", param.revision)
        builder.parameter("sort", param.sort)
        builder.parameter("sortDirection", param.sortDirection)
        // filters are sent as a JSON-encoded list
        builder.parameter("filters", param.filters?.let { json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), it) })

        // Fully qualified HttpMethod, the same type as the imported one; the GET method is set
        // before the statement is created.
        builder.method = io.ktor.http.HttpMethod.Get
        val httpStatement = HttpStatement(builder, httpClient)
        val response = httpStatement.execute()

        when(response.status.value) {

            200 -> {
                // bodyNullable may return null, and the cast to the non-null page type then
                // throws, so a 200 with a null body ends in an exception instead of a response.
                return GetPaymentMethodResponse(response.status, response.headers.toMap(), response.call.bodyNullable(
                    typeInfo<MasterDataPagePaymentMethodSchema>()
                ) as MasterDataPagePaymentMethodSchema)

            }
            400 -> {
                // The same decode-and-cast for the error page: a null 400 body makes the cast
                // throw.
                return GetPaymentMethodResponse(response.status, response.headers.toMap(), response400Body = response.call.bodyNullable(
                    typeInfo<MasterDataPageErrorSchema>()
                ) as MasterDataPageErrorSchema)

            }
            else -> {
                return GetPaymentMethodResponse(response.status, response.headers.toMap())

            }
        }
    }

    /**
     * @param requestBody PaymentMethod
     * @param parameterConfiguration PostPaymentMethodParameter.() -> Unit {}
     * @return PostPaymentMethodResponse
     */
    public suspend fun postPaymentMethod(
        requestBody: kotlin.collections.List<PaymentMethodSchema>?,
        parameterConfiguration: PostPaymentMethodParameter.() -> Unit = {},
    ): PostPaymentMethodResponse {
        // The parameter object is named parameterBuilder, and the receiver lambda sets its
        // writeMode.
        val parameterBuilder = PostPaymentMethodParameter()
        parameterBuilder.parameterConfiguration()

        val response = httpClient.post("${baseUrl}/pos-next/v1/master-data/paymentMethod") {
            parameter("writeMode", parameterBuilder.writeMode)
            setBody(requestBody)
        }

        // Both branches return; the result list is read only for status 200, and the trailing
        // comma in the else call has no effect.
        when(response.status.value) {
            200 -> return PostPaymentMethodResponse(
                response.status,
                response.headers.toMap(),
                response.body<kotlin.collections.List<AddOrUpdateResultSchema>>(),
            )
            else -> return PostPaymentMethodResponse(
                response.status,
                response.headers.toMap(),
            )
        }
    }

    /**
     * Lists POS entries; the empty default lambda leaves all fields null, so a bare call sends no
     * query parameters.
     */
    suspend fun getPos(parameterConfiguration: GetPosParameter.() -> Unit = { }): GetPosResponse {
        val param = GetPosParameter()
        parameterConfiguration(param)
        val response = httpClient.get("$baseUrl/pos-next/v1/master-data/pos") {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("name", param.name)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            parameter("filters", param.filters?.let {
                json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), it)
            })
        }
        return when (response.status.value) {
            // Both body slots are filled positionally, with an explicit null for the unused one,
            // which matches the defaults.
            200 -> GetPosResponse(response.status, response.headers.toMap(), response.body<MasterDataPagePosSchema>(), null)
            400 -> GetPosResponse(response.status, response.headers.toMap(), null, response.body<MasterDataPageErrorSchema>())
            else -> GetPosResponse(response.status, response.headers.toMap(), null, null)
        }
    }

    /**
     * Posts POS master data and returns the per-entry results; on a non-200 status only the
     * status and headers are returned.
     */
    suspend fun postPos(requestBody: List<PosSchema>?, parameterConfiguration: PostPosParameter.() -> Unit = {}): PostPosResponse {
        // The parameter object is configured by calling the lambda with it, which is the same as
        // an extension call on it.
        val parameterObject = PostPosParameter()
        parameterConfiguration(parameterObject)
        val response = httpClient.post("$baseUrl/pos-next/v1/master-data/pos") {

            parameter("writeMode", parameterObject.writeMode)

            setBody(requestBody)
        }

        // Checking membership in a one-element list is the same as comparing with 200: every other
        // status returns at once without reading the body.
        if (response.status.value !in listOf(200)) return PostPosResponse(response.status, response.headers.toMap())

        // On status 200 the result list is read through response.call, the client call behind the
        // response.
        return PostPosResponse(response.status, response.headers.toMap(), response.call.body<List<AddOrUpdateResultSchema>>())
    }

    // Fetches product master data and maps the HTTP response onto a GetProductResponse.
    suspend fun getProduct(parameterConfiguration: GetProductParameter.() -> Unit = {}): GetProductResponse {
        // also runs the configuration on the new object and returns it, so param already holds the
        // caller's settings.
        val param = GetProductParameter().also(parameterConfiguration)
        val response = httpClient.get {
            url("$baseUrl/pos-next/v1/master-data/product")

            // Each simple field is added only when non-null, so the query holds exactly the fields
            // the caller set, in this order.
            param.page?.also {
                parameter("page", it)
            }
            param.size?.also {
                parameter("size", it)
            }
            param.id?.also {
                parameter("id", it)
            }
            param.number?.also {
                parameter("number", it)
            }
            param.name?.also {
                parameter("name", it)
            }
            param.revision?.also {
                parameter("revision", it)
            }
            param.sort?.also {
                parameter("sort", it)
            }
            param.sortDirection?.also {
                parameter("sortDirection", it)
            }
            // Complex filters are sent as JSON-encoded query parameters.
            param.tag?.also {
                // Only getProduct sends a tag parameter: the tag filter is JSON-encoded with the
                // interface's serializer into one query value.
                parameter("tag", json.encodeToString(MasterDataTagFilterSchemaInterface.serializer(), it))
            }
            // The filters list is added last, as one JSON array string, and only when it is
            // non-null.
            param.filters?.also {
                parameter("filters", json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), it))
            }
        }


        // The same three-way split as the other GET methods: page body, error page, or status and
        // headers only.
        return when (response.status.value) {
            200 -> GetProductResponse(httpStatus = response.status, headers = response.headers.toMap(), response200Body = response.body<MasterDataPageProductSchema>())
            400 -> GetProductResponse(httpStatus = response.status, headers = response.headers.toMap(), response400Body = response.body<MasterDataPageErrorSchema>())
            else -> GetProductResponse(httpStatus = response.status, headers = response.headers.toMap())
        }
    }

    /**
    Posts the given products to the master data product endpoint.

    @param requestBody the products to send (optional)
    @param parameterConfiguration sets the query parameters, such as writeMode
    @return PostProductResponse holding status and headers, and the result list on status 200
    */
    suspend fun postProduct(requestBody: List<ProductSchema>?, parameterConfiguration: PostProductParameter.() -> Unit = {}) : PostProductResponse {
        // Fills the PostProductParameter through invoke and sends the products with the optional
        // write mode.
        val localVariableParameter = PostProductParameter()
        parameterConfiguration.invoke(localVariableParameter)

        val response = httpClient.post("$baseUrl/pos-next/v1/master-data/product") {
            parameter("writeMode", localVariableParameter.writeMode)
            setBody(requestBody)
        }

        return when (response.status.value) {
            // Only this branch reads the body; for example a 500 reply returns just its status and
            // headers.
            200 -> PostProductResponse(response.status, response.headers.toMap(), response.body<List<AddOrUpdateResultSchema>>())
            else -> PostProductResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * GET /pos-next/v1/master-data/receiptLayoutConfiguration
     *
     * Fetch Receipt Layout Configurations
     *
     * @param parameterConfiguration configures the optional query parameters
     * @return status and headers, plus the parsed body for 200 and 400 responses
     */
    public suspend fun getReceiptLayoutConfiguration(parameterConfiguration: GetReceiptLayoutConfigurationParameter.() -> Unit = {}): GetReceiptLayoutConfigurationResponse {
        // The lambda fills the parameter object, and the get block copies each field into the
        // query.
        val param = GetReceiptLayoutConfigurationParameter()
        parameterConfiguration(param)
        val response = httpClient.get(baseUrl + "/pos-next/v1/master-data/receiptLayoutConfiguration") {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("name", param.name)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            // Filters are sent as a single JSON-encoded query parameter
            parameter("filters", param.filters?.let { json.encodeToString(it) })
        }
        return when (response.status.value) {
            // The page body is passed positionally as response200Body.
            200 -> GetReceiptLayoutConfigurationResponse(response.status, response.headers.toMap(),
                response.body<MasterDataPageReceiptLayoutConfigurationSchema>())
            400 -> GetReceiptLayoutConfigurationResponse(response.status, response.headers.toMap(), response400Body = response.body<MasterDataPageErrorSchema>())
            else -> GetReceiptLayoutConfigurationResponse(response.status, response.headers.toMap())
        }
    }

    suspend fun postReceiptLayoutConfiguration(
        requestBody: List<ReceiptLayoutConfigurationSchema>?,
        parameterConfiguration: PostReceiptLayoutConfigurationParameter.() -> Unit = {}
    ): PostReceiptLayoutConfigurationResponse {
        // The nested apply calls the lambda with this, which sets the write mode on the new
        // object.
        val param = PostReceiptLayoutConfigurationParameter().apply { parameterConfiguration(this) }
        // A local alias of the request body; it is the same list, handed to setBody below.
        val localVariableBody = requestBody

        val response = httpClient.post(baseUrl + "/pos-next/v1/master-data/receiptLayoutConfiguration") {
            parameter("writeMode", param.writeMode)
            setBody(localVariableBody)
        }

        return when (response.status.value) {
            200 -> {
                PostReceiptLayoutConfigurationResponse(
                    response.status,
                    response.headers.toMap(),
                    response.body<List<AddOrUpdateResultSchema>>()
                )
            }
            else -> {
                PostReceiptLayoutConfigurationResponse(
                    response.status,
                    response.headers.toMap()
                )
            }
        }
    }

    /**
     * Retrieves a page of sales taxes.
     *
     * @param parameterConfiguration sets the query parameters of the request
     * @return [GetSalesTaxResponse] with the status, the headers and the body decoded for status 200 or 400
     */
    suspend fun getSalesTax(parameterConfiguration: GetSalesTaxParameter.() -> Unit = {}): GetSalesTaxResponse {
        // apply configures the parameter object, which is then read inside the builder that
        // HttpStatement executes.
        val param = GetSalesTaxParameter().apply(parameterConfiguration)
        // Named builder and client arguments make the HttpStatement; execute() sends the request
        // and downloads the response.
        val response = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url(baseUrl + "/pos-next/v1/master-data/salesTax")
                parameter("page", param.page)
                parameter("size", param.size)
                parameter("id", param.id)
                parameter("number", param.number)
                parameter("name", param.name)
                parameter("revision", param.revision)
                parameter("sort", param.sort)
                parameter("sortDirection", param.sortDirection)
                // filters is encoded with the reified encodeToString, so a null list sends nothing
                // and a non-null list sends one JSON array string.
                parameter("filters", param.filters?.let { json.encodeToString(it) })
                // The method is set inside the builder before execute() runs.
                method = HttpMethod.Get
            },
            client = httpClient,
        ).execute()
        // The status selects the body type, and other codes keep only status and headers.
        return when (response.status.value) {
            200 -> GetSalesTaxResponse(
                response.status,
                response.headers.toMap(),
                response.body<MasterDataPageSalesTaxSchema>(),
            )
            400 -> GetSalesTaxResponse(
                response.status,
                response.headers.toMap(), response400Body = response.body<MasterDataPageErrorSchema>())
            else -> GetSalesTaxResponse(
                response.status,
                response.headers.toMap(),
            )
        }
    }

    /**
     * Posts sales tax data
     *
     * @param requestBody   (optional) 
     * @param parameterConfiguration parameter configurator
     * @return [PostSalesTaxResponse] result wrapper; its body is only set on status 200.
     */
    public suspend fun postSalesTax(
        requestBody: List<SalesTaxSchema>?,
        parameterConfiguration: PostSalesTaxParameter.() -> Unit = {},
    ): PostSalesTaxResponse {
        // The configured parameter object's writeMode is read in the builder below.
        val parameter = PostSalesTaxParameter().apply(parameterConfiguration)
        val response: HttpResponse = httpClient.post("$baseUrl/pos-next/v1/master-data/salesTax") {
            // this.parameter calls the request builder's extension; the argument
            // parameter.writeMode still reads the local parameter object.
            this.parameter("writeMode", parameter.writeMode)
            setBody(requestBody)
        }
        return when (response.status.value) {
            200 -> PostSalesTaxResponse(response.status, response.headers.toMap(), response.body<List<AddOrUpdateResultSchema>>())
            else -> PostSalesTaxResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Return paged sector master data entries.
     * Responses:
     *  - 200: the paged sectors in [GetSectorResponse.initialSchema].
     *  - 400: the error in [GetSectorResponse.errorSchema].
     *  - any other status: only status and headers.
     *
     * @param parameterConfiguration configures the [GetSectorParameter] for this service call
     * @return [GetSectorResponse]
     */
    public suspend fun getSector(parameterConfiguration: GetSectorParameter.() -> Unit = {}): GetSectorResponse {
        // The parameter object is made with no arguments and then configured by the lambda.
        val _parameter = GetSectorParameter(
        )
        parameterConfiguration(_parameter)
        val response = httpClient.get("$baseUrl/pos-next/v1/master-data/sector"){
            parameter("page", _parameter.page)
            parameter("size", _parameter.size)
            parameter("id", _parameter.id)
            parameter("number", _parameter.number)
            parameter("name", _parameter.name)
            parameter("revision", _parameter.revision)
            parameter("sort", _parameter.sort)
            parameter("sortDirection", _parameter.sortDirection)
            // filters are sent as a JSON-encoded list
            parameter("filters", _parameter.filters?.let { json.encodeToString(it) })

        }
        // Named arguments place the page in response200Body and the error page in response400Body.
        return when(response.status.value){
            200 -> {
                GetSectorResponse(
                    response.status,
                    response.headers.toMap(), response200Body = response.body<MasterDataPageSectorSchema>())
            }
            400 -> {
                GetSectorResponse(
                    response.status,
                    response.headers.toMap(), response400Body = response.body<MasterDataPageErrorSchema>())
            }
            else -> {
                GetSectorResponse(
                    response.status,
                    response.headers.toMap(),
                )
            }
        }
    }

    suspend fun postSector(
        requestBody: List<SectorSchema>?,
        parameterConfiguration: PostSectorParameter.() -> Unit = {},
    ): PostSectorResponse {
        // apply with the lambda called inside it sets the fields on the new PostSectorParameter.
        val param = PostSectorParameter().apply { parameterConfiguration() }

        val urlString = "$baseUrl/pos-next/v1/master-data/sector"

        // run on the response gives direct access to status, headers and body() in the when below.
        return httpClient.post(urlString) {
            // Only added to the query when writeMode is set
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }.run {
            // Only 200 decodes the result list, and other codes return status and headers only.
            when (status.value) {
                200 -> {
                    PostSectorResponse(httpStatus = status,
                        headers = headers.toMap(), response200Body = body<List<AddOrUpdateResultSchema>>())
                }

                else -> {
                    PostSectorResponse(httpStatus = status,
                        headers = headers.toMap())
                }
            }
        }
    }

    /**
     * The configured GetTagParameter supplies the query, and filters use the reified encoder for
     * List<JsonFilterSchema>.
     */
    public suspend fun getTag(parameterConfiguration: GetTagParameter.() -> Unit = {}): GetTagResponse {
        val param = GetTagParameter().apply(parameterConfiguration)
        val response = httpClient.get("$baseUrl/pos-next/v1/master-data/tag") {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("name", param.name)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            // The filter list is sent as a JSON-encoded query parameter.
            parameter("filters", param.filters?.let { json.encodeToString<List<JsonFilterSchema>>(it) })
        }
        // 200 gives the tag page, 400 the error page, and any other code only status and headers.
        return when (response.status.value) {
            200 -> GetTagResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response200Body = response.body<MasterDataPageTagSchema>())

            400 -> GetTagResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response400Body = response.body<MasterDataPageErrorSchema>())

            else -> GetTagResponse(httpStatus = response.status,
                headers = response.headers.toMap()
            )
        }
    }

    /**
     * Add tag
     * @param requestBody List of tags to add
     * @return [PostTagResponse]
     */
    suspend fun postTag(
    	requestBody: List<TagSchema>?,
    	parameterConfiguration: PostTagParameter.() -> Unit = {}
    ) : PostTagResponse {
    	// apply configures the new PostTagParameter and returns it for the request below.
    	val param = PostTagParameter().apply(parameterConfiguration)

    	val response = httpClient.post(baseUrl + "/pos-next/v1/master-data/tag") {
    		parameter("writeMode", param.writeMode)
    		setBody(requestBody)
    	}

    	// Only a 200 response carries a result list
    	if (response.status.value != 200) {
    		// Non-200 responses return early, so the body is never decoded for them.
    		return PostTagResponse(response.status, response.headers.toMap())
    	}

    	val status = response.status
    	val headers = response.headers.toMap()
    	// The declared variable type gives body() its type argument, so the payload is decoded as
    	// a List<AddOrUpdateResultSchema>.
    	val receive: List<AddOrUpdateResultSchema> = response.body()
    	return PostTagResponse(status, headers, receive)
    }

    private fun getAccountDefaultConfiguration(parameter: GetAccountParameter) { }

    private fun postAccountDefaultConfiguration(parameter: PostAccountParameter) { }

    private fun getAssortmentDefaultConfiguration(parameter: GetAssortmentParameter) { }

    private fun postAssortmentDefaultConfiguration(parameter: PostAssortmentParameter) { }

    private fun getCashierDefaultConfiguration(parameter: GetCashierParameter) { }

    private fun postCashierDefaultConfiguration(parameter: PostCashierParameter) { }

    private fun getCashierRoleDefaultConfiguration(parameter: GetCashierRoleParameter) { }

    private fun postCashierRoleDefaultConfiguration(parameter: PostCashierRoleParameter) { }

    private fun getCashierVerificationRequirementDefaultConfiguration(parameter: GetCashierVerificationRequirementParameter) { }

    private fun postCashierVerificationRequirementDefaultConfiguration(parameter: PostCashierVerificationRequirementParameter) { }

    private fun getCommodityGroupDefaultConfiguration(parameter: GetCommodityGroupParameter) { }

    private fun postCommodityGroupDefaultConfiguration(parameter: PostCommodityGroupParameter) { }

    private fun getCurrencyDefaultConfiguration(parameter: GetCurrencyParameter) { }

    private fun postCurrencyDefaultConfiguration(parameter: PostCurrencyParameter) { }

    private fun getCustomerDefaultConfiguration(parameter: GetCustomerParameter) { }

    private fun postCustomerDefaultConfiguration(parameter: PostCustomerParameter) { }

    private fun getCustomerGroupDefaultConfiguration(parameter: GetCustomerGroupParameter) { }

    private fun postCustomerGroupDefaultConfiguration(parameter: PostCustomerGroupParameter) { }

    private fun getExternalSystemCallDefaultConfiguration(parameter: GetExternalSystemCallParameter) { }

    private fun postExternalSystemCallDefaultConfiguration(parameter: PostExternalSystemCallParameter) { }

    private fun getImageDefaultConfiguration(parameter: GetImageParameter) { }

    private fun postImageDefaultConfiguration(parameter: PostImageParameter) { }

    private fun getInfoTextDefaultConfiguration(parameter: GetInfoTextParameter) { }

    private fun postInfoTextDefaultConfiguration(parameter: PostInfoTextParameter) { }

    private fun getLanguageDefaultConfiguration(parameter: GetLanguageParameter) { }

    private fun postLanguageDefaultConfiguration(parameter: PostLanguageParameter) { }

    private fun getOrganizationalUnitDefaultConfiguration(parameter: GetOrganizationalUnitParameter) { }

    private fun postOrganizationalUnitDefaultConfiguration(parameter: PostOrganizationalUnitParameter) { }

    private fun getPaymentMethodDefaultConfiguration(parameter: GetPaymentMethodParameter) { }

    private fun postPaymentMethodDefaultConfiguration(parameter: PostPaymentMethodParameter) { }

    private fun getPosDefaultConfiguration(parameter: GetPosParameter) { }

    private fun postPosDefaultConfiguration(parameter: PostPosParameter) { }

    private fun getProductDefaultConfiguration(parameter: GetProductParameter) { }

    private fun postProductDefaultConfiguration(parameter: PostProductParameter) { }

    private fun getReceiptLayoutConfigurationDefaultConfiguration(parameter: GetReceiptLayoutConfigurationParameter) { }

    private fun postReceiptLayoutConfigurationDefaultConfiguration(parameter: PostReceiptLayoutConfigurationParameter) { }

    private fun getSalesTaxDefaultConfiguration(parameter: GetSalesTaxParameter) { }

    private fun postSalesTaxDefaultConfiguration(parameter: PostSalesTaxParameter) { }

    private fun getSectorDefaultConfiguration(parameter: GetSectorParameter) { }

    private fun postSectorDefaultConfiguration(parameter: PostSectorParameter) { }

    private fun getTagDefaultConfiguration(parameter: GetTagParameter) { }

    /**
     * Direction values for getAccount; in the query they are sent as their constant names through
     * toString().
     */
    public enum class GetAccountSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,

    }

    /**
     * Mutable fields let the configuration lambda assign only what it needs; any field left null
     * is left out of the query by getAccount.
     */
    data class GetAccountParameter(
        var page: Int? = null, 
        var size: Int? = null, 
        var id: UUID? = null, 
        var number: kotlin.String? = null, 
        var name: kotlin.String? = null, 
        var revision: Int? = null, 
        var sort: kotlin.String? = null, 
        var sortDirection: GetAccountSortDirectionEnum? = null, 
        var filters: kotlin.collections.List<JsonFilterSchema>? = null
    )

    /**
     * As filled by getAccount, response200Body is set only for status 200 and response400Body only
     * for 400, so at most one body is non-null.
     */
    data class GetAccountResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageAccountSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null
    )

    /**
     * The write mode is sent as a query parameter through toString(), so ADD_OR_UPDATE goes out as
     * "writeMode=ADD_OR_UPDATE".
     */
    public enum class PostAccountWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,

    }

    /**
     * A null writeMode, the default, makes postAccount send no writeMode parameter.
     */
    data class PostAccountParameter(
        var writeMode: PostAccountWriteModeEnum? = null
    )

    /**
     * response200Body is non-null only after a 200 reply, and headers keep every value of each
     * header name.
     */
    data class PostAccountResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: kotlin.collections.List<AddOrUpdateResultSchema>? = null
    )

    /**
     * Read field by field by getAssortment; a field left null is not sent, and filters goes out as
     * one JSON string.
     */
    data class GetAssortmentParameter(
        /** page **/
        var page: kotlin.Int? = null,
        /** size **/
        var size: kotlin.Int? = null,
        /** id **/
        var id: UUID? = null,
        /** number **/
        var number: kotlin.String? = null,
        /** name **/
        var name: kotlin.String? = null,
        /** revision **/
        var revision: kotlin.Int? = null,
        /** sort **/
        var sort: kotlin.String? = null,
        /** sortDirection **/
        var sortDirection: Master_dataApi.GetAssortmentSortDirectionEnum? = null,
        /** filters **/
        var filters: kotlin.collections.List<JsonFilterSchema>? = null
    )

    /**
     * getAssortment sets response200Body only for 200 and response400Body only for 400.
     */
    data class GetAssortmentResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: net.selsania.korona.pos.next.api.client.app.model.MasterDataPageAssortmentSchema? = null,
        val response400Body: net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema? = null
    )

    /**
     * Values: ASCENDING,DESCENDING
     */
    enum class GetAssortmentSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING;

    }

    /**
     * postAssortment reads only writeMode from this object; null leaves the query empty.
     */
    data class PostAssortmentParameter(
        /** writeMode **/
        var writeMode: Master_dataApi.PostAssortmentWriteModeEnum? = null
    )

    /**
     * The third constructor value is set by postAssortment only when the status is 200; otherwise
     * it is passed as null.
     */
    data class PostAssortmentResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: kotlin.collections.List<net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema>? = null
    )

    /**
     * Values: ADD_OR_REPLACE,ADD_OR_UPDATE,DEFAULT
     */
    enum class PostAssortmentWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT;

    }

    /**
     * Possible enum values
     */
    enum class PostCashierWriteModeEnum {
        /**
         * ADD_OR_REPLACE, ADD_OR_UPDATE and DEFAULT are sent by constant name when postCashier
         * sets writeMode.
         */
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,

    }

    enum class GetCashierSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,

    }

    /**
     * No name field is declared, which is why getCashier sends no name parameter.
     */
    data class GetCashierParameter(
        var page: Int? = null,
        var size: Int? = null,
        var id: UUID? = null,
        var number: String? = null,
        var revision: Int? = null,
        var sort: String? = null,
        var sortDirection: GetCashierSortDirectionEnum? = null,
        var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * response200Body holds the cashier page on 200 and response400Body the error page on 400;
     * both stay null for other codes.
     */
    data class GetCashierResponse(
        val httpStatus: io.ktor.http.HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageCashierSchema?=null,
        val response400Body: MasterDataPageErrorSchema?=null,
    )

    /**
     * The trailing comma is allowed Kotlin syntax; the single writeMode field defaults to null and
     * is then omitted from the query.
     */
    data class PostCashierParameter(
        var writeMode: PostCashierWriteModeEnum? = null,
    )

    /**
     * Filled by postCashier, which sets response200Body only when the status is exactly 200.
     */
    data class PostCashierResponse(
        val httpStatus: io.ktor.http.HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>?=null,
    )

    /**
     * Possible enum values
     */
    enum class GetCashierRoleSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,

    }

    /**
     * Parameters for getCashierRole
     *
     */
    public data class GetCashierRoleParameter (
        /* Page number */
        public var page: kotlin.Int? = null,
        /* Number of results on a page */
        public var size: kotlin.Int? = null,
        /* A primary key */
        public var id: UUID? = null,
        /* Cashier role number */
        public var number: kotlin.String? = null,
        /* Name of the cashier role */
        public var name: kotlin.String? = null,
        /* The revision number of the cashier roles */
        public var revision: kotlin.Int? = null,
        /* Sort by this field */
        public var sort: kotlin.String? = null,
        /* Sort order direction */
        public var sortDirection: GetCashierRoleSortDirectionEnum? = null,
        public var filters: kotlin.collections.List<JsonFilterSchema>? = null,
    )

    /**
     * Response from getCashierRole
     *
     */
    public data class GetCashierRoleResponse (
        /* HTTP response status */
        public val httpStatus: HttpStatusCode,
        /* Response Headers */
        public val headers: Map<String, List<String>>,
        /* Master data list of cashierroles */
        public val response200Body: MasterDataPageCashierRoleSchema? = null,
        /* Master data error response */
        public val response400Body: MasterDataPageErrorSchema? = null,
    )

    /**
     * Possible enum values
     */
    enum class PostCashierRoleWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,

    }

    /**
     * Parameters for postCashierRole
     *
     */
    public data class PostCashierRoleParameter (
        /* Write mode for the uploaded cashier roles */
        public var writeMode: PostCashierRoleWriteModeEnum? = null,
    )

    /**
     * Response from postCashierRole
     *
     */
    public data class PostCashierRoleResponse (
        /* HTTP response status */
        public val httpStatus: HttpStatusCode,
        /* Response Headers */
        public val headers: Map<String, List<String>>,
        /* List of entities that were added or updated */
        public val response200Body: kotlin.collections.List<AddOrUpdateResultSchema>? = null,
    )

    /**
     * Parameters of the request that reads CashierVerificationRequirements.
     * @property page Requested page number of the result.  (optional)
     * @property size Requested amount of verification requirements per page.  (optional)
     * @property id Filters by the &#x60;id&#x60; property of the verification requirement.  (optional)
     * @property number Filters by the &#x60;number&#x60; property.  (optional)
     * @property name Filters by the &#x60;name&#x60; property.  (optional)
     * @property revision Filters by the &#x60;revision&#x60; property.  (optional)
     * @property sort Properties on which the result is sorted.  (optional)
     * @property sortDirection Direction used to sort the result set.  (optional)
     * @property filters Filters that should be applied to the result.  (optional)
     */
    data class GetCashierVerificationRequirementParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var id: UUID? = null,
        var number: kotlin.String? = null,
        var name: kotlin.String? = null,
        var revision: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var sortDirection: GetCashierVerificationRequirementSortDirectionEnum? = null,
        var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * Filled by position in getCashierVerificationRequirement: the third value is the page and the
     * fourth the error page.
     */
    data class GetCashierVerificationRequirementResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageCashierVerificationRequirementSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    /**
     * Parameters of the request that adds or updates CashierVerificationRequirements.
     * @property writeMode The write mode that should be used.  (optional)
     */
    data class PostCashierVerificationRequirementParameter(
        var writeMode: PostCashierVerificationRequirementWriteModeEnum? = null,
    )

    /**
     * postCashierVerificationRequirement fills response200Body only when the status equals
     * HttpStatusCode.OK.
     */
    data class PostCashierVerificationRequirementResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

    /**
     * Possible enum values
     */
    enum class GetCashierVerificationRequirementSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,

    }

    /**
     * Possible enum values
     */
    enum class PostCashierVerificationRequirementWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,

    }

    /**
     * Possible enum values
     */
    enum class GetCommodityGroupSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,

    }

    /**
     * Possible enum values
     */
    enum class PostCommodityGroupWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,

    }

    /**
     * Public mutable fields let callers set any subset inside the configuration lambda; the rest
     * stay null and are not sent.
     */
    public data class GetCommodityGroupParameter(
        public var page: kotlin.Int? = null,
        public var size: kotlin.Int? = null,
        public var id: UUID? = null,
        public var number: kotlin.String? = null,
        public var name: kotlin.String? = null,
        public var revision: kotlin.Int? = null,
        public var sort: kotlin.String? = null,
        public var sortDirection: GetCommodityGroupSortDirectionEnum? = null,
        public var filters: kotlin.collections.List<JsonFilterSchema>? = null,
    )

    /**
     * For 200, getCommodityGroup passes the page positionally as the third value; for 400 it uses
     * the named error slot.
     */
    public data class GetCommodityGroupResponse(
        val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: MasterDataPageCommodityGroupSchema? = null,
        public val response400Body: MasterDataPageErrorSchema? = null,
    )

    /**
     * postCommodityGroup sends this writeMode only when it is not null.
     */
    public data class PostCommodityGroupParameter(
        public var writeMode: PostCommodityGroupWriteModeEnum? = null,
    )

    /**
     * The result list is present only for a 200 reply; other statuses leave it at its null
     * default.
     */
    public data class PostCommodityGroupResponse(
        val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: kotlin.collections.List<AddOrUpdateResultSchema>? = null,
    )

    enum class GetCurrencySortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING

    }

    /**
     * getCurrency reads every field with ?.toString(), so null fields are skipped and the rest are
     * sent as strings.
     */
    data class GetCurrencyParameter(
    /* Page parameter */
    var page: kotlin.Int? = null,
    /* Size parameter */
    var size: kotlin.Int? = null,
    var id: UUID? = null,
    var number: kotlin.String? = null,
    var name: kotlin.String? = null,
    var revision: kotlin.Int? = null,
    /* Optional field name to sort on */
    var sort: kotlin.String? = null,
    /* Optional sort direction */
    var sortDirection: GetCurrencySortDirectionEnum? = null,
    var filters: kotlin.collections.List<JsonFilterSchema>? = null)

    /**
     * The constructor takes status and headers first, then the optional page and error bodies by
     * position.
     */
    data class GetCurrencyResponse(val httpStatus: HttpStatusCode,
                                   val headers: Map<String, List<String>>,
                                   val response200Body: MasterDataPageCurrencySchema? = null,
                                   val response400Body: MasterDataPageErrorSchema? = null)

    /**
     * Possible enum values
     */
    enum class PostCurrencyWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,

    }

    /**
     * A null write mode, the default, adds no writeMode parameter to postCurrency.
     */
    data class PostCurrencyParameter(
    /* The mode used for writing records. */
    var writeMode: PostCurrencyWriteModeEnum? = null)

    /**
     * postCurrency passes null explicitly for non-200 replies, which matches the default.
     */
    data class PostCurrencyResponse(val httpStatus: HttpStatusCode,
                                    val headers: Map<String, List<String>>,
                                    val response200Body: List<AddOrUpdateResultSchema>? = null)

    enum class GetCustomerSortDirectionEnum {
        /**
         * Both constants sit on one line with their serial names; the query still uses the plain
         * constant names.
         */
        @SerialName("ASCENDING") ASCENDING, @SerialName("DESCENDING") DESCENDING

    }

    /**
     * Possible enum values
     */
    enum class PostCustomerWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,

    }

    /**
     * There is no name field here, which is why getCustomer sends no name parameter.
     */
    data class GetCustomerParameter(
        var page: Int? = null,
        var size: Int? = null,
        var id: UUID? = null,
        var number: String? = null,
        var revision: Int? = null,
        var sort: String? = null,
        var sortDirection: GetCustomerSortDirectionEnum? = null,
        var filters: List<JsonFilterSchema>? = null
    )

    /**
     * Positional construction in getCustomer puts null in the page slot for 400 so the error page
     * lands in response400Body.
     */
    data class GetCustomerResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageCustomerSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null
    )

    /**
     * postCustomer reads only writeMode from this object, and null omits it.
     */
    data class PostCustomerParameter(
        var writeMode: PostCustomerWriteModeEnum? = null
    )

    data class PostCustomerResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null
    )

    /**
     * Every field starts as null, so a call with the empty default lambda sends a bare GET with no
     * query string.
     */
    data class GetCustomerGroupParameter(
            var page: Int? = null,
            var size: Int? = null,
            var id: UUID? = null,
            var number: String? = null,
            var name: String? = null,
            var revision: Int? = null,
            var sort: String? = null,
            var sortDirection: GetCustomerGroupSortDirectionEnum? = null,
            var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * At most one of the two body fields is set by getCustomerGroup, depending on whether the
     * status is 200 or 400.
     */
    data class GetCustomerGroupResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageCustomerGroupSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    /**
     * postCustomerGroup adds writeMode to its hand-built request through parameter(), which skips
     * a null value.
     */
    data class PostCustomerGroupParameter(
            var writeMode: PostCustomerGroupWriteModeEnum? = null,
    )

    /**
     * Filled by postCustomerGroup with the result list only when the status is 200.
     */
    data class PostCustomerGroupResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

    enum class GetCustomerGroupSortDirectionEnum {
        @SerialName("ASCENDING")
        ASCENDING,
        @SerialName("DESCENDING")
        DESCENDING,

    }

    /**
     * Passed to the query by toString(), so the query value is the constant name, such as DEFAULT.
     */
    enum class PostCustomerGroupWriteModeEnum {
        @SerialName("ADD_OR_REPLACE")
        ADD_OR_REPLACE,
        @SerialName("ADD_OR_UPDATE")
        ADD_OR_UPDATE,
        @SerialName("DEFAULT")
        DEFAULT,

    }

    enum class GetExternalSystemCallSortDirectionEnum {
        @SerialName(value = "ASCENDING")
        ASCENDING,
        @SerialName(value = "DESCENDING")
        DESCENDING

    }

    enum class PostExternalSystemCallWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE")
        ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE")
        ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT")
        DEFAULT

    }

    /**
     * The field set matches the other paged GET endpoints, including name, with the filters
     * encoded to JSON.
     */
    data class GetExternalSystemCallParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var id: UUID? = null,
        var number: String? = null,
        var name: String? = null,
        var revision: kotlin.Int? = null,
        var sort: String? = null,
        var sortDirection: GetExternalSystemCallSortDirectionEnum? = null,
        var filters: kotlin.collections.List<JsonFilterSchema>? = null,
    )

    /**
     * Unlike the other GET responses, the 200 body here is a single ExternalSystemCallSchema
     * rather than a page type.
     */
    data class GetExternalSystemCallResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ExternalSystemCallSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    /**
     * A null writeMode keeps the query string of postExternalSystemCall empty.
     */
    data class PostExternalSystemCallParameter(
        var writeMode: PostExternalSystemCallWriteModeEnum? = null,
    )

    data class PostExternalSystemCallResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: kotlin.collections.List<AddOrUpdateResultSchema>? = null,
    )

    /**
     * Possible enum values
     */
    enum class GetImageSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,

    }

    /**
     * Possible enum values
     */
    enum class PostImageWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,

    }

    /**
     * Parameter für die Abfrage von Bildern.
     *
     * @param sort Sortierkriterium
     * @param sortDirection Sortier-Richtung
     * @param filters Filter für die Abfrage
     */
    data class GetImageParameter (
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var id: kotlinx.uuid.UUID? = null,
        var number: kotlin.String? = null,
        var name: kotlin.String? = null,
        var revision: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var sortDirection: GetImageSortDirectionEnum? = null,
        var filters: kotlin.collections.List<JsonFilterSchema>? = null,
    )

    /**
     * @param headers **HTTP response headers**
     * @param response200Body Antwort bei Status 200
     * @param response400Body Antwort bei Status 400
     */
    data class GetImageResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageImageSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    /**
     * Parameter für das Schreiben von Bildern.
     *
     * @param writeMode WriteMode beschreibt das Verhalten beim Einfügen von Datensätzen.
     */
    data class PostImageParameter (
        var writeMode: PostImageWriteModeEnum? = null,
    )

    /**
     * @param headers **HTTP response headers**
     * @param response200Body Antwort bei Status 200
     */
    data class PostImageResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: kotlin.collections.List<AddOrUpdateResultSchema>? = null,
    )

    /**
     * @param headers **HTTP response headers**
     */
    data class GetImageIdStaticResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
    )

    /**
     * Possible enum values
     */
    enum class GetInfoTextSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,

    }

    /**
     * Possible enum values
     */
    enum class PostInfoTextWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,

    }

    /**
     * Has no name field, so getInfoText cannot send a name parameter.
     */
    data class GetInfoTextParameter(
        var page: Int? = null,
        var size: Int? = null,
        var id: UUID? = null,
        var number: String? = null,
        var revision: Int? = null,
        var sort: String? = null,
        var sortDirection: GetInfoTextSortDirectionEnum? = null,
        var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * getInfoText fills the page on OK, the error page on BadRequest, and neither otherwise.
     */
    data class GetInfoTextResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageInfoTextSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    data class PostInfoTextParameter(
        var writeMode: PostInfoTextWriteModeEnum? = null,
    )

    data class PostInfoTextResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

    enum class GetLanguageSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,

        @SerialName(value = "DESCENDING") DESCENDING;


    }

    /**
     * All fields default to null, so the prepareGet in getLanguage sends only the fields the
     * lambda sets.
     */
    data class GetLanguageParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var id: UUID? = null,
        var number: kotlin.String? = null,
        var name: kotlin.String? = null,
        var revision: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var sortDirection: GetLanguageSortDirectionEnum? = null,
        var filters: List<JsonFilterSchema>? = null
    )

    /**
     * getLanguage uses named arguments, so response200Body and response400Body are each set only
     * for their own status.
     */
    data class GetLanguageResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageLanguageSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null
    )

    enum class PostLanguageWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,

        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,

        @SerialName(value = "DEFAULT") DEFAULT;


    }

    data class PostLanguageParameter(
        var writeMode: PostLanguageWriteModeEnum? = null
    )

    /**
     * postLanguage adds the result list only on its 200 path, after the early return for other
     * codes.
     */
    data class PostLanguageResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null
    )

    /**
     * Each field is checked for null in getOrganizationalUnit before it is added, so only assigned
     * fields show up in the query.
     */
    data class GetOrganizationalUnitParameter(
        /* Used to specify the page you want to request, note that the first page starts with 0, and then the second with 1 and so forth. */

        var page: kotlin.Int? = null,
        /* Define the page size you want to receive. Example 10.Only 10 results are delivered */

        var size: kotlin.Int? = null,
        /* Filter by uuid. Example: 508248d4-8cd4-4acd-ba20-97ec55c42fef */

        var id: kotlinx.uuid.UUID? = null,
        /* Filter by Hierarchy level. Example: 5 for Shop Level */

        var number: kotlin.String? = null,
        /* Filter by organizational unit name. Example: test */

        var name: kotlin.String? = null,
        /* Filter by revision. Example: 1 */

        var revision: kotlin.Int? = null,
        /* Define the fields which you want to sort, seperated by `,`. Example: number,abbreviation */

        var sort: kotlin.String? = null,
        /* Define the field sort direction, singular or all. Example ASC */

        var sortDirection: GetOrganizationalUnitSortDirectionEnum? = null,
        /* defines complex filters */

        var filters: kotlin.collections.List<JsonFilterSchema>? = null,
    )

    /**
     * getOrganizationalUnit shares one header map copy between the branches and sets at most one
     * body field.
     */
    data class GetOrganizationalUnitResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageOrganizationalUnitSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    /**
     * The one writeMode field is sent by postOrganizationalUnit only when it is not null.
     */
    data class PostOrganizationalUnitParameter(
        /* Defines the exact write behaviour the same number and parent are used to identify units between source target */

        var writeMode: PostOrganizationalUnitWriteModeEnum? = null,
    )

    data class PostOrganizationalUnitResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: kotlin.collections.List<AddOrUpdateResultSchema>? = null,
    )

    @Suppress("ENUM_CLASS_IN_EXTERNAL_DECLARATION_WARNING")
    enum class GetOrganizationalUnitSortDirectionEnum {
        @SerialName("ASCENDING") ASCENDING,
        @SerialName("DESCENDING") DESCENDING,

    }

    @Suppress("ENUM_CLASS_IN_EXTERNAL_DECLARATION_WARNING")
    enum class PostOrganizationalUnitWriteModeEnum {
        @SerialName("ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName("ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName("DEFAULT") DEFAULT,

    }

    public enum class GetPaymentMethodSortDirectionEnum {
        @SerialName("ASCENDING")
        ASCENDING,
        @SerialName("DESCENDING")
        DESCENDING,

    }

    public enum class PostPaymentMethodWriteModeEnum {
        @SerialName("ADD_OR_REPLACE")
        ADD_OR_REPLACE,
        @SerialName("ADD_OR_UPDATE")
        ADD_OR_UPDATE,
        @SerialName("DEFAULT")
        DEFAULT,

    }

    /**
     * getPaymentMethod copies every field onto a standalone builder, where nulls are skipped by
     * parameter().
     */
    public data class GetPaymentMethodParameter(
        public var page: kotlin.Int? = null,
        public var size: kotlin.Int? = null,
        public var id: kotlinx.uuid.UUID? = null,
        public var number: kotlin.String? = null,
        public var name: kotlin.String? = null,
        public var revision: kotlin.Int? = null,
        public var sort: kotlin.String? = null,
        public var sortDirection: GetPaymentMethodSortDirectionEnum? = null,
        public var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * Both body fields are set through a cast in getPaymentMethod, so a response that reaches this
     * object on 200 or 400 holds a non-null body.
     */
    public data class GetPaymentMethodResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPagePaymentMethodSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    public data class PostPaymentMethodParameter(
        public var writeMode: PostPaymentMethodWriteModeEnum? = null,
    )

    public data class PostPaymentMethodResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

    /**
     * Holds the execution data for the GET request of POS master data.
     */
    data class GetPosParameter(

        var page: Int? = null, 
        var size: Int? = null, 
        var id: UUID? = null, 
        var number: String? = null, 
        var name: String? = null, 
        var revision: Int? = null, 
        var sort: String? = null, 
        var sortDirection: GetPosSortDirectionEnum? = null, 
        var filters: List<JsonFilterSchema>? = null
    )

    /**
     * Possible enum values
     */
    enum class GetPosSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,

    }

    /**
     * Contains the response data for the GET request of POS master data.
     */
    data class GetPosResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPagePosSchema? = null, 
        val response400Body: MasterDataPageErrorSchema? = null
    )

    /**
     * Holds the execution data for the POST request of POS master data.
     */
    data class PostPosParameter(

        var writeMode: PostPosWriteModeEnum? = null
    )

    /**
     * Possible enum values
     */
    enum class PostPosWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,

    }

    /**
     * Contains the response data for the POST request of POS master data.
     */
    data class PostPosResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null
    )

    /**
     * Unlike the other paged GET parameters, this one also has a tag filter, which getProduct
     * sends as its own JSON-encoded query value.
     */
    data class GetProductParameter(
        var page: Int? = null,
        var size: Int? = null,
        var id: UUID? = null,
        var number: String? = null,
        var name: String? = null,
        var revision: Int? = null,
        var sort: String? = null,
        var sortDirection: GetProductSortDirectionEnum? = null,
        var tag: MasterDataTagFilterSchemaInterface? = null,
        var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * getProduct fills one of the two bodies by name, chosen by status 200 or 400.
     */
    data class GetProductResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageProductSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null
    )

    /**
     * Possible enum values
     */
    enum class GetProductSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,

    }

    data class PostProductParameter(
        var writeMode: PostProductWriteModeEnum? = null,
    )

    data class PostProductResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

    /**
     * Possible enum values
     */
    enum class PostProductWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,

    }

    /**
     * Read by getReceiptLayoutConfiguration; unset fields add no query parameters.
     */
    data class GetReceiptLayoutConfigurationParameter(
        var page: Int? = null,
        var size: Int? = null,
        var id: UUID? = null,
        var number: String? = null,
        var name: String? = null,
        var revision: Int? = null,
        var sort: String? = null,
        var sortDirection: GetReceiptLayoutConfigurationSortDirectionEnum? = null,
        var filters: List<JsonFilterSchema>? = null
    )

    enum class GetReceiptLayoutConfigurationSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING

    }

    /**
     * The page body is filled positionally for 200, and the error page through the named argument
     * for 400.
     */
    data class GetReceiptLayoutConfigurationResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageReceiptLayoutConfigurationSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null
    )

    /**
     * postReceiptLayoutConfiguration sends this writeMode, if set, as a query parameter.
     */
    data class PostReceiptLayoutConfigurationParameter(
        var writeMode: PostReceiptLayoutConfigurationWriteModeEnum? = null
    )

    /**
     * Possible enum values
     */
    enum class PostReceiptLayoutConfigurationWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,

    }

    data class PostReceiptLayoutConfigurationResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null
    )

    enum class GetSalesTaxSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,

    }

    enum class PostSalesTaxWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,

    }

    /**
     * Read inside the HttpStatement builder of getSalesTax; each non-null field becomes one query
     * parameter.
     */
    public data class GetSalesTaxParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var id: UUID? = null,
        var number: String? = null,
        var name: String? = null,
        var revision: kotlin.Int? = null,
        var sort: String? = null,
        var sortDirection: GetSalesTaxSortDirectionEnum? = null,
        /* Filters applied to the result list */
        var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * Get sales taxes
     * Response holding a page of sales taxes or the error page.
     */
    public data class GetSalesTaxResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageSalesTaxSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    /**
     * The write mode reaches the query by toString(), and null leaves it out.
     */
    public data class PostSalesTaxParameter(
        /* Write mode */
        var writeMode: PostSalesTaxWriteModeEnum? = null,
    )

    /**
     * Create sales taxes
     * Response holding the add-or-update results of the created sales taxes.
     */
    public data class PostSalesTaxResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

    /**
     * Sort directions for getSector, sent by constant name.
     */
    public enum class GetSectorSortDirectionEnum {
        @SerialName(value = "ASCENDING")
        ASCENDING,
        @SerialName(value = "DESCENDING")
        DESCENDING,

    }

    public enum class PostSectorWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE")
        ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE")
        ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT")
        DEFAULT,

    }

    /**
     * getSector copies each field into the query; only non-null values are added.
     */
    public data class GetSectorParameter(
        public var page: Int? = null,
        public var size: Int? = null,
        public var id: UUID? = null,
        public var number: String? = null,
        public var name: String? = null,
        public var revision: Int? = null,
        public var sort: String? = null,
        public var sortDirection: GetSectorSortDirectionEnum? = null,
        public var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * getSector sets response200Body for 200 and response400Body for 400, and neither for other
     * codes.
     */
    public data class GetSectorResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: MasterDataPageSectorSchema? = null,
        public val response400Body: MasterDataPageErrorSchema? = null,
    )

    /**
     * postSector reads only writeMode from this object.
     */
    public data class PostSectorParameter(
        public var writeMode: PostSectorWriteModeEnum? = null,
    )

    /**
     * The result list is filled by postSector only in its 200 branch.
     */
    public data class PostSectorResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

    public enum class GetTagSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,

    }

    /**
     * Possible enum values
     */
    enum class PostTagWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,

    }

    /**
     * getTag encodes filters with the reified List<JsonFilterSchema> encoder and sends the other
     * fields as plain strings.
     */
    public data class GetTagParameter(
        public var page: Int? = null,
        public var size: Int? = null,
        public var id: UUID? = null,
        public var number: String? = null,
        public var name: String? = null,
        public var revision: Int? = null,
        public var sort: String? = null,
        public var sortDirection: GetTagSortDirectionEnum? = null,
        public var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * getTag builds this with named arguments, so each body field is set only for its own status.
     */
    public data class GetTagResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: MasterDataPageTagSchema? = null,
        public val response400Body: MasterDataPageErrorSchema? = null,
    )

    /**
     * postTag fills the result list only after its early return has handled every non-200 status.
     */
    public data class PostTagResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

    /**
     * The write mode is read by postTag and sent only when the caller sets it.
     */
    public data class PostTagParameter(
        public var writeMode: PostTagWriteModeEnum? = null,
    )
}
