package net.selsania.korona.updater.shared.models

/**
 * Shared names for each service program's directories, output logs and pid file.
 */
const val APP_ROOT_DIRECTORY_NAME = "service-programs"
const val APP_EXECUTION_DIRECTORY_NAME = "execution"
const val STDOUT_FILENAME = "stdout.log"
const val STDERR_FILENAME = "stderr.log"
const val PID_FILENAME = "pid"
const val MAX_RESTARTS = 10
