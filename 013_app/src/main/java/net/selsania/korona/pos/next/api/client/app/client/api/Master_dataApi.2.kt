package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AccountSchema
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema

/**
 * Relative paths are appended to baseUrl.
 */
public class Master_dataApi(
  private val httpClient: HttpClient,
  private val baseUrl: String
) {

  public suspend fun postAccount(
      requestBody: List<AccountSchema>?,
  parameterConfiguration: PostAccountParameter.() -> Unit = {}): PostAccountResponse {
      // Defaults come from PostAccountParameter and the caller's block may override them.
      val parameters = PostAccountParameter().apply(parameterConfiguration)

      val response = httpClient.post("$baseUrl/pos-next/v1/master-data/account") {
          parameter("writeMode", parameters.writeMode)
          setBody(requestBody)
      }

      // Only a 200 response body is read as a list of AddOrUpdateResultSchema; any other status
      // returns just status and headers, with no body.
      return when (response.status.value) {
          
          200 -> PostAccountResponse(
          status = response.status,
          headers = response.headers.toMap(),
          body = response.body<List<AddOrUpdateResultSchema>>()
          )
          else -> PostAccountResponse(
          status = response.status,
          headers = response.headers.toMap()
          )
      }
  }

}
