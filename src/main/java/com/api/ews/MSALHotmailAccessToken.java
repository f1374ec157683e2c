/*
 * main runs a delegated sign-in with a public client. The system browser opens, the redirect must
 * come back to the loopback address on port 56349 within 150 seconds, and the token is then
 * printed. The two private helpers belong to a confidential-client authorization-code flow: the
 * first builds the URL a user visits, and the second trades the returned code for a token. Both
 * must use the same redirect URI.
 */
package com.api.ews;

import com.microsoft.aad.msal4j.AuthorizationCodeParameters;
import com.microsoft.aad.msal4j.AuthorizationRequestUrlParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.InteractiveRequestParameters;
import com.microsoft.aad.msal4j.Prompt;
import com.microsoft.aad.msal4j.PublicClientApplication;

import java.net.URI;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Standalone interactive sign-in for an IMAP-scope token that prints the access token. main signs in
 * with CLIENT_ID; REDIRECT_URI and SCOPE serve the two private authorization-code helpers.
 */
public class MSALHotmailAccessToken {
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	private static final String AUTHORITY = "https://login.microsoftonline.com/common/";
	private static final String REDIRECT_URI = "http://localhost";
	private static final String SCOPE = "https://graph.microsoft.com/.default";

	/**
	 * Every failure, including a sign-in timeout, is caught and only printed.
	 */
	public static void main(String[] args) {
		try {
			 String authority="https://login.microsoftonline.com/common/oauth2/v2.0/token";
			 PublicClientApplication publicClientApplication = PublicClientApplication
					.builder(CLIENT_ID)
					.authority(authority)
					.build();
			
			 // A delegated IMAP scope, so the token acts for the signed-in user.
			 final Set<String> scopes = Collections.singleton("https://outlook.office.com/IMAP.AccessAsUser.All");
			InteractiveRequestParameters parameters = InteractiveRequestParameters
					.builder(new URI("http://localhost:56349"))
					.scopes(scopes)
					.httpPollingTimeoutInSeconds(150)
					.prompt(Prompt.SELECT_ACCOUNT)
					.build();
			
			final IAuthenticationResult result = publicClientApplication.acquireToken(parameters).join();
			System.out.println(result.accessToken());
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The URL combines the app's client id and authority with REDIRECT_URI and SCOPE; the user
	 * opens it, and the code arrives as a query parameter on the redirect.
	 */
	private static String getAuthorizationUrl(ConfidentialClientApplication app) {
		AuthorizationRequestUrlParameters params = AuthorizationRequestUrlParameters
				.builder(REDIRECT_URI, Collections.singleton(SCOPE))
				.build();

		return app.getAuthorizationRequestUrl(params).toString();
	}

	/**
	 * The token endpoint requires the redirect URI to match the one in the authorization request,
	 * which is why both helpers read REDIRECT_URI. get blocks and wraps failures in
	 * ExecutionException.
	 */
	private static IAuthenticationResult acquireTokenByAuthorizationCode(ConfidentialClientApplication app,
			String authorizationCode) throws Exception {
		CompletableFuture<IAuthenticationResult> future = app.acquireToken(
				AuthorizationCodeParameters.builder(authorizationCode, new URI(REDIRECT_URI))
						.scopes(Collections.singleton(SCOPE))
						.build());
		return future.get();
	}
}
