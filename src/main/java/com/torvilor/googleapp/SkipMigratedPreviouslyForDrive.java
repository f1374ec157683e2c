/*
 * Shows a small borderless window that offers a Drive option to skip items migrated before, with a
 * note on how it works. The checkbox and a confirmation flag are static, so other code can read
 * them after the window has been disposed. Only the OK button closes it.
 */
package com.torvilor.googleapp;

import com.main.EmailWizardApplication;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SkipMigratedPreviouslyForDrive extends JFrame {

	/**
	 * Static, so each new window replaces the checkbox that other code reads.
	 */
	public static JCheckBox skipDrive;
	JPanel panel;
	EmailWizardApplication main;
	/**
	 * Set to true only by OK and never reset here.
	 */
	public static boolean statusCheck = false;

	public SkipMigratedPreviouslyForDrive(JFrame parent) {
		panel = new JPanel();
		// The parent must be an EmailWizardApplication, or this cast throws ClassCastException.
		main = (EmailWizardApplication) parent;
		setResizable(false);
		setUndecorated(true);
		getContentPane().setLayout(null);
		setBounds(100, 100, 416, 283);
		// Centred on the parent once the size is known
		setLocationRelativeTo(parent);
		panel.setBounds(0, 0, 531, 363);
		panel.setBackground(Color.WHITE);
		getContentPane().add(panel);
		panel.setLayout(null);

		skipDrive = new JCheckBox("Skip Migrated Previously");
		skipDrive.setBackground(Color.WHITE);
		skipDrive.setFont(new Font("Microsoft Sans Serif", Font.PLAIN, 14));
		skipDrive.setBounds(41, 47, 245, 23);
		panel.add(skipDrive);
		
		JLabel lblNewLabel = new JLabel("<html>This Feature work for Drive.\r\n"
				+ "After applying this feature, it will create a new folder with the current date, and the file count will start from 1. Files that have already been backed up will be skipped.</html>");
		lblNewLabel.setEnabled(false);
		lblNewLabel.setFont(new Font("Microsoft Sans Serif", Font.PLAIN, 14));
		lblNewLabel.setBounds(36, 77, 354, 117);
		panel.add(lblNewLabel);
		
		JButton btnNewButton = new JButton("OK");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This records that OK was pressed, not that the box is ticked; the tick is read
				// from skipDrive.
				statusCheck = true;
				setVisible(false);
				dispose();
			}
		});
		btnNewButton.setBounds(163, 229, 89, 23);
		panel.add(btnNewButton);
	}
}
