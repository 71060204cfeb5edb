/*
 * Provides the shared "UpdateServiceLib" logger used across the update service.
 */
package net.selsania.korona.updater.svlib.service

import org.slf4j.LoggerFactory

val LOG = LoggerFactory.getLogger("UpdateServiceLib")
