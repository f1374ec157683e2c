/*
 * Obtains Microsoft access tokens for Exchange Web Services through MSAL in three ways:
 * interactive user sign-in, a refresh from a stored token cache, or an app's client secret for one
 * tenant. The interactive and refresh paths share the static tokenCacheString. getAccessToken
 * fills it and sets the application's destination user name from it; getRefreshAccessToken reads
 * the refresh token out of it and then replaces it, so a refresh only works after a sign-in.
 * getExchangeServiceUsingTenant returns an ExchangeService that impersonates a mailbox and has
 * already made one call to it. The cache is searched as text rather than parsed.
 */
package com.api.ews;

import com.main.EmailWizardApplication;
import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ClientCredentialParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.InteractiveRequestParameters;
import com.microsoft.aad.msal4j.Prompt;
import com.microsoft.aad.msal4j.PublicClientApplication;
import com.microsoft.aad.msal4j.RefreshTokenParameters;
import com.microsoft.aad.msal4j.TokenCache;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Set;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ConnectingIdType;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.misc.ImpersonatedUserId;
import microsoft.exchange.webservices.data.search.FolderView;

public class GetAccessToken {
	
	/**
	 * The .default scope asks for every Outlook permission already granted to the app, not a
	 * listed subset.
	 */
	private final static String EWS_SCOPE = "https://outlook.office.com/.default";
	/**
	 * Serialized MSAL cache of the last interactive sign-in or refresh; null until getAccessToken
	 * or the setter has run.
	 */
	public static String tokenCacheString ;
	
	public static String getTokenCacheString() {
		return tokenCacheString;
	}



	public static void setTokenCacheString(String tokenCacheString) {
		GetAccessToken.tokenCacheString = tokenCacheString;
	}



	public static void main(String[] args) throws MalformedURLException, URISyntaxException {
		
		
		 String accessToken = getAccessToken();
		 System.out.println(accessToken);
		
	}


	/**
	 * Opens the system browser for sign-in, waits on the local loopback address for the redirect
	 * for up to 150 seconds, and blocks in join until a token arrives; the account picker is
	 * always shown. The cache is serialized before getUserName runs, since that method reads the
	 * stored string rather than the result.
	 */
	public static String getAccessToken() throws MalformedURLException, URISyntaxException {
		
		
		 String CLIENT_ID = "YOUR_CLIENT_ID";
		 String authority="https://login.microsoftonline.com/common/oauth2/v2.0/token";
		 PublicClientApplication publicClientApplication = PublicClientApplication
				.builder(CLIENT_ID)
				.authority(authority)
				.build();
		
		final Set<String> scopes = Collections.singleton(EWS_SCOPE);
		InteractiveRequestParameters parameters = InteractiveRequestParameters
				.builder(new URI("http://localhost:56349"))
				.scopes(scopes)
				.httpPollingTimeoutInSeconds(150)
				.prompt(Prompt.SELECT_ACCOUNT)
				.build();
		
		final IAuthenticationResult result = publicClientApplication.acquireToken(parameters).join();
		final 	TokenCache tokenCache = publicClientApplication.tokenCache();
		
		
		setTokenCacheString(tokenCache.serialize());
		EmailWizardApplication.destusername =  getUserName();
		
			return result.accessToken();
				
	}//getAccessToken
	
	/**
	 * Each call builds a new application whose in-memory cache is empty, so the refresh token has
	 * to be taken from the stored string and sent explicitly. Before any sign-in the stored string
	 * is null and the extraction throws NullPointerException. A failed refresh surfaces from join
	 * as a CompletionException. The new cache then replaces the stored one for the next call.
	 */
	public static String getRefreshAccessToken() throws MalformedURLException {
		
		final String tokenCacheString = getTokenCacheString();
		String refreshToken = getTokenRefreshFromTokenCache(tokenCacheString);
		String CLIENT_ID = "YOUR_CLIENT_ID";
		PublicClientApplication publicClientApplication;
		String authority="https://login.microsoftonline.com/common/oauth2/v2.0/token";
		publicClientApplication = PublicClientApplication.builder(
		        CLIENT_ID)
		        .authority(authority)
		        .build();
		
		final Set<String> scopes = Collections.singleton(EWS_SCOPE);
		
		  RefreshTokenParameters parameters =
	                RefreshTokenParameters.builder(scopes, refreshToken).build();

	        IAuthenticationResult result = publicClientApplication.acquireToken(parameters).join();
	        System.out.println(result.expiresOnDate() + " refreshed");
	        
	        
			final 	TokenCache tokenCache = publicClientApplication.tokenCache();
			setTokenCacheString(tokenCache.serialize());
		
		return result.accessToken();
		
	}//getRefreshAccessToken
	
	/**
	 * Uses the client-credentials flow against the given tenant, so the token belongs to the app,
	 * not a user. The bearer token, the X-AnchorMailbox header and SMTP impersonation of username
	 * route every request to that mailbox. validate and a folder search under the message root run
	 * before returning, so a bad token or mailbox fails here rather than on first use.
	 */
	public static ExchangeService getExchangeServiceUsingTenant(final String clientID, final String tenantId,
			final String ClientSecretValue, final String username) throws Exception {

		// Using tenatId for EWS calls.
		final String authority = "https://login.microsoftonline.com/" + tenantId + "/oauth2/v2.0/token";

		final ConfidentialClientApplication app = ConfidentialClientApplication
				.builder(clientID, ClientCredentialFactory.createFromSecret(ClientSecretValue)).authority(authority)
				.build();
		final ClientCredentialParameters parameters = ClientCredentialParameters
				.builder(Collections.singleton(EWS_SCOPE)).build();

		// get blocks and wraps an MSAL failure in ExecutionException.
		final IAuthenticationResult result = app.acquireToken(parameters).get();
		final String accessToken = result.accessToken();
		
		//OAUTH

        // ews-java-api 2.0, the release a registry serves, names no version after Exchange2010_SP2.
        final ExchangeService exchangeService = new ExchangeService(ExchangeVersion.Exchange2010_SP2);

        exchangeService.getHttpHeaders().put("Authorization", "Bearer " + accessToken);

        exchangeService.getHttpHeaders().put("X-AnchorMailbox", username);
        
        exchangeService.setUrl(new URI("https://outlook.office365.com/EWS/Exchange.asmx"));
        // Tracing is on for every service built here.
        exchangeService.setTraceEnabled(true);

        final ImpersonatedUserId impersonatedUserId = new ImpersonatedUserId(ConnectingIdType.SmtpAddress, username);
														
        exchangeService.setImpersonatedUserId(impersonatedUserId);
        
        exchangeService.validate();
        
       // The page size admits every child folder of the root in one call; the result is not kept.
       FolderView fv = new FolderView(Integer.MAX_VALUE);
        
       // Checks that the mailbox is reachable with the acquired token.
       exchangeService.findFolders(WellKnownFolderName.MsgFolderRoot, fv);

        return exchangeService;

	}//GetExchangeServiceUsingTentant()
	
	// Extracts the refresh token secret from the serialized MSAL token cache.
	public static String getTokenRefreshFromTokenCache(String tokenCache)
	{
	    // Example: in {"RefreshToken":{"k":{"secret":"abc",...}}} the search skips past
	    // "RefreshToken":{, finds the first "secret":" after it and returns abc, the text up to
	    // the next quote. If the refresh key is missing, indexOf's -1 plus the key length 16
	    // starts the search at index 15 instead of failing.
	    String startKey = "\"RefreshToken\":{";
	    String secretKey = "\"secret\":\"";
	    int startIndex = tokenCache.indexOf(startKey) + startKey.length();
	    int endIndex = tokenCache.indexOf(secretKey, startIndex) + secretKey.length();
	    return tokenCache.substring(endIndex, tokenCache.indexOf("\"", endIndex));
	}
	
	/**
	 * Returns the text after the first "username":" up to the next quote, for example name@domain
	 * from "username":"name@domain". A null cache string throws NullPointerException, and a
	 * missing key makes the search start at index 11, which is -1 plus the key length 12.
	 */
	public static  String getUserName() {
		
		tokenCacheString = getTokenCacheString();
		
		String startKey = "\"username\":\"";
	    int startIndex = tokenCacheString.indexOf(startKey) + startKey.length();
	    return tokenCacheString.substring(startIndex   , tokenCacheString.indexOf("\"",startIndex));
		
	}

}//class GetAccessToken
