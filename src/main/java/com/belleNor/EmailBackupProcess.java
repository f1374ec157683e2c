package com.belleNor;

import com.aspose.email.IConnection;
import com.aspose.email.ImapClient;
import com.aspose.email.ImapFolderInfo;
import com.aspose.email.ImapMessageInfoCollection;
import com.aspose.email.ImapPageInfo;
import com.aspose.email.PageInfo;
import com.aspose.email.PageSettings;
import com.download.email.ImapEmailBackUp;
import com.exceptions.ExceptionHandler;
import com.main.EmailWizardApplication;
import com.skipmigration.SqlLite;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class EmailBackupProcess {

    private static final int ITEMS_PER_PAGE = 100;
    private static final int THREAD_POOL_SIZE = 2;

    public static ExecutorService executorService;
    public static CompletionService<String> completionService;

    // Add Duplicate Email list
    public List<String> duplicateEmailsList = new ArrayList<>();

    public static int page;

    public static ImapClient imapClientInput;

    public static ImapFolderInfo imapFolderInfo;

    public static IConnection iconnforimap_input;
    
    public static List<Future<?>> primaryFutures ;
    public static List<Future<?>> secondaryFutures ;

    public static ExecutorService executorService1 ;

    public EmailBackupProcess(ImapClient imapClientInput, ImapFolderInfo imapFolderInfo, IConnection iconnforimap_input) {
		super();
		EmailBackupProcess.imapClientInput = imapClientInput;
		EmailBackupProcess.imapFolderInfo = imapFolderInfo;
		EmailBackupProcess.iconnforimap_input = iconnforimap_input;
	}

	public void processEmailBackup() {
    	primaryFutures = new CopyOnWriteArrayList<>();
    	secondaryFutures = new CopyOnWriteArrayList<>();
        try {

            // Initialize total email count
            ImapEmailBackUp.totalEmails = 1;

            String folderName = imapFolderInfo.getName();
            imapFolderInfo = imapClientInput.getFolderInfo(iconnforimap_input, folderName);

            // Fetch total message count and calculate pages
            int totalMessageCount = imapFolderInfo.getTotalMessageCount();
            int totalPages = (int) Math.ceil((double) totalMessageCount / ITEMS_PER_PAGE);

            // Log total messages and pages
            logTotalMessagesAndPages(folderName, totalMessageCount, totalPages);
            
            System.err.println("Number Of processors :: " + Math.min(totalPages, THREAD_POOL_SIZE));

            try {
            	  executorService = Executors.newFixedThreadPool(Math.min(totalPages, THREAD_POOL_SIZE));

            } catch (Exception e) {
			}

            // Loop through pages to fetch and process messages
            for (page = 0; page < totalPages; page++) {
                try {
                    if (ImapEmailBackUp.checkStopAndDemo(page, 1)) {

                        // Wait for submitted tasks to complete before exiting
                        shutdownExecutor(executorService);

                        System.out.println("Process stopped manually.");

                        break;
                    }
                    ImapPageInfo pageInfo = getPageInfo(page);
                    // Handle skip migration logic
                    if (skipMigrationIfRequired(page, pageInfo)) {
                        System.out.printf("Skipping page: %d%n", page);
                        continue;
                    }

                    // Submit task for backup
                    submitBackupTask(imapFolderInfo, pageInfo, page);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Retry the same page after a lost connection; any other failure moves on
                    if (handleConnectionException(e, imapFolderInfo, imapClientInput)) {
                        page = page - 1;
                    }

                    continue;
                }
            }

            // Wait for submitted tasks to complete before exiting
            waitForFutures(primaryFutures, "Task A");

            // Shut down the executor
            shutdownExecutor(executorService);
            
            shutdownExecutor(executorService1);

            System.out.println("Backup process completed for folder: " + folderName);


        } catch (Exception exception) {
            // Handle exceptions during folder processing
            exception.printStackTrace();

            // The pages already handed over finish and the pool ends, whether or not the folder
            // starts again
            waitForFutures(primaryFutures, "Task A");
            shutdownExecutor(executorService);

            // Only a lost connection that could be opened again restarts the folder
            if (handleConnectionException(exception, imapFolderInfo, imapClientInput)) {
                processEmailBackup();
            }
        }
    }

    private PageSettings createPageSettings(ImapFolderInfo imapFolderInfo) throws Exception {
        PageSettings pageSettings = new PageSettings();
        pageSettings.setFolderName(imapFolderInfo.getName());
        pageSettings.setAscendingSorting(true);
        pageSettings.setConnection(iconnforimap_input);
        return pageSettings;
    }

    private void logTotalMessagesAndPages(String folderName, int totalMessageCount, int totalPages) {
        System.out.printf("Folder: %s | Total Messages: %d | Total Pages: %d%n", folderName, totalMessageCount, totalPages);
    }

    private ImapPageInfo getPageInfo(int page) {
        PageInfo pageInfo = new PageInfo(ITEMS_PER_PAGE);
        pageInfo.setPageOffset(page);
        ImapPageInfo pageInfoRet = null;

        try {
            PageSettings pageSettings = createPageSettings(imapFolderInfo);
            imapClientInput.selectFolder(imapFolderInfo.getName());

            if (EmailWizardApplication.rdbtnDateFilter.isSelected() ||
                    EmailWizardApplication.rdbtnDateFilter_1.isSelected()) {
                pageInfoRet = imapClientInput.listMessagesByPage(ImapEmailBackUp.queryDateRangeMessage(), pageInfo, pageSettings);
                pageInfoRet.getItems();
            } else {
                pageInfoRet = imapClientInput.listMessagesByPage(ITEMS_PER_PAGE, page, pageSettings);
                pageInfoRet.getItems();
            }

            return pageInfoRet;
        } catch (Exception e) {
            // Only a lost connection is waited for; any other failure goes to the caller
            if (!new ExceptionHandler(e).migrationExceptionHandler()) {
                throw new IllegalStateException(e);
            }

            // Keep retrying every two minutes until the page can be fetched
            boolean check = false;
            while (!check) {
                try {
                    Thread.sleep(120000);

                    handleConnectionException(e, imapFolderInfo, imapClientInput);

                    imapClientInput.selectFolder(imapFolderInfo.getName());

                    PageSettings pageSettings = createPageSettings(imapFolderInfo);

                    if (EmailWizardApplication.rdbtnDateFilter.isSelected() ||
                            EmailWizardApplication.rdbtnDateFilter_1.isSelected()) {
                        pageInfoRet = imapClientInput.listMessagesByPage(ImapEmailBackUp.queryDateRangeMessage(), pageInfo, pageSettings);
                        pageInfoRet.getItems();
                    } else {
                        pageInfoRet = imapClientInput.listMessagesByPage(ITEMS_PER_PAGE, page, pageSettings);
                        pageInfoRet.getItems();
                    }
                    check = true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return pageInfoRet;
        }
    }


    private boolean skipMigrationIfRequired(int page, ImapPageInfo pageInfo) {
        if (!EmailWizardApplication.skipMigration.isSelected() || !EmailWizardApplication.doesTbExisted ||
                !EmailWizardApplication.doesFolderExisted || ImapEmailBackUp.currentPageVisited) {
            return false;
        }

        ImapMessageInfoCollection messages = pageInfo.getItems();

        if (messages.size() == 0) {
            return true;
        }

        try {
            // Get the start and end message IDs
            int startId = Integer.parseInt(messages.get_Item(0).getUniqueId());
            int endId = Integer.parseInt(messages.get_Item(messages.size() - 1).getUniqueId());
            
            // Fetch the last processed message ID from the database
            int lastProcessedId = getMessageIdFromDB();

            System.out.printf("Page %d: Start ID: %d, End ID: %d, Last Processed ID: %d%n", page, startId, endId, lastProcessedId);

            // If the last processed message falls within the current page's range, mark it as visited
            boolean isProcessed = false;
            if (startId <= lastProcessedId && endId >= lastProcessedId) {
                ImapEmailBackUp.currentPageVisited = true;
            }

            // Skip pages whose messages are all at or below the last processed ID
            if (endId <= lastProcessedId) {
                isProcessed = true;
            }

            return isProcessed;

        } catch (SQLException e) {
            System.err.println("Error fetching last processed ID: " + e.getMessage());
            return false;
        }
    }

    
    private int getMessageIdFromDB() throws SQLException {
        String msgId = SqlLite.getuniqueMessageId(EmailWizardApplication.TableName, ImapEmailBackUp.currentRowId);
        return (msgId != null) ? Integer.parseInt(msgId) : 0;
    }


    private void submitBackupTask(ImapFolderInfo imapFolderInfo, ImapPageInfo pageInfo, int page) {

        // Add future to list
        primaryFutures.add(executorService.submit(new EmailProcessor(imapFolderInfo, pageInfo)));

    }

    public static synchronized void waitForFutures(List<Future<?>> futures, String taskName) {
        // Wait for submitted tasks to complete before exiting
        for (Future<?> future : futures) {
            try {
                future.get();
                future.get(30, TimeUnit.SECONDS);  // Wait for up to 30 seconds
                future.get();
                future.get(30, TimeUnit.SECONDS);  // Wait for up to 30 seconds
                future.get();
            } catch (Exception e) {
                System.err.println(taskName + " task timed out: " + e.getMessage());
            }
        }
        futures.clear();  // Clear the list after waiting
    }

    public static void shutdownExecutor(ExecutorService executorService) {
        if (executorService == null) {
            return;
        }
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown(); // Initiate shutdown

            try {
                // Wait for tasks to complete for a specified time
                if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
                    executorService.shutdown();
                }
            } catch (InterruptedException e) {
                executorService.shutdown();
            }            
        
		}
        while (!executorService.isShutdown()) {

		}
        executorService.shutdownNow();
    }

    private synchronized boolean handleConnectionException(Exception exception, ImapFolderInfo imapFolderInfo, ImapClient imapClientInput) {
        EmailWizardApplication.logger1.warning("Connection issue: " + exception.getMessage());
        ImapEmailBackUp.logger.error("Connection issue during paging", exception);

        boolean check = false;

        ExceptionHandler exceptionHandler = new ExceptionHandler(exception);
        

            if (exceptionHandler.migrationExceptionHandler()) {
                EmailWizardApplication.lblNoInternetConnection.setText("Reconnecting to IMAP server...");

                ImapEmailBackUp.inputImapServerReconnection();

                imapClientInput = ImapEmailBackUp.clientforimap_input;

                EmailBackupProcess.imapClientInput = ImapEmailBackUp.clientforimap_input;

                iconnforimap_input = ImapEmailBackUp.iconnforimap_input;
                
                imapClientInput.selectFolder(iconnforimap_input, imapFolderInfo.getName());

                System.out.println("Retrying backup...");

                check = true;

            }
         
        return check;
        
    }

    public static EmailBackupProcess getInstance(ImapClient imapClientInput, ImapFolderInfo imapFolderInfo, IConnection iconnforimap_input) {

        return new EmailBackupProcess(imapClientInput, imapFolderInfo, iconnforimap_input);

    }
    public static String modifyString(String input) {

        String invalidChars = "?<>:\"|*";

        StringBuilder sb = new StringBuilder();
        for (char c : input.toCharArray()) {
            if (invalidChars.indexOf(c) == -1 && c != '\u0000') {
                sb.append(c);
            }
        }

        byte[] utf16beBytes = sb.toString().getBytes(StandardCharsets.UTF_16BE);

        return new String(utf16beBytes, StandardCharsets.UTF_16BE);
    }
}
