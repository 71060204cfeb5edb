/*
 * Builds the login background image URL by appending a fixed path to the base URL.
 */
package net.selsania.korona.pos.next.posClient.utils

fun staticBackgroundLoginImageUrl(posNextBaseUrl: String?): String = "$posNextBaseUrl/pos-next/v1/static/background-login"
