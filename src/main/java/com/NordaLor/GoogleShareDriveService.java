/*
 * Copies every shared drive of a source Google account into newly created shared drives of a
 * destination account, including the folder tree and files. DownloadService reads the two Drive
 * clients from static fields of DownloadGoogleService; downloadShareDrive fills these fields, and
 * they must be set before any listing or copying runs. getFileFoldersInGoogleShareDriveData walks
 * each drive's root, recreates folders and descends through readFileAndFolderSharedDrive. Files go
 * through driveDataShareDrive, which exports Google-native documents to Office, PDF or PNG formats
 * and streams other content as it is stored. Per-item failures are collected by name in notCopied,
 * and the drive walk ends by throwing one IOException that lists them.
 */
package com.NordaLor;

import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.model.Drive;
import com.google.api.services.drive.model.DriveList;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.main.EmailWizardApplication;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class GoogleShareDriveService {

	/**
	 * Holds the latest page of a drive-root listing; getFileFoldersInGoogleShareDriveData
	 * overwrites it on each page and for each drive.
	 */
	public FileList result;

  /**
   * Entry points of a download service; downloadShareDrive may throw any exception, downloadDrive
   * none.
   */
  public interface DriveServices {
	  void downloadDrive(); 
	  void downloadShareDrive() throws Exception;

  }//interface DriveServices


  /**
   * An inner, non-static class, so it is created through a GoogleShareDriveService instance, and
   * its root listing writes that instance's result field.
   */
  public class DownloadService implements DriveServices {

	/**
	 * The files and folders that could not be copied; reported once every drive has been tried.
	 */
	private final List<String> notCopied = new ArrayList<>();

	@Override
	public void downloadDrive() {
	}
	
	

	@Override
	public void downloadShareDrive() throws Exception {
		// DriveService is an inner class of DownloadGoogleService, so it needs this enclosing
		// instance to be created.
		DownloadGoogleService dgs = new DownloadGoogleService();
		DownloadGoogleService.DriveService gcs = dgs.new DriveService();
		
		// These static clients are what every other method here reads, so they must be assigned
		// before any listing or copy method of this class is called.
		DownloadGoogleService.driveSource = gcs.googleCredentialsSrcDriveToDrive();
		DownloadGoogleService.driveDestination = gcs.googleCredentialsDestDriveToDrive();
		getShareDriveList();
		
	}

	/**
	 * Lists the source account's shared drives, following nextPageToken until the last page. The
	 * returned object is the first page with the later pages' drives appended, so it still carries
	 * the first page's token and only getDrives is meaningful. Example: pages of 100, 100 and 20
	 * drives give one list of 220.
	 */
	public DriveList getShareDriveList() throws IOException {
		DriveList driveList = DownloadGoogleService.driveSource.drives().list().execute();
		// The drives of the later pages join those of the first
		String pageToken = driveList.getNextPageToken();
		while (pageToken != null) {
			DriveList page = DownloadGoogleService.driveSource.drives().list().setPageToken(pageToken).execute();
			driveList.getDrives().addAll(page.getDrives());
			pageToken = page.getNextPageToken();
		}
		
		return  driveList;
	}

	
	/**
	 * For each source shared drive, creates a destination drive of the same name and copies the
	 * drive root's children into it. A folder is recreated under the new drive and filled by
	 * readFileAndFolderSharedDrive; any other item goes to the new drive's root. A failure of a
	 * single item is recorded and the loop goes on. Once every drive has been tried, any recorded
	 * name makes the method throw, while drives and files already created stay in place. The
	 * deprecation warning covers setSupportsTeamDrives.
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	public void getFileFoldersInGoogleShareDriveData() throws IOException {
		DriveList reqDriveList = getShareDriveList();
		List<Drive> listDrives = reqDriveList.getDrives();
		int drives = listDrives.size();
		
		for(int i=0; i < drives; i++) {
			
			Drive drive = listDrives.get(i);
			System.out.println(drive);
			System.out.println(drive.getName());
		   Drive driveMetadata = new Drive();
		   driveMetadata.setName(drive.getName());
		   // The Drive API uses requestId to make drive creation idempotent, and a new random id
		   // per drive means each run creates fresh drives even when drives of the same name
		   // already exist.
		   String requestId = UUID.randomUUID().toString();
		   Drive createdDrive = DownloadGoogleService.driveDestination.drives().create(requestId , driveMetadata).execute();
		   // Lists the direct children of the drive root, page by page. With corpora "drive",
		   // driveId, supportsAllDrives and includeItemsFromAllDrives must all be set.
		   List<com.google.api.services.drive.model.File> files = new ArrayList<>();
		   String pageToken = null;
		   do {
			   result = DownloadGoogleService.driveSource.files().list()
			            .setQ("'" + drive.getId() + "' in parents")
			            .setPageSize(1000)
			            .setOrderBy("name")
			            .setCorpora("drive")
			            .setSupportsAllDrives(true)
			            .setDriveId(drive.getId())
			            .setIncludeItemsFromAllDrives(true)
			            .setFields("nextPageToken,files/fileExtension,files/id,files/description,files/name,files/mimeType,files/modifiedTime,files/size,files/trashed,files/webViewLink,files/createdTime,files/modifiedTime,files/shared")
			            .setPageToken(pageToken)
			            .execute();
			   files.addAll(result.getFiles());
			   pageToken = result.getNextPageToken();
		   } while (pageToken != null);
			
			int totalFiles = files.size();
			// Holds the folder created last at the root; it is passed to the private overload for
			// files.
			File folderSharedrive = null;
			
			for(int j=0; j<totalFiles; j++) {
				com.google.api.services.drive.model.File shareDrivesFiles = files.get(j);
				// Folders are recognised only by the Drive folder MIME type; every other type,
				// Google-native documents included, is copied as a file.
				if(shareDrivesFiles.getMimeType().contentEquals("application/vnd.google-apps.folder")) {
					com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
					fileMetaData.setName(shareDrivesFiles.getName());
					fileMetaData.setMimeType("application/vnd.google-apps.folder");
					System.out.println("createdDriveNAme : (1**********)" + createdDrive.getName());
					System.out.println("createdDrive.getId() : " + createdDrive.getId()+"&& Collections.singletonList(createdDrive.getId()) :" + Collections.singletonList(createdDrive.getId()));
					// A shared drive's id is also the id of its root folder, so the new folder
					// sits at the top of the created drive.
					fileMetaData.setParents(Collections.singletonList(createdDrive.getId()));
					// Only id and parents are returned; the id becomes the parent for this
					// folder's children.
					folderSharedrive = DownloadGoogleService.driveDestination.files().create(fileMetaData)
					          .setSupportsTeamDrives(true)
					          .setFields("id , parents")
					          .execute();
					
					// A failure while listing this folder's children skips the rest of that folder
					// and records its name; the next root item still runs.
					try {
						//subfolder files and folders inside the sub folder
						 this.readFileAndFolderSharedDrive(drive.getId(), shareDrivesFiles , folderSharedrive.getId(), createdDrive);
					} catch (GeneralSecurityException e) {
						e.printStackTrace();
						notCopied.add(shareDrivesFiles.getName());
					} catch (IOException e) {
						e.printStackTrace();
						notCopied.add(shareDrivesFiles.getName());
					}
				}
				else {
					// Errors here are caught inside the private overload, so a failing file never
					// stops the loop.
					driveDataShareDrive(DownloadGoogleService.driveSource, shareDrivesFiles, DownloadGoogleService.driveDestination, folderSharedrive, createdDrive);
				}
				
			}
			
		}
		
		// Reached only after all drives; with three failed names the message reads "Not copied:
		// [a, b, c]" in List.toString form.
		if (!notCopied.isEmpty()) {
			throw new IOException("Not copied: " + notCopied);
		}
	}

	/**
	 * Turns a failure to copy a root-level file into an entry of notCopied, so the caller's loop
	 * continues; the parent is taken from createdDrive alone.
	 */
	private void driveDataShareDrive(com.google.api.services.drive.Drive driveSource,
			com.google.api.services.drive.model.File shareDrivesFiles,
			com.google.api.services.drive.Drive driveDestination, com.google.api.services.drive.model.File folderSharedrive, Drive createdDrive) {
		// A file at the drive's root goes to the new drive's root (the drive id is its root folder id).
		try {
			driveDataShareDrive(driveSource, shareDrivesFiles, driveDestination, createdDrive.getId());
		} catch (GeneralSecurityException | IOException e) {
			e.printStackTrace();
			notCopied.add(shareDrivesFiles.getName());
		}
	}//driveDataShareDrive
	
	
	/**
	 * Copies the children of source folder fileObj, which lies in shared drive driveId, into
	 * destination folder parentFolderid, recursing once per subfolder level. createdDrive is used
	 * only for log output. Every call resets the progress bar and then advances it per child, so
	 * the bar shows the folder being read at that moment. Listing failures propagate, and
	 * per-child failures go to notCopied. The return value is always null.
	 */
	public FileList readFileAndFolderSharedDrive(String driveId, com.google.api.services.drive.model.File fileObj, String parentFolderid, Drive createdDrive)
    		 throws GeneralSecurityException, IOException {

		
		// These run on every call, recursion included, so after a subfolder reaches 100 the
		// parent's next step sets the bar back to its own share, such as 50 for 2 of 4 children.
		EmailWizardApplication.progressBar_Downloading.setValue(0);
		EmailWizardApplication.progressBar_Downloading.setVisible(true);
		EmailWizardApplication.progressBar_Downloading.setMaximum(100);
		EmailWizardApplication.progressBar_Downloading.setStringPainted(true);
		EmailWizardApplication.downloadingFileName.setVisible(true);
		// The local result hides the field of the same name. The children are read page by page.
		FileList result;
		List<com.google.api.services.drive.model.File> files = new ArrayList<>();
		String pageToken = null;
		do {
			result = DownloadGoogleService.driveSource.files().list()
		            .setQ("'" + fileObj.getId() + "' in parents")
		            .setPageSize(1000)
		            .setOrderBy("name")
		            .setCorpora("drive")
		            .setSupportsAllDrives(true)
		            .setDriveId(driveId)
		            .setIncludeItemsFromAllDrives(true)
		            .setFields("nextPageToken,files/fileExtension,files/id,files/description,files/name,files/mimeType,files/modifiedTime,files/size,files/trashed,files/webViewLink,files/createdTime,files/modifiedTime,files/shared")
		            .setPageToken(pageToken)
		            .execute();
			files.addAll(result.getFiles());
			pageToken = result.getNextPageToken();
		} while (pageToken != null);
		
		// Counts the children handled without an exception reaching the outer catch.
		int i = 0;
		int listSize = files.size();
		
		for(int j = 0; j < listSize; j++) {
			// A failure for one item, including inside the recursive copy, is recorded in notCopied
			// and the remaining siblings still run. That item's progress step is then skipped.
			try {
			
				File folderChild = null;
				com.google.api.services.drive.model.File subfolderAndFiles = files.get(j);
			
			  	if(subfolderAndFiles.getMimeType().contentEquals("application/vnd.google-apps.folder")) {
			  		com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
					fileMetaData.setName(subfolderAndFiles.getName());
					fileMetaData.setMimeType("application/vnd.google-apps.folder");
					System.out.println("createdDriveNAme : " + createdDrive.getName());
					System.out.println("createdDrive.getId() : " + createdDrive.getId()+"&& Collections.singletonList(createdDrive.getId()) :" + Collections.singletonList(createdDrive.getId()));
					// The parent is the destination folder passed in, not the drive root, which
					// keeps the source nesting.
					fileMetaData.setParents(Collections.singletonList(parentFolderid));
					
					// The new folder must exist before recursing, since its id is the parent for
					// everything inside it.
					folderChild = DownloadGoogleService.driveDestination.files().create(fileMetaData)
					          .setSupportsTeamDrives(true)
					          .setFields("id , parents")
					          .execute();
					
					result = DownloadGoogleService.driveSource.files().list()
				            .setQ("'" + subfolderAndFiles.getId() + "' in parents")
				            .setPageSize(1000)
				            .setSupportsTeamDrives(true)
				           . setFields("nextPageToken,files/fileExtension,files/id,files/description,files/name,files/mimeType,files/modifiedTime,files/size,files/trashed,files/webViewLink,files/createdTime,files/modifiedTime,files/shared")
				            .execute();
				    String parentFolder_id =  folderChild.getId();
				    // Exceptions from the recursive call, such as a failed listing, land in the
				    // catch below and record this subfolder's name.
				    readFileAndFolderSharedDrive(driveId , subfolderAndFiles , parentFolder_id, createdDrive);
			
			  	}else {
					  // Because this catch absorbs a failed file, the progress step below still
					  // runs for it; only folder failures skip the step.
					  try {
						  System.out.println("else block file.getName() : " + subfolderAndFiles.getName());
						  this.driveDataShareDrive(DownloadGoogleService.driveSource, subfolderAndFiles, DownloadGoogleService.driveDestination, parentFolderid);      
					  } catch (Exception e) {
					 	  e.printStackTrace();
					 	  notCopied.add(subfolderAndFiles.getName());
					 }//else end catch.		
			  	}
			
			
				// The item is counted first, so the last one shows 100.
				i++;
				// Integer division over a non-empty list: with 3 children the bar reads 33, 66,
				// then 100; if the second child is a folder that fails, it reads 33 and then 66 at
				// the end.
				int prog = (i * 100)/files.size();
				EmailWizardApplication.progressBar_Downloading.setValue(prog);
			} catch (Exception e) {
				e.printStackTrace();
				// subfolderAndFiles is scoped to the try block, so the name is read from the list
				// again.
				notCopied.add(files.get(j).getName());
			}

		}//for
		return null;
	}//readFile

	/**
	 * Copies one source file into destination folder folderid under the same name. Google-native
	 * types, matched by a substring of the MIME type, are exported to a fixed format: Sheets to
	 * xlsx, Docs to docx, Slides to pptx, Jam to PDF and Drawings to PNG. Other files are
	 * downloaded as stored. The bytes are uploaded as a new file, and any failure leaves as an
	 * IOException that names the file and carries the cause.
	 */
	public void driveDataShareDrive(com.google.api.services.drive.Drive driveSources ,
			com.google.api.services.drive.model.File file, com.google.api.services.drive.Drive driveDestination, 
    		String folderid) throws IOException, GeneralSecurityException {
		
		try {

		// Stays null when the download below fails.
		InputStream input = null;
		String fileId = file.getId();
		System.out.println();
		com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
		fileMetaData.setName(file.getName());
		// A single parent places the copy directly in folderid; the metadata carries no MIME type.
		fileMetaData.setParents(Collections.singletonList(folderid));
		System.out.println("file.getMimeType()::::: " + file.getMimeType() + "file.getName() **************" + file.getName());
			try {
				// Google-native formats have no binary content and must be exported
				 if(file.getMimeType().contains("application/vnd.google-apps.spreadsheet")) 
					 input=DownloadGoogleService.driveSource.files().export(fileId, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet").executeMediaAsInputStream();
				 else if(file.getMimeType().contains("application/vnd.google-apps.document"))
					 input=DownloadGoogleService.driveSource.files().export(fileId, "application/vnd.openxmlformats-officedocument.wordprocessingml.document").executeMediaAsInputStream();
				 else if(file.getMimeType().contains("application/vnd.google-apps.presentation"))
					 input=DownloadGoogleService.driveSource.files().export(fileId, "application/vnd.openxmlformats-officedocument.presentationml.presentation").executeMediaAsInputStream();
				 else if(file.getMimeType().contains("application/vnd.google-apps.jam")) 
					 input=DownloadGoogleService.driveSource.files().export(fileId, "application/pdf").executeMediaAsInputStream();
				 else if(file.getMimeType().contains("application/vnd.google-apps.drawing"))
					 input=DownloadGoogleService.driveSource.files().export(fileId, "image/png").executeMediaAsInputStream();
				 else if(file.getMimeType().contains("application/vnd.google-apps.form"))
					 input=DownloadGoogleService.driveSource.files().export(fileId, "application/vnd.google-apps.freebird").executeMediaAsInputStream();
				 else
					 input=DownloadGoogleService.driveSource.files().get(fileId).executeMediaAsInputStream();
				 
			 }
				catch(Exception e) {
				// A failed download or export is only printed here, and execution goes on to the
				// upload with input still null.
				e.printStackTrace();
			}

		// The upload always declares application/octet-stream, whichever format was exported.
		InputStreamContent content = new InputStreamContent("application/octet-stream",input);
			
		// Any failure from here or above lands in the outer catch and goes on to the caller.
		DownloadGoogleService.driveDestination.files().create(fileMetaData, content)
		        .setSupportsTeamDrives(true)
		        .setFields("id, parents")
		        .execute();
		}
		catch(Exception e){
			// Keeps the original exception as the cause; the callers shown record the name in
			// notCopied.
			throw new IOException("Not copied: " + file.getName(), e);
		}
	}//driveData ShareDrive


  }//class DownloadService
  
  }//class GoogleShareDriveService
