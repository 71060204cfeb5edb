/*
 * Exception whose message carries the new update-proxy URL; a null URL prints as null.
 */
package net.selsania.korona.updater.shared.utils

import java.net.URL

class UpdateProxyUrlChangedException(newUrl: URL?) : Exception("Update-Proxy Url changed to $newUrl")
