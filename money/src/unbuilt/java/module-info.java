/**
 * Exports the three money packages; both required modules are optional at runtime.
 */
module net.selsania.korona.pos.utils.money {
 requires static kotlin.stdlib;
 requires transitive static org.jspecify;

 exports net.selsania.korona.pos.utils.money.discount;
 exports net.selsania.korona.pos.utils.money.tax;
 exports net.selsania.korona.pos.utils.money;
}
