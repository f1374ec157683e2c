/*
 * Builds Google Drive clients for the two accounts whose email addresses are typed into the
 * window's Google source and destination fields. Each public method of the inner DriveService
 * reads one field, trims it and hands the address to drive. drive reuses the refresh token stored
 * under that address in refreshgoogle. When there is none, it runs the browser consent flow and
 * stores the refresh token that comes back, so the next call for the same address needs no
 * browser.
 */
package com.NordaLor;

import com.database.refreshgoogle;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleOAuthConstants;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.main.EmailWizardApplication;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;

/**
 * Drive clients for the source and destination Google accounts chosen in the window.
 */
public class DownloadGoogleService {

	public static Drive driveSource, driveDestination;

	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	/**
	 * Not static, so an instance needs an outer object, as in new DownloadGoogleService().new
	 * DriveService().
	 */
	public class DriveService {

		public Drive googleCredentialsSrcDriveToDrive() throws IOException, SQLException {
			return drive(EmailWizardApplication.textField_driveSource.getText().trim());
		}

		public Drive googleCredentialsDestDriveToDrive() throws IOException, SQLException {
			return drive(EmailWizardApplication.textField_driveDestination.getText().trim());
		}

		/**
		 * Signs in with the refresh token stored for this email, else through the browser (and stores
		 * the new token). google.drive.url and google.token.url may point at another server.
		 */
		private Drive drive(String email) throws IOException, SQLException {
			NetHttpTransport transport = new NetHttpTransport();
			GsonFactory json = GsonFactory.getDefaultInstance();
			// The stored-token path and the browser flow both exchange tokens at this URL, so
			// setting google.token.url redirects both.
			GenericUrl tokenUrl = new GenericUrl(System.getProperty("google.token.url", GoogleOAuthConstants.TOKEN_SERVER_URL));
			// Runs on every call, before the token is read and before any new token is inserted.
			refreshgoogle.createTable();
			String token = refreshgoogle.getRefreshTokenDb(email);
			Credential credential;
			// The credential built here holds only the refresh token; the Google client sees no
			// access token and refreshes at tokenUrl with the client id and secret before the
			// first Drive request.
			if (token != null) {
				credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
						.setTransport(transport).setJsonFactory(json).setTokenServerUrl(tokenUrl)
						.setClientAuthentication(new ClientParametersAuthentication(CLIENT_ID, CLIENT_SECRET))
						.build().setRefreshToken(token);
			} else {
				// The offline access type makes Google return a refresh token with the first
				// grant, which is the value stored in the lines below.
				GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(transport, json, CLIENT_ID,
						CLIENT_SECRET, Collections.singleton(DriveScopes.DRIVE)).setTokenServerUrl(tokenUrl)
						.setAccessType("offline").build();
				// Opens the browser and waits on a local receiver for the redirect; the flow has
				// no credential data store, so the row inserted next is the only thing a later
				// call can reuse.
				credential = new AuthorizationCodeInstalledApp(flow, new LocalServerReceiver()).authorize(email);
				refreshgoogle.insertToken(email, credential.getRefreshToken());
			}
			// google.drive.url replaces the Drive root URL, so requests can go to another server
			// while the credential still comes from tokenUrl.
			return new Drive.Builder(transport, json, credential)
					.setRootUrl(System.getProperty("google.drive.url", Drive.DEFAULT_ROOT_URL)).build();
		}
	}//class DriveService

}//class DownloadGoogleService
