package renleno.design;

import javax.swing.JDialog;

/**
 * Only its class is used, to locate the dialog images.
 */
public class AboutDialog extends JDialog {
	private static final long serialVersionUID = 1L;
}
