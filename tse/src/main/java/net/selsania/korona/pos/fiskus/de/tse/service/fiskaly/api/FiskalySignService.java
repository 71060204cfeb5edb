/*
 * Talks to the remote signing API over HTTP through a JAX-RS client, turning each public method
 * into one request and one Try of Data. Every public method builds a path from its ids, optionally
 * a chain of query-parameter operators, and a Data body. It then hands them to call, which makes
 * sure a bearer token is current and sends the request as JSON. The only mutable state is the
 * token, kept in an AtomicReference shared by all calls and renewed lazily when a request needs
 * it. Transport and HTTP errors come back from call as failures holding a
 * FiskalySignServiceException; instances come from create, and close releases the underlying
 * client.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.fiskaly.api;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data;
import net.selsania.util.Try;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.logging.LoggingFeature;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class FiskalySignService {
	/**
	 * Immutable snapshot of the access and refresh tokens with their precomputed expiry instants;
	 * a renewal produces a new record instead of changing this one.
	 */
	private record Token(String access, Instant accessExpiresAt, String refresh, Instant refreshExpiresAt) {
		/**
		 * The empty starting token: both expiries are Instant.MIN, so the first refresh finds both
		 * expired and authenticates with the key and secret.
		 */
		Token() {
			this("", Instant.MIN, "", Instant.MIN);
		}

		/**
		 * Returns this while the access token is still valid. Otherwise it fetches a new pair,
		 * using the refresh token while that is unexpired and falling back to key and secret. Auth
		 * errors propagate, so the stored token stays unchanged.
		 */
		Token refresh(final FiskalySignService service, final Instant now)
				throws ProcessingException, WebApplicationException {
			try {
				if (now.compareTo(accessExpiresAt) < 0) {
					return this;
				} else {
					// Taken before the auth request, so expiries count from before the round trip
					// and err early rather than late.
					final var newNow = Instant.now();
					final var data = now.compareTo(refreshExpiresAt) < 0
							? service.authRefreshToken(refresh)
							: service.authCreateToken();
					// A missing access token becomes the empty string, and a missing refresh token
					// keeps the previous one so the next renewal can still use it.
					return new Token(Objects.toString(data.access_token, ""),
							inToAt(newNow, data.access_token_expires_in),
							Objects.toString(data.refresh_token, refresh),
							inToAt(newNow, data.refresh_token_expires_in));
				}
			} catch (final ProcessingException | WebApplicationException e) {
				throw e;
			}
		}

		// expiry instant, 20 seconds early so a token is renewed before it actually runs out
		private Instant inToAt(final Instant now, final @Nullable Long seconds) {
			// For expires_in 3600 the result is newNow plus 3580 seconds. A missing value yields
			// newNow minus 20 seconds, which is already past, so the next call renews again.
			return now.plusSeconds(seconds == null ? 0 : seconds).minusSeconds(20);
		}
	}

	private static final Logger LOG = Logger.getLogger(FiskalySignService.class.getName());

	private final String apiKey;

	private final String apiSecret;

	private final URI baseUrl;

	private final Client client;

	/**
	 * Starts with the empty Token, so nothing is fetched until the first request needs it.
	 */
	private final AtomicReference<@NonNull Token> tokenRef = new AtomicReference<>(new Token());

	/**
	 * Private so instances are built only through create, which configures the client.
	 */
	private FiskalySignService(final URI baseUrl, final String apiKey, final String apiSecret, final Client client) {
		this.baseUrl = baseUrl;
		this.apiKey = apiKey;
		this.apiSecret = apiSecret;
		this.client = client;
	}

	public Try<@NonNull Data> clientList(
			final Data.@Nullable OrderBy orderBy,
			final @Nullable Collection<Data.@NonNull State> states,
			final Data.@Nullable Order order,
			final @Nullable Integer limit,
			final @Nullable Integer offset,
			final @Nullable String organization) {
		return call("GET", "/client",
				commonSearchParams(orderBy, states, order, limit, offset, organization), null);
	}

	/**
	 * Closes the JAX-RS client; under the JAX-RS contract, targets used afterwards throw
	 * IllegalStateException, which is not among the exceptions call catches.
	 */
	public void close() {
		client.close();
	}

	public Try<@NonNull Data> exportList(
			final Data.@Nullable OrderBy orderBy,
			final @Nullable String serialNumber,
			final @Nullable Collection<Data.@NonNull State> states,
			final Data.@Nullable Order order,
			final @Nullable Integer limit,
			final @Nullable Integer offset,
			final @Nullable String organization) {
		return call("GET", "/export",
				commonSearchParams(orderBy, states, order, limit, offset, organization), null);
	}

	/**
	 * The admin PIN travels in the JSON body, not in the path or query.
	 */
	public Try<@NonNull Data> tssAdminAuth(final String tssId, final String adminPin) {
		final var request = new Data();
		request.admin_pin = adminPin;
		return call("POST", "/tss/" + tssId + "/admin/auth", request);
	}

	public Try<@NonNull Data> tssAdminChangeAdminPin(
			final String tssId,
			final String adminPuk,
			final String newAdminPin) {
		final var data = new Data();
		data.admin_puk = adminPuk;
		data.new_admin_pin = newAdminPin;
		return call("PATCH", "/tss/" + tssId + "/admin", data);
	}

	public Try<@NonNull Data> tssAdminLogout(final String tssId) {
		// An empty Data serializes to {} because of NON_NULL, so the POST still carries a body.
		return call("POST", "/tss/" + tssId + "/admin/logout", new Data());
	}

	public Try<@NonNull Data> tssClientCreate(
			final String tssId,
			final String clientId,
			final String serialNumber) {
		final var request = new Data();
		request.serial_number = serialNumber;
		// PUT to a caller-chosen client id; the serial number is the only body field.
		return call("PUT", "/tss/" + tssId + "/client/" + clientId, request);
	}

	public Try<@NonNull Data> tssClientList(
			final String tssId,
			final Data.@Nullable OrderBy orderBy,
			final @Nullable String serialNumber,
			final @Nullable Collection<Data.@NonNull State> states,
			final Data.@Nullable Order order,
			final @Nullable Integer limit,
			final @Nullable Integer offset,
			final @Nullable String organization) {
		// Appends serial_number after the common parameters. The ::apply turns the Function
		// returned by andThen back into the UnaryOperator that call expects.
		return call("GET", "/tss/" + tssId + "/client",
				commonSearchParams(orderBy, states, order, limit, offset, organization)
						.andThen(withQueryParam("serial_number", serialNumber))::apply, null);
	}

	public Try<@NonNull Data> tssClientRetrieve(final String tssId, final String clientId) {
		return call("GET", "/tss/" + tssId + "/client/" + clientId, null);
	}

	public Try<@NonNull Data> tssClientTxList(
			final String tssId,
			final String clientId,
			final Data.@Nullable OrderBy orderBy,
			final @Nullable Collection<Data.@NonNull State> states,
			final Data.@Nullable Order order,
			final @Nullable Integer limit,
			final @Nullable Integer offset,
			final @Nullable String organization) {
		return call("GET", "/tss/" + tssId + "/client/" + clientId + "/tx",
				commonSearchParams(orderBy, states, order, limit, offset, organization), null);
	}

	/**
	 * Only state is sent; the other fields stay null and are left out of the body.
	 */
	public Try<@NonNull Data> tssClientUpdate(final String tssId, final String clientId, final Data.State state) {
		final var request = new Data();
		request.state = state;
		return call("PATCH", "/tss/" + tssId + "/client/" + clientId, request);
	}

	public Try<@NonNull Data> tssCreate(final String tssId) {
		// PUT needs a body, so an empty one is sent.
		return call("PUT", "/tss/" + tssId, new Data());
	}

	public Try<@NonNull Data> tssExportCancel(final String tssId, final String exportId) {
		return call("DELETE", "/tss/" + tssId + "/export/" + exportId, null);
	}

	public Try<@NonNull Data> tssExportList(
			final String tssId,
			final Data.@Nullable OrderBy orderBy,
			final @Nullable String serialNumber,
			final @Nullable Collection<Data.@NonNull State> states,
			final Data.@Nullable Order order,
			final @Nullable Integer limit,
			final @Nullable Integer offset,
			final @Nullable String organization) {
		return call("GET", "/tss/" + tssId + "/export",
				commonSearchParams(orderBy, states, order, limit, offset, organization), null);
	}

	public Try<@NonNull Data> tssExportRetrieve(final String tssId, final String exportId) {
		return call("GET", "/tss/" + tssId + "/export/" + exportId, null);
	}

	public Try<@NonNull Data> tssExportTrigger(
			final String tssId,
			final String exportId,
			final @Nullable String clientId,
			final @Nullable String transactionNumber,
			final @Nullable String startTransactionNumber,
			final @Nullable String endTransactionNumber,
			final @Nullable Long startDate,
			final @Nullable Long endDate,
			final @Nullable String maximumNumberRecords) {
		// Export filters go in the query, and each is skipped when null or empty, while the body
		// is an empty {}. The Long dates are sent as their decimal text.
		return call("PUT", "/tss/" + tssId + "/export/" + exportId,
				withQueryParam("client_id", clientId)
						.andThen(withQueryParam("transaction_number", transactionNumber))
						.andThen(withQueryParam("start_transaction_number", startTransactionNumber))
						.andThen(withQueryParam("end_transaction_number", endTransactionNumber))
						.andThen(withQueryParam("start_date", startDate))
						.andThen(withQueryParam("end_date", endDate))
						.andThen(withQueryParam("maximum_number_records", maximumNumberRecords))::apply,
				new Data());
	}

	public Try<@NonNull Data> tssList(
			final Data.@Nullable OrderBy orderBy,
			final @Nullable Collection<Data.@NonNull State> states,
			final Data.@Nullable Order order,
			final @Nullable Integer limit,
			final @Nullable Integer offset,
			final @Nullable String organization) {
		return call("GET", "/tss",
				commonSearchParams(orderBy, states, order, limit, offset, organization), null);
	}

	public Try<@NonNull Data> tssRetrieve(final String tssId) {
		return call("GET", "/tss/" + tssId, null);
	}

	public Try<@NonNull Data> tssTxList(
			final String tssId,
			final Data.@Nullable OrderBy orderBy,
			final @Nullable Collection<Data.@NonNull State> states,
			final Data.@Nullable Order order,
			final @Nullable Integer limit,
			final @Nullable Integer offset,
			final @Nullable String organization) {
		return call("GET", "/tss/" + tssId + "/tx",
				commonSearchParams(orderBy, states, order, limit, offset, organization), null);
	}

	public Try<@NonNull Data> tssTxLogRetrieve(
			final String tssId,
			final String txIdOrNumber,
			final @Nullable Long txRevision) {
		return call("GET", "/tss/" + tssId + "/tx/" + txIdOrNumber + "/log",
				withQueryParam("tx_revision", txRevision), null);
	}

	public Try<@NonNull Data> tssTxRetrieve(
			final String tssId,
			final String txIdOrNumber,
			final @Nullable Long txRevision) {
		return call("GET", "/tss/" + tssId + "/tx/" + txIdOrNumber, withQueryParam("tx_revision", txRevision), null);
	}

	public Try<@NonNull Data> tssTxUpdate(
			final String tssId,
			final String txIdOrNumber,
			final @Nullable Long txRevision,
			final Data.State state,
			final String clientId,
			final String processData,
			final String processType) {
		final var request = new Data();
		request.state = state;
		request.client_id = clientId;
		// A schema is attached when at least one of the two strings is non-empty; with both empty,
		// no schema key is sent at all. For example, processType "X" with empty processData still
		// sends a schema.
		if (!(processData.isEmpty() && processType.isEmpty())) {
			final var raw = new Data.Schema.Raw();
			// The process data is encoded to UTF-8 bytes, and the string form of Base64Data is
			// what gets sent.
			raw.process_data = Base64Data.fromByteArray(processData.getBytes(StandardCharsets.UTF_8)).toString();
			raw.process_type = processType;
			final var schema = new Data.Schema();
			schema.raw = raw;
			request.schema = schema;
		}
		// tx_revision is added to the query only when it is given.
		return call("PUT", "/tss/" + tssId + "/tx/" + txIdOrNumber,
				withQueryParam("tx_revision", txRevision), request);
	}

	public Try<@NonNull Data> tssUpdate(final String tssId, final Data.State state, final @Nullable String description) {
		final var data = new Data();
		data.state = state;
		data.description = description;
		return call("PATCH", "/tss/" + tssId, data);
	}

	public Try<@NonNull Data> txList(
			final Data.@Nullable OrderBy orderBy,
			final @Nullable Collection<Data.@NonNull State> states,
			final Data.@Nullable Order order,
			final @Nullable Integer limit,
			final @Nullable Integer offset,
			final @Nullable String organization) {
		return call("GET", "/tx",
				commonSearchParams(orderBy, states, order, limit, offset, organization), null);
	}

	/**
	 * Shared by both token requests: posts the body to /auth without an Authorization header and
	 * throws instead of returning Try. Its errors therefore surface through Token.refresh into
	 * call's catch.
	 */
	private Data auth(final Data request) throws ProcessingException, WebApplicationException {
		return Objects
				.requireNonNull(client.target(baseUrl).path("/auth").request(MediaType.APPLICATION_JSON_TYPE)
						.method("POST", Entity.entity(request, MediaType.APPLICATION_JSON_TYPE), Data.class));
	}

	/**
	 * Login with the configured key and secret, used first and whenever the refresh token has
	 * expired.
	 */
	private Data authCreateToken() throws ProcessingException, WebApplicationException {
		final var request = new Data();
		request.api_key = apiKey;
		request.api_secret = apiSecret;
		return auth(request);
	}

	/**
	 * Renewal that sends only the current refresh token.
	 */
	private Data authRefreshToken(final String refreshToken) throws ProcessingException, WebApplicationException {
		final var request = new Data();
		request.refresh_token = refreshToken;
		return auth(request);
	}

	/**
	 * Overload for requests that add no query parameters.
	 */
	private Try<@NonNull Data> call(final String method, final String path, final @Nullable Data request) {
		return call(method, path, UnaryOperator.identity(), request);
	}

	private Try<@NonNull Data> call(
			final String method,
			final String path,
			final UnaryOperator<@NonNull WebTarget> webTargetModification,
			final @Nullable Data request) {
		try {
			// Token renewal runs before every request. updateAndGet may apply the function more
			// than once under contention, so concurrent callers can each reach /auth. An auth
			// failure throws out of updateAndGet and lands in the catch below.
			final Token token = tokenRef.updateAndGet(t -> t.refresh(this, Instant.now()));
			// The target is built from baseUrl plus path before the query operators are applied,
			// so parameters are added to the final resource.
			return Try.of(webTargetModification.apply(client.target(baseUrl).path(path))
					.request(MediaType.APPLICATION_JSON_TYPE)
					.header(HttpHeaders.AUTHORIZATION, "Bearer " + token.access)
					.method(method, Entity.entity(request, MediaType.APPLICATION_JSON_TYPE), Data.class));
		} catch (final ProcessingException | WebApplicationException e) {
			// Both failure kinds, which cover non-2xx responses and transport errors such as
			// timeouts, become a failed Try rather than a thrown exception.
			return Try.failure(toFiskalyClientException(e));
		}
	}

	/**
	 * For an HTTP error, the response body is read as Data so that message and status_code reach
	 * the caller. If that read fails, or the error is a ProcessingException with no response, an
	 * empty Data is used and statusCode later reports 0.
	 */
	private FiskalySignServiceException toFiskalyClientException(final RuntimeException e) {
		final var data = e instanceof WebApplicationException cause
				? Try.ofFailable(() -> cause.getResponse().readEntity(Data.class)).orElseGet(Data::new)
				: new Data();
		return new FiskalySignServiceException(data, e);
	}

	/**
	 * Builds the JAX-RS client once; every request made by the returned service goes through it.
	 */
	public static FiskalySignService create(
			final URI baseUrl,
			final String apiKey,
			final String apiSecret,
			final long connectTimeoutMillis,
			final long readTimeoutMillis) {
		final var clientBuilder = ClientBuilder.newBuilder()
				.property("jersey.config.client.httpUrlConnection.setMethodWorkaround", true)
				.register(JacksonFeature.class)
				.register(new LoggingFeature(LOG, Level.FINEST,
						LoggingFeature.Verbosity.PAYLOAD_ANY, 100_000));
		// Negative values are clamped to 0, which JAX-RS reads as no timeout; for example, -5
		// becomes 0 and the connect then waits indefinitely.
		clientBuilder.connectTimeout(Math.max(0, connectTimeoutMillis), TimeUnit.MILLISECONDS);
		clientBuilder.readTimeout(Math.max(0, readTimeoutMillis), TimeUnit.MILLISECONDS);
		final var client = clientBuilder.build();
		return new FiskalySignService(baseUrl, apiKey, apiSecret, client);
	}

	/**
	 * Adds order_by, states[i], order, limit, offset and organization in this order, each only
	 * when it has a non-empty value. When every argument is null, these add nothing to the query.
	 */
	private static UnaryOperator<@NonNull WebTarget> commonSearchParams(
			final Data.@Nullable OrderBy orderBy,
			final @Nullable Collection<Data.@NonNull State> states,
			final Data.@Nullable Order order,
			final @Nullable Integer limit,
			final @Nullable Integer offset,
			final @Nullable String organization) {
		return withQueryParam("order_by", orderBy)
				.andThen(withStatesQueryParam(states))
				.andThen(withQueryParam("order", order))
				.andThen(withQueryParam("limit", limit))
				.andThen(withQueryParam("offset", offset))
				.andThen(withQueryParam("organization", organization))::apply;
	}

	private static UnaryOperator<@NonNull WebTarget> withQueryParam(
			final String name,
			final @Nullable Object... values) {
		// Drops nulls and values whose text is empty. A single null argument arrives as a
		// one-element array holding null, so it is dropped too.
		Object[] list = Stream.of(values)
				.filter(Objects::nonNull)
				.map(Object::toString)
				.filter(Predicate.not(String::isEmpty)).toArray();
		// With nothing left, the operator leaves the target as it is, so the parameter name never
		// appears; otherwise every remaining value goes under the one name.
		return list.length == 0 ? UnaryOperator.identity() : p -> p.queryParam(name, list);
	}

	private static UnaryOperator<@NonNull WebTarget> withStatesQueryParam(
			final @Nullable Collection<Data.@NonNull State> states) {
		// Each state gets its own indexed key: [ACTIVE, ERROR] yields states[0]=ACTIVE and
		// states[1]=ERROR. A null collection maps to identity, and an empty one reduces to
		// identity, so neither adds anything.
		return Optional.ofNullable(states)
				.map(Collection::toArray)
				.map(arr -> IntStream.range(0, arr.length)
						.mapToObj(i -> withQueryParam("states[" + i + "]", arr[i]))
						.reduce(UnaryOperator.identity(),
								(a, b) -> a.andThen(Objects.requireNonNull(b))::apply))
				.orElse(UnaryOperator.identity());
	}
}
