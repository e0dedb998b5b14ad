/*
 * The single-line field of the input dialog; digits are appended by the canvas's key routing.
 */
package unnamed;

public class TextInput {

    private final StringBuffer text = new StringBuffer();
    private final int maxLength;

    public TextInput(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getText() {
        return text.toString();
    }

    public void setText(String s) {
        text.setLength(0);
        if (s != null) {
            text.append(s.length() > maxLength ? s.substring(0, maxLength) : s);
        }
    }

    public void append(char c) {
        if (text.length() < maxLength) {
            text.append(c);
        }
    }

    public void deleteLast() {
        if (text.length() > 0) {
            text.setLength(text.length() - 1);
        }
    }
}
