/*
 * Reads the info-text documents that match a filter the caller passes in from the given DAO, and
 * converts each one to the calculations InfoText. Each referenced image is fetched by id inside
 * the same transaction, one query per info text, before conversion.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.Image
import cloud.apiv3.store.dao.DocumentDao
import cloud.apiv3.store.dao.ImageDao
import net.selsania.korona.pos.calculations.apiv3.receipt.toCalculations
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder
import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.selectAll

/**
 * Rows with a null document are dropped, and any other document that is not a
 * cloud.apiv3.model.InfoText makes the cast throw ClassCastException.
 */
internal fun Transaction.infoTextsTransaction(
  dao: DocumentDao<*>,
  filter: SqlExpressionBuilder.() -> Op<Boolean>,
  next: PosNext,
): List<InfoText.Defined> =
  dao.selectAll()
    .where(filter)
    .mapNotNull { it[dao.document] }
    .map { infoText ->
      infoText as cloud.apiv3.model.InfoText
      val imageId = infoText.image?.id
      // The referenced image is only resolved when the cache holds images
      val image = if (imageId != null) {
        next.whenContains(Image::class) {
          // The lambda yields the first image document with that id, or null when no row matches.
          ImageDao.selectAll()
            .where { ImageDao.id eq imageId }
            .firstOrNull()
            ?.get(ImageDao.document)
        }
      } else {
        null
      }
      // image is null when the info text carries no image reference.
      infoText.toCalculations(image)
    }
