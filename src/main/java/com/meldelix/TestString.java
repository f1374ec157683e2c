/*
 * Prints a Gmail folder name without its "[Gmail]/" prefix and the processor count, then starts
 * ten threads that print indexes in no fixed order.
 */
package com.meldelix;

public class TestString {
	public static void main(String[] args) {
		String str = "[Gmail]/Sent Mail";
		if(str.contains("Gmail")) {
			System.out.println(str.replaceAll("\\[Gmail\\]/", ""));
			
		int processors = Runtime.getRuntime().availableProcessors();
		System.out.println(processors);
		}
		
		for(int j=0;j<10;j++) {
			// The anonymous class can capture only this unchanging copy of j.
			final int i=j;
		Thread th=	new Thread(new Runnable() {
				
				@Override
				public void run() {
					System.err.println(i);
					
				}
			});
		th.start();
		}
	}

}
