package com.HotmailTest.auth;

import com.api.ews.GetAccessToken;
import com.main.EmailWizardApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.InteractiveRequestParameters;
import com.microsoft.aad.msal4j.Prompt;
import com.microsoft.aad.msal4j.PublicClientApplication;
import com.microsoft.aad.msal4j.RefreshTokenParameters;
import com.microsoft.graph.requests.GraphServiceClient;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Signs in to Outlook through MSAL for Microsoft Graph and builds the Graph client. The system
 * property graph.url replaces Graph's service root (e.g. a stand-in on this machine).
 */
public class HotmailAuth {

	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String AUTHORITY = "https://login.microsoftonline.com/common/oauth2/v2.0/token";
	private static final Set<String> SCOPES = Set.of("https://graph.microsoft.com/Mail.ReadWrite",
			"https://graph.microsoft.com/User.Read");

	private static HotmailAuth instance;

	private HotmailAuth() {
	}

	public static synchronized HotmailAuth getInstance() {
		if (instance == null) {
			instance = new HotmailAuth();
		}
		return instance;
	}

	private PublicClientApplication application() throws MalformedURLException {
		return PublicClientApplication.builder(CLIENT_ID).authority(AUTHORITY).build();
	}

	/**
	 * Interactive sign-in through the browser (redirect to localhost:56349, as GetAccessToken).
	 * join() blocks until sign-in finishes or the 150-second polling timeout ends.
	 */
	public String getAccessToken() throws MalformedURLException, URISyntaxException {
		PublicClientApplication app = application();
		InteractiveRequestParameters parameters = InteractiveRequestParameters
				.builder(new URI("http://localhost:56349"))
				.scopes(SCOPES)
				.httpPollingTimeoutInSeconds(150)
				.prompt(Prompt.SELECT_ACCOUNT)
				.build();

		IAuthenticationResult result = app.acquireToken(parameters).join();
		// Serialized after the acquisition, so the string holds the new account and refresh token.
		saveSignIn(app.tokenCache().serialize());
		return result.accessToken();
	}

	/**
	 * Takes the user name and refresh token out of a serialized MSAL cache and stores them. A
	 * failed save only costs the later refresh, so the sign-in still counts.
	 */
	public void saveSignIn(String tokenCache) {
		GetAccessToken.setTokenCacheString(tokenCache);
		EmailWizardApplication.output_userName = GetAccessToken.getUserName();
		try {
			SqLiteConnect.saveCredentials(EmailWizardApplication.output_userName,
					GetAccessToken.getTokenRefreshFromTokenCache(tokenCache));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// The new client has an empty cache: the stored refresh token is its only link to the sign-in.
	public String getAccessTokenUsingRefreshToken(String refreshToken) throws MalformedURLException {
		RefreshTokenParameters parameters = RefreshTokenParameters.builder(SCOPES, refreshToken).build();
		return application().acquireToken(parameters).join().accessToken();
	}

	// Every request carries the token as "Authorization: Bearer"; the client does not renew it.
	public GraphServiceClient<okhttp3.Request> getGraphClient(String token) {
		GraphServiceClient<okhttp3.Request> client = GraphServiceClient.builder()
				.authenticationProvider(url -> CompletableFuture.completedFuture(token))
				.buildClient();
		client.setServiceRoot(System.getProperty("graph.url", "https://graph.microsoft.com/v1.0"));
		return client;
	}

}
