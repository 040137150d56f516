/*
 * A clickable icon label placed at a fixed position: both constructors load an image resource and
 * set bounds and a hand cursor, with a default size of 16 by 16.
 */
package ranges;

import java.awt.Cursor;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class MapButton extends JLabel {
    public MapButton(String image, int x, int y) {
        initialise(image, x, y, 16, 16);
    }

    public MapButton(String image, int x, int y, int width, int height) {
        initialise(image, x, y, width, height);
    }

    private void initialise(String image, int x, int y, int width, int height) {
        this.setLocation(x, y);
        // Class.getResource resolves a path without a leading slash relative to the ranges
        // package.
        this.setIcon(new ImageIcon(this.getClass().getResource(image)));
        // Explicit location and size only hold in a parent without a layout manager, since a
        // layout manager resets child bounds.
        this.setSize(width, height);
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }
}
