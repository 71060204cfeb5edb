/*
 * Loads RSA keys from classpath PEM resources, checks server-issued JWTs and refreshes the
 * update-proxy bearer token. refreshToken posts an authentication request signed with the client
 * private key to the /auth endpoint. It may switch the context's current update-proxy URL to the
 * host that actually answered, then accepts the returned token only if verifyToken confirms its
 * RS256 signature with the update-proxy public key. A path check at the end flags the
 * application's base, bin, .jres and jdk directories.
 */
package net.selsania.korona.updater.shared.utils

import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import io.ktor.client.call.body
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.http.toURI
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyFactory
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import net.selsania.korona.update.serviceauth.KUClientAuthenticationRequest
import net.selsania.korona.updater.shared.client.authClient
import net.selsania.korona.updater.shared.models.JWTokenResponse
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext

/**
 * Empty class whose Class object locates the key resources; relative resource names resolve
 * against this package.
 */
class Security

internal fun getPrivateKey(resource: String): RSAPrivateKey {
    // Drops the BEGIN/END lines, which contain "PRIVATE KEY", and joins the rest into one Base64
    // body; a missing resource gives an empty string instead of null.
    val privateKeyPEM = Security::class.java.getResourceAsStream(resource)?.use { inputStream ->
        inputStream.reader().readLines()
            .filterNot { it.contains("PRIVATE KEY", ignoreCase = true) }
            .joinToString(separator = "")
    } ?: ""

    val encodedPrivateKey = Base64.getDecoder().decode(privateKeyPEM)
    // The decoded bytes must be PKCS#8, otherwise generatePrivate throws.
    val keySpec = PKCS8EncodedKeySpec(encodedPrivateKey)
    val keyFactory = KeyFactory.getInstance("RSA")
    return keyFactory.generatePrivate(keySpec) as RSAPrivateKey
}

internal fun getPublicKey(resource: String): RSAPublicKey {
    val publicKeyPEM = Security::class.java.getResourceAsStream(resource)?.use { inputStream ->
        inputStream.reader().readLines()
            .filterNot { it.contains("PUBLIC KEY", ignoreCase = true) }
            .joinToString(separator = "")
    } ?: ""

    val encodedPublicKey = Base64.getDecoder().decode(publicKeyPEM)
    // Public keys are expected in X.509 SubjectPublicKeyInfo form.
    val keySpec = X509EncodedKeySpec(encodedPublicKey)
    val keyFactory = KeyFactory.getInstance("RSA")
    return keyFactory.generatePublic(keySpec) as RSAPublicKey
}

internal fun verifyToken(token: String?, publicKey: RSAPublicKey): Boolean {
    // Any exception from verification, such as a bad signature or malformed token, is logged and
    // yields false.
    try {
        // Only verification is needed here, so no private key is given.
        val algorithm = Algorithm.RSA256(publicKey, null)
        val verifier = JWT.require(algorithm).build()

        verifier.verify(token)
    } catch (e: Exception) {
        LOG.error("Exception in verifying JWT-Token!", e)

        return false
    }

    return true
}

internal suspend fun UpdateServiceExecutionContext.refreshToken() {
    val response = authClient(this).use { client ->
        client.post("$updateProxyBaseUrl/auth") {
            contentType(ContentType.Application.Json)
            setBody(
                KUClientAuthenticationRequest(
                    posConfig.cloudAccountUid, updateServiceLibVersion, posConfig.cloudPosUid,
                    posConfig.cloudBaseUrl
                ).also {
                    it.sign(clientPrivateKey.value)
                }
            )
        }.also { response ->
            if (response.status.isSuccess()) {
                LOG.debug("Successful auth response from host: {}", response.call.request.url)

                // We get a successful response -> set the correct update-proxy url
                val newUrl = response.call.request.url.toURI().toURL()
                if (newUrl.toBaseUrl() != updateProxyBaseUrl.value.toBaseUrl()) {
                    LOG.debug(
                        "Updating currentUpdateProxyUrl from `{}` to `{}`",
                        currentUpdateProxyUrl,
                        newUrl
                    )
                    currentUpdateProxyUrl = newUrl
                }
            }
        }
    }.body<JWTokenResponse>()

    if (verifyToken(response.token, updateProxyPublicKey.value)) {
        LOG.debug(
            "Successfully verified server JWT-Token signature from update-proxy url: {}",
            currentUpdateProxyUrl
        )

        // The same token fills both the access and refresh slots.
        bearerTokens = BearerTokens(response.token, response.token)
    } else {
        LOG.warn(
            "Failed to verify server JWT-Token signature! -> Flush current update-proxy url: {}",
            currentUpdateProxyUrl
        )

        // The current URL is cleared before throwing, so a redirected host is not kept after a
        // failed check.
        currentUpdateProxyUrl = null

        throw Exception("Failed to verify server JWT-Token signature!")
    }
}

/**
 * isSameFile compares the real files rather than path strings; a missing path matches only an
 * equal one.
 */
internal fun Path.isVitalPOSPath(ctx: UpdateServiceExecutionContext) = listOf(
    ctx.appBaseDir,
    ctx.appBaseDir.resolve("bin"),
    ctx.appBaseDir.resolve(".jres"),
    ctx.appBaseDir.resolve("jdk"),
).any { this == it || Files.exists(this) && Files.exists(it) && Files.isSameFile(this, it) }
