package net.selsania.korona.pos.next.app.backend.utils

import io.github.vinceglb.autolaunch.AutoLaunch
import net.selsania.korona.pos.next.app.Bootstrap

/**
 * Brings the system auto start entry in line with the configured auto start setting.
 */
suspend fun initAutoStart(appName: String) {
	val autoLaunch = AutoLaunch(appName)

	// Read once, so both checks below compare against the same state.
	val isEnabled = autoLaunch.isEnabled()

	// The entry changes only when it differs from the configured setting.
	if (!isEnabled && Bootstrap.config.application.autoStart) {
		autoLaunch.enable()
	}

	if (isEnabled && !Bootstrap.config.application.autoStart) {
		autoLaunch.disable()
	}
}
