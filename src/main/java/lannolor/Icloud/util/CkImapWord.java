/*
 * Exports one fetched mail message to whichever output format is picked in the application's
 * format selector. A constructor must run first. Every constructor copies its arguments into
 * static fields, and the static saveWordFiles then reads those fields, so the most recent
 * construction decides what is written and where. Except for EML, each branch first writes the
 * message as a temporary .eml under tempFile. It then reloads that copy through
 * CsvAndAttachmentUtils as a MailMessage, writes the target, and deletes the temporary copy. The
 * document and image formats also turn the message into a words Document before saving. Most of
 * them write attachments beside the output, while PDF embeds them in the file itself.
 */
package lannolor.Icloud.util;

import com.aspose.cells.Workbook;
import com.aspose.email.Attachment;
import com.aspose.email.AttachmentCollection;
import com.aspose.email.FolderInfo;
import com.aspose.email.HtmlSaveOptions;
import com.aspose.email.MailAddress;
import com.aspose.email.MailAddressCollection;
import com.aspose.email.MailMessage;
import com.aspose.email.MailMessageSaveType;
import com.aspose.email.MapiMessage;
import com.aspose.email.MboxrdStorageWriter;
import com.aspose.email.SaveOptions;
import com.aspose.pdf.facades.PdfContentEditor;
import com.aspose.words.Document;
import com.aspose.words.SaveFormat;
import com.chilkatsoft.CkEmail;
import com.main.EmailWizardApplication;

import java.io.File;
import java.io.InputStream;

/**
 * Instances hold no state of their own: all data lives in static fields, so one set of fields
 * serves every caller and each construction replaces the previous message and paths.
 */
public class CkImapWord 
{
	/**
	 * Folder that receives the finished output; every output path is built as destinationPath,
	 * separator, count, underscore, fileName and the format's extension.
	 */
	public static File destinationPath = null;
	/**
	 * Name part shared by the temporary and the final file; saveWordFiles overwrites it with its
	 * separator-free form before building any path.
	 */
	public static String fileName=null;
	/**
	 * A folder, not a single file: the intermediate copy is placed inside it and named like the
	 * output, so with count 7 and fileName "Invoice" it is tempFile/7_Invoice.eml.
	 */
	public static File tempFile=null;
	/**
	 * Numeric prefix that keeps the outputs of messages with the same name apart, as in
	 * 3_Hello.pdf and 4_Hello.pdf in the same folder.
	 */
	public static int count = 0 ;
	/**
	 * Source message; every branch starts by having it write itself out as .eml, either to the
	 * destination (EML) or to tempFile.
	 */
	public static CkEmail email = null;
	/**
	 * Set only by the six-argument constructor and read only by the PST branch; the other
	 * constructors leave whatever value an earlier construction stored.
	 */
	public static FolderInfo pstFolderInfo= null;
	public static Workbook workbook =null;
	/**
	 * Set only by the constructor that takes a writer and read only by the MBOX branch, which
	 * appends to it; this class never closes it.
	 */
	public static MboxrdStorageWriter mbox  = null;
	
	/**
	 * Form for PST export: besides the common fields it stores the target folder, so it must be
	 * the constructor used before calling saveWordFiles with PST selected.
	 */
	public CkImapWord(File path,File tempFile,String filename, int count, CkEmail email, FolderInfo pstFolderInfo)
	{
		CkImapWord.destinationPath = path;
		CkImapWord.fileName = filename;
		CkImapWord.count = count;
		CkImapWord.email = email;
		CkImapWord.tempFile = tempFile;
		CkImapWord.pstFolderInfo = pstFolderInfo;
	}
	/**
	 * Sets only the common fields; pstFolderInfo and mbox keep what an earlier construction
	 * stored, so this form fits formats that read neither.
	 */
	public CkImapWord(File path, File tempFile, String subject, int count,
			CkEmail email) {
		CkImapWord.destinationPath = path;
		CkImapWord.fileName = subject;
		CkImapWord.count = count;
		CkImapWord.email = email;
		CkImapWord.tempFile = tempFile;
	}
	/**
	 * Form for MBOX export; it does not touch pstFolderInfo, so that field also keeps its earlier
	 * value.
	 */
	public CkImapWord(File destinationFile, File tempFile, String subjectName,
			int mailCount, CkEmail email, MboxrdStorageWriter mbox) {
		CkImapWord.destinationPath = destinationFile;
		CkImapWord.fileName = subjectName;
		CkImapWord.count = mailCount;
		CkImapWord.email = email;
		CkImapWord.tempFile = tempFile;
		CkImapWord.mbox = mbox;
	}
	/**
	 * Holds the last temporary .eml handed to delete; the boolean result of delete is not checked,
	 * so a copy that could not be removed stays in tempFile unnoticed.
	 */
	public static File file_Delete = null;
	/**
	 * Turns a subject into a single path segment by replacing forward slash, backslash and the
	 * platform separator with underscores, so "Q1/Q2 report" becomes "Q1_Q2 report" and no
	 * subfolder is implied. Null comes back as null, and string concatenation later renders it as
	 * "null" in every file name.
	 */
	private static String toFileNamePart(String name)
	{
		if(name == null)
		{
			return null;
		}
		return name.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
	}
	/**
	 * Picks one branch by comparing the format selector's selected item with each literal in turn;
	 * when none matches, nothing is written and no error is raised. Failures are handled
	 * differently by branch: EML through MBOX let exceptions pass out, RTF and PDF rethrow
	 * conversion failures wrapped, and EMF onward print them and return normally.
	 */
	public static void saveWordFiles()
	{
		// The cleaned name is written back into the static, so a second call with the same fields
		// sees an already cleaned name and builds the same paths.
		fileName = toFileNamePart(fileName);
		System.out.println(EmailWizardApplication.fileFormat.getSelectedItem());
		if(EmailWizardApplication.fileFormat.getSelectedItem() == "EML")
		{
			// EML is the only branch without a temporary copy: the message writes straight into
			// the destination folder, and nothing is deleted afterwards.
			email.SaveEml(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "EMLX")
		{
			// The .eml copy exists because the converter below takes a file path, not the CkEmail
			// object itself.
			email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			
			MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			
			// The reloaded message is saved with the library's EMLX save options; the name keeps
			// the count_fileName pattern with an .emlx extension.
			msg.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".emlx", SaveOptions.createSaveOptions(MailMessageSaveType.getEmlxFormat()));
			
			// Deletion comes last, after the output exists; if an earlier step throws, this line
			// is never reached and the copy stays in tempFile.
			file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			file_Delete.delete();
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "MSG")
		{
			// Same write, reload and delete sequence as EMLX; only the save options differ.
			email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			
			MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			// Default MSG options from the library; the output is count_fileName.msg in the
			// destination folder.
			msg.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".msg", SaveOptions.getDefaultMsg());
			
			file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			file_Delete.delete();
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "HTML")
		{
			System.out.println("destinationPath : 63"+destinationPath.getAbsolutePath());
			email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			
			MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			
			// The HTML options start from the library default and then have their format option
			// set before saving.
			HtmlSaveOptions options = SaveOptions.getDefaultHtml();
			options.setHtmlFormatOptions(3);
			msg.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".html",options);
			// The HTML file carries only the message itself, so attachments are written out
			// separately into the destination folder; the helper is given count and the folder,
			// not fileName.
			CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
			
			file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			file_Delete.delete();
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "RTF")
		{
			
			// The steps from here up to the try below sit outside any handler, so a failure while
			// writing or reloading the .eml is not wrapped in IllegalStateException.
			email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			
			
			MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			try 
			{
				// Replaces From and each To entry with address-only copies, dropping display names
				// before the message becomes a document. If a step throws partway, the earlier
				// steps stay applied: From may be rewritten while To keeps its original entries,
				// and the export continues with the message as it stands.
				msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
				MailAddressCollection toAddresses = msg.getTo();
				MailAddressCollection plainToAddresses = new MailAddressCollection();
				for(MailAddress address : toAddresses)
				{
					plainToAddresses.add(address.getAddress());
				}
				msg.setTo(plainToAddresses);
			}
			catch (Exception e) {
			}
			try 
			{
				// Everything from the conversion to the delete is inside one try, so a failure at
				// any point leaves the temporary .eml behind in tempFile.
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
				
				
				// The format is passed as a bare integer code, unlike the DOCX and PDF branches,
				// which use SaveFormat constants.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".rtf", 30);
				
				// Attachments are written beside the .rtf as separate files, after the document
				// itself is saved.
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
			
				
			} 
			catch (Exception e) 
			{
				// The caller is told, so the message is not counted as saved
				throw new IllegalStateException(fileName + " not saved", e);
			}
			
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "PDF")
		{
			
			// As in RTF, the .eml write and reload happen before the try, so an exception from
			// them is not wrapped.
			email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			
			MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			try
			{
				// Same address-only rewrite as RTF, with the same partial outcome when a step
				// throws.
				msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
				MailAddressCollection toAddresses = msg.getTo();
				MailAddressCollection plainToAddresses = new MailAddressCollection();
				for(MailAddress address : toAddresses)
				{
					plainToAddresses.add(address.getAddress());
				}
				msg.setTo(plainToAddresses);
			}
			catch(Exception e)
			{
				
			}
			try 
			{
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
			
				// The PDF must already be on disk, because each attachment is embedded by
				// reopening this exact file.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".pdf", SaveFormat.PDF);	
			
				// Each attachment gets a fresh editor that binds the current PDF, embeds one
				// stream and saves over the same path. With three attachments the file is
				// rewritten three times and ends up holding all three.
				AttachmentCollection attachmentCollection= msg.getAttachments();
				for(Attachment attachment: attachmentCollection )
				{

					if(attachment!=null)
					{
						PdfContentEditor editor=new PdfContentEditor();

						editor.bindPdf(destinationPath.getAbsolutePath()+File.separator+count+"_"+ fileName + ".pdf");
						// A nameless attachment is skipped: the editor is bound and then closed
						// without saving, so the PDF stays as it was.
						if(attachment.getName()!=null && attachment.getName().length()>0)
						{
							InputStream is=attachment.getContentStream();

							// The attachment is stored under its own name with an empty
							// description.
							editor.addDocumentAttachment(is, attachment.getName(), "");
							editor.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+ fileName + ".pdf");
							// The stream is closed only after a successful save. An exception skips
							// this call and jumps to the outer catch.
							is.close();
						}
						editor.close();
					}
				}
				// Reached only after every attachment has been embedded; after this, the temporary
				// .eml is removed.
				doc.cleanup();
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
				
			} 
			catch (Exception e) 
			{
				// The caller is told, so the message is not counted as saved
				throw new IllegalStateException(fileName + " not saved", e);
			}
			
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "PST")
		{
			
			// Needs the six-argument constructor; otherwise pstFolderInfo holds a folder from an
			// earlier construction, or null if none ever set it.
			email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			
			MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			System.out.println("pst message subject : "+msg.getSubject());
			// The message is converted to MAPI form and appended to the folder; this branch then
			// closes the MailMessage, which no other branch does.
			pstFolderInfo.addMessage(MapiMessage.fromMailMessage(msg));
			msg.close();
			
			file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			file_Delete.delete();
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "MBOX")
		{
			
			// Requires the constructor that takes a writer; messages land in the mbox in the order
			// saveWordFiles is called.
			email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			
			MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			
			// Appends to the shared writer without closing it, so later calls keep adding to the
			// same mbox.
			mbox.writeMessage(msg);
			
			file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
			file_Delete.delete();
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "EMF")
		{
			// From this branch to the end, the whole sequence, including the .eml write, sits in
			// one try that prints the stack trace and returns normally. The caller therefore
			// cannot tell a failed export from a saved one, and the temporary .eml stays behind.
			try 
			{
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try 
				{
					// Address-only rewrite as in RTF; its own empty handler keeps a header failure
					// from reaching the outer catch.
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for(MailAddress address : toAddresses)
					{
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				}
				catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// Bare integer format code, with an .emf extension on the output.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".emf", 103);
				
				// Attachments are written beside the image as separate files, as in RTF.
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				// Reached only when the conversion and save succeed; otherwise the outer catch
				// skips it.
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
					
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "XPS")
		{
			try 
			{
				// Same pipeline as EMF: write the copy, reload, rewrite addresses, convert, save,
				// write attachments, delete.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try {
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for (MailAddress address : toAddresses) {
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				} catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// Bare integer format code; the output takes the .xps extension.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".xps", 41);
				
				// Attachments go to the destination folder beside the .xps as separate files.
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
					
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "DOCX")
		{
			try 
			{
				// Same pipeline as EMF; only the save format and extension differ.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try {
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for (MailAddress address : toAddresses) {
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				} catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// Uses the SaveFormat constant instead of a bare integer code, with the .docx
				// extension.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".docx", SaveFormat.DOCX);
				
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
					
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "JPEG")
		{
			try 
			{
				// Same pipeline as EMF, producing a .jpeg image of the converted document.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try {
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for (MailAddress address : toAddresses) {
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				} catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// SaveFormat constant for JPEG; the extension written is .jpeg rather than .jpg.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".jpeg", SaveFormat.JPEG);
				
				// Attachments are written as separate files, since the image cannot carry them.
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
					
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "DOCM")
		{
			try 
			{
				// Same pipeline as EMF with the macro-enabled document format.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try {
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for (MailAddress address : toAddresses) {
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				} catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// SaveFormat constant for DOCM, with a matching .docm extension.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".docm", SaveFormat.DOCM);
				
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
					
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "TEXT")
		{
			try 
			{
				// Same pipeline as EMF, producing plain text of the converted document.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try {
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for (MailAddress address : toAddresses) {
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				} catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// The extension written is .text, not .txt.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".text", SaveFormat.TEXT);
				
				// Attachments go beside the text file as separate files.
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
					
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "TIFF")
		{
			try 
			{
				// Same pipeline as EMF; the output is a TIFF image.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try {
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for (MailAddress address : toAddresses) {
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				} catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// Bare integer format code, with the .tiff extension.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".tiff", 100);
				
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
					
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "PNG")
		{
			try 
			{
				// Same pipeline as EMF; the output is a PNG image.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try {
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for (MailAddress address : toAddresses) {
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				} catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// SaveFormat constant for PNG; the attachments follow as separate files.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".png", SaveFormat.PNG);
				
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();	
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "SVG")
		{
			try 
			{
				// Same pipeline as EMF; the output is an SVG file.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try 
				{
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for(MailAddress address : toAddresses)
					{
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				}
				catch (Exception e) 
				{
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// Bare integer format code, with the .svg extension.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".svg", 44);
				
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				// Unlike the other branches, nothing separates the attachment step from the
				// delete, but the order is the same: attachments first, then the copy is removed.
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
					
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "EPUB")
		{
			try 
			{
				// Same pipeline as EMF; the output is an EPUB.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try {
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for (MailAddress address : toAddresses) {
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				} catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// Bare integer format code, with the .epub extension.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".epub", 52);
				
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
					
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "DOTM")
		{
			try 
			{
				// Same pipeline as EMF; the output takes the .dotm extension.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try {
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for (MailAddress address : toAddresses) {
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				} catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// Bare integer format code, paired with the .dotm extension.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".dotm", 23);
				
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
					
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "OTT")
		{
			try 
			{
				// Same pipeline as EMF; the output takes the .ott extension.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try {
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for (MailAddress address : toAddresses) {
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				} catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// Bare integer format code, paired with the .ott extension.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".ott", 61);
				
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
					
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "GIF")
		{
			try 
			{
				// Same pipeline as EMF; the output is a GIF image.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try {
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for (MailAddress address : toAddresses) {
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				} catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// Bare integer format code, with the .gif extension.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".gif", 105);
				
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
					
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "BMP")
		{
			try 
			{
				// Same pipeline as EMF; the output is a BMP image.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try {
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for (MailAddress address : toAddresses) {
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				} catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// Bare integer format code, with the .bmp extension.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".bmp", 102);
				
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "WORD_ML")
		{
			try 
			{
				// Same pipeline as EMF; the selector value WORD_ML maps to a .wordml file.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try {
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for (MailAddress address : toAddresses) {
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				} catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// Bare integer format code, with the .wordml extension.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".wordml", 31);
				
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
					
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if(EmailWizardApplication.fileFormat.getSelectedItem() == "ODT")
		{
			try 
			{
				// Last branch: same pipeline as EMF with an .odt output. A selector value that
				// matches none of the branches falls through here and returns without writing
				// anything.
				email.SaveEml(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				
				MailMessage msg = CsvAndAttachmentUtils.convertCkMsg_MailMessage(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				try {
					msg.setFrom(new MailAddress(msg.getFrom().getAddress()));
					MailAddressCollection toAddresses = msg.getTo();
					MailAddressCollection plainToAddresses = new MailAddressCollection();
					for (MailAddress address : toAddresses) {
						plainToAddresses.add(address.getAddress());
					}
					msg.setTo(plainToAddresses);
				} catch (Exception e) {
				}
				Document doc = CsvAndAttachmentUtils.convertMSGToDocument(msg);
					
				// Bare integer format code, with the .odt extension.
				doc.save(destinationPath.getAbsolutePath()+File.separator+count+"_"+fileName+".odt", 60);
				
				// Attachments are written into the destination folder as separate files, then the
				// temporary copy is deleted.
				CsvAndAttachmentUtils.saveMessageAttachment(msg, count, destinationPath.getAbsolutePath());
				
				file_Delete = new File(tempFile.getAbsolutePath()+File.separator+count+"_"+fileName+".eml");
				file_Delete.delete();
					
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
		
	}
}
