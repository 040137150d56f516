package ranges;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the program's message boxes, so that a test reaching Err.boxUser and the
 * like goes on. Each message shown is kept for the test to read; a question is answered with its
 * first choice unless the test sets another.
 */
public class TestDialogs {

	static final List<String> csMessages = new ArrayList<String>();
	static Object answer = null;
	private static Thread closer = null;

	/** Starts the closer (once) and forgets the messages seen so far. */
	public static synchronized void start() {
		synchronized (csMessages) { csMessages.clear(); }
		answer = null;
		if (closer != null) return;
		closer = new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(100);
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() { closeOptionPanes(); }
						});
					} catch (Exception e) {
						// keep polling
					}
				}
			}
		};
		closer.setDaemon(true);
		closer.start();
	}

	/** The messages of the boxes answered since start(), in order. */
	public static List<String> messages() {
		synchronized (csMessages) { return new ArrayList<String>(csMessages); }
	}

	/** True when a message box holding the text was answered. */
	public static boolean shown(String text) {
		for (String s : messages()) if (s.contains(text)) return true;
		return false;
	}

	private static void closeOptionPanes() {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof JDialog) || !w.isShowing()) continue;
			JOptionPane pane = findPane(((JDialog) w).getContentPane());
			if (pane == null) continue;
			synchronized (csMessages) { csMessages.add(String.valueOf(pane.getMessage())); }
			Object[] options = pane.getOptions();
			if (answer != null) pane.setValue(answer);
			else if (options != null && options.length > 0) pane.setValue(options[0]);
			else pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
			w.setVisible(false);
			w.dispose();
		}
	}

	private static JOptionPane findPane(Container c) {
		if (c instanceof JOptionPane) return (JOptionPane) c;
		for (Component child : c.getComponents()) {
			if (child instanceof Container) {
				JOptionPane p = findPane((Container) child);
				if (p != null) return p;
			}
		}
		return null;
	}
}
