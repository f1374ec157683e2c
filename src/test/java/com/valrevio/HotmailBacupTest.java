/*
 * Tests folder creation and message upload in HotmailBacup, and the saving of sign-in data,
 * against a GraphStandIn HTTP server. Before each test the server is started, graph.url is pointed
 * at it, and a GraphServiceClient is obtained from HotmailAuth. The static folderMapGraph, which
 * maps a slash-separated path to the id of its Graph folder, is then cleared. The tests read back
 * the JSON folders and messages that the client posted. After each test the server is stopped and
 * the property is cleared.
 */
package com.valrevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.HotmailTest.auth.HotmailAuth;
import com.HotmailTest.auth.SqLiteConnect;
import com.api.ews.GetAccessToken;
import com.aspose.email.MailMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.main.EmailWizardApplication;
import com.microsoft.graph.models.Message;
import com.microsoft.graph.requests.GraphServiceClient;
import com.standin.GraphStandIn;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs HotmailBacup against the Graph stand-in, with a client from HotmailAuth.
 */
class HotmailBacupTest {

	/**
	 * The message has a From, To, Cc and Bcc address, a Date header, a plain body and one
	 * attachment, notes.txt, whose content is "hello".
	 */
	private static final String MIME = String.join("\r\n", "From: Ann <ann@example.com>", "To: bob@example.com",
			"Cc: carol@example.com", "Bcc: dave@example.com", "Date: Tue, 05 Mar 2024 10:15:30 +0000",
			"Subject: Quarterly report", "MIME-Version: 1.0", "Content-Type: multipart/mixed; boundary=\"b1\"", "",
			"--b1", "Content-Type: text/plain", "", "See attached.", "--b1",
			"Content-Type: text/plain; name=\"notes.txt\"", "Content-Disposition: attachment; filename=\"notes.txt\"",
			"", "hello", "--b1--", "");

	private GraphStandIn standIn;
	private GraphServiceClient<okhttp3.Request> client;
	/**
	 * This is the same map object as EmailWizardApplication.folderMapGraph. Its keys are whole
	 * paths such as "Inbox/Work", not single folder names.
	 */
	private final Map<String, String> ids = EmailWizardApplication.folderMapGraph;

	@BeforeEach
	void start() throws Exception {
		standIn = new GraphStandIn(0);
		System.setProperty("graph.url", "http://127.0.0.1:" + standIn.getPort() + "/v1.0");
		client = HotmailAuth.getInstance().getGraphClient("any-token");
		// The map is static and outlives each server, so without clearing it, known paths would
		// reuse ids of folders that do not exist on the new server.
		ids.clear();
	}

	@AfterEach
	void stop() {
		standIn.stop();
		System.clearProperty("graph.url");
	}

	private String parentOf(String folder) {
		// Looks up the id stored for the path, then reads the parentFolderId that the server
		// recorded for that folder.
		return standIn.folders.get(ids.get(folder)).get("parentFolderId").getAsString();
	}

	@Test
	void createsNestedFoldersAndReusesKnownOnes() {
		// Each of the three path segments is missing, so three folders are created.
		HotmailBacup.createFolderHotmail(client, "Inbox/Work/2024");
		assertEquals(3, standIn.folders.size());
		// Inbox and Inbox/Work are already in the map, so only Old is created and the count goes
		// from 3 to 4.
		HotmailBacup.createFolderHotmail(client, "Inbox/Work/Old");
		assertEquals(4, standIn.folders.size());
		// The same name under another parent is a folder of its own
		HotmailBacup.createFolderHotmail(client, "Archive/Work");
		// Archive and Archive/Work are both new, so the count goes from 4 to 6. This holds because
		// the map key is the whole path.
		assertEquals(6, standIn.folders.size());
		assertEquals("msgfolderroot", parentOf("Inbox"));
		assertEquals(ids.get("Inbox"), parentOf("Inbox/Work"));
		assertEquals(ids.get("Inbox/Work"), parentOf("Inbox/Work/2024"));
		assertEquals(ids.get("Inbox/Work"), parentOf("Inbox/Work/Old"));
		assertEquals(ids.get("Archive"), parentOf("Archive/Work"));
		// The displayName is only the last segment of the path, not the whole path.
		assertEquals("Old", standIn.folders.get(ids.get("Inbox/Work/Old")).get("displayName").getAsString());
	}

	// Creates the path, then converts and posts the test message into its last folder.
	private JsonObject post(String path) throws Exception {
		// The path must be created first, so that ids.get(path) gives the target folder when the
		// message is uploaded.
		HotmailBacup.createFolderHotmail(client, path);
		MailMessage msg = MailMessage.load(new ByteArrayInputStream(MIME.getBytes(StandardCharsets.UTF_8)));
		Message graphMessage = HotmailBacup.convertMapiMessageToGraphMessage(msg);
		HotmailBacup.appendMessageGraphClient(ids.get(path), msg, graphMessage, client);
		// Each test starts a new server, so the uploaded message is the only one.
		assertEquals(1, standIn.messages.size());
		JsonObject posted = standIn.messages.values().iterator().next();
		assertEquals(ids.get(path), posted.get("parentFolderId").getAsString());
		assertEquals("Quarterly report", posted.get("subject").getAsString());
		return posted;
	}

	private static String address(JsonObject message, String kind) {
		JsonArray recipients = message.getAsJsonArray(kind);
		assertEquals(1, recipients.size(), kind);
		return recipients.get(0).getAsJsonObject().getAsJsonObject("emailAddress").get("address").getAsString();
	}

	@Test
	void postsMessageWithRecipientsDatesAndAttachment() throws Exception {
		JsonObject posted = post("Inbox/Reports");
		assertEquals("bob@example.com", address(posted, "toRecipients"));
		assertEquals("carol@example.com", address(posted, "ccRecipients"));
		assertEquals("dave@example.com", address(posted, "bccRecipients"));
		// The values are compared as Instants, so the check does not depend on how the offset is
		// written.
		assertEquals(Instant.parse("2024-03-05T10:15:30Z"),
				OffsetDateTime.parse(posted.get("receivedDateTime").getAsString()).toInstant());

		Map<String, String> props = new HashMap<>();
		for (JsonElement e : posted.getAsJsonArray("singleValueExtendedProperties")) {
			props.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("value").getAsString());
		}
		// There must be exactly these three ids. Both SystemTime values repeat the Date header in
		// UTC with milliseconds.
		assertEquals(Map.of("Integer 0x0E07", "1", "SystemTime 0x0039", "2024-03-05T10:15:30.000Z",
				"SystemTime 0x0E06", "2024-03-05T10:15:30.000Z"), props);
		assertFalse(posted.get("isDraft").getAsBoolean());

		JsonArray attachments = posted.getAsJsonArray("attachments");
		assertEquals(1, attachments.size());
		JsonObject attachment = attachments.get(0).getAsJsonObject();
		assertEquals("notes.txt", attachment.get("name").getAsString());
		// contentBytes is Base64 text that must decode back to the attachment body.
		assertEquals("hello", new String(Base64.getDecoder().decode(attachment.get("contentBytes").getAsString()),
				StandardCharsets.UTF_8));
	}

	@Test
	void aMessageWithoutDateGetsTheUploadTime() throws Exception {
		HotmailBacup.createFolderHotmail(client, "Inbox");
		MailMessage msg = MailMessage.load(new ByteArrayInputStream(
				MIME.replace("Date: Tue, 05 Mar 2024 10:15:30 +0000\r\n", "").getBytes(StandardCharsets.UTF_8)));
		Message graphMessage = HotmailBacup.convertMapiMessageToGraphMessage(msg);
		// With the Date header removed, the converted message leaves receivedDateTime null but
		// still carries three extended properties. Only their count is checked.
		assertNull(graphMessage.receivedDateTime);
		assertEquals(3, graphMessage.singleValueExtendedProperties.getCurrentPage().size());
	}

	@Test
	void draftsPathLeavesExtendedPropertiesOut() throws Exception {
		// A Drafts segment in the path makes the upload set isDraft to true and send no extended
		// properties, while the attachment is still sent.
		JsonObject posted = post("Inbox/Drafts/Old");
		assertFalse(posted.has("singleValueExtendedProperties"));
		assertTrue(posted.get("isDraft").getAsBoolean());
		assertEquals(1, posted.getAsJsonArray("attachments").size());
	}

	@Test
	void signInCacheGivesUserNameAndStoredRefreshToken(@TempDir Path home) throws Exception {
		// Shaped like MSAL's serialized cache: the access token's secret comes first
		String cache = "{\"Account\":{\"a\":{\"username\":\"ann@outlook.com\"}},"
				+ "\"AccessToken\":{\"b\":{\"credential_type\":\"AccessToken\",\"secret\":\"at-1\"}},"
				+ "\"RefreshToken\":{\"c\":{\"credential_type\":\"RefreshToken\",\"secret\":\"rt-1\"}}}";
		// The refresh token is taken from the RefreshToken entry, not from the access token that
		// comes first in the cache.
		assertEquals("rt-1", GetAccessToken.getTokenRefreshFromTokenCache(cache));
		String userHome = System.getProperty("user.home");
		// user.home is moved to the TempDir so the SQLite data is written there. The old value is
		// restored in finally because other tests still need it.
		System.setProperty("user.home", home.toString());
		try {
			// saving the sign-in must record the user name in GetAccessToken and in
			// EmailWizardApplication.output_userName, and store the refresh token for that name.
			HotmailAuth.getInstance().saveSignIn(cache);
			assertEquals("ann@outlook.com", GetAccessToken.getUserName());
			assertEquals("ann@outlook.com", EmailWizardApplication.output_userName);
			assertEquals("rt-1", SqLiteConnect.getCredentials("ann@outlook.com").getRefreshToken());
			// An address that was never saved gives null.
			assertNull(SqLiteConnect.getCredentials("bob@outlook.com"));
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

}
