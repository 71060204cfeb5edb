/*
 * Builds a runtime instance of the JsonSchema.Description annotation around an array of lines,
 * with equality, hashing and text output based on the array's contents.
 */
package net.selsania.korona.pos.next.model.app.message

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

class PosTransactionAccountTransactionDescriptionImpl(private val lines: Array<String>) : JsonSchema.Description {
  override fun lines(): Array<String> {
    return this.lines
  }

  override fun equals(other: Any?): Boolean {
    // Any Description with equal line contents counts as equal, so this object can match a
    // declared annotation.
    if (other !is JsonSchema.Description) return false

    if (!lines().contentEquals(other.lines())) return false

    return true
  }

  override fun hashCode(): Int {
    // Annotation hash rule: (127 times the hash of the name "lines") xor the array's content hash.
    var result = "lines".hashCode()
    result = 127 * result xor lines.contentHashCode()
    return result
  }

  override fun toString(): String {
    return "@net.selsania.korona.pos.cloud.integration.jss.JsonSchema.Description(lines=${lines.contentToString()})"
  }

  override fun annotationType(): Class<*> {
    return JsonSchema.Description::class.java
  }

}
