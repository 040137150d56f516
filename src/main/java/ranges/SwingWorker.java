package ranges;

import javax.swing.SwingUtilities;

/**
 * Runs a long task off the event dispatch thread. A subclass puts the work in construct, which
 * runs on a worker thread once start is called, and the follow-up in finished, which runs on the
 * event dispatch thread after construct has returned. interrupt interrupts the worker thread, so
 * a task that polls Thread.interrupted or waits (for example on a process) can stop early.
 */
public abstract class SwingWorker {

	private Thread cThread;

	/**
	 * Prepares the worker thread; it does not run until start is called.
	 */
	public SwingWorker() {
		final Runnable fDoFinished = new Runnable() {
			public void run() {
				finished();
			}
		};

		Runnable fDoConstruct = new Runnable() {
			public void run() {
				try {
					construct();
				}
				finally {
					// finished runs even when construct fails, so the caller always hears the end
					SwingUtilities.invokeLater(fDoFinished);
				}
			}
		};

		cThread = new Thread(fDoConstruct);
	}

	/**
	 * The work, run on the worker thread.
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatch thread after construct has returned. Does nothing by default.
	 */
	public void finished() {
	}

	/**
	 * Starts the worker thread.
	 */
	public void start() {
		cThread.start();
	}

	/**
	 * Interrupts the worker thread.
	 */
	public void interrupt() {
		cThread.interrupt();
	}
}
