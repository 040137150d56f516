package ranges;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.Calendar;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class AboutPanel
    extends JPanel {

	/**
	 * The three ways the licence dialog can end, one per button.
	 */
	enum LicenceDialogResult {
		License,
		Demo,
		Close
	}

	/**
	 * Chooses the layout mode: true swaps in the fixed licence notes and shows the buttons, false
	 * keeps the full details and no buttons.
	 */
	boolean licenceVersion = false;
	/**
	 * Single HTML pane that both updateLicenceDetails and createControls write into; its font
	 * family is read back when building the HTML.
	 */
	JTextPane jTextAreaOutput = new JTextPane();
	/**
	 * Starts as Demo, so closing the dialog by any route other than a button leaves the Demo
	 * outcome unless setResult changes it.
	 */
	public LicenceDialogResult result = LicenceDialogResult.Demo;

	/**
	 * The mode must be set before createControls runs, because createControls reads it at the end
	 * to decide text and button visibility.
	 */
	public AboutPanel(boolean licenceVersion) {
		this.licenceVersion = licenceVersion;
		createControls();
	}

	private void createControls() {
		try {
			// Ranges logo and copyright info
			// Product and version
			JPanel jPanelProduct = new JPanel();
			// Horizontal row: logo on the left, title and slogan column on the right.
			jPanelProduct.setLayout(new BoxLayout(jPanelProduct, BoxLayout.X_AXIS));
			jPanelProduct.setAlignmentX(LEFT_ALIGNMENT);
			// Logo
			BufferedImage rangesIcon = ImageIO.read(AboutPanel.class.getResource(
					"images/Ranges128x128.png"));
			// The image is resolved relative to the ranges package on the classpath; if it is
			// absent, the read throws, the catch below swallows it and nothing has yet been added
			// to this panel, so it shows empty.
			JLabel iconLabel = new JLabel(new ImageIcon(rangesIcon));
			iconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jPanelProduct.add(iconLabel);
			// Product Name etc
			JPanel jPanelSlogan = new JPanel();
			jPanelSlogan.setLayout(new BoxLayout(jPanelSlogan, BoxLayout.Y_AXIS));
			jPanelSlogan.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			JPanel jPanelProductVersion = new JPanel();
			jPanelProductVersion.setLayout(new BoxLayout(jPanelProductVersion, BoxLayout.X_AXIS));
			jPanelProductVersion.setAlignmentX(LEFT_ALIGNMENT);
			// Ranges
			JLabel jLabelProduct = new JLabel();
			jLabelProduct.setFont(new java.awt.Font("Dialog", 1, 60));
			jLabelProduct.setText("Ranges 9");
			jPanelProductVersion.add(jLabelProduct);
			// Version
			JLabel jLabelVersion = new JLabel();
			// The 27-pixel top inset pushes the 24-point version text down beside the 60-point
			// product name.
			jLabelVersion.setBorder(BorderFactory.createEmptyBorder(27, 10, 0, 0));
			jLabelVersion.setFont(new java.awt.Font("Dialog", 1, 24));
			jLabelVersion.setText(Err.VERSION_NUM);
			jPanelProductVersion.add(jLabelVersion);
			jPanelSlogan.add(jPanelProductVersion);
			// Slogan
			JLabel jLabelSlogan = new JLabel();
			jLabelSlogan.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
			jLabelSlogan.setFont(new java.awt.Font("Dialog", 1, 14));
			jLabelSlogan.setText("For the analysis of tracking and location data");
			jLabelSlogan.setAlignmentX(LEFT_ALIGNMENT);
			jPanelSlogan.add(jLabelSlogan);
			jPanelProduct.add(jPanelSlogan);

			// Create Output area
			jTextAreaOutput.setContentType("text/html"); // Let the text pane know this is what you want
			jTextAreaOutput.setVisible(true);
			// The font is set before updateLicenceDetails, since that method copies this font's
			// family into the HTML body style.
			jTextAreaOutput.setFont(new java.awt.Font("monospaced", 0, 14));
			jTextAreaOutput.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			// Fills the pane with the full details first; in licence mode that text is overwritten
			// further down.
			updateLicenceDetails();
			jTextAreaOutput.setEditable(false);
			jTextAreaOutput.setVisible(true);
			JScrollPane jScrollPaneOutput = new JScrollPane();
			jScrollPaneOutput.setVisible(true);
			jScrollPaneOutput.getViewport().add(jTextAreaOutput);
			JPanel jPanelNotes = new JPanel();
			jPanelNotes.setLayout(new BoxLayout(jPanelNotes, BoxLayout.X_AXIS));
			jPanelNotes.setAlignmentX(LEFT_ALIGNMENT);
			jPanelNotes.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
			jPanelNotes.add(jScrollPaneOutput);

			// Panel to hold copyright details
			JPanel jPanelCopyright = new JPanel();
			jPanelCopyright.setLayout(new BoxLayout(jPanelCopyright, BoxLayout.Y_AXIS));
			jPanelCopyright.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jPanelCopyright.setAlignmentX(LEFT_ALIGNMENT);
			// Copyright
			JLabel jLabelCopyright = new JLabel();
			jLabelCopyright.setFont(new java.awt.Font("Dialog", 1, 14));
			// The end year comes from the system clock at build time, so the label reads 2000 up
			// to the current year.
			jLabelCopyright.setText("© 2000-" + Calendar.getInstance().get(Calendar.YEAR) + " Example Vendor Co");
			jLabelCopyright.setAlignmentX(LEFT_ALIGNMENT);
			jPanelCopyright.add(jLabelCopyright);

			// Add Website
			final JLabel jLabelWebUrl = new JLabel();
			jLabelWebUrl.setText("<html><u>http://www.vendor.example</u></html>");
			jLabelWebUrl.setFont(new java.awt.Font("Dialog", 0, 12));
			jLabelWebUrl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jLabelWebUrl.setForeground(Color.BLUE);
			jLabelWebUrl.addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent arg0) {
					try {
						// Open the web site in the default Windows browser
						java.lang.Runtime rt = java.lang.Runtime.getRuntime();
						// Relies on the Windows rundll32 URL handler; where that command cannot
						// run, the exception is only printed to standard output.
						rt.exec("rundll32 url.dll,FileProtocolHandler http://www.vendor.example");
					}
					catch (Exception ex) {
						System.out.println("Problem with jLabelWebUrl.mouseClicked:unable to open browser \n" + ex);
					}
				}

				public void mousePressed(MouseEvent e) {
				}

				public void mouseReleased(MouseEvent e) {
				}

				// Hand cursor on hover marks the label as clickable, and mouseExited restores the
				// default.
				public void mouseEntered(MouseEvent arg0) {
					jLabelWebUrl.setCursor(new Cursor(Cursor.HAND_CURSOR));
				}

				public void mouseExited(MouseEvent arg0) {
					jLabelWebUrl.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			});
			jPanelCopyright.add(jLabelWebUrl);

			String licenceNotes = "<body style=\"font-family: " + jTextAreaOutput.getFont().getFamily() + "\">"
			+ "<div style=\"font-size:16pt;\"><b>Licence Details</b></div>"
			+ "<div style=\"font-size:16pt;\">---------------</div>"
			+ "<div><b>Functionality:</b> Demo</div>"
			+ "<div><b>Licence Type:</b> Unlimited Users</div>"
			+ "<div><b>Registration No:</b> n/a</div>"
			+ "<br />"
			+ "<div style=\"font-size:16pt;\"><b>Contact Information</b></div>"
			+ "<div style=\"font-size:16pt;\">-------------------</div>"
			+ "<div><b>Address:</b> Example Vendor Co, 1 Sample Street, Sampletown, AB1 2CD, Example County</div>"
			+ "<div><b>Telephone:</b> +00 (0)0000 000000</div>"
			+ "<div><b>Email:</b> info@vendor.example</div>"
			+ "<div><b>Web Site:</b> <a>http://www.vendor.example</a></div>"
			+ "<br />"
			+ "<div>If you have a licence key, click <b>License</b> to enter it. Otherwise run the Ranges demonstration by clicking <b>Demo</b>, accessing help files and tutorials with the <b>Help</b> button.</div>"
			+ "</body>";

			// Buttons
			JPanel jPanelButtons = new JPanel();
			// One row of three equal-width cells with 10-pixel gaps between them, so all three
			// buttons share the same size.
			jPanelButtons.setLayout(new GridLayout(1, 3, 10, 0));
			jPanelButtons.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jPanelButtons.setAlignmentX(LEFT_ALIGNMENT);
			// Hidden by default; only the licence branch at the end makes the buttons visible.
			jPanelButtons.setVisible(false);
			JButton jButtonLicence = new JButton();
			// A 16-point copy of the default button font, shared by all three buttons.
			Font buttonFont = jButtonLicence.getFont().deriveFont(16f);
			jButtonLicence.setMnemonic('L');
			jButtonLicence.setText("License");
			jButtonLicence.setFont(buttonFont);
			jButtonLicence.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					result = LicenceDialogResult.License;
					closeFrame();
				}
			});
			jPanelButtons.add(jButtonLicence);
			JButton jButtonDemo = new JButton();
			jButtonDemo.setFont(buttonFont);
			jButtonDemo.setMnemonic('D');
			jButtonDemo.setText("Demo");
			jButtonDemo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					result = LicenceDialogResult.Demo;
					closeFrame();
				}
			});
			jPanelButtons.add(jButtonDemo);
			JButton jButtonClose = new JButton();
			jButtonClose.setFont(buttonFont);
			jButtonClose.setMnemonic('C');
			jButtonClose.setText("Close");
			jButtonClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					result = LicenceDialogResult.Close;
					closeFrame();
				}
			});
			jPanelButtons.add(jButtonClose);

			// Panel for bottom elements
			JPanel jPanelBottom = new JPanel();
			jPanelBottom.setLayout(new BoxLayout(jPanelBottom, BoxLayout.X_AXIS));
			jPanelBottom.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
			// Caps the strip at 100 pixels high so the vertical BoxLayout gives the extra height
			// to the notes area instead.
			jPanelBottom.setMaximumSize(new Dimension(10000, 100));
			jPanelBottom.setAlignmentX(LEFT_ALIGNMENT);
			jPanelBottom.add(jPanelCopyright);
			jPanelBottom.add(jPanelButtons);

			// Add to panel
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			this.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			this.add(jPanelProduct);
			this.add(jPanelNotes);
			this.add(jPanelBottom);

			// Licence mode replaces the text set by updateLicenceDetails with the shorter fixed
			// notes and reveals the buttons.
			if (licenceVersion) {
				jTextAreaOutput.setText(licenceNotes);
				jPanelButtons.setVisible(true);
			}

		}
		catch (Exception e) {
		}

	}

	/**
	 * Builds the full details from Err values plus the os.name, java.version and
	 * sun.arch.data.model system properties, then replaces the pane's whole text. It can be called
	 * again to refresh the text after those values change.
	 */
	public void updateLicenceDetails() {

		String notes = "<body style=\"font-family: " + jTextAreaOutput.getFont().getFamily() + "\">" +
			"<div style=\"font-size:16pt;\"><b>Licence Details</b></div>" +
			"<div style=\"font-size:16pt;\">---------------</div>" +
			"<div><b>Functionality:</b> " + Err.getFunctionality() + "</div>" +
			"<div><b>Licence Type:</b> " + Err.getUsers() + "</div>" +
			"<div><b>Registration No:</b> " + Err.getPaddedRegistrationNumber() + "</div>" +
			"<div><b>Licence Key:</b> " + Err.LICENCE_KEY + "</div>" +
			"<br />" +
			"<div style=\"font-size:16pt;\"><b>Environment Information</b></div>" +
			"<div style=\"font-size:16pt;\">-------------------</div>" +
			"<div><b>Operating System:</b> " + System.getProperty("os.name") + "</div>" +
			"<div><b>Java Runtime Environment:</b> " + System.getProperty("java.version") +
			" (" + System.getProperty("sun.arch.data.model") + " bit)</div>" +
			"<br />" +
			"<div style=\"font-size:16pt;\"><b>Contact Information</b></div>" +
			"<div style=\"font-size:16pt;\">-------------------</div>" +
			"<div><b>Address:</b> Example Vendor Co, 1 Sample Street, Sampletown, AB1 2CD, Example County</div>" +
			"<div><b>Telephone:</b> +00 (0)0000 000000</div>" +
			"<div><b>Email:</b> info@vendor.example</div>" +
			"<div><b>Web Site:</b> <a>http://www.vendor.example</a></div>" +
			"<br />" +
			"<div style=\"font-size:16pt;\"><b>Program Information</b></div>" +
			"<div style=\"font-size:16pt;\">-------------------</div>" +
			"<div><b>Authors:</b> Author One, Author Two, Author Three & Author Four</div>" +
			"<div><b>Citation:</b> One A, Two B, Three C & Four D (2014) " +
			"Ranges 9: For the analysis of tracking and location data. Online manual. Example Vendor Co. Sampletown." +
			"</div>" +
			"</body>";
		jTextAreaOutput.setText(notes);
	}

	public LicenceDialogResult getResult() {
		return this.result;
	}

	/**
	 * Lets the caller reset the outcome, for example back to Demo, before showing the same panel
	 * again.
	 */
	public void setResult(LicenceDialogResult licenceDialogResult) {
		this.result = licenceDialogResult;
	}

	/**
	 * Hides rather than disposes, so a modal dialog's setVisible(true) returns to its caller,
	 * which can then read result. The panel must sit inside a JDialog, otherwise the cast fails.
	 */
	private void closeFrame() {
		JDialog topFrame = (JDialog)SwingUtilities.getWindowAncestor(this);
		topFrame.setVisible(false);
	}
}
