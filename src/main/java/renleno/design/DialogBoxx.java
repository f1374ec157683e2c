package renleno.design;

import javax.swing.JFrame;

/**
 * The frame that parents Scanning3; its class also locates the dialog images.
 */
public class DialogBoxx extends JFrame {
	private static final long serialVersionUID = 1L;
}
