/*
 * Models every JSON body sent to or received from the signing API as one flat, mutable bean. The
 * service fills a fresh instance with only the request fields it needs, and it reads every
 * response into this same type, whether a single object or a list. Public snake_case fields map
 * straight to JSON keys, nested static classes cover the few structured members, and enums fix the
 * allowed values. Class-level NON_NULL drops unset fields when writing, so an empty instance goes
 * out as {}, while ignoreUnknown lets responses carry keys this class does not declare.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.fiskaly.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Data {
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static final class AccessTokenClaims {
		public @Nullable Environment env;

		public @Nullable String organization_id;
	}

	public enum Environment {
		LIVE, TEST
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static final class Log {
		public @Nullable String operation;

		public @Nullable Long timestamp;

		public @Nullable String timestamp_format;
	}

	/**
	 * The lower-case constants serve as query values: the service turns them into text with
	 * toString, so Order.desc becomes order=desc.
	 */
	public enum Order {
		asc, desc
	}

	/**
	 * Also sent only as a query value through toString, giving for example order_by=time_creation.
	 */
	public enum OrderBy {
		description, estimated_time_of_completion, number, serial_number, state, time_creation, time_disable, time_end, time_error, time_expiration, time_init, time_request, time_start
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static final class Schema {
		@JsonInclude(JsonInclude.Include.NON_NULL)
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static final class Raw {
			/**
			 * tssTxUpdate fills this with the process data's UTF-8 bytes passed through
			 * Base64Data, never with the raw text.
			 */
			public @Nullable String process_data;

			public @Nullable String process_type;
		}

		public @Nullable Raw raw;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static final class Signature {
		public @Nullable String algorithm;

		public @Nullable String counter;

		public @Nullable String public_key;

		public @Nullable String value;
	}

	/**
	 * Used in requests, to set the target state of a TSS, client or transaction, and also read
	 * back from responses.
	 */
	public enum State {
		ACTIVE, CANCELLED, COMPLETED, CREATED, DELETED, DEREGISTERED, DISABLED, ERROR, FINISHED, INITIALIZED, PENDING, REGISTERED, UNINITIALIZED, WORKING
	}

	public @Nullable AccessTokenClaims access_token_claims;

	public @Nullable String access_token;

	public @Nullable Long access_token_expires_in;

	public @Nullable String admin_pin;

	public @Nullable String admin_puk;

	public @Nullable String api_key;

	public @Nullable String api_secret;

	public @Nullable String certificate;

	public @Nullable String client_id;

	public @Nullable String client_serial_number;

	public @Nullable String code;

	public @Nullable Long count;

	/**
	 * List endpoints return their items here, and each item is itself a Data, so list responses
	 * nest one level of this same type.
	 */
	public @Nullable List<@NonNull Data> data;

	public @Nullable String description;

	public @Nullable Long estimated_time_of_completion;

	public @Nullable String error;

	public @Nullable String exception;

	public @Nullable String export_id;

	public @Nullable Long latest_revision;

	public @Nullable Long max_number_active_transactions;

	public @Nullable Long max_number_registered_clients;

	public @Nullable String message;

	public @Nullable String new_admin_pin;

	public @Nullable Long number;

	public @Nullable Long number_active_transactions;

	public @Nullable Long number_registered_clients;

	public @Nullable String public_key;

	public @Nullable String qr_code_data;

	public @Nullable String refresh_token;

	public @Nullable Long refresh_token_expires_in;

	public @Nullable Long revision;

	public @Nullable String serial_number;

	public @Nullable String signature_algorithm;

	public @Nullable String signature_counter;

	public @Nullable String signature_timestamp_format;

	/**
	 * Boxed so an absent status stays null; FiskalySignServiceException.statusCode maps that null
	 * to 0.
	 */
	public @Nullable Integer status_code;

	public @Nullable Long time_creation;

	public @Nullable Long time_disable;

	public @Nullable Long time_end;

	public @Nullable Long time_error;

	public @Nullable Long time_expiration;

	public @Nullable Long time_init;

	public @Nullable Long time_request;

	public @Nullable Long time_start;

	public @Nullable Long time_uninit;

	public @Nullable Long time_update;

	public @Nullable String transaction_counter;

	public @Nullable String transaction_data_encoding;

	public @Nullable String tss_id;

	public @Nullable String tss_serial_number;

	/**
	 * The leading underscore is part of the JSON key, since field names are used as keys
	 * unchanged.
	 */
	public @Nullable Environment _env;

	public @Nullable String _id;

	public @Nullable String _type;

	public @Nullable String _version;

	public @Nullable Schema schema;

	public @Nullable State state;

	public @Nullable String supported_update_variants;

	public @Nullable Log log;

	public @Nullable Signature signature;
}
