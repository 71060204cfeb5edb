package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData;

import org.jspecify.annotations.NonNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The encoding is written into the XML declaration, and toString also uses it to decode the bytes
 * back into text.
 */
record GdpduIndexDocument(GdpduIndexDocument.DataSet dataSet, Charset encoding) {

	interface Accuracy extends ElementsDefinition {
	}

	@FunctionalInterface
	interface AlphaNumeric {

		/**
		 * Turns a length into the Datatype emitted for alphanumeric columns.
		 */
		Datatype maxLength(int maxLenght);
	}

	/**
	 * Each constant emits an empty element named after it, for example UTF8 gives an empty UTF8
	 * element.
	 */
	enum Codepage implements ElementsDefinition {
		ANSI("ANSI"),
		MACINTOSH("Macintosh"),
		OEM("OEM"),
		UTF16("UTF16"),
		UTF7("UTF7"),
		UTF8("UTF8");

		private final String elementName;

		private Codepage(final String elementName) {
			this.elementName = elementName;
		}

		@Override
		public Stream<@NonNull Element> toElements(final Document document) {
			return GdpduIndexDocument.element(document, this.elementName);
		}
	}

	interface ColumnDelimiter extends ElementsDefinition {
	}

	interface DataSet extends ElementsDefinition {
	}

	interface Datatype extends ElementsDefinition {
	}

	interface DecimalSymbol extends ElementsDefinition {
	}

	interface Description extends ElementsDefinition {
	}

	interface DigitGroupingSymbol extends ElementsDefinition {
	}

	interface From extends ElementsDefinition {
	}

	interface Media extends ElementsDefinition {
	}

	/**
	 * Like the other list-backed types, this is a stream supplier, so each render streams the
	 * underlying list afresh and reflects its contents at that time.
	 */
	interface Medias extends Listable<@NonNull Media> {
	}

	interface Name extends ElementsDefinition {
	}

	interface Numeric extends ElementsDefinition, Datatype {
	}

	interface Range extends ElementsDefinition {
	}

	interface RecordDelimiter extends ElementsDefinition {
	}

	interface Table extends ElementsDefinition {
	}

	interface Tables extends Listable<@NonNull Table> {
	}

	interface TextEncapsulator extends ElementsDefinition {
	}

	interface Url extends ElementsDefinition {
	}

	interface VariableColumn extends ElementsDefinition {
	}

	interface VariableColumns extends Listable<@NonNull VariableColumn> {
	}

	interface VariableLength extends ElementsDefinition {
	}

	interface VariablePrimaryKey extends ElementsDefinition {
	}

	interface VariablePrimaryKeys
		extends Listable<@NonNull VariablePrimaryKey> {
	}

	interface Version extends ElementsDefinition {
	}

	/**
	 * Narrows NodesDefinition to elements; toNodes only widens the stream's element type.
	 */
	@FunctionalInterface
	private interface ElementsDefinition extends NodesDefinition {

		Stream<Element> toElements(Document document);

		@Override
		default Stream<Node> toNodes(final Document document) {
			return this
				.toElements(document)
				.map(Function.identity());
		}
	}

	@FunctionalInterface
	private interface Listable<@NonNull T> {

		Stream<@NonNull T> stream();
	}

	@FunctionalInterface
	private interface NodesDefinition {

		Stream<Node> toNodes(final Document document);
	}

	/**
	 * Supplies no children, which makes element(document, name) produce an empty element.
	 */
	private static final NodesDefinition EMPTY = document -> {
		return Stream.empty();
	};

	/**
	 * The file name the index is stored under.
	 */
	public static final String FILE_NAME = "index.xml";

	/**
	 * Serializes again on every call.
	 */
	public ByteData toData() {
		return new ByteData(this.streamToBuffer().toByteArray());
	}

	public Document toDocument(final DocumentBuilder documentBuilder) {
		final Document document = documentBuilder.newDocument();
		// Only the first element of the root stream becomes the document element; if the stream is
		// empty the document stays empty.
		this.dataSet.toElements(document).findFirst().ifPresent(document::appendChild);
		return document;
	}

	@Override
	public String toString() {
		return this.streamToBuffer().toString(this.encoding);
	}

	private ByteArrayOutputStream streamToBuffer() {
		try {
			final DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder();
			final TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// An empty string for these attributes allows no protocol for external DTD or
			// stylesheet access during transformation.
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET,
				"");
			final Transformer transformer = transformerFactory.newTransformer();
			// Passes an indent amount of 4 through the Apache-specific output property key.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			transformer.setOutputProperty(OutputKeys.ENCODING, this.encoding.name());
			// Makes the serializer write a DOCTYPE declaration whose system identifier is this DTD
			// file name.
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "gdpdu-01-09-2004.dtd");
			// 64 KiB is only the initial capacity; the buffer grows as needed.
			final ByteArrayOutputStream out = new ByteArrayOutputStream(64 * 1024);
			transformer.transform(
				new DOMSource(this.toDocument(documentBuilder)),
				new StreamResult(out));
			return out;
		} catch (final ParserConfigurationException | TransformerException exc) {
			throw new IllegalStateException(exc.getMessage(), exc);
		}
	}

	public static Accuracy accuracy(final int value) {
		// Produces an Accuracy element holding the decimal digit count, for example "2".
		return document -> {
			return GdpduIndexDocument.element(document, "Accuracy",
				GdpduIndexDocument.pcdata(String.valueOf(value)));
		};
	}

	public static AlphaNumeric alphaNumeric() {
		// Emits two sibling elements, an empty AlphaNumeric followed by MaxLength with the value,
		// so a column's children end up as Name, AlphaNumeric and MaxLength.
		return maxLenght -> {
			return document -> Stream.concat(
				GdpduIndexDocument.element(document, "AlphaNumeric"),
				GdpduIndexDocument.element(document, "MaxLength",
					GdpduIndexDocument.pcdata(String.valueOf(maxLenght))));
		};
	}

	public static ColumnDelimiter columnDelimiter(final String value) {
		return document -> {
			// The serializer escapes markup characters in text nodes, so any delimiter string can
			// be stored.
			return GdpduIndexDocument.element(document, "ColumnDelimiter",
				GdpduIndexDocument.pcdataEscaped(value));
		};
	}

	public static DataSet dataSet(
		final Version version, final Medias medias) {
		return document -> {
			// Version comes first, followed by every Media in list order.
			return GdpduIndexDocument.element(document, "DataSet",
				GdpduIndexDocument.concat(version, GdpduIndexDocument.allOf(medias)));
		};
	}

	/**
	 * Wraps the list so that callers can pass a plain List.
	 */
	public static DataSet dataSet(
		final Version version, final List<@NonNull Media> medias) {
		return GdpduIndexDocument.dataSet(version, GdpduIndexDocument.medias(medias));
	}

	public static DecimalSymbol decimalSymbol(final String value) {
		return document -> {
			return GdpduIndexDocument.element(document, "DecimalSymbol",
				GdpduIndexDocument.pcdata(value));
		};
	}

	public static Description description(final String value) {
		return document -> {
			return GdpduIndexDocument.element(document, "Description",
				GdpduIndexDocument.pcdata(value));
		};
	}

	public static DigitGroupingSymbol digitGroupingSymbol(final String value) {
		return document -> {
			return GdpduIndexDocument.element(document, "DigitGroupingSymbol",
				GdpduIndexDocument.pcdata(value));
		};
	}

	public static From from(final int value) {
		return document -> {
			return GdpduIndexDocument.element(document, "From",
				GdpduIndexDocument.pcdata(String.valueOf(value)));
		};
	}

	public static Media media(final Name name, final List<@NonNull Table> tables) {
		return GdpduIndexDocument.media(name, GdpduIndexDocument.tables(tables));
	}

	/**
	 * Name comes first, followed by every Table in list order.
	 */
	public static Media media(final Name name, final Tables tables) {
		return document -> {
			return GdpduIndexDocument.element(document, "Media",
				GdpduIndexDocument.concat(name, GdpduIndexDocument.allOf(tables)));
		};
	}

	public static Medias medias(final List<@NonNull Media> items) {
		return items::stream;
	}

	public static Name name(final String value) {
		return document -> {
			return GdpduIndexDocument.element(document, "Name",
				GdpduIndexDocument.pcdata(value));
		};
	}

	public static Numeric numeric(final Accuracy accuracy) {
		return document -> {
			return GdpduIndexDocument.element(document, "Numeric",
				GdpduIndexDocument.concat(accuracy));
		};
	}

	/**
	 * Defaults to UTF-8 and rejects a null root.
	 */
	public static GdpduIndexDocument of(final DataSet dataSet) {
		return new GdpduIndexDocument(
			Objects.requireNonNull(dataSet),
			StandardCharsets.UTF_8);
	}

	/**
	 * Produces version 1.2 with a single Media named "Data" that holds the given tables.
	 */
	public static GdpduIndexDocument ofDefault(final List<@NonNull Table> tables) {
		return GdpduIndexDocument.of(
			GdpduIndexDocument.dataSet(
				GdpduIndexDocument.version("1.2"),
				List.of(GdpduIndexDocument.media(GdpduIndexDocument.name("Data"), tables))));
	}

	/**
	 * For example, from(2) gives a Range element with a From child holding 2.
	 */
	public static Range range(final From from) {
		return document -> {
			return GdpduIndexDocument.element(document, "Range",
				GdpduIndexDocument.concat(from));
		};
	}

	public static RecordDelimiter recordDelimiter(final String value) {
		return document -> {
			return GdpduIndexDocument.element(document, "RecordDelimiter",
				GdpduIndexDocument.pcdataEscaped(value));
		};
	}

	public static Table table(
		final Url url, final Name name, final Description description,
		final Codepage codepage, final DecimalSymbol decimalSymbol,
		final DigitGroupingSymbol digitGroupingSymbol, final Range range,
		final VariableLength variableLength) {
		// Children appear exactly in parameter order, from URL through VariableLength.
		return document -> {
			return GdpduIndexDocument.element(document, "Table",
				GdpduIndexDocument.concat(url, name, description, codepage,
					decimalSymbol, digitGroupingSymbol, range, variableLength));
		};
	}

	public static Tables tables(final List<@NonNull Table> items) {
		return items::stream;
	}

	public static TextEncapsulator textEncapsulator(final String value) {
		return document -> {
			return GdpduIndexDocument.element(document, "TextEncapsulator",
				GdpduIndexDocument.pcdata(value));
		};
	}

	public static Url url(final String value) {
		return document -> {
			return GdpduIndexDocument.element(document, "URL",
				GdpduIndexDocument.pcdata(value));
		};
	}

	public static VariableColumn variableColumn(
		final Name name, final Datatype datatype) {
		return document -> {
			return GdpduIndexDocument.element(document, "VariableColumn",
				GdpduIndexDocument.concat(name, datatype));
		};
	}

	public static VariableColumns variableColumns(final List<@NonNull VariableColumn> items) {
		return items::stream;
	}

	/**
	 * Wraps the lists so that callers can pass plain Lists.
	 */
	public static VariableLength variableLength(
		final ColumnDelimiter columnDelimiter,
		final RecordDelimiter recordDelimiter,
		final TextEncapsulator textEncapsulator,
		final List<@NonNull VariablePrimaryKey> variablePrimaryKeys,
		final List<@NonNull VariableColumn> variableColumns) {
		return GdpduIndexDocument.variableLength(
			columnDelimiter, recordDelimiter, textEncapsulator,
			GdpduIndexDocument.variablePrimaryKeys(variablePrimaryKeys),
			GdpduIndexDocument.variableColumns(variableColumns));
	}

	public static VariableLength variableLength(
		final ColumnDelimiter columnDelimiter,
		final RecordDelimiter recordDelimiter,
		final TextEncapsulator textEncapsulator,
		final VariablePrimaryKeys variablePrimaryKeys,
		final VariableColumns variableColumn) {
		// The delimiters and encapsulator come first, then all primary keys, then all columns.
		return document -> {
			return GdpduIndexDocument.element(document, "VariableLength",
				GdpduIndexDocument.concat(columnDelimiter, recordDelimiter, textEncapsulator,
					GdpduIndexDocument.allOf(variablePrimaryKeys), GdpduIndexDocument.allOf(variableColumn)));
		};
	}

	public static VariablePrimaryKey variablePrimaryKey(
		final Name name, final Datatype datatype) {
		return document -> {
			return GdpduIndexDocument.element(document, "VariablePrimaryKey",
				GdpduIndexDocument.concat(name, datatype));
		};
	}

	public static VariablePrimaryKeys variablePrimaryKeys(
		final List<@NonNull VariablePrimaryKey> items) {
		return items::stream;
	}

	public static Version version(final String value) {
		return document -> {
			return GdpduIndexDocument.element(document, "Version",
				GdpduIndexDocument.pcdata(value));
		};
	}

	/**
	 * Lazily flattens each item's nodes, so elements are created only when the resulting stream is
	 * consumed.
	 */
	private static <T extends ElementsDefinition> NodesDefinition allOf(
		final Listable<@NonNull T> definitions) {
		return document -> {
			return definitions
				.stream()
				.flatMap(definition -> definition.toNodes(document));
		};
	}

	/**
	 * A definition that yields several nodes, such as alphaNumeric, contributes all of them in
	 * place.
	 */
	private static NodesDefinition concat(final NodesDefinition... definitions) {
		return document -> {
			return Stream
				.of(definitions)
				.flatMap(definition -> definition.toNodes(document));
		};
	}

	private static Stream<@NonNull Element> element(
		final Document document, final String name) {
		return GdpduIndexDocument.element(document, name, GdpduIndexDocument.EMPTY);
	}

	private static Stream<@NonNull Element> element(
		final Document document, final String name,
		final NodesDefinition subNodes) {
		// Children are created and appended eagerly in stream order. The new element is attached
		// to the document only when its parent appends it.
		final Element element = document.createElement(name);
		subNodes.toNodes(document).forEach(element::appendChild);
		return Stream.of(element);
	}

	private static NodesDefinition pcdata(final String text) {
		return document -> {
			// Creates one text node per render, so the same definition can be applied to several
			// documents.
			return Stream.of(document.createTextNode(text));
		};
	}

	private static NodesDefinition pcdataEscaped(final String text) {
		return document -> {
			return Stream.of(document.createTextNode(text));
		};
	}
}
