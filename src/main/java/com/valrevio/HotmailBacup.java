/*
 * Rebuilds mail messages as Microsoft Graph messages and uploads them into a folder tree in the
 * signed-in user's mailbox. createFolderHotmail walks a slash-separated path, creating each
 * missing segment under the one before it and caching the IDs in the shared folderMapGraph. It
 * also sets the static foldercheck flag, which convertMapiMessageToGraphMessage reads later, so
 * the folder call for a target has to come before converting messages for it.
 * appendMessageGraphClient posts a converted message to a folder ID and then hands the source
 * attachments to appendAttachmentsToGraphMessage. On failure, the folder and attachment loops ask
 * ExceptionHandler whether to retry; if so, they wait for connectivity, rebuild the client from a
 * stored refresh token and repeat the same item.
 */
package com.valrevio;

import com.HotmailTest.auth.Credentials;
import com.HotmailTest.auth.HotmailAuth;
import com.HotmailTest.auth.SqLiteConnect;
import com.aspose.email.Attachment;
import com.aspose.email.AttachmentCollection;
import com.aspose.email.MailMessage;
import com.aspose.email.MapiMessage;
import com.aspose.email.MapiRecipient;
import com.download.email.ImapEmailBackUp;
import com.exceptions.ExceptionHandler;
import com.main.EmailWizardApplication;
import com.microsoft.graph.http.GraphServiceException;
import com.microsoft.graph.models.BodyType;
import com.microsoft.graph.models.EmailAddress;
import com.microsoft.graph.models.FileAttachment;
import com.microsoft.graph.models.ItemBody;
import com.microsoft.graph.models.MailFolder;
import com.microsoft.graph.models.Message;
import com.microsoft.graph.models.Recipient;
import com.microsoft.graph.models.SingleValueLegacyExtendedProperty;
import com.microsoft.graph.models.User;
import com.microsoft.graph.requests.GraphServiceClient;
import com.microsoft.graph.requests.SingleValueLegacyExtendedPropertyCollectionPage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HotmailBacup {

	/**
	 * Gets an access token, builds a Graph client, prints the signed-in user's mail address and
	 * creates one top-level folder named "sample folder"; if building the client fails, main
	 * prints the trace and returns.
	 */
	public static void main(String[] args) {
		try {
			HotmailAuth hotmailAuth = HotmailAuth.getInstance();
			String accessToken = hotmailAuth.getAccessToken();

			GraphServiceClient<okhttp3.Request> client = null;
			try {
				client = hotmailAuth.getGraphClient(accessToken);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			User user = client.me().buildRequest().get();
			System.out.println(user.mail);

			createFolderHotmail(client, "sample folder");

		} catch (MalformedURLException | URISyntaxException e) {
			e.printStackTrace();
		}

	}

	/*
	 * below method will accept folder path and return the last folder name
	 */
	public static String getLastFolder(String path) {
		// For "Inbox/Work" this returns "Work"; String.split drops trailing empty parts, so
		// "Inbox/Work/" also returns "Work".
		String[] folderNames = path.split("/");
		return folderNames[folderNames.length - 1];
	}

	/**
	 * Set by createFolderHotmail when a segment of its path contains "Drafts" and read by
	 * convertMapiMessageToGraphMessage; being static, it reflects only the most recent
	 * createFolderHotmail call.
	 */
	public static boolean foldercheck = false;

	/**
	 * Creates each "/"-separated segment under the previous one, reusing cached IDs from
	 * folderMapGraph, which is keyed by the path up to each segment.
	 */
	public static void createFolderHotmail(GraphServiceClient<okhttp3.Request> client, String path) {
		try {
			// Reset first, so a "Drafts" segment from an earlier path does not carry over to this
			// one.
			foldercheck = false;
			String[] folderNames = path.split("/");

			try {
				// While this is null, the next folder is created at the top level of the mailbox.
				String currentParentFolderId = null;

				for (int i = 0; i < folderNames.length; i++) {
					String folderName = folderNames[i];
					try {
						// The match is case-sensitive and finds the text anywhere in the name, so
						// "My Drafts" also sets the flag.
						if (folderName.contains("Drafts")) {
							foldercheck = true;
						}

						// The cache is keyed by the path up to this segment, so the same name
						// under another parent is a folder of its own.
						String folderPath = String.join("/", Arrays.copyOfRange(folderNames, 0, i + 1));
						// For path "A/B/C" with i = 1 the key is "A/B"; a hit skips the request
						// and makes that folder's ID the parent for "C".
						if (EmailWizardApplication.folderMapGraph.containsKey(folderPath)) {
							// If the folder already exists, use the existing folder ID for
							// further nested folder creation
							currentParentFolderId = EmailWizardApplication.folderMapGraph.get(folderPath);
							System.out.println("Folder already exists, using existing ID: " + folderName);
						} else {
							// Create a new folder
							MailFolder mailFolder = new MailFolder();
							mailFolder.displayName = folderName;

							MailFolder createdFolder;
							if (currentParentFolderId == null) {
								// Create a top-level folder if there is no parent folder yet
								createdFolder = client.me().mailFolders().buildRequest().post(mailFolder);
							} else {
								// Create a child folder under the current parent folder
								createdFolder = client.me().mailFolders(currentParentFolderId).childFolders()
										.buildRequest().post(mailFolder);
							}
							System.out.println("Folder created successfully: " + createdFolder.displayName);
							// Caching the new ID under its path lets later calls with the same
							// prefix reuse it instead of posting a second folder.
							EmailWizardApplication.folderMapGraph.put(folderPath, createdFolder.id);
							currentParentFolderId = createdFolder.id; // Update current parent folder ID to the new
																										// folder
						}
					} catch (Exception e) {
						// Log the error and continue
						System.err.println("Error creating or retrieving folder: " + folderName);
						e.printStackTrace();

						// When uploadOneDriveFiles() returns false, the segment is skipped and the
						// parent ID stays unchanged, so later segments go under the last folder
						// that succeeded, or to the top level.
						ExceptionHandler eh = new ExceptionHandler( e);
						if (eh.uploadOneDriveFiles()) {
							// Wait until the connection is back, then refresh the client and retry this folder
							while(!ImapEmailBackUp.checkInternet()) {
								
							}
							// The refresh token stored for the current output user yields a fresh
							// access token, which replaces the client used by the rest of the
							// loop.
							Credentials credentials = SqLiteConnect.getCredentials(EmailWizardApplication.output_userName);

							String refreshToken=credentials.getRefreshToken();
							HotmailAuth hotmailAuth = HotmailAuth.getInstance();
							String accessToken = hotmailAuth.getAccessTokenUsingRefreshToken(refreshToken);

							client = hotmailAuth.getGraphClient(accessToken);
							// Publishing the rebuilt client on EmailWizardApplication lets other
							// code that reads graphClient use the refreshed token.
							EmailWizardApplication.graphClient=client;
							// With the loop's i++ this brings the index back to the same segment,
							// so the failed folder is tried again.
							i--;
						}
						continue;
					}
				}
			} catch (GraphServiceException e) {
				// Errors thrown in the per-segment handler, such as a failed token refresh, land
				// here and end processing of the remaining segments.
				System.err.println("Error creating folder: " + e.getMessage());
				System.err.println("Access denied. Check if the app has the required permissions.");
				
			} catch (Exception e) {
				System.err.println("An unexpected error occurred: " + e.getMessage());
			}

		} catch (GraphServiceException e) {
			System.err.println("Error creating folder: " + e.getMessage());
			System.err.println("Access denied. Check if the app has the required permissions.");
			
		} catch (Exception e) {
			System.err.println("An unexpected error occurred: " + e.getMessage());
		}
	}

	/**
	 * Posts each attachment of the source message to the already created Graph message, one
	 * request per attachment, and updates the progress label with its index and name.
	 */
	public static void appendAttachmentsToGraphMessage(GraphServiceClient<okhttp3.Request> client, String messageId,
			AttachmentCollection attachments) {
		try {
			int size=attachments.size();
			for (int i = 0; i < size; i++) {
				try {
					Attachment attachment = attachments.get_Item(i);
					FileAttachment graphAttachment = new FileAttachment();
					
					graphAttachment.name = attachment.getName();

					// Read the InputStream into a byte array
					try (InputStream inputStream = attachment.getContentStream();
							ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {

						// The whole attachment is read into memory in 1024-byte chunks; if reading
						// fails, contentBytes stays unset and the attachment is still posted.
						byte[] buffer = new byte[1024];
						int bytesRead;
						while ((bytesRead = inputStream.read(buffer)) != -1) {
							byteArrayOutputStream.write(buffer, 0, bytesRead);
						}
						graphAttachment.contentBytes = byteArrayOutputStream.toByteArray();
					} catch (IOException e) {
						// Handle exception
						e.printStackTrace();
					}

					// The type tag makes the request body serialize as a file attachment.
					graphAttachment.oDataType = "#microsoft.graph.fileAttachment";

					client.me().messages(messageId).attachments().buildRequest().post(graphAttachment);
					System.out.println("Attachment added: " + graphAttachment.name);
					// For index 0 and name "a.pdf" the label reads "Saving Attachment 0_a.pdf".
					EmailWizardApplication.downloadingFileName.setText("Saving Attachment "+i + "_" +attachment.getName());
				} catch (Exception e) {
					e.printStackTrace();
					
					// Same retry as for folders: the client is rebuilt only in this method's local
					// variable, and i-- with the loop's i++ retries the same attachment.
					ExceptionHandler eh = new ExceptionHandler( e);
					if (eh.uploadOneDriveFiles()) {
						// Wait until the connection is back, then refresh the client and retry this attachment
						while(!ImapEmailBackUp.checkInternet()) {
							
						}
						Credentials credentials = SqLiteConnect.getCredentials(EmailWizardApplication.output_userName);
						String refreshToken=credentials.getRefreshToken();
						HotmailAuth hotmailAuth = HotmailAuth.getInstance();
						String accessToken = hotmailAuth.getAccessTokenUsingRefreshToken(refreshToken);

						client = hotmailAuth.getGraphClient(accessToken);
						i--;
					}
					continue;
				}
			}
		} catch (Exception e) {
			// Reached only by errors outside the per-attachment handler, for example from
			// attachments.size() or from the token refresh.
			System.err.println("Error adding attachments: " + e.getMessage());
		}
	}

	/**
	 * Posts msg into the given folder and then adds the attachments taken from mailMessage, since
	 * convertMapiMessageToGraphMessage builds msg without attachments. A null folderId posts
	 * nothing, and errors from the post reach the caller.
	 */
	public static void appendMessageGraphClient(String folderId, MailMessage mailMessage, Message msg,
			GraphServiceClient<okhttp3.Request> client) throws Exception {

		// Append the message to the specified folder
		if (folderId != null) {
			Message createdMessage = client.me().mailFolders(folderId).messages().buildRequest().post(msg);

			AttachmentCollection attachments = mailMessage.getAttachments();
			// Attachments are posted only after the message exists, because each attachment
			// request targets this server-assigned message ID.
			String messageId = createdMessage.id;
			if(mailMessage.getAttachments().size()>0) {
			appendAttachmentsToGraphMessage(client, messageId, attachments);
			}

			System.out.println("Message appended to the folder with ID: " + folderId);

		} else {
			System.out.println("Folder ID not found or folder creation failed.");

		}

	}

	/**
	 * Builds a Graph Message from a MailMessage through its MapiMessage form, copying subject,
	 * body, sender, To/CC/BCC recipients and delivery time; the extended properties depend on the
	 * static foldercheck flag.
	 */
	public static Message convertMapiMessageToGraphMessage(MailMessage msg) {

		MapiMessage mapiMessage = MapiMessage.fromMailMessage(msg);

		Message graphMessage = new Message();

		graphMessage.subject = mapiMessage.getSubject();

		ItemBody body = new ItemBody();
		body.contentType = BodyType.HTML;
		// The HTML body is preferred, with the plain body as a fallback; either way the content is
		// tagged as HTML.
		body.content = mapiMessage.getBodyHtml() != null ? mapiMessage.getBodyHtml() : mapiMessage.getBody();
		graphMessage.body = body;

		// Set from recipient
		Recipient fromRecipient = new Recipient();
		EmailAddress fromEmail = new EmailAddress();
		fromEmail.address = mapiMessage.getSenderEmailAddress();
		fromRecipient.emailAddress = fromEmail;
		graphMessage.from = fromRecipient;

		// Set to recipients
		graphMessage.toRecipients = new ArrayList<>();
		// Each of the three loops scans all recipients, so recipients with a type other than 1, 2
		// or 3 are not copied.
		for (MapiRecipient recipient : mapiMessage.getRecipients()) {
			if (recipient.getRecipientType() == 1) { // 1 = To
				Recipient toRecipient = new Recipient();
				EmailAddress toEmail = new EmailAddress();
				toEmail.address = recipient.getEmailAddress();
				toRecipient.emailAddress = toEmail;
				graphMessage.toRecipients.add(toRecipient);
			}
		}

		// Set CC recipients
		graphMessage.ccRecipients = new ArrayList<>();
		for (MapiRecipient recipient : mapiMessage.getRecipients()) {
			if (recipient.getRecipientType() == 2) { // 2 = CC
				Recipient ccRecipient = new Recipient();
				EmailAddress ccEmail = new EmailAddress();
				ccEmail.address = recipient.getEmailAddress();
				ccRecipient.emailAddress = ccEmail;
				graphMessage.ccRecipients.add(ccRecipient);
			}
		}

		// Set BCC recipients
		graphMessage.bccRecipients = new ArrayList<>();
		for (MapiRecipient recipient : mapiMessage.getRecipients()) {
			if (recipient.getRecipientType() == 3) { // 3 = BCC
				Recipient bccRecipient = new Recipient();
				EmailAddress bccEmail = new EmailAddress();
				bccEmail.address = recipient.getEmailAddress();
				bccRecipient.emailAddress = bccEmail;
				graphMessage.bccRecipients.add(bccRecipient);
			}
		}

		// Set received date time
		if (mapiMessage.getDeliveryTime() != null) {
			// The delivery time is kept as the same instant with a UTC offset, so 10:00 at +02:00
			// becomes 08:00Z.
			Instant deliveryInstant = mapiMessage.getDeliveryTime().toInstant();
			OffsetDateTime receivedDateTime = deliveryInstant.atOffset(ZoneOffset.UTC);
			graphMessage.receivedDateTime = receivedDateTime;
		}


		// The extended properties are added only when the last path given to createFolderHotmail
		// had no "Drafts" segment.
		if (foldercheck == false) {
			// A message with no date gets the time of its upload
			Date deliveryTime = new Date();
			if (mapiMessage.getDeliveryTime() != null) {
				deliveryTime = mapiMessage.getDeliveryTime();
			}
			// One formatted string feeds both SystemTime properties, so they always hold the same
			// time.
			String iso8601Date = formatDateToIso8601(deliveryTime);

			List<SingleValueLegacyExtendedProperty> extendedProperties = new ArrayList<>();

			SingleValueLegacyExtendedProperty messageFlags = new SingleValueLegacyExtendedProperty();
			messageFlags.id = "Integer 0x0E07";
			messageFlags.value = "1";
			extendedProperties.add(messageFlags);

			SingleValueLegacyExtendedProperty clientSubmitTime = new SingleValueLegacyExtendedProperty();
			clientSubmitTime.id = "SystemTime 0x0039";
			clientSubmitTime.value = iso8601Date;
			extendedProperties.add(clientSubmitTime);

			SingleValueLegacyExtendedProperty messageDeliveryTime = new SingleValueLegacyExtendedProperty();
			messageDeliveryTime.id = "SystemTime 0x0E06";
			messageDeliveryTime.value = iso8601Date;
			extendedProperties.add(messageDeliveryTime);

			// The list goes into a collection page with no next-page request, which is how the
			// model carries the properties in the request.
			SingleValueLegacyExtendedPropertyCollectionPage extendedPage = new SingleValueLegacyExtendedPropertyCollectionPage(
					extendedProperties, null);
			graphMessage.singleValueExtendedProperties = extendedPage;

		}

		System.out.println("msg.isDraft() : " + msg.isDraft());
		return graphMessage;
	}

	// Method to format a Date object to ISO 8601 string format
	public static String formatDateToIso8601(Date date) {
		// Define the ISO 8601 format pattern
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; with
		// UTC, a time of 14:05:09.123 formats as "T14:05:09.123Z", since XXX prints Z for a zero
		// offset.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // Set timezone to UTC
		return sdf.format(date);
	}

}
