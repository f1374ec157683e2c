// Replacement written for this project (no registry serves this library): an HTML/MHTML page read as lines of text, saved through PDFBox, POI and ImageIO.
package com.aspose.words;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFRelation;

public class Document {
	// A4 in points; the images are drawn at 96 dpi
	private static final float WIDTH = 595, HEIGHT = 842, TOP = 60, SIZE = 10, LEADING = 13, SCALE = 96f / 72;
	private static final Pattern TOKEN = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)[^>]*>|<[^>]*>|[^<]+|<");
	private static final Pattern ENTITY = Pattern.compile("&(#[xX]?)?(\\w+);");
	private static final Map<String, String> NAMED = Map.ofEntries(Map.entry("amp", "&"), Map.entry("lt", "<"),
			Map.entry("gt", ">"), Map.entry("quot", "\""), Map.entry("apos", "'"), Map.entry("nbsp", " "),
			Map.entry("hellip", "\u2026"), Map.entry("ndash", "\u2013"), Map.entry("mdash", "\u2014"),
			Map.entry("lsquo", "\u2018"), Map.entry("rsquo", "\u2019"), Map.entry("ldquo", "\u201c"),
			Map.entry("rdquo", "\u201d"), Map.entry("euro", "\u20ac"), Map.entry("bull", "\u2022"));
	// HTML 4 names of the characters 160 to 255, in order
	private static final List<String> LATIN1 = List.of(("nbsp iexcl cent pound curren yen brvbar sect uml copy ordf laquo not shy reg macr "
			+ "deg plusmn sup2 sup3 acute micro para middot cedil sup1 ordm raquo frac14 frac12 frac34 iquest Agrave Aacute Acirc Atilde "
			+ "Auml Aring AElig Ccedil Egrave Eacute Ecirc Euml Igrave Iacute Icirc Iuml ETH Ntilde Ograve Oacute Ocirc Otilde Ouml times "
			+ "Oslash Ugrave Uacute Ucirc Uuml Yacute THORN szlig agrave aacute acirc atilde auml aring aelig ccedil egrave eacute ecirc "
			+ "euml igrave iacute icirc iuml eth ntilde ograve oacute ocirc otilde ouml divide oslash ugrave uacute ucirc uuml yacute thorn yuml").split(" "));

	private List<String> lines;
	private final Section section = new Section();

	private interface Measure {
		float width(String s) throws Exception;
	}

	public Document(InputStream in, LoadOptions lo) throws Exception {
		byte[] data = in.readAllBytes();
		String html = new String(data, lo.encoding);
		// MHTML may come as a MIME message: its HTML part is the page
		if (lo.loadFormat == LoadFormat.MHTML && !html.stripLeading().startsWith("<")) {
			MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data));
			Part part = find(mime, "text/html");
			if (part != null) {
				html = (String) part.getContent();
			} else {
				part = find(mime, "text/plain");
				html = part == null ? "" : "<pre>" + ((String) part.getContent()).replace("&", "&amp;").replace("<", "&lt;") + "</pre>";
			}
		}
		// The loaded page is kept only as lines of plain text, so formatting, images and table
		// layout are lost here, whereas Aspose.Words keeps the document's structure for every
		// later save.
		lines = toLines(html);
	}

	private static Part find(Part p, String type) throws Exception {
		if (p.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) p.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				Part found = find(mp.getBodyPart(i), type);
				if (found != null) {
					return found;
				}
			}
			return null;
		}
		return p.isMimeType(type) && !Part.ATTACHMENT.equalsIgnoreCase(p.getDisposition()) ? p : null;
	}

	/** Tags dropped, entities decoded, block tags and <br> turned into line breaks; <pre> keeps its spacing. */
	private static List<String> toLines(String html) {
		html = html.replace("\r\n", "\n").replace('\r', '\n')
				.replaceAll("(?is)<!--.*?-->|<(head|script|style|title)\\b.*?</\\1\\s*>", "");
		StringBuilder sb = new StringBuilder();
		boolean pre = false;
		Matcher m = TOKEN.matcher(html);
		while (m.find()) {
			String tag = m.group(2);
			if (tag == null) {
				if (!m.group().startsWith("<") || m.group().length() == 1) {
					String t = pre ? m.group().replace("\t", "    ") : m.group().replaceAll("\\s+", " ");
					if (t.startsWith(" ") && !pre && atGap(sb)) {
						t = t.substring(1);
					}
					sb.append(decode(t));
				}
				continue;
			}
			tag = tag.toLowerCase();
			if (tag.equals("pre")) {
				pre = m.group(1).isEmpty();
			}
			if (tag.equals("br")) {
				sb.append('\n');
			} else if (tag.matches("p|h[1-6]|table|pre|blockquote|div|tr|li|ul|ol|hr|dl|dt|dd")) {
				if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
					sb.append('\n');
				}
				if (tag.matches("p|h[1-6]|table")) {
					sb.append('\n');
				}
			} else if ((tag.equals("td") || tag.equals("th")) && m.group(1).isEmpty() && !atGap(sb)) {
				sb.append(' ');
			}
		}
		// at most one empty line in a row, none at the start or end
		List<String> out = new ArrayList<>();
		for (String l : sb.toString().split("\n")) {
			l = l.stripTrailing();
			if (!l.isEmpty() || (!out.isEmpty() && !out.get(out.size() - 1).isEmpty())) {
				out.add(l);
			}
		}
		if (!out.isEmpty() && out.get(out.size() - 1).isEmpty()) {
			out.remove(out.size() - 1);
		}
		return out;
	}

	/** At the start, after a space or a line break: no space is needed. */
	private static boolean atGap(StringBuilder sb) {
		return sb.length() == 0 || " \n".indexOf(sb.charAt(sb.length() - 1)) >= 0;
	}

	private static String decode(String s) {
		Matcher m = ENTITY.matcher(s);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String r = m.group();
			if (m.group(1) == null) {
				int i = LATIN1.indexOf(m.group(2));
				r = NAMED.getOrDefault(m.group(2), i < 0 ? r : String.valueOf((char) (160 + i)));
			} else {
				try {
					r = new String(Character.toChars(Integer.parseInt(m.group(2), m.group(1).length() > 1 ? 16 : 10)));
				} catch (IllegalArgumentException e) {
					// not a character: left as written
				}
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		return m.appendTail(sb).toString();
	}

	public Section getFirstSection() {
		return section;
	}

	public void save(String path, int saveFormat) throws Exception {
		switch (saveFormat) {
		case SaveFormat.PDF:
			savePdf(path);
			break;
		case SaveFormat.DOCX:
		case SaveFormat.DOCM:
			try (XWPFDocument docx = new XWPFDocument(); OutputStream out = Files.newOutputStream(Paths.get(path))) {
				for (String l : lines) {
					docx.createParagraph().createRun().setText(l);
				}
				if (saveFormat == SaveFormat.DOCM) {
					docx.getPackagePart().setContentType(XWPFRelation.MACRO_DOCUMENT.getContentType());
				}
				docx.write(out);
			}
			break;
		case SaveFormat.TEXT:
			Files.write(Paths.get(path), String.join(System.lineSeparator(), lines).getBytes(StandardCharsets.UTF_8));
			break;
		case SaveFormat.PNG:
		case SaveFormat.JPEG:
			// Every wrapped line is drawn onto one image as tall as the text needs, not onto a
			// page-sized image as Aspose.Words renders it.
			saveImage(path, saveFormat == SaveFormat.PNG ? "png" : "jpeg");
			break;
		default:
			// Only PDF, DOCX, DOCM, TEXT, PNG and JPEG are written here, and any other code
			// throws, while Aspose.Words can save to many more formats.
			throw new IllegalArgumentException("Unsupported save format " + saveFormat);
		}
	}

	/** Breaks each line at spaces to fit the width; a word wider than the line is cut. */
	private List<String> wrap(List<String> src, Measure m) throws Exception {
		float width = (float) (WIDTH - section.pageSetup.left - section.pageSetup.right);
		List<String> out = new ArrayList<>();
		for (String line : src) {
			String cur = null;
			for (String w : line.split(" ", -1)) {
				String t = cur == null ? w : cur + " " + w;
				if (m.width(t) <= width) {
					cur = t;
					continue;
				}
				if (cur != null) {
					out.add(cur);
				}
				cur = w;
				while (cur.length() > 1 && m.width(cur) > width) {
					int n = 1;
					while (n < cur.length() - 1 && m.width(cur.substring(0, n + 1)) <= width) {
						n++;
					}
					out.add(cur.substring(0, n));
					cur = cur.substring(n);
				}
			}
			out.add(cur);
		}
		return out;
	}

	private void savePdf(String path) throws Exception {
		PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
		try (PDDocument pdf = new PDDocument()) {
			PDPageContentStream cs = null;
			float y = 0;
			for (String line : wrapPdf(font)) {
				if (cs == null || y < TOP) {
					if (cs != null) {
						cs.close();
					}
					PDPage page = new PDPage(PDRectangle.A4);
					pdf.addPage(page);
					cs = new PDPageContentStream(pdf, page);
					cs.setFont(font, SIZE);
					y = HEIGHT - TOP;
				}
				cs.beginText();
				cs.newLineAtOffset((float) section.pageSetup.left, y);
				cs.showText(line);
				cs.endText();
				y -= LEADING;
			}
			if (cs == null) {
				pdf.addPage(new PDPage(PDRectangle.A4));
			} else {
				cs.close();
			}
			pdf.save(path);
		}
	}

	/** The lines with every character Helvetica cannot encode replaced by '?', then wrapped. */
	private List<String> wrapPdf(PDType1Font font) throws Exception {
		List<String> clean = new ArrayList<>();
		for (String l : lines) {
			StringBuilder sb = new StringBuilder();
			l.codePoints().forEach(c -> {
				String s = new String(Character.toChars(c));
				try {
					font.encode(s);
				} catch (Exception e) {
					// A character Helvetica cannot encode becomes '?' in this stub, where
					// Aspose.Words would draw it with a font that has it.
					s = "?";
				}
				sb.append(s);
			});
			clean.add(sb.toString());
		}
		return wrap(clean, s -> font.getStringWidth(s) / 1000 * SIZE);
	}

	private void saveImage(String path, String type) throws Exception {
		Font font = new Font(Font.SANS_SERIF, Font.PLAIN, (int) SIZE);
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D pg = probe.createGraphics();
		FontMetrics fm = pg.getFontMetrics(font);
		List<String> wrapped = wrap(lines, fm::stringWidth);
		pg.dispose();
		int h = Math.round((2 * TOP + wrapped.size() * LEADING) * SCALE);
		BufferedImage img = new BufferedImage(Math.round(WIDTH * SCALE), h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), h);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.scale(SCALE, SCALE);
		g.setColor(Color.BLACK);
		g.setFont(font);
		float y = TOP + SIZE;
		for (String line : wrapped) {
			g.drawString(line, (float) section.pageSetup.left, y);
			y += LEADING;
		}
		g.dispose();
		ImageIO.write(img, type, new File(path));
	}

	public void cleanup() {
		// This empties the text itself, so a later save writes an empty document, unlike
		// Aspose.Words, whose cleanup only removes unused styles and lists.
		lines = List.of();
	}
}
