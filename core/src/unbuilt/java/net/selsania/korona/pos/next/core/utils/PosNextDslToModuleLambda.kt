/*
 * Turns a class and an optional Koin qualifier into a lambda that registers one singleton
 * definition for that class in a Module. For the listed manager types it uses a hand-written
 * factory. For any other class it falls back to reflection over the class's primary constructor.
 * The same qualifier tags both the definition and every dependency lookup inside it, so those
 * dependencies must be registered under that qualifier as well.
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
import org.koin.dsl.binds

/**
 * Because it implements (Module) -> Unit, an instance can be applied to any Module, and each
 * application adds one more definition for kClass.
 */
class PosNextDslToModuleLambda(private val kClass: KClass<*>, private val qualifier: Qualifier?) : ((Module) -> Unit) {
    override fun invoke(module: Module) {
        // The when compares KClass values by equality, so only these exact classes take the direct
        // branches; a subclass or interface of a manager goes to the reflective else branch.
        when (kClass) {
            // Each manager is built from one constructor argument whose type get infers from that
            // parameter; the lookup uses the same qualifier and runs when the singleton is first
            // created, not when the module is set up.
            AccountManager::class -> module.single(qualifier) { AccountManager(get(qualifier)) }
            CalculationsManager::class -> module.single(qualifier) { CalculationsManager(get(qualifier)) }
            CashierManager::class -> module.single(qualifier) { CashierManager(get(qualifier)) }
            CouponManager::class -> module.single(qualifier) { CouponManager(get(qualifier)) }
            CustomerManager::class -> module.single(qualifier) { CustomerManager(get(qualifier)) }
            DeviceManager::class -> module.single(qualifier) { DeviceManager(get(qualifier)) }
            EndOfDayStatementManager::class -> module.single(qualifier) { EndOfDayStatementManager(get(qualifier)) }
            EntryManager::class -> module.single(qualifier) { EntryManager(get(qualifier)) }
            ExportManager::class -> module.single(qualifier) { ExportManager(get(qualifier)) }
            FiscalizationManager::class -> module.single(qualifier) { FiscalizationManager(get(qualifier)) }
            JobManager::class -> module.single(qualifier) { JobManager(get(qualifier)) }
            NumberParserManager::class -> module.single(qualifier) { NumberParserManager(get(qualifier)) }
            PaymentManager::class -> module.single(qualifier) { PaymentManager(get(qualifier)) }
            PosManager::class -> module.single(qualifier) { PosManager(get(qualifier)) }
            ProducerManager::class -> module.single(qualifier) { ProducerManager(get(qualifier)) }
            SaleManager::class -> module.single(qualifier) { SaleManager(get(qualifier)) }
            TransactionManager::class -> module.single(qualifier) { TransactionManager(get(qualifier)) }
            VerificationManager::class -> module.single(qualifier) { VerificationManager(get(qualifier)) }
            VoucherManager::class -> module.single(qualifier) { VoucherManager(get(qualifier)) }
            else -> {
                // The primary constructor is looked up as soon as invoke runs, so a class without
                // one fails while the module is being configured, not on first injection.
                val constructor = kClass.primaryConstructor
                    ?: throw IllegalArgumentException("No primary constructor found for $kClass")
                // Any other class is built through its primary constructor, resolving each parameter from the scope
                module.single(qualifier) {
                    // Each argument is resolved only by its parameter's declared class: a
                    // parameter typed PaymentManager asks for PaymentManager under qualifier, and
                    // type arguments are dropped. The definition's inferred type is Any, so binds
                    // adds kClass as a secondary type that lookups by that class can find.
                    constructor.call(*constructor.parameters.map { parameter ->
                        get<Any>(parameter.type.classifier as KClass<*>, qualifier)
                    }.toTypedArray())
                } binds arrayOf(kClass)
            }
        }
    }
}
