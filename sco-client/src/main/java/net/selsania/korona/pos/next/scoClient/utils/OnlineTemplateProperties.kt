package net.selsania.korona.pos.next.scoClient.utils

/**
 * The properties required to create an online template.
 *
 * @param url The url to the template.
 * @param basicAuthUser The username for basic authentication.
 * @param basicAuthPassword The password for basic authentication.
 */
data class OnlineTemplateProperties(val url: String, val basicAuthUser: String?, val basicAuthPassword: String?)
