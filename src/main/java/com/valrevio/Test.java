/*
 * Prints the name of every font family available in the local graphics environment, one per line.
 */
package com.valrevio;

import java.awt.GraphicsEnvironment;

public class Test {

	public static void main(String[] args) {
		   GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	        String[] availableFonts = ge.getAvailableFontFamilyNames();
	        for (String font : availableFonts) {
	            System.out.println(font);
	        }
	}

}
