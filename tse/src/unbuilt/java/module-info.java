/**
 * Declares the TSE module. The native loader is required at run time, while Jackson, Jersey and
 * JAX-RS are static, compile-time-only requirements. The service packages are exported to
 * everyone, but com.dravozo.wormapi is exported only to the cli module.
 */
module net.selsania.korona.pos.fiskus.de.tse {
  requires org.scijava.nativelib;
  requires static com.fasterxml.jackson.annotation;
  requires static jersey.client;
  requires static jersey.media.json.jackson;
  requires static jersey.common;
  requires static jakarta.ws.rs;
  requires transitive java.logging;
  requires transitive static org.jspecify;
  requires transitive net.selsania.korona.pos.fiskus.de.dsfinvk;
  exports net.selsania.korona.pos.fiskus.de.tse.service;
  exports net.selsania.korona.pos.fiskus.de.tse.service.demo;
  exports net.selsania.korona.pos.fiskus.de.tse.service.fiskaly;
  exports net.selsania.korona.pos.fiskus.de.tse.service.swissbit;
  exports net.selsania.korona.pos.fiskus.de.tse.service.workflow;
  exports com.dravozo.wormapi to net.selsania.korona.pos.fiskus.de.tse.cli;
}
