/*
 * Adds one manager type as a root-scope singleton to a Koin module, and is itself a function that
 * takes the module. The stored class and qualifier choose the path. A class equal to one of the
 * listed managers is paired with its own definition class, and any other class is built from its
 * reflected primary constructor. On either path, invoke builds a BeanDefinition, wraps it in a
 * SingleInstanceFactory, indexes it in the module and, for an eager module, queues it for creation
 * at start. The object holds only the class and the qualifier, so it can be applied to more than
 * one module.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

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

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.core.registry.ScopeRegistry

/**
 * Registers the given manager class as a singleton in a Koin module; unknown
 * classes are built through their primary constructor.
 */
class ManagerModuleDefinition (
    private val kclass: KClass<*>,
    private val qualifier: Qualifier?
) : (Module) -> Unit {

    /**
     * Each call adds exactly one singleton definition to the given module. Registering the same
     * class with the same qualifier twice hits the same index key, and the result then depends on
     * the module's override settings in Koin.
     */
    override fun invoke(module: Module) {

        // KClass values are compared by equality, so only these exact classes take a dedicated
        // branch. A subclass or an implementation of a listed manager falls through to the
        // constructor-based else branch.
        when (kclass) {
            // Every listed manager branch follows the same steps: root scope, single-instance
            // factory, primary type equal to the manager class, no secondary types. Only the
            // manager type and its definition class differ, so a change to these steps has to be
            // made in all branches alike.
            AccountManager::class -> {
                // primaryType is the literal class that matched the when subject, so it equals
                // kclass, and the key is the one the else branch would build for this class. Only
                // the object that builds the instance differs. For example, AccountManager::class
                // with a null qualifier ends up under AccountManager with no qualifier.
                val primaryType = AccountManager::class
                // The qualifier goes both to the definition object and into the bean key. A
                // manager registered with a qualifier is therefore resolved only by asking with
                // that same qualifier, and a null qualifier gives the default unqualified binding.
                val definition = AccountManagerDefinition(qualifier)
                // Registers the bean in the root scope, so it is not tied to any custom scope's
                // lifetime.
                val scope = ScopeRegistry.rootScopeQualifier
                // A single-instance factory creates one instance per Koin application on first use
                // and returns that same instance afterwards. With no secondary types, the bean is
                // found only under its primary type, not under any supertype or interface it
                // implements.
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                // indexPrimaryType, _createdAtStart and prepareForCreationAtStart are Koin
                // internals, reachable only because of the file-level INVISIBLE_MEMBER
                // suppression. They are outside Koin's public API, so every branch here depends on
                // Koin's internal layout. The factory is indexed first so that it is registered in
                // the module before it can be queued for eager creation.
                module.indexPrimaryType(factory)
                // The factory is queued for eager creation only when the module itself was
                // declared createdAtStart. Otherwise the manager is built on its first resolution.
                if (module._createdAtStart) {
                    // This call only puts the factory into the module's set of eager instances. No
                    // AccountManager is built inside invoke, even when the module is eager.
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            // Adding another manager to this list means adding both a when case and a matching
            // definition class that takes the qualifier. Leaving out the case sends that class to
            // the else branch instead.
            CalculationsManager::class -> {
                val primaryType = CalculationsManager::class
                // CalculationsManagerDefinition gets the same qualifier that the BeanDefinition
                // below uses for the key, so the definition and its index entry are built from one
                // value.
                val definition = CalculationsManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    // With an eager module, CalculationsManager joins the eager set right after
                    // its index entry exists, which keeps the indexed-then-queued order shared by
                    // all branches.
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            // A CashierManager is never built by reflection here. Its constructor shape plays no
            // part in registration, because CashierManagerDefinition creates the instance.
            CashierManager::class -> {
                val primaryType = CashierManager::class
                val definition = CashierManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            // The order of the when cases carries no meaning, because each case matches one exact
            // KClass and no two cases can both match. CustomerManager being checked before
            // CouponManager changes nothing.
            CustomerManager::class -> {
                val primaryType = CustomerManager::class
                val definition = CustomerManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    // Worked case: a module declared createdAtStart = true takes this path, and
                    // CustomerManager is marked for eager creation. With false the block is
                    // skipped, and the manager is built on the first get.
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            CouponManager::class -> {
                val primaryType = CouponManager::class
                val definition = CouponManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            // The same class can be registered twice under different qualifiers. DeviceManager
            // applied once with qualifier A and once with qualifier B gives two index keys and two
            // separate singletons.
            DeviceManager::class -> {
                val primaryType = DeviceManager::class
                val definition = DeviceManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                // The key built here combines DeviceManager, the qualifier and the root scope
                // qualifier. Changing any of the three changes which lookup finds this bean.
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            EndOfDayStatementManager::class -> {
                val primaryType = EndOfDayStatementManager::class
                val definition = EndOfDayStatementManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                // invoke creates a fresh SingleInstanceFactory every time it runs. Applying one
                // ManagerModuleDefinition to two modules therefore gives each module its own
                // factory object for EndOfDayStatementManager.
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            EntryManager::class -> {
                val primaryType = EntryManager::class
                val definition = EntryManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                // Kind.Singleton marks the definition as a singleton in the bean metadata. Keeping
                // the one instance is the job of the SingleInstanceFactory that wraps it.
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            ExportManager::class -> {
                val primaryType = ExportManager::class
                val definition = ExportManagerDefinition(qualifier)
                // rootScopeQualifier is the same shared value in every branch, so every manager
                // registered through this class sits in one scope regardless of which branch ran.
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            // FiscalizationManager registers through its definition class on this path. Removing
            // this case would not stop registration, but the else branch would then need a primary
            // constructor for it.
            FiscalizationManager::class -> {
                val primaryType = FiscalizationManager::class
                val definition = FiscalizationManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            // A JobManager without a usable primary constructor still registers, because this
            // branch never reads primaryConstructor. Only unlisted classes can fail that check.
            JobManager::class -> {
                val primaryType = JobManager::class
                val definition = JobManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            // NumberParserManager is matched before the else branch is tried. Dropping this case
            // would move it to ConstructorDefinition and reflection, with the primary-constructor
            // check applied.
            NumberParserManager::class -> {
                val primaryType = NumberParserManager::class
                val definition = NumberParserManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            PaymentManager::class -> {
                val primaryType = PaymentManager::class
                val definition = PaymentManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            PosManager::class -> {
                val primaryType = PosManager::class
                // A null qualifier gives PosManager the default binding. A second
                // ManagerModuleDefinition for PosManager with a non-null qualifier adds a binding
                // beside it under a different key and does not replace it.
                val definition = PosManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            ProducerManager::class -> {
                val primaryType = ProducerManager::class
                val definition = ProducerManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    // If the module is not eager, only the index entry exists after this branch.
                    // ProducerManager is then created when something first resolves it through the
                    // matching key.
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            SaleManager::class -> {
                val primaryType = SaleManager::class
                // SaleManagerDefinition is built once per invoke and held by the BeanDefinition.
                // Koin calls it when the singleton factory first needs an instance.
                val definition = SaleManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            TransactionManager::class -> {
                val primaryType = TransactionManager::class
                val definition = TransactionManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                // For TransactionManager, the index entry must exist before the eager queueing
                // below, as in every branch. Moving the if above this call would break that order.
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            VerificationManager::class -> {
                val primaryType = VerificationManager::class
                val definition = VerificationManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            // Voucher is the last listed case. Any class that reaches the next case, even one
            // related to a listed manager, is handled by reflection.
            VoucherManager::class -> {
                val primaryType = VoucherManager::class
                val definition = VoucherManagerDefinition(qualifier)
                val scope = ScopeRegistry.rootScopeQualifier
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = primaryType,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module = module, factory = factory)
            }
            else -> {
                // An interface, or any class without a primary constructor, fails here with an
                // IllegalArgumentException. It happens while the module is being declared, not
                // later when the bean is resolved.
                val constructor = requireNotNull(kclass.primaryConstructor) {
                    "No primary constructor found for $kclass"
                }
                // The reflected primary constructor and the qualifier are handed to
                // ConstructorDefinition. Instance creation for unknown classes goes through that
                // wrapper instead of a dedicated definition class.
                val definition = ConstructorDefinition(constructor, qualifier)
                // Unlisted classes share the root scope with the listed managers, so both kinds
                // are resolved from the same scope.
                val scope = ScopeRegistry.rootScopeQualifier
                // Like the listed managers, this bean is indexed under kclass plus the qualifier,
                // so a lookup by the concrete class with the same qualifier matches this key.
                val factory = SingleInstanceFactory(
                    BeanDefinition(
                        scopeQualifier = scope,
                        primaryType = kclass,
                        qualifier = qualifier,
                        definition = definition,
                        kind = Kind.Singleton,
                        secondaryTypes = emptyList(),
                    )
                )
                // Indexing under kclass keeps two different unlisted classes registered with the
                // same qualifier, or both with none, on separate index keys in this module.
                module.indexPrimaryType(factory)
                // For an unlisted class in an eager module, ConstructorDefinition is called when
                // Koin starts. A failure while building the instance then surfaces at start and
                // not at the first lookup.
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                // The KoinDefinition pairs the module with the factory for kclass. The index entry
                // made above is what later lookups use.
                KoinDefinition(module = module, factory = factory)
            }
        }
    }
}
