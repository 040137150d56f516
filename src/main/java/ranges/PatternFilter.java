package ranges;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter for a text field: typing or pasting is accepted only when the whole resulting
 * text matches the pattern. An empty text and a lone "-" are also accepted, so a number can be
 * typed from its start.
 */
public class PatternFilter extends DocumentFilter {

	Pattern cPattern;

	public PatternFilter(String asRegex) {
		cPattern = Pattern.compile(asRegex);
	}

	public void insertString(FilterBypass aFilterBypass, int aiOffset, String asText, AttributeSet aAttributeSet) throws BadLocationException {
		replace(aFilterBypass, aiOffset, 0, asText, aAttributeSet);
	}

	public void replace(FilterBypass aFilterBypass, int aiOffset, int aiLength, String asText, AttributeSet aAttributeSet) throws BadLocationException {
		String fsOld = aFilterBypass.getDocument().getText(0, aFilterBypass.getDocument().getLength());
		String fsNew = fsOld.substring(0, aiOffset) + (asText == null ? "" : asText) + fsOld.substring(aiOffset + aiLength);
		if (fsNew.length() == 0 || fsNew.equals("-") || cPattern.matcher(fsNew).matches()) {
			super.replace(aFilterBypass, aiOffset, aiLength, asText, aAttributeSet);
		}
	}
}
