/*
 * Offers one image in a single flavor: getTransferDataFlavors and isDataFlavorSupported both name
 * only DataFlavor.imageFlavor, and getTransferData hands back the stored image object for that
 * flavor alone.
 */
package ranges;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Wraps an image so it can be put on the system clipboard, offered as DataFlavor.imageFlavor.
 */
public class TransferableImage implements Transferable {

	Image cImage;

	public TransferableImage(Image aImage) {
		cImage = aImage;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {DataFlavor.imageFlavor};
	}

	public boolean isDataFlavorSupported(DataFlavor aFlavor) {
		return DataFlavor.imageFlavor.equals(aFlavor);
	}

	public Object getTransferData(DataFlavor aFlavor) throws UnsupportedFlavorException {
		// A request in any other flavor throws instead of returning the image, so a caller never
		// receives data it did not ask for.
		if (!isDataFlavorSupported(aFlavor)) throw new UnsupportedFlavorException(aFlavor);
		return cImage;
	}
}
