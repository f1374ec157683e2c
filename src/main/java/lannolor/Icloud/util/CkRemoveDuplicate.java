package lannolor.Icloud.util;

import com.chilkatsoft.CkEmail;
import com.main.EmailWizardApplication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A single shared instance holds the fields of the last email passed to setCkEmail. Each caller
 * must set an email and then hash it before anything else sets a new one.
 */
public class CkRemoveDuplicate {

	String subject;
	String from;
	String to;
	String Cc;
	String body;
	String bcc;
	CkEmail email;
	private static CkRemoveDuplicate removeduplicate = null;

	public void setCkEmail(CkEmail email) {

		this.email = email;

		// Missing fields become empty strings, so the setters and the hash never see null.
		if (email.subject() != null) {
			setSubject(email.subject());
		} else {
			setSubject("");
		}

		if (email.fromAddress() != null) {
			setFrom(email.fromAddress());
		} else {
			setFrom("");
		}

		if (email.get_NumTo() > 0) {
			setTo(CsvAndAttachmentUtils.ckImapTo(email));
		} else {
			setTo("");
		}

		if (email.get_NumCC() > 0) {
			setCc(CsvAndAttachmentUtils.ckImapCC(email));
		} else {
			setCc("");
		}

		if (email.getPlainTextBody() != null) {

			String body = email.getPlainTextBody().replaceAll("\uFFFD", " ");

			String message_Body = body.trim();

			try {
				// Keeps the first 100 characters. A shorter body throws here and is kept whole,
				// e.g. 250 characters become 100 while 40 stay 40.
				message_Body = message_Body.substring(0, 100);

			} catch (Exception e) {
				message_Body = message_Body.substring(0,
						message_Body.length());
			}

			setBody(message_Body);
		} else {
			setBody("");
		}

		if (email.get_NumBcc() > 0) {
			setBcc(CsvAndAttachmentUtils.ckImapBCC(email));
		} else {
			setBcc("");
		}

	}

	public static CkRemoveDuplicate getInstance() {
		if (removeduplicate == null) {
			removeduplicate = new CkRemoveDuplicate();
		}
		return removeduplicate;
	}

	/**
	 * The selected fields are joined with no separator, so "ab"+"c" hashes the same as "a"+"bc".
	 * An empty subject falls back to from, to and body. If no box is ticked, every email hashes
	 * the same input.
	 */
	public String getCkHashString() {

		StringBuilder hashString = new StringBuilder();
		if (EmailWizardApplication.next) {
			if (EmailWizardApplication.chckbxSkip_body_1.isSelected())
				hashString.append(getBody());
			if (EmailWizardApplication.chckbxSkip_To_1.isSelected())
				hashString.append(getTo());
			if (EmailWizardApplication.chckbxSkip_from_1.isSelected())
				hashString.append(getFrom());
			if (EmailWizardApplication.chckbxSkip_subject_1.isSelected()) {
				hashString.append(getSubject());
				hashString.append(getSubject());
				if (getSubject().isEmpty()) {
					hashString.append(getFrom());
					hashString.append(getTo());
					hashString.append(getBody());
				}
			}
		} else {
			if (EmailWizardApplication.chckbxSkip_Body.isSelected())
				hashString.append(getBody());
			if (EmailWizardApplication.chckbxSkip_From.isSelected())
				hashString.append(getFrom());
			if (EmailWizardApplication.chckbxSkip_To.isSelected())
				hashString.append(getTo());
			if (EmailWizardApplication.chckbxSkip_Sub.isSelected()) {
				hashString.append(getSubject());
				if (getSubject().isEmpty()) {
					hashString.append(getFrom());
					hashString.append(getTo());
					hashString.append(getBody());
				}
			}

		}
		return getMd5(hashString.toString());

	}

	public static String getMd5(String input) {
		try {

			// Static getInstance method is called with hashing MD5
			MessageDigest md = MessageDigest.getInstance("MD5");

			// digest() method is called to calculate message digest
			// of an input digest() return array of byte
			byte[] messageDigest = md.digest(input.getBytes());

			// Convert byte array into signum representation
			BigInteger no = new BigInteger(1, messageDigest);

			// Convert message digest into hex value
			String hashtext = no.toString(16);
			// BigInteger drops leading zeros, e.g. a digest starting with byte 0x0f gives 31 hex
			// digits. Padding restores the fixed 32.
			while (hashtext.length() < 32) {
				hashtext = "0" + hashtext;

			}

			System.out.println(hashtext);

			return hashtext;
		}

		// For specifying wrong message digest algorithms
		catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		
		// Removes a replacement character only when a space follows it, plus non-breaking spaces,
		// and then trims.
		this.subject = subject.replaceAll("\uFFFD ", " "). replaceAll("\u00A0"," ").trim();
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from.replaceAll("\uFFFD ", " "). replaceAll("\u00A0"," ").trim();
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
	
		this.to = to.replaceAll("\uFFFD ", " "). replaceAll("\u00A0"," ").trim();;
	}

	public String getCc() {
		return Cc;
	}

	public void setCc(String cc) {
		
		Cc = cc. replaceAll("\uFFFD ", " "). replaceAll("\u00A0"," ").trim();
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {

		this.body = body. replaceAll("\uFFFD ", " "). replaceAll("\u00A0"," ").trim();;
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		
		this.bcc = bcc. replaceAll("\uFFFD ", " "). replaceAll("\u00A0"," ").trim();;
	}

	public CkEmail getEmail() {
		return email;
	}

	public void setEmail(CkEmail email) {
		this.email = email;
	}

}
