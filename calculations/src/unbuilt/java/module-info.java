/**
 * Declares the module that exports the core calculation package together with its subpackages for
 * numbers, master data and receipt handling, such as discounts, products, promotions, special
 * prices, tax and verification.
 */
module net.selsania.korona.pos.calculations.core {
  exports net.selsania.korona.pos.calculations.core;
  exports net.selsania.korona.pos.calculations.core.number;
  exports net.selsania.korona.pos.calculations.core.masterdata;
  exports net.selsania.korona.pos.calculations.core.receipt;
  exports net.selsania.korona.pos.calculations.core.receipt.additionalinfo;
  exports net.selsania.korona.pos.calculations.core.receipt.discount;
  exports net.selsania.korona.pos.calculations.core.receipt.product;
  exports net.selsania.korona.pos.calculations.core.receipt.promotion;
  exports net.selsania.korona.pos.calculations.core.receipt.specialprice;
  exports net.selsania.korona.pos.calculations.core.receipt.tax;
  exports net.selsania.korona.pos.calculations.core.receipt.verification;
  // requires transitive makes this module and JSpecify readable by any module that reads this one,
  // so the types in exported signatures resolve there too.
  requires transitive net.selsania.korona.pos.utils.money;
  // requires static makes the Kotlin standard library needed at compile time but optional at run
  // time.
  requires static kotlin.stdlib;
  requires transitive org.jspecify;
}
