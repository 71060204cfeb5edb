package net.selsania.korona.pos.next.app.backend.utils

import io.github.vinceglb.autolaunch.AutoLaunch
import net.selsania.korona.pos.next.app.Bootstrap

/**
 * Brings the system auto start entry in line with the configured auto start setting, or with
 * [autoStart] where the command line gives one.
 */
suspend fun initAutoStart(appName: String, autoStart: Boolean = Bootstrap.config.application.autoStart) {
	val autoLaunch = AutoLaunch(appName)

	// Read once, so both checks below compare against the same state.
	val isEnabled = autoLaunch.isEnabled()

	// The entry changes only when it differs from the configured setting.
	if (!isEnabled && autoStart) {
		autoLaunch.enable()
	}

	if (isEnabled && !autoStart) {
		autoLaunch.disable()
	}
}
