/*
 * Represents a language code as a lower-cased string shared through a cache, with a FieldFormat
 * that reads and writes it as a plain string and conversions to and from java.util.Locale.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

public final class LanguageCode {

	/**
	 * Holder class: FIELD_FORMAT and INSTANCES are created on first use of getFieldFormat or
	 * valueOf.
	 */
	private static final class Lazy {

		public static final FieldFormat<LanguageCode> FIELD_FORMAT = new FieldFormat<LanguageCode>() {

			private final FieldFormat<String> baseFormat = FieldFormat.createString();

			@Override
			public LanguageCode decode(ByteBuffer buf) {
				final String code = baseFormat.decode(buf);
				return LanguageCode.valueOf(code);
			}

			@Override
			public ByteBuffer encode(LanguageCode value) {
				return baseFormat.encode(value.getCode());
			}
		};

		public static final ConcurrentMap<String, LanguageCode> INSTANCES = new ConcurrentHashMap<>();
	}

	public static FieldFormat<LanguageCode> getFieldFormat() {
		return Lazy.FIELD_FORMAT;
	}

	private final String code;

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof LanguageCode)) {
			return false;
		}
		return code.equals(((LanguageCode)obj).code);
	}

	public String getCode() {
		return code;
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}

	public Locale toLocale() {
		// The first available locale with a matching language is returned, possibly with a
		// country; no match throws.
		final String lang = new Locale(code, "", "").getLanguage();
		for (Locale locale : Locale.getAvailableLocales()) {
			if (lang.equals(locale.getLanguage())) {
				return locale;
			}
		}
		throw new IllegalArgumentException(code + " is an unsupported language code");
	}

	@Override
	public String toString() {
		return code;
	}

	public static LanguageCode fromLocale(Locale locale) {
		return valueOf(locale.getLanguage());
	}

	public static LanguageCode valueOf(String code) {
		final LanguageCode ret = new LanguageCode(code);
		// The cache key is the code as given while the stored code is lower-cased, so
		// valueOf("DE") and valueOf("de") return different but equal instances.
		final LanguageCode put = Lazy.INSTANCES.putIfAbsent(code, ret);
		return put == null ? ret : put;
	}

	private LanguageCode(String code) {
		this.code = code.toLowerCase(Locale.ROOT);
	}
}
