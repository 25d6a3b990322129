package com.peltalor.swingext;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * <p>A label with non-empty text;
 */
public class NonEmptyLabel extends JLabel {
    public NonEmptyLabel() {
        super();
    }

    public NonEmptyLabel(Icon image) {
        super(image);
    }

    public NonEmptyLabel(Icon image, int horizontalAlignment) {
        super(image, horizontalAlignment);
    }

    public NonEmptyLabel(String text) {
        super(text);
    }

    public NonEmptyLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    public NonEmptyLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    /**
     * Sets text. If provided text is Null or EMPTY, a
     * non-empty String is set instead
     *
     * @param s the desired string
     */
    public void setText(final String s) {
        // Null and "" both become a single space, so the label keeps one text line of height
        // instead of collapsing.
        super.setText( (s != null && !s.equals("")) ? s : " " );
    }

}
