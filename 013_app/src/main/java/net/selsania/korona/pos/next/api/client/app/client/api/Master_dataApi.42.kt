package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.TagSchema

/**
 * Every endpoint URL is baseUrl with a fixed path appended as is, so a baseUrl ending in "/"
 * produces a double slash.
 */
class Master_dataApi(
	private val baseUrl: String,
	private val httpClient: HttpClient
) {

	/**
	 * Add tag
	 * @param requestBody List of tags to add
	 * @return [PostTagResponse]
	 */
	suspend fun postTag(
		requestBody: List<TagSchema>?,
		parameterConfiguration: PostTagParameter.() -> Unit = {}
	) : PostTagResponse {
		// A fresh PostTagParameter is built per call and the caller's block is applied to it, so
		// settings never carry over between calls; the default empty block keeps the parameter's
		// own defaults.
		val param = PostTagParameter().apply(parameterConfiguration)

		val response = httpClient.post(baseUrl + "/pos-next/v1/master-data/tag") {
			// Ktor omits a query parameter whose value is null, so a null writeMode sends no
			// writeMode at all.
			parameter("writeMode", param.writeMode)
			setBody(requestBody)
		}

		// Only a 200 response carries a result list
		if (response.status.value != 200) {
			// Any other status, including other 2xx codes such as 201 or 204, returns only status
			// and headers with no result list, so callers must check the status before reading
			// results.
			return PostTagResponse(response.status, response.headers.toMap())
		}

		val status = response.status
		val headers = response.headers.toMap()
		// Deserialization throws if a 200 body cannot be read as a list of
		// AddOrUpdateResultSchema, rather than returning a response.
		val receive: List<AddOrUpdateResultSchema> = response.body()
		return PostTagResponse(status, headers, receive)
	}

	private fun getAccountLambda0(parameter: GetAccountParameter) { }
	private fun postAccountLambda3(parameter: PostAccountParameter) { }
	private fun getAssortmentLambda5(parameter: GetAssortmentParameter) { }
	private fun postAssortmentLambda8(parameter: PostAssortmentParameter) { }
	private fun getCashierLambda10(parameter: GetCashierParameter) { }
	private fun postCashierLambda13(parameter: PostCashierParameter) { }
	private fun getCashierRoleLambda15(parameter: GetCashierRoleParameter) { }
	private fun postCashierRoleLambda18(parameter: PostCashierRoleParameter) { }
	private fun getCashierVerificationRequirementLambda20(parameter: GetCashierVerificationRequirementParameter) { }
	private fun postCashierVerificationRequirementLambda23(parameter: PostCashierVerificationRequirementParameter) { }
	private fun getCommodityGroupLambda25(parameter: GetCommodityGroupParameter) { }
	private fun postCommodityGroupLambda28(parameter: PostCommodityGroupParameter) { }
	private fun getCurrencyLambda30(parameter: GetCurrencyParameter) { }
	private fun postCurrencyLambda33(parameter: PostCurrencyParameter) { }
	private fun getCustomerLambda35(parameter: GetCustomerParameter) { }
	private fun postCustomerLambda38(parameter: PostCustomerParameter) { }
	private fun getCustomerGroupLambda40(parameter: GetCustomerGroupParameter) { }
	private fun postCustomerGroupLambda43(parameter: PostCustomerGroupParameter) { }
	private fun getExternalSystemCallLambda45(parameter: GetExternalSystemCallParameter) { }
	private fun postExternalSystemCallLambda48(parameter: PostExternalSystemCallParameter) { }
	private fun getImageLambda51(parameter: GetImageParameter) { }
	private fun postImageLambda54(parameter: PostImageParameter) { }
	private fun getInfoTextLambda56(parameter: GetInfoTextParameter) { }
	private fun postInfoTextLambda59(parameter: PostInfoTextParameter) { }
	private fun getLanguageLambda61(parameter: GetLanguageParameter) { }
	private fun postLanguageLambda64(parameter: PostLanguageParameter) { }
	private fun getOrganizationalUnitLambda66(parameter: GetOrganizationalUnitParameter) { }
	private fun postOrganizationalUnitLambda69(parameter: PostOrganizationalUnitParameter) { }
	private fun getPaymentMethodLambda71(parameter: GetPaymentMethodParameter) { }
	private fun postPaymentMethodLambda74(parameter: PostPaymentMethodParameter) { }
	private fun getPosLambda76(parameter: GetPosParameter) { }
	private fun postPosLambda79(parameter: PostPosParameter) { }
	private fun getProductLambda81(parameter: GetProductParameter) { }
	private fun postProductLambda85(parameter: PostProductParameter) { }
	private fun getReceiptLayoutConfigurationLambda87(parameter: GetReceiptLayoutConfigurationParameter) { }
	private fun postReceiptLayoutConfigurationLambda90(parameter: PostReceiptLayoutConfigurationParameter) { }
	private fun getSalesTaxLambda92(parameter: GetSalesTaxParameter) { }
	private fun postSalesTaxLambda95(parameter: PostSalesTaxParameter) { }
	private fun getSectorLambda97(parameter: GetSectorParameter) { }
	private fun postSectorLambda100(parameter: PostSectorParameter) { }
	private fun getTagLambda102(parameter: GetTagParameter) { }
}
