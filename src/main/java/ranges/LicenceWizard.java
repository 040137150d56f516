package ranges;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog opened by the License button of the start dialog: takes a registration number and a
 * licence key and hands them to the licence check. A pair the check refuses leaves the program as
 * a demonstration, and the user is told so. The constructor shows the dialog and, when modal,
 * returns only after it is closed.
 */
public class LicenceWizard extends JDialog {

	public LicenceWizard(MainFrame aOwner, boolean abModal)
	{
		super(aOwner, Err.getVersionName() + " Licence", abModal);
		createControls();
		this.setIconImages(Err.getIcons());
		this.pack();
		this.setLocationRelativeTo(aOwner);
		this.setVisible(true);
	}

	// set up the dialog
	private void createControls(){
		jLabelRegistration.setText("Registration number");
		jLabelRegistration.setAlignmentX(Component.LEFT_ALIGNMENT);
		jTextFieldRegistration.setAlignmentX(Component.LEFT_ALIGNMENT);
		jTextFieldRegistration.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
		jLabelKey.setText("Licence key");
		jLabelKey.setAlignmentX(Component.LEFT_ALIGNMENT);
		jTextFieldKey.setAlignmentX(Component.LEFT_ALIGNMENT);
		jTextFieldKey.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOKActionPerformed(e);
			}
		});
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// the program goes on as a demonstration
				dispose();
			}
		});

		JPanel jPanelButtons = new JPanel();
		jPanelButtons.setLayout(new BoxLayout(jPanelButtons, BoxLayout.X_AXIS));
		jPanelButtons.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		jPanelButtons.setAlignmentX(Component.LEFT_ALIGNMENT);
		jPanelButtons.add(Box.createHorizontalGlue());
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(Box.createRigidArea(new Dimension(10, 0)));
		jPanelButtons.add(jButtonCancel);

		JPanel jPanelLicence = new JPanel();
		jPanelLicence.setLayout(new BoxLayout(jPanelLicence, BoxLayout.Y_AXIS));
		jPanelLicence.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jPanelLicence.setPreferredSize(new Dimension(360, 150));
		jPanelLicence.add(jLabelRegistration);
		jPanelLicence.add(jTextFieldRegistration);
		jPanelLicence.add(Box.createRigidArea(new Dimension(0, 5)));
		jPanelLicence.add(jLabelKey);
		jPanelLicence.add(jTextFieldKey);
		jPanelLicence.add(jPanelButtons);

		this.getContentPane().add(jPanelLicence, BorderLayout.CENTER);
		this.getRootPane().setDefaultButton(jButtonOK);
	}

	/**
	 * Hands the registration number and key to the licence check. An accepted pair is kept in the
	 * licence file, which Err reads now and at each start; a refused one leaves the program as a
	 * demonstration.
	 */
	void jButtonOKActionPerformed(ActionEvent e)
	{
		String fsRegistration = jTextFieldRegistration.getText().trim();
		String fsKey = jTextFieldKey.getText().trim();
		if (LicenceKeyCheck.isKeyValid(fsRegistration, fsKey)) {
			try {
				BufferedWriter buffWriter = new BufferedWriter(new FileWriter(Settings.licenceFileName()));
				buffWriter.write(fsRegistration);
				buffWriter.newLine();
				buffWriter.write(fsKey);
				buffWriter.newLine();
				buffWriter.close();
				// Err takes the licence details from the file, as at the next start.
				Err.getLicenceDetails();
			} catch (Exception ex) {
				Err.boxUser("The licence could not be saved in " + Settings.licenceFileName() + "\n" + ex.toString(), this);
			}
		} else {
			Err.boxUser("The registration number and licence key were not accepted.\n" +
				"Ranges will run as a demonstration.", this);
		}
		dispose();
	}

	// Instance declarations
	JLabel jLabelRegistration = new JLabel();
	JTextField jTextFieldRegistration = new JTextField();
	JLabel jLabelKey = new JLabel();
	JTextField jTextFieldKey = new JTextField();
	JButton jButtonOK = new JButton();
	JButton jButtonCancel = new JButton();
}
