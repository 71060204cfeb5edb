/*
 * Picks the application working directory at startup, ensures it exists, and hands the same path
 * to logging through a shared setting.
 */
package net.selsania.korona.pos.next.app.backend.utils

import java.nio.file.Paths
import net.selsania.korona.pos.next.app.appWorkingDir
import net.selsania.korona.pos.next.core.utils.extensions.ensureExistence
import net.selsania.korona.pos.next.shared.utils.logWorkingDir

fun prepareAppWorkingDir(workingDir: String) {
	// The given directory is used only when the pos.next.installed system property is true;
	// otherwise the current directory is used.
	appWorkingDir = if (System.getProperty("pos.next.installed", "false").toBoolean()) {
		workingDir
	} else {
		"./"
	}

	val appWorkingDirPath = Paths.get(appWorkingDir)

	appWorkingDirPath.ensureExistence(true)

	// This is set after the directory is prepared, so logging points at the directory chosen
	// above.
	logWorkingDir = appWorkingDir
}
