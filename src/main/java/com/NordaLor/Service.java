/*
 * Declares how Google clients are obtained: OAuth credentials, a Drive connection and a Gmail
 * connection, each free to throw any exception.
 */
package com.NordaLor;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.services.drive.Drive;
import com.google.api.services.gmail.Gmail;

public interface Service {
	
	Credential getGoogleCredentials() throws Exception;
	
	Drive connectToGoogleDrive() throws Exception ;
	
	Gmail connectToGmail() throws Exception;

}//interface Service
