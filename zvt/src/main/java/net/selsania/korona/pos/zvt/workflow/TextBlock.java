/*
 * Turns a sequence of print-line elements from the terminal into a list of formatted lines.
 * create(Collection) walks the elements with a visitor that keeps the current formatting and a
 * line-shift flag between calls. A plain attribute becomes the formatting for later lines. A text
 * element becomes a line in that formatting, or, straight after a line-shift attribute, is read as
 * a count of blank lines. Line holds immutable text and three formatting flags, which can be set
 * fluently or copied from an attribute.
 */
package net.selsania.korona.pos.zvt.workflow;

import java.util.ArrayList;
import java.util.Collection;

import net.selsania.korona.pos.zvt.messages.definitions.PrintLineAttribute;
import net.selsania.korona.pos.zvt.messages.definitions.PrintLineElement;
import net.selsania.korona.pos.zvt.messages.definitions.PrintLineText;

public final class TextBlock
extends ArrayList<TextBlock.Line> {
	public final static class Line {
		private boolean centered;

		private boolean doubleHeight;

		private boolean doubleWidth;

		private final String text;
		
		private Line(String text) {
			this.text = text;
		}

		public Line center() {
			centered = true;
			return this;
		}

		public Line doubleHeight() {
			doubleHeight = true;
			return this;
		}

		public Line doubleWidth() {
			doubleWidth = true;
			return this;
		}

		public String getText() {
			return text;
		}

		public boolean isCentered() {
			return centered;
		}

		public boolean isDoubleHeight() {
			return doubleHeight;
		}

		public boolean isDoubleWidth() {
			return doubleWidth;
		}

		public void setCentered(boolean value) {
			centered = value;
		}

		public void setDoubleHeight(boolean value) {
			doubleHeight = value;
		}

		public void setDoubleWidth(boolean value) {
			doubleWidth = value;
		}
		
		@Override
		public String toString() {
			// Each line renders with a trailing newline.
			return text + "\n";
		}
		
		/**
		 * Overwrites all three flags, discarding any set earlier through the fluent methods.
		 */
		private void setPrintLineAttribute(PrintLineAttribute value) {
			centered = value.isCentered();
			doubleHeight = value.isDoubleHeight();
			doubleWidth = value.isDoubleWidth();
		}
		
		public static Line create(String text) {
			return new Line(text);
		}
	}

	private static final long serialVersionUID = 5215049728296721200L;
	
	/**
	 * Private, so instances come only from the two create methods.
	 */
	private TextBlock() {
	}
	
	public static TextBlock create() {
		return new TextBlock();
	}

	public static TextBlock create(Collection<? extends PrintLineElement> elements) {
		TextBlock ret = create();
		PrintLineElement.Visitor visitor = new PrintLineElement.Visitor() {
			// Null until the first plain attribute arrives, then kept for every later line until
			// another plain attribute replaces it; line-shift, last-line and reserved attributes
			// never change it.
			private PrintLineAttribute currentAttributes;
			private boolean lineShifts;
			
			@Override
			public void visitPrintLineAttribute(PrintLineAttribute attribute) {
				// Adds one blank line at once and arms lineShifts, so the next text element is
				// read as a shift count instead of printable text.
				if (attribute.isLineShifts()) {
					lineShifts = true;
					addLine("");
				} else if (attribute.isLastLine()) {
					/* Stop the PrintLine-operation
					 */
				} else if (attribute.isReserved()) {
					/* Hardware/-chip card printing
					 */
				} else {
					currentAttributes = attribute;
				}
			}
			
			@Override
			public void visitPrintLineText(PrintLineText text) {
				// Example: after a line shift, a count of 3 adds two more blank lines, three with
				// the one added earlier; a count of 0 removes that earlier blank line; null leaves
				// it alone.
				Integer number = text.getNumberOfLineShifts();
				if (lineShifts) {
					if (number != null) {
						if (number > 0) {
							for (int i = 0; i < number - 1; i++) {
								addLine("");
							}
						} else {
							/* TODO may break when item[size() -1] has different attributes
							 */
							ret.remove(ret.size() - 1);
						}
					}
				} else {
					addLine(text.getText());
				}
				// Reset after every text element, so only the element directly after a line shift
				// is treated as a count.
				lineShifts = false;
			}
			
			private void addLine(String text) {
				// Justification and flags both come from the attributes current when the line is
				// added.
				Line line = Line.create(justify(text, currentAttributes));
				if (currentAttributes != null) {
					line.setPrintLineAttribute(currentAttributes);
				}
				ret.add(line);
			}
		};
		for (PrintLineElement element : elements) {
			element.visit(visitor);
		}
		return ret;
	}
	
	/**
	 * Prefixes getRightJustified() spaces to the text, e.g. 4 and "Total" give "    Total"; a null
	 * attribute or a count of zero or less returns the text unchanged.
	 */
	private static String justify(String text, PrintLineAttribute attribute) {
		if (attribute == null) {
			return text;
		}
		int spaces = attribute.getRightJustified();
		if (spaces <= 0) {
			return text;
		}
		StringBuilder ret = new StringBuilder(text.length() + spaces);
		for (int i = 0; i < spaces; i++) {
			ret.append(' ');
		}
		ret.append(text);
		return ret.toString();
	}

}
