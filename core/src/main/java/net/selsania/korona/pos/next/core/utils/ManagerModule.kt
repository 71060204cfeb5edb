/*
 * Builds a Koin module that registers one singleton for a given class under a caller-chosen
 * qualifier. createSpecificManagerModule and the toModule extension both hand a ManagerModule to
 * Koin's module builder, which runs its invoke against the new Module. invoke matches the class
 * against a fixed set of manager types and registers that type with its matching definition
 * object, passing the same qualifier along. Any other class is registered through a definition
 * built from its primary constructor. Each module holds exactly one definition, so the same class
 * can be bound under several qualifiers by building one module per qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

import net.selsania.korona.pos.next.core.manager.AccountManager
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import net.selsania.korona.pos.next.core.manager.CashierManager
import net.selsania.korona.pos.next.core.manager.CouponManager
import net.selsania.korona.pos.next.core.manager.CustomerManager
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import net.selsania.korona.pos.next.core.manager.EntryManager
import net.selsania.korona.pos.next.core.manager.ExportManager
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import net.selsania.korona.pos.next.core.manager.JobManager
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import net.selsania.korona.pos.next.core.manager.PaymentManager
import net.selsania.korona.pos.next.core.manager.PosManager
import net.selsania.korona.pos.next.core.manager.ProducerManager
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.core.manager.VerificationManager
import net.selsania.korona.pos.next.core.manager.VoucherManager

import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.dsl.module

/**
 * A Koin module holding the single definition of the given manager class under the qualifier.
 */
fun createSpecificManagerModule(qualifier: Qualifier, kClass: KClass<*>): Module =
    module(moduleDeclaration = ManagerModule(kClass, qualifier))

/**
 * Extension form of createSpecificManagerModule with the receiver as the class, so callers can
 * write AccountManager::class.toModule(qualifier); note the argument order is swapped relative to
 * that function.
 */
fun KClass<*>.toModule(qualifier: Qualifier): Module = createSpecificManagerModule(qualifier, this)

/**
 * Serves as the declaration block Koin runs against a fresh Module; both fields are read-only, so
 * one instance always describes the same class and qualifier.
 */
class ManagerModule (
    private val toModule: KClass<*>,
    private val qualifier: Qualifier,
): (Module) -> Unit {

    override fun invoke(module: Module) {
        // Class literals are compared by equality, so only the exact manager class matches a
        // branch; a subclass or implementing class falls through to the constructor-based else
        // branch.
        when (toModule) {
            // The explicit type argument binds the instance under the manager type itself, so it
            // resolves as get<AccountManager>(qualifier); every branch below follows this pattern.
            AccountManager::class -> module.single<AccountManager>(
                qualifier = qualifier,
                definition = AccountManagerDefinition(qualifier)
            )
            CalculationsManager::class -> module.single<CalculationsManager>(
                qualifier = qualifier,
                definition = CalculationsManagerDefinition(qualifier)
            )
            CashierManager::class -> module.single<CashierManager>(
                qualifier = qualifier,
                definition = CashierManagerDefinition(qualifier)
            )
            CouponManager::class -> module.single<CouponManager>(
                qualifier = qualifier,
                definition = CouponManagerDefinition(qualifier)
            )
            CustomerManager::class -> module.single<CustomerManager>(
                qualifier = qualifier,
                definition = CustomerManagerDefinition(qualifier)
            )
            DeviceManager::class -> module.single<DeviceManager>(
                qualifier = qualifier,
                definition = DeviceManagerDefinition(qualifier)
            )
            EndOfDayStatementManager::class -> module.single<EndOfDayStatementManager>(
                qualifier = qualifier,
                definition = EndOfDayStatementManagerDefinition(qualifier)
            )
            EntryManager::class -> module.single<EntryManager>(
                qualifier = qualifier,
                definition = EntryManagerDefinition(qualifier)
            )
            ExportManager::class -> module.single<ExportManager>(
                qualifier = qualifier,
                definition = ExportManagerDefinition(qualifier)
            )
            FiscalizationManager::class -> module.single<FiscalizationManager>(
                qualifier = qualifier,
                definition = FiscalizationManagerDefinition(qualifier)
            )
            JobManager::class -> module.single<JobManager>(
                qualifier = qualifier,
                definition = JobManagerDefinition(qualifier)
            )
            NumberParserManager::class -> module.single<NumberParserManager>(
                qualifier = qualifier,
                definition = NumberParserManagerDefinition(qualifier)
            )
            PaymentManager::class -> module.single<PaymentManager>(
                qualifier = qualifier,
                definition = PaymentManagerDefinition(qualifier)
            )
            PosManager::class -> module.single<PosManager>(
                qualifier = qualifier,
                definition = PosManagerDefinition(qualifier)
            )
            ProducerManager::class -> module.single<ProducerManager>(
                qualifier = qualifier,
                definition = ProducerManagerDefinition(qualifier)
            )
            SaleManager::class -> module.single<SaleManager>(
                qualifier = qualifier,
                definition = SaleManagerDefinition(qualifier)
            )
            TransactionManager::class -> module.single<TransactionManager>(
                qualifier = qualifier,
                definition = TransactionManagerDefinition(qualifier)
            )
            VerificationManager::class -> module.single<VerificationManager>(
                qualifier = qualifier,
                definition = VerificationManagerDefinition(qualifier)
            )
            // Last named case; a new manager type that needs its own definition object must get a
            // branch here, otherwise it is built by reflection in the else branch.
            VoucherManager::class -> module.single<VoucherManager>(
                qualifier = qualifier,
                definition = VoucherManagerDefinition(qualifier)
            )
            else -> {
                // Any other class is built through its primary constructor
                val constructor = toModule.primaryConstructor ?: throw IllegalArgumentException("No primary constructor found for $toModule")
                // Reached only when a primary constructor exists; a class without one, such as an
                // interface, makes invoke throw IllegalArgumentException while the module is being
                // built, before anything is registered. Like the named branches it uses single, so
                // Koin keeps one instance for this class and qualifier per container.
                module.single(qualifier, definition = ConstructorDefinition(constructor, qualifier))
            }
        }
    }
}
