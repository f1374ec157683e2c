package com.belleNor;

public enum EmailClients {
	Office365 ,HostGator, IMAP,Hotmail,iCloud_Mail,Zoho_Mail,Yandex_Mail,YAHOO,Gmail,AWS,AOL;
	   public static boolean contains(String value) {
	        try {

	            // Each constant's name matches whatever its case; null and unknown names give false.
	            return (value != null && java.util.Arrays.stream(values()).anyMatch(c -> c.name().equalsIgnoreCase(value)));
	        } catch (IllegalArgumentException ex) {
	            return false;
	        }
	    }
}
