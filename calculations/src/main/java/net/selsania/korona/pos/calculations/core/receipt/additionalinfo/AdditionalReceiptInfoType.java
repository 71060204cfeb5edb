/*
 * Describes an additional-info type: its reference, description, whether an answer is required,
 * the allowed answer options, and a Trigger that decides when the cashier is asked. A trigger is
 * tested against a timestamp and a calculated receipt. Never matches nothing, When checks a
 * Validity window plus receipt attributes, and And requires both of two combinable triggers.
 * cashierInputRequestedBy only delegates to the trigger, so all selection logic sits in the
 * Trigger records.
 */
package net.selsania.korona.pos.calculations.core.receipt.additionalinfo;

import java.io.Serializable;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.Limit;
import net.selsania.korona.pos.calculations.core.SelectionSet;
import net.selsania.korona.pos.calculations.core.masterdata.AdditionalReceiptInfoTypeReference;
import net.selsania.korona.pos.calculations.core.masterdata.CustomerGroupReference;
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference;
import net.selsania.korona.pos.calculations.core.masterdata.PosReference;
import net.selsania.korona.pos.calculations.core.masterdata.TagReference;
import net.selsania.korona.pos.calculations.core.receipt.MasterDataObject;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record AdditionalReceiptInfoType(
        AdditionalReceiptInfoTypeReference reference,
        String description,
        boolean required,
        List<@NonNull String> options,
        Trigger trigger
) implements MasterDataObject<AdditionalReceiptInfoTypeReference>, Serializable {

    /**
     * Sealed, so implementations are limited to the types declared in this file, and each check
     * receives the same time and receipt.
     */
    public sealed interface Trigger extends Serializable {

        boolean matches(OffsetDateTime time, ReceiptResult receipt);

        /**
         * Only combinable triggers can be chained with and(). Never is not Combinable, so it
         * cannot be either side of an And.
         */
        sealed interface Combinable extends Trigger {

            /**
             * Builds a new And that evaluates this trigger first; neither operand is changed.
             */
            default And and(Combinable other) {
                return new And(this, other);
            }

        }

        record Never() implements Trigger {

            @Override
            public boolean matches(OffsetDateTime time, ReceiptResult receipt) {
                return false;
            }

        }

        /**
         * Validity is not itself a Trigger; it is the date and time part that When checks.
         */
        record Validity(
                Limit<@NonNull LocalDate> total,
                SelectionSet.IncludeOrAll<@NonNull DayOfWeek> daysOfWeek,
                SelectionSet.IncludeOrAll<@NonNull Integer> daysOfMonth,
                Limit<@NonNull LocalTime> daily
        ) implements Serializable {

            /**
             * Uses Limit.Unlimited for both ranges and SelectionSet.all() for both day selections.
             */
            public static final Validity UNLIMITED = new Validity(
                    new Limit.Unlimited<>(),
                    SelectionSet.all(),
                    SelectionSet.all(),
                    new Limit.Unlimited<>()
            );

            public Validity {
                Objects.requireNonNull(total);
                Objects.requireNonNull(daysOfWeek);
                Objects.requireNonNull(daysOfMonth);
                Objects.requireNonNull(daily);
            }

            /**
             * All four checks must pass: the calendar date within total, the weekday and the day
             * of month selected, and the time of day within daily. For a Saturday the 15th at
             * 09:30, total must contain the date, daysOfWeek must contain SATURDAY, daysOfMonth
             * must contain 15, and daily must contain 09:30.
             */
            public boolean isValidAt(LocalDateTime dateTime) {

                return total().contains(dateTime.toLocalDate())
                        && daysOfWeek().contains(dateTime.getDayOfWeek())
                        && daysOfMonth().contains(dateTime.getDayOfMonth())
                        && daily().contains(dateTime.toLocalTime());
            }

        }

        record When(
                Validity validity,
                SelectionSet.IncludeOrAll<OrganizationalUnitReference> organizationalUnits,
                SelectionSet<PosReference> poses,
                SelectionSet.IncludeOrAll<CustomerGroupReference> customerGroups,
                Limit<@NonNull Decimal> receiptTotalLimit,
                Limit<@NonNull Decimal> productQuantityLimit,
                SelectionSet.IncludeOrAll<TagReference> tags
        ) implements Combinable {

            public When {
                Objects.requireNonNull(validity);
                Objects.requireNonNull(organizationalUnits);
                Objects.requireNonNull(poses);
                Objects.requireNonNull(customerGroups);
                Objects.requireNonNull(receiptTotalLimit);
                Objects.requireNonNull(productQuantityLimit);
                Objects.requireNonNull(tags);
            }

            /**
             * toLocalDateTime drops the offset, so the validity window is compared with the
             * wall-clock time in the given offset. Organizational units and tags match if any
             * selected entry appears in the receipt's path or tag collection. POS and customer
             * group are looked up directly. All seven conditions must hold, and && stops at the
             * first failure.
             */
            @Override
            public boolean matches(OffsetDateTime time, ReceiptResult receipt) {
                return validity().isValidAt(time.toLocalDateTime())
                        && organizationalUnits().anyMatch(receipt.organizationalUnitPath()::contains)
                        && poses().contains(receipt.pos().reference())
                        && customerGroups().contains(receipt.customerGroup().reference())
                        && receiptTotalLimit().contains(receipt.total().sales().price().value())
                        && productQuantityLimit().contains(receipt.total().sales().quantity())
                        && tags().anyMatch(receipt.tags()::contains);
            }

        }

        /**
         * Conjunction of two combinable triggers. Chaining and() nests these, so a.and(b).and(c)
         * becomes And(And(a, b), c).
         */
        record And(Combinable first, Combinable second) implements Combinable {

            public And {
                Objects.requireNonNull(first);
                Objects.requireNonNull(second);
            }

            /**
             * second is evaluated only when first matches.
             */
            @Override
            public boolean matches(OffsetDateTime time, ReceiptResult receipt) {
                return first.matches(time, receipt) && second.matches(time, receipt);
            }

        }

    }

    public AdditionalReceiptInfoType {
        Objects.requireNonNull(reference);
        Objects.requireNonNull(description);
        Objects.requireNonNull(options);
        Objects.requireNonNull(trigger);
    }

    /**
     * QueryProcess.startFor uses this to choose which types become requests.
     */
    public boolean cashierInputRequestedBy(OffsetDateTime time, ReceiptResult receipt) {
        return trigger.matches(time, receipt);
    }

}
