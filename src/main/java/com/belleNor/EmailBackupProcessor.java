package com.belleNor;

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

import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class EmailBackupProcessor {

    private static final int ITEM_PER_PAGE = 100;

    public void processEmailBackup(ImapFolderInfo folderImap, ImapClient imapClient) {
        ImapEmailBackUp.totalEmails = 1;
        String folderName = folderImap.getName();
        ExecutorService executorService = null;

        try {
            // Initialize IMAP client and folder info
            folderImap = imapClient.getFolderInfo(ImapEmailBackUp.iconnforimap_input, folderName);
            PageSettings pageSettings = createPageSettings(folderImap);

            // Get total messages and pages
            int totalMessageCount = folderImap.getTotalMessageCount();
            // Page count rounds up, so 250 messages give 3 pages and 0 messages give 0 pages,
            // which means the loop never runs.
            int totalPages = (int) Math.ceil((double) totalMessageCount / ITEM_PER_PAGE);
            logTotalMessagesAndPages(folderName, totalMessageCount, totalPages);

            // Create an executor service with 2 threads
            executorService = Executors.newFixedThreadPool(2);

            // Paging loop
            for (int page = 0; page < totalPages; page++) {
                // On stop, the pages already submitted are allowed to finish before the loop ends.
                if (ImapEmailBackUp.checkStopAndDemo(page, 1)) {

                    // Wait for submitted tasks to complete before exiting
                    shutdownExecutor(executorService);

                    // The pool is shut down again after the loop. That second call returns quickly
                    // because the pool is already shut down.
                    break;
                }

                // A fetch failure here leaves the loop and reaches the catch below, which may
                // restart the whole folder.
                ImapPageInfo pageInfo = getPageInfo(page, pageSettings);

                // Handle skip migration logic
                if (skipMigrationIfRequired(page, pageInfo)) {
                    continue; // Skip current page
                }

                // Submit task for backup
                submitBackupTask(executorService, folderImap, pageInfo);
            }

            // Wait for submitted tasks to complete before exiting
            shutdownExecutor(executorService);

            System.out.println("Process complete!");

        } catch (Exception exception) {
            // The pages already handed over finish and the pool ends before any restart
            if (executorService != null) {
                shutdownExecutor(executorService);
            }
            // Handle exceptions during folder processing
            handleConnectionException(exception, folderImap, imapClient);
        }
    }

    private PageSettings createPageSettings(ImapFolderInfo folderImap) {
        PageSettings pageSettings = new PageSettings();
        pageSettings.setFolderName(folderImap.getName());
        pageSettings.setAscendingSorting(true);
        pageSettings.setConnection(ImapEmailBackUp.iconnforimap_input);
        return pageSettings;
    }

    private void logTotalMessagesAndPages(String folderName, int totalMessageCount, int totalPages) {
        System.out.printf("Total messages in %s: %d, Total pages: %d%n", folderName, totalMessageCount, totalPages);
    }

    private ImapPageInfo getPageInfo(int page, PageSettings pageSettings) throws Exception {
        PageInfo pageInfo = new PageInfo(ITEM_PER_PAGE);
        pageInfo.setPageOffset(page);

        // With a date filter, the page offset goes through PageInfo. Otherwise the page number is
        // passed directly.
        if (EmailWizardApplication.rdbtnDateFilter.isSelected() ||
                EmailWizardApplication.rdbtnDateFilter_1.isSelected()) {
            // Fetch messages within the date range
            return ImapEmailBackUp.clientforimap_input.listMessagesByPage(ImapEmailBackUp.queryDateRangeMessage(), pageInfo, pageSettings);
        } else {
            // Fetch messages by page
            return ImapEmailBackUp.clientforimap_input.listMessagesByPage(ITEM_PER_PAGE, page, pageSettings);
        }
    }

    private boolean skipMigrationIfRequired(int page, ImapPageInfo pageInfo) {
        // Page checks run only until currentPageVisited is set. After that, every later page is
        // submitted.
        if (EmailWizardApplication.skipMigration.isSelected() && EmailWizardApplication.doesTbExisted &&
                EmailWizardApplication.doesFolderExisted && !ImapEmailBackUp.currentPageVisited) {

            ImapMessageInfoCollection messages = pageInfo.getItems();
            if (messages.size() == 0) {
                return true;
            }
            // A non-numeric UID throws NumberFormatException, which escapes to the catch in
            // processEmailBackup.
            int start = Integer.parseInt(messages.get_Item(0).getUniqueId());
            int end = Integer.parseInt(messages.get_Item(messages.size() - 1).getUniqueId());

            try {
                // Get last processed message ID from the database
                int messageId = getMessageIdFromDB();

                // Log for debugging
                System.out.printf("Page %d: Start ID %d, End ID %d%n", page, start, end);

                // Logic for skipping pages based on message IDs
                if (page == 0 && start == 0) {
                    // First page with ID 0: mark as visited and process it
                    ImapEmailBackUp.currentPageVisited = true;
                } else if (start <= messageId && end >= messageId) {
                    // The page holding the stored ID is processed, and setting the flag ends
                    // further skip checks.
                    ImapEmailBackUp.currentPageVisited = true;
                } else if (end > messageId) {
                    // A page that does not contain the stored ID is skipped only when every
                    // message on it is at or below that ID.
                    return false; // New messages: process it
                } else {
                    return true; // Skip current page
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false; // Default: do not skip
    }

    private int getMessageIdFromDB() throws SQLException {
        String msgId = SqlLite.getuniqueMessageId(EmailWizardApplication.TableName, ImapEmailBackUp.currentRowId);
        // When no stored ID exists, 0 is used.
        return (msgId != null) ? Integer.parseInt(msgId) : 0;
    }

    private void submitBackupTask(ExecutorService executorService, ImapFolderInfo folderImap, ImapPageInfo pageInfo) {
        // Errors stay inside the task and are only logged, so other pages keep running.
        executorService.submit(() -> {
            try {
                ImapEmailBackUp.backupMail(folderImap, pageInfo);
            } catch (Exception e) {
                ImapEmailBackUp.logger.error("Error during backup", e);
            }
        });
    }

    private void shutdownExecutor(ExecutorService executorService) {
        executorService.shutdown(); // Initiate graceful shutdown
        try {
            // Wait for up to 30 minutes to allow tasks to complete
            if (!executorService.awaitTermination(30, TimeUnit.MINUTES)) {
                System.err.println("Some tasks did not finish within the expected time.");
            }
        } catch (InterruptedException e) {
            // Log the error and restore the interrupted status
            System.err.println("Executor was interrupted during shutdown: " + e.getMessage());
            // The interrupt flag is restored so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    private void handleConnectionException(Exception exception, ImapFolderInfo folderImap, ImapClient imapClient) {
        EmailWizardApplication.logger1.warning(exception.getMessage());
        ImapEmailBackUp.logger.error("Connection issue during paging", exception);

        ExceptionHandler exceptionHandler = new ExceptionHandler(exception);
        if (exceptionHandler.migrationExceptionHandler()) {
            EmailWizardApplication.lblNoInternetConnection.setText("No Internet Connection... Reconnecting to IMAP server");

            ImapEmailBackUp.inputImapServerReconnection();
            ImapEmailBackUp.clientforimap_input.selectFolder(ImapEmailBackUp.iconnforimap_input, folderImap.getName());

            ImapEmailBackUp.logger.info("Migration restarted from current page.");
            // The restart begins again at page 0 with a new pool, and skip checks decide which
            // pages are resent.
            processEmailBackup(folderImap, imapClient);
        }
    }

    public static EmailBackupProcessor getInstance() {
        return new EmailBackupProcessor();
    }
}
