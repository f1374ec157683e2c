package com.tool.info;

public class ToolDetails {

	/**
	 * The program's name; it also names the folder that holds its data.
	 */
	public static String messageboxtitle = "Back end";

}
