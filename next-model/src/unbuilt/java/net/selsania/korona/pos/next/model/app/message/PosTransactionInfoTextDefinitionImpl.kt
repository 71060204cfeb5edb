/*
 * Implements the JsonSchema.Definition annotation as a runtime object carrying one id, equal to
 * any Definition whose id matches.
 */
package net.selsania.korona.pos.next.model.app.message

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

class PosTransactionInfoTextDefinitionImpl(private val id: String) : JsonSchema.Definition {
  override fun id(): String {
    return this.id
  }

  override fun equals(other: Any?): Boolean {
    if (other !is JsonSchema.Definition) return false

    if (id() != other.id()) return false

    return true
  }

  override fun hashCode(): Int {
    // Annotation hash rule: 127 times the hash of the member name "id", xor the id's own hash.
    var result = "id".hashCode()
    result = 127 * result xor id.hashCode()
    return result
  }

  override fun toString(): String {
    return "@net.selsania.korona.pos.cloud.integration.jss.JsonSchema.Definition(id=$id)"
  }

  override fun annotationType(): Class<*> {
    return JsonSchema.Definition::class.java
  }

}
