package com.belleNor;

public enum EmailClients {
	Office365 ,HostGator, IMAP,Hotmail,iCloud_Mail,Zoho_Mail,Yandex_Mail,YAHOO,Gmail,AWS,AOL;
	   public static boolean contains(String value) {
	        try {

	            // Null gives false, and a name matching no constant throws and gives false.
	            return (value != null && Enum.valueOf(EmailClients.class, value.toUpperCase()) != null);
	        } catch (IllegalArgumentException ex) {
	            return false;
	        }
	    }
}
