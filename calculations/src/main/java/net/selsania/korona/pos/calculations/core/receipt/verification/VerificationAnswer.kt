/*
 * Creates verification answers stamped with an answer time. Each factory takes the time first but
 * passes it last to the VerificationAnswer constructor. A date-of-birth answer is built either
 * from a date or from an age. A selected-option answer is built from the option text, from a list
 * of options plus an index, or from an OfOptionSelection requirement plus an index. Yes, No and Ok
 * carry only the time.
 */
package net.selsania.korona.pos.calculations.core.receipt.verification

import java.time.LocalDate
import java.time.OffsetDateTime

fun createVerificationAnswerDateOfBirth(
  time: OffsetDateTime,
  dateOfBirth: LocalDate
): VerificationAnswer.DateOfBirth {
  return VerificationAnswer.DateOfBirth(dateOfBirth, time)
}

fun createVerificationAnswerDateOfBirth(
  time: OffsetDateTime,
  age: Int
): VerificationAnswer.DateOfBirth {
  return VerificationAnswer.DateOfBirth(age, time)
}

fun createVerificationAnswerSelectedOption(
  time: OffsetDateTime,
  selectedOption: String
): VerificationAnswer.SelectedOption {
  return VerificationAnswer.SelectedOption(selectedOption, time)
}

fun createVerificationAnswerSelectedOption(
  time: OffsetDateTime,
  answerOptions: List<String>,
  index: Int
): VerificationAnswer.SelectedOption {
  return VerificationAnswer.SelectedOption(answerOptions, index, time)
}

fun createVerificationAnswerSelectedOption(
  time: OffsetDateTime,
  ofOptionSelection: VerificationRequirement.OfOptionSelection,
  index: Int
): VerificationAnswer.SelectedOption {
  return VerificationAnswer.SelectedOption(ofOptionSelection, index, time)
}

fun createVerificationAnswerYes(
  time: OffsetDateTime
): VerificationAnswer.Yes {
  return VerificationAnswer.Yes(time)
}

fun createVerificationAnswerNo(
  time: OffsetDateTime
): VerificationAnswer.No {
  return VerificationAnswer.No(time)
}

fun createVerificationAnswerOk(
  time: OffsetDateTime
): VerificationAnswer.Ok {
  return VerificationAnswer.Ok(time)
}
