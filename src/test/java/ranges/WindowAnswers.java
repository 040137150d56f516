package ranges;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ContainerEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Test helper for the dialogs TestDialogs does not answer: picks an item in a list shown in a
 * question box (set when the list is put into the box, before the box is answered), approves a
 * file chooser with a given file, and acts on other windows when they open. Each answer is used
 * once, by the first window it fits. A file chooser no answer fits is cancelled.
 */
public class WindowAnswers {

	private static final List<String> csListItems = new ArrayList<String>();
	private static final List<Object[]> cvWindowActions = new ArrayList<Object[]>();
	private static boolean cbInstalled = false;

	/** Forgets the answers not yet used and listens for windows (once). */
	public static synchronized void start() {
		synchronized (csListItems) { csListItems.clear(); }
		synchronized (cvWindowActions) { cvWindowActions.clear(); }
		if (cbInstalled) return;
		cbInstalled = true;
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == ContainerEvent.COMPONENT_ADDED) {
				Component child = ((ContainerEvent) e).getChild();
				if (child instanceof JList) pickInList((JList) child);
			} else if (e.getID() == WindowEvent.WINDOW_OPENED) {
				windowOpened(((WindowEvent) e).getWindow());
			}
		}, AWTEvent.CONTAINER_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK);
	}

	/** The next list holding this item (a list put in a question box) gets it selected. */
	public static void pickListItem(String item) {
		synchronized (csListItems) { csListItems.add(item); }
	}

	/** The next file chooser opened gets this file and is approved. */
	public static void chooseFile(final File file) {
		onWindow(JFileChooser.class, w -> {
			JFileChooser chooser = find(w, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** The next window opened holding a component of this class gets the action. */
	public static void onWindow(Class<?> holding, Consumer<Window> action) {
		synchronized (cvWindowActions) { cvWindowActions.add(new Object[] {holding, action}); }
	}

	/** Answers still waiting for their window or list. */
	public static int pending() {
		synchronized (csListItems) { synchronized (cvWindowActions) { return csListItems.size() + cvWindowActions.size(); } }
	}

	private static void pickInList(JList list) {
		synchronized (csListItems) {
			ListModel model = list.getModel();
			for (String item : csListItems) {
				for (int i = 0; i < model.getSize(); i++) {
					if (item.equals(String.valueOf(model.getElementAt(i)))) {
						list.setSelectedIndex(i);
						csListItems.remove(item);
						return;
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void windowOpened(Window w) {
		Object[] fit = null;
		synchronized (cvWindowActions) {
			for (Object[] a : cvWindowActions) {
				Class<?> holding = (Class<?>) a[0];
				if (holding.isInstance(w) || find(w, holding) != null) { fit = a; break; }
			}
			if (fit != null) cvWindowActions.remove(fit);
		}
		if (fit != null) {
			((Consumer<Window>) fit[1]).accept(w);
		} else {
			// a chooser no test expected is cancelled, so the test goes on instead of waiting
			JFileChooser chooser = find(w, JFileChooser.class);
			if (chooser != null) chooser.cancelSelection();
		}
	}

	/** The first component of the class inside the container, or null. */
	@SuppressWarnings("unchecked")
	public static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return (T) child;
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The first button with this text inside the container, or null. */
	public static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
