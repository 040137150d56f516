package ranges;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Makes an image of a component as it is painted on screen, and writes images to file.
 */
public class ScreenImage {

	/**
	 * Paints the component at its current size into a new image.
	 */
	public static BufferedImage createImage(JComponent aComponent) {
		int fiWidth = aComponent.getWidth();
		int fiHeight = aComponent.getHeight();
		BufferedImage fImage = new BufferedImage(fiWidth, fiHeight, BufferedImage.TYPE_INT_RGB); // no alpha, which jpg and bmp cannot hold
		Graphics2D fGraphics = fImage.createGraphics();
		// paint does not fill an area the component leaves unpainted, so start from its background
		fGraphics.setColor(aComponent.getBackground());
		fGraphics.fillRect(0, 0, fiWidth, fiHeight);
		aComponent.paint(fGraphics);
		fGraphics.dispose();
		return fImage;
	}

	/**
	 * Writes the image to the file in the format its extension names (png, jpg, gif or bmp).
	 */
	public static void writeImage(BufferedImage aImage, String asFileName) throws IOException {
		String fsType = asFileName.substring(asFileName.lastIndexOf('.') + 1).toLowerCase();
		if (!ImageIO.write(aImage, fsType, new File(asFileName)))
			throw new IOException("No image writer for the file type " + fsType);
	}
}
