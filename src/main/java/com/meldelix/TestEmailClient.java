/*
 * Backs up an IMAP mailbox into one local directory per folder. main connects, copies the
 * credentials, client and connection into ImapEmailBackUp's static fields, collects all folders,
 * and then getEmails processes each folder in turn. getProcessData lists each folder's messages in
 * pages of 100, can skip ahead to resume after the last saved message, and hands each page to a
 * two-thread pool that runs ImapEmailBackUp.backupMail. After connection errors the code
 * reconnects and retries the same folder or page. convertedMail separately turns one message into
 * a PDF by way of an MHTML document.
 */
package com.meldelix;

import com.aspose.email.IConnection;
import com.aspose.email.ImapClient;
import com.aspose.email.ImapFolderInfo;
import com.aspose.email.ImapFolderInfoCollection;
import com.aspose.email.ImapMessageInfoCollection;
import com.aspose.email.ImapPageInfo;
import com.aspose.email.MailMessage;
import com.aspose.email.PageInfo;
import com.aspose.email.PageSettings;
import com.aspose.email.SaveOptions;
import com.aspose.words.Document;
import com.aspose.words.LoadFormat;
import com.aspose.words.LoadOptions;
import com.aspose.words.PageSetup;
import com.aspose.words.SaveFormat;
import com.aspose.words.Section;
import com.download.email.ImapEmailBackUp;
import com.exceptions.ExceptionHandler;
import com.main.EmailWizardApplication;
import com.skipmigration.SqlLite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TestEmailClient {
	public static final int PAGE_SIZE = 100;
	/**
	 * Page size for both listing and page counting; for example, 250 messages give 3 pages of at
	 * most 100.
	 */
	private static final int ITEM_PER_PAGE = 100;
	/**
	 * Base directory; each folder gets a subdirectory under it, and isInsideBase rejects any that
	 * would resolve elsewhere.
	 */
	public static String path = "C:\\Users\\admin\\OneDrive\\Desktop\\DataBase";
	/**
	 * Filled by getFolderList, which empties it first, and then read by getEmails.
	 */
	public static List<ImapFolderInfo> imapFolderCollection = new ArrayList<>();
	static File filePath;
	public static String username;
	public static String password;
	public static ImapClient imapClient;
	public static int messageCount;

	public static ImapCredentials credentials;

	public static void main(String[] args) {
		try {
			// Email username and password
			username = "user@mail.example";
			password = "YOUR_APP_PASSWORD";

			

			// Creating IMAP credentials
			credentials = new ImapCredentials.Builder(username, password).setHost("imap.gmail.com").setPort(993).build();
			imapClient = new ImapService.Builder(credentials).execute();
			// The pages are read through ImapEmailBackUp's client, which also reconnects with these credentials.
			ImapEmailBackUp.credentials = credentials;
			ImapEmailBackUp.clientforimap_input = imapClient;
			ImapEmailBackUp.iconnforimap_input = imapClient.createConnection();

			// Must run before getEmails, which reads the collection it fills; the null argument is
			// ignored because getFolderList replaces it with the server's list.
			getFolderList(imapClient, null);
			// Retrieving emails
			getEmails(imapClient, imapFolderCollection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Every folder is added, since the parent and leaf branches do the same work. The total
	 * counted for each folder is only printed. A failed count is printed and skipped, but the
	 * folder stays in the list because it is added before counting.
	 */
	public static List<ImapFolderInfo> getFolderList(ImapClient imapClient,ImapFolderInfoCollection folders) throws Exception {
		folders = imapClient.listFolders();
		 if (imapFolderCollection.size() > 0)
             imapFolderCollection.clear();
		 // Built once and reused for every folder's count.
		 MessagePaging messagePaging = new MessagePaging.Builder(imapClient).build();
		 for (int i = 0; i < folders.size(); i++)
         {
             ImapFolderInfo folderItem = folders.get_Item(i);
             if (folderItem.hasChildren())
             {
             
                 try
                 {
                     System.out.println(folderItem.getName());
                     imapFolderCollection.add(folderItem);
                    int totalMessages = messagePaging.getTotalMessage(folderItem.getName());
                    System.err.println("totalMessages : " + totalMessages);
                 }
                 catch (Exception e)
                 {
                	 e.printStackTrace();
                 }
             }
             else
             {
         
                 try
                 {
                     System.out.println(folderItem.getName());
                     imapFolderCollection.add(folderItem);
                     int totalMessages = messagePaging.getTotalMessage(folderItem.getName());
                     System.err.println("totalMessages : " + totalMessages);
                 }
                 catch (Exception e)
                 {
                	 e.printStackTrace(); 
                 }
             }
         }
		 
		return imapFolderCollection;
	}
	
	
	/**
	 * Each folder gets a fresh connection and updated folder info before its directory is made and
	 * its pages are processed. A failure that ImapExceptionHandler accepts makes the loop
	 * reconnect and repeat the same folder, with no limit on repeats; other failures move on to
	 * the next folder.
	 */
	public static void getEmails(ImapClient imapClient, List<ImapFolderInfo> folderCollection) {
	    try {
	        // Iterate over each folder to retrieve emails
	    	for(int i=0;i<folderCollection.size();i++) {
	            ImapFolderInfo folderImap = null;
	            try {
	                // Retrieve folder information
	                folderImap = folderCollection.get(i);
	                IConnection mainConnection = imapClient.createConnection();
	                folderImap = imapClient.getFolderInfo(mainConnection, folderImap.getName());

	                // Create a directory for the folder
	                File folderDir = new File(path + File.separator + folderImap.getName());
	                // A folder name such as "[Gmail]/Sent Mail" becomes nested directories under
	                // path, while one that normalizes above path is skipped.
	                if (!isInsideBase(new File(path), folderDir)) {
	                    System.err.println("Folder name resolves outside the backup directory: " + folderImap.getName());
	                    continue;
	                }
	                filePath = folderDir;
	                filePath.mkdirs();
	                // Set before getProcessData so that the backup tasks for this folder write
	                // into its directory.
	                ImapEmailBackUp.destinationFile = filePath;

	                // Process emails in the folder
	               getProcessData(folderImap,imapClient);
	            } catch (Exception e) {
	                // Handle exceptions
	                e.printStackTrace();

	              boolean check =   new ImapExceptionHandler.Builder().setException(e).execute();
	              if(check) {
	            	  // The new client replaces only this method's local variable, so the retry
	            	  // and later folders use it.
	            	  imapClient = handleImapException(e, folderImap.getName(), imapClient);
	                  // Together with the loop's i++, this leaves i unchanged, so the same folder
	                  // runs again.
	                  i--; // Retry the same folder
	              }
	               
	            }
	        }
	    } catch (Exception e) {
	        // Handle exceptions
	        e.printStackTrace();
	    }
		

	}


	/**
	 * Re-reads the folder over the shared ImapEmailBackUp connection, walks its pages in ascending
	 * order and submits each page to the pool. It returns after the pool finishes or after 30
	 * minutes.
	 */
	public static void getProcessData(ImapFolderInfo folderImap,ImapClient imapClient ) {
		ImapEmailBackUp.totalEmails = 1;
		String folderName=folderImap.getName();
		ExecutorService executorService = null;

		try {
			folderImap = imapClient.getFolderInfo(ImapEmailBackUp.iconnforimap_input, folderName);
			PageSettings pageSettings = new PageSettings();
			pageSettings.setFolderName(folderImap.getName());
			pageSettings.setAscendingSorting(true);

			int totalMessageCount = folderImap.getTotalMessageCount();
			System.out.println("Total messages in " + folderName + ": " + totalMessageCount);

			// For example, 0 messages give 0 pages, so nothing is submitted, and 101 messages give
			// 2.
			int totalPages = (int) Math.ceil(totalMessageCount / (double) ITEM_PER_PAGE);
			System.out.println("Total pages in " + folderName + ": " + totalPages);
			
			// At most two pages are backed up at once, while the loop keeps listing later pages.
			executorService = Executors.newFixedThreadPool(2); // Create a fixed-size thread pool

			for (int i = 0; i < totalPages; i++) {
				try {
				// Once this returns true no more pages are submitted, but pages already submitted
				// still run.
				if(ImapEmailBackUp.checkStopAndDemo(i, 1)) {
					break;
				}
				
				// Read from the shared field on every page, so each page uses whatever connection
				// the field holds at that moment.
				pageSettings.setConnection(ImapEmailBackUp.iconnforimap_input);
				PageInfo pinfo = new PageInfo(ITEM_PER_PAGE);
				// The offset is used only by the date-filter query; the plain listing takes the
				// page index i directly.
				pinfo.setPageOffset(i);
				pageSettings.setAscendingSorting(true);
				ImapPageInfo pageInfo  ;
				if ((EmailWizardApplication.rdbtnDateFilter.isSelected() || EmailWizardApplication.rdbtnDateFilter_1.isSelected())) {
					pageInfo = ImapEmailBackUp.clientforimap_input.listMessagesByPage(ImapEmailBackUp.queryDateRangeMessage(), pinfo, pageSettings);
				} else  {
					pageInfo = ImapEmailBackUp.clientforimap_input.listMessagesByPage(ITEM_PER_PAGE, i, pageSettings);
				} 
				
				
				// The resume check runs only until the page holding the last saved message is
				// found; after that currentPageVisited is true and every later page is submitted
				// without checking.
				if(EmailWizardApplication.skipMigration.isSelected() && EmailWizardApplication.doesTbExisted && EmailWizardApplication.doesFolderExisted && !ImapEmailBackUp.currentPageVisited) {
				
					ImapMessageInfoCollection messages = pageInfo.getItems();
					if (messages.size() > 0) {
						
						String msgId = SqlLite.getuniqueMessageId(EmailWizardApplication.TableName, ImapEmailBackUp.currentRowId);
					
						// If no ID is stored, it counts as 0, and that value falls inside the
						// first page because start is forced to 0 there.
						int message_id=0;
						if(msgId== null) {
							message_id=0;
						}else {
							message_id=Integer.parseInt(msgId);
						}
						// With ascending sort, the first and last UIDs bound the page; for
						// example, a page with UIDs 101 to 200 is processed when the stored ID is
						// 150 and skipped when it is 250.
						int start=Integer.parseInt(messages.get_Item(0).getUniqueId());
						int end=Integer.parseInt(messages.get_Item(messages.size() - 1).getUniqueId());

						System.out.println(start +" start");

	                if(i ==0) {
	                	start=0;
	                }
					
					  if (start > message_id || end < message_id) {
					  
						 // A page outside the range ends the folder if it is the last page;
						 // otherwise the loop moves to the next page.
						 if(pageInfo.getLastPage()) { 
						    break;
						  } 
						  continue; //Skip processing messages on this page
						  
					  }else{
						  //process the message on the pages
						  ImapEmailBackUp.currentPageVisited=true;
					  }
					
					} else {
						continue; // Empty page, nothing to back up
					}
					
				}
				// folderImap is reassigned above, so the lambda needs this copy that never
				// changes.
				ImapFolderInfo folderinfo = folderImap;
				// The returned Future is discarded, so an exception thrown inside backupMail never
				// reaches the catch below.
				executorService.submit(() -> {
					ImapEmailBackUp.backupMail(folderinfo, pageInfo);
				}); // Submit the migration task to the executor service
				} catch (Exception exception) {
					// A page error judged to be a lost connection leads to a reconnect, a fresh
					// selection of the folder and a retry of the same page; any other error skips
					// the page.
					EmailWizardApplication.logger1.warning(exception.getMessage());
					ImapEmailBackUp.logger.error("Conection break out side paging ", exception);
					
					ExceptionHandler exceptionHandler = new ExceptionHandler(exception);
					if (exceptionHandler.migrationExceptionHandler()) {
						EmailWizardApplication.lblNoInternetConnection.setText("No Internet Connection....Trying To Reconnect to input imap server");
						ImapEmailBackUp.inputImapServerReconnection();
						ImapEmailBackUp.clientforimap_input.selectFolder(ImapEmailBackUp.iconnforimap_input, folderName);
						ImapEmailBackUp.logger.info("migratin started from page "); 
						// Tries the same page again after reconnecting; the pages before it were
						// already handed to the pool.
						i--;
					}
				}
			}

			// Queued pages still run, but no new ones are accepted.
			executorService.shutdown(); // Shutdown the executor service once all tasks are submitted
			// Wait for all tasks in the executor service to complete
            
			if (!executorService.awaitTermination(30, TimeUnit.MINUTES)) { // Adjust timeout as needed
				System.err.println("Some tasks did not finish in the expected time.");
			}
			System.out.println("Process complete!!");

		} catch (Exception exception) {
			EmailWizardApplication.logger1.warning(exception.getMessage());
			ImapEmailBackUp.logger.error("Conection break out side paging ", exception);
			// The pages already handed over finish; the pool takes no more
			if (executorService != null) {
				executorService.shutdown();
			}
			
			ExceptionHandler exceptionHandler = new ExceptionHandler(exception);
			if (exceptionHandler.migrationExceptionHandler()) {
				EmailWizardApplication.lblNoInternetConnection.setText("No Internet Connection....Trying To Reconnect to input imap server");
				ImapEmailBackUp.inputImapServerReconnection();
					ImapEmailBackUp.clientforimap_input.selectFolder(ImapEmailBackUp.iconnforimap_input, folderName);
					ImapEmailBackUp.logger.info("migratin started from page "); 
					getProcessData(folderImap,imapClient);
				}
			}
		} 
	
	
	
	/**
	 * Disposes and closes the old client, then keeps building a new one from the static username
	 * and password until a client connects and selects the folder. It retries at once after each
	 * failure and returns only on success. synchronized makes concurrent callers take turns.
	 */
	public static synchronized ImapClient handleImapException(Exception e, String folderName, ImapClient imapClient) {
	    e.printStackTrace();

	    if (e.getStackTrace().length > 0) {
	        System.out.println("Exception occurred at line: " + e.getStackTrace()[0].getLineNumber());
	    } else {
	        System.out.println("No stack trace available.");
	    }

	    imapClient.dispose();
	    imapClient.close();

	    // Logic to reconnect and retry
	    boolean retry = true;

	    while (retry) {
	        try {
	            ImapCredentials imapCredentials = new ImapCredentials.Builder(username, password)
	                    .setHost("imap.gmail.com")
	                    .setPort(993)
	                    .build();
	            imapClient = new ImapService.Builder(imapCredentials).execute();
	            IConnection connection = imapClient.createConnection();
	            imapClient.selectFolder(connection, folderName);
	            retry = false; // Retry successful
	        } catch (Exception e1) {
	            // Handle the exception from the retry attempt
	            e1.printStackTrace();
	        }
	    }
	    return imapClient; // Return the updated ImapClient instance
	}

	
	/**
	 * Writes the message as destinationPath/j_subject.pdf, for example j=3 with subject "Re: a/b"
	 * gives "3_Re_ a_b.pdf". Errors are printed, not thrown, so the caller cannot tell that no
	 * file was written.
	 */
	public static void convertedMail(MailMessage msg, String destinationPath, int j) {
		try {
			System.out.println("before save !!!!!!!!!!!");
			Document document = convertMSGToDocument(msg);
			String filename = namingConvention(msg.getSubject());

			document.save(destinationPath + File.separator + j + "_" + filename + ".pdf",SaveFormat.PDF);
			document.cleanup();
			System.out.println("After save the message####################");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves the message as MHTML into memory and loads those bytes as a UTF-8 MHTML Words
	 * document. Only the first section's left and right margins are then set to 50 points.
	 */
	public static Document convertMSGToDocument(MailMessage msg) throws Exception {
		LoadOptions lo = new LoadOptions();
		lo.setLoadFormat(LoadFormat.MHTML);
		lo.setEncoding(Charset.forName("UTF-8"));
		lo.setPreserveIncludePictureField(true);
		ByteArrayOutputStream emlStream = new ByteArrayOutputStream();
		msg.save(emlStream, SaveOptions.getDefaultMhtml());
		Document document = new Document(new ByteArrayInputStream(emlStream.toByteArray()), lo);

		Section section = document.getFirstSection();
		PageSetup pageSetup = section.getPageSetup();

		// Set custom left and right margins
		pageSetup.setLeftMargin(50); // Set left margin to 50 points
		pageSetup.setRightMargin(50); // Set right margin to 50 points
		// The bytes were already copied by toByteArray, so closing here does not affect the
		// document.
		emlStream.close();
		return document;
	}

	/**
	 * Replaces each of < > : " / \ | ? * with an underscore; a null subject throws
	 * NullPointerException, which convertedMail catches and prints.
	 */
	public static String namingConvention(String input) {
		return input.replaceAll("[<>:\"/\\\\|?*]", "_");
	}

	/**
	 * Both paths are made absolute and normalized so that ".." segments resolve first.
	 * Path.startsWith compares whole name elements, so "DataBase2" does not count as inside
	 * "DataBase".
	 */
	private static boolean isInsideBase(File base, File target) {
		java.nio.file.Path basePath = base.toPath().toAbsolutePath().normalize();
		java.nio.file.Path targetPath = target.toPath().toAbsolutePath().normalize();
		return targetPath.startsWith(basePath);
	}

}
