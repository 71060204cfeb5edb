/*
 * Chooses which Logback encoder initializeLoggers builds for both console and file output.
 */
package net.selsania.korona.pos.next.shared.utils

public enum class LogFileType {
    DEFAULT, JSON, LOGSTASH
}
