package net.selsania.korona.pos.next.app.backend.utils

import net.selsania.korona.pos.next.app.appWorkingDir
import net.selsania.korona.pos.next.app.cli.checkInstallation
import net.selsania.korona.pos.next.app.logger

/**
 * Runs the installation check of the app working directory, reading input from stdin,
 * and repeats it until it succeeds.
 */
fun installationCheck(reinitConfig: Boolean) {
    val reader = System.`in`.bufferedReader()
    // use closes the reader, and System.in with it, once the check passes, so stdin can't be read
    // afterwards.
    reader.use {
        // Repeats with no retry limit until the check succeeds.
        while(!checkInstallation(it, appWorkingDir, reinitConfig)) {
            logger.info("⚠ Installation check failed. Please try again.")
        }
    }
}
