/*
 * Shared string constants naming the files and directories the updater works with: a properties
 * file, the client jar, JDK and JRE directories, ini files, and the service host and port files.
 */
package net.selsania.korona.updater.shared.constants

const val KORONA_POS_PROPERTIES = "koronaposj.properties"
const val KORONA_POS_JAR_NAME = "koronapos-client.jar"
const val KORONA_POS_JDK_DIRECTORY_NAME = "jdk"
const val KORONA_POS_JRES_DIRECTORY_NAME = ".jres"
const val JAVA_INI = "java.ini"
const val KORONA_POS_BIN_DIRECTORY_NAME = "bin"
const val POS_INFO_PROPERTIES_NAME = "pos-info"
const val CURRENT_JDK_INI_FILENAME = "current_jdk.ini"
const val SERVICE_PORT_FILE = ".service-port"
const val SERVICE_HOST_FILE = ".service-host"
