// Stand-in written for this project for Google Drive v3 and Google's token endpoint (in-memory, on 127.0.0.1).
package com.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Seeded from a folder: each subfolder is one shared drive, its files and folders the drive's content
 * (a .gdoc / .gsheet / .gform file becomes a Google Doc / spreadsheet / form, and a form can't be exported).
 * Lists come in pages of pageSize items (10 drives, 100 files unless asked), as Drive's do. An access token is "at-" + the refresh
 * token, so each item keeps the refresh token of the account that made it as its owner.
 * Usage: java com.standin.DriveStandIn PORT SEED_FOLDER
 */
public class DriveStandIn {

	static final String FOLDER = "application/vnd.google-apps.folder";
	static final String DOC = "application/vnd.google-apps.document";
	static final String SHEET = "application/vnd.google-apps.spreadsheet";
	static final String FORM = "application/vnd.google-apps.form";

	/** A shared drive (parent null, mimeType null) or a file or folder. */
	public static class Item {
		public String id, name, mimeType, parent, owner;
		public byte[] data;
	}

	/** A resumable upload: its metadata, then the content as it arrives. */
	static class Upload {
		byte[] meta;
		String mime;
		ByteArrayOutputStream content = new ByteArrayOutputStream();
	}

	public final Map<String, Item> store = new LinkedHashMap<>();
	public final HttpServer server;
	private final Map<String, Upload> uploads = new HashMap<>();
	private final Gson gson = new Gson();

	public DriveStandIn(int port, File seed) throws IOException {
		File[] drives = seed.listFiles(File::isDirectory);
		Arrays.sort(drives);
		for (File d : drives) {
			seed(d, null);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Drive stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/ (token URL: /token)");
	}

	public static void main(String[] args) throws IOException {
		new DriveStandIn(Integer.parseInt(args[0]), new File(args[1]));
	}

	private void seed(File f, String parent) throws IOException {
		String name = f.getName(), mime = parent == null ? null : FOLDER;
		if (f.isFile()) {
			mime = name.endsWith(".gdoc") ? DOC : name.endsWith(".gsheet") ? SHEET : name.endsWith(".gform") ? FORM
					: Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(name), "application/octet-stream");
			name = mime.startsWith("application/vnd.google-apps") ? name.substring(0, name.lastIndexOf('.')) : name;
		}
		Item it = add(name, mime, parent, "seed", f.isFile() ? Files.readAllBytes(f.toPath()) : null);
		File[] children = f.isDirectory() ? f.listFiles() : new File[0];
		Arrays.sort(children);
		for (File c : children) {
			seed(c, it.id);
		}
	}

	private Item add(String name, String mime, String parent, String owner, byte[] data) {
		Item it = new Item();
		it.id = (parent == null ? "drive" : "file") + (store.size() + 1);
		it.name = name;
		it.mimeType = mime;
		it.parent = parent;
		it.owner = owner;
		it.data = data;
		store.put(it.id, it);
		System.out.println("created " + (parent == null ? "drive" : mime) + " " + it.id + " \"" + name + "\" in " + parent
				+ " by " + owner + (data == null ? "" : " (" + data.length + " bytes)"));
		return it;
	}

	private Map<String, Object> json(Item it) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", it.id);
		m.put("name", it.name);
		if (it.parent != null) {
			m.put("mimeType", it.mimeType);
			m.put("parents", List.of(it.parent));
		}
		return m;
	}

	/** A new file from the metadata JSON, its parent and type as given. */
	private Item create(byte[] meta, String mime, String owner, byte[] data) {
		JsonObject o = gson.fromJson(new String(meta, StandardCharsets.UTF_8), JsonObject.class);
		return add(o.get("name").getAsString(), o.has("mimeType") ? o.get("mimeType").getAsString() : mime,
				o.get("parents").getAsJsonArray().get(0).getAsString(), owner, data);
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			int status = answer(ex, res);
			// Sent outside the lock: a client may read a download while it uploads the copy
			ex.sendResponseHeaders(status, res.size() == 0 ? -1 : res.size());
			res.writeTo(ex.getResponseBody());
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		}
	}

	/** Serves one request into res and returns the status. */
	private synchronized int answer(HttpExchange ex, ByteArrayOutputStream res) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/download/", "/"), method = ex.getRequestMethod();
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		byte[] body = in.readAllBytes();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String owner = auth == null ? null : auth.replace("Bearer at-", "");
		Object out = null;
		if (path.equals("/token")) {
			out = Map.of("access_token", "at-" + params(new String(body, StandardCharsets.UTF_8)).get("refresh_token"),
					"token_type", "Bearer", "expires_in", 3600);
		} else if (path.equals("/drive/v3/drives")) {
			List<Object> drives = new ArrayList<>();
			// An account sees the seeded drives and those it created itself.
			store.values().stream().filter(d -> d.parent == null && (d.owner.equals("seed") || d.owner.equals(owner)))
					.forEach(d -> drives.add(json(d)));
			out = method.equals("GET") ? page("drives", drives, q, 10)
					: json(add(gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class).get("name").getAsString(),
							null, null, owner, null));
		} else if (path.equals("/drive/v3/files") && method.equals("GET")) {
			Matcher m = Pattern.compile("'([^']+)' in parents").matcher(q.get("q"));
			m.find();
			List<Object> files = new ArrayList<>();
			store.values().stream().filter(f -> m.group(1).equals(f.parent))
					.sorted((a, b) -> a.name.compareTo(b.name)).forEach(f -> files.add(json(f)));
			out = page("files", files, q, 100);
		} else if (path.equals("/drive/v3/files")) {
			out = json(create(body, FOLDER, owner, null));
		} else if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
			// Resumable upload: the metadata first, then the content is PUT to the Location given
			String id = UUID.randomUUID().toString();
			Upload up = new Upload();
			up.meta = body;
			up.mime = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
			uploads.put(id, up);
			ex.getResponseHeaders().add("Location", "http://127.0.0.1:" + server.getAddress().getPort()
					+ "/upload/drive/v3/files?uploadType=resumable&upload_id=" + id);
			return 200;
		} else if (path.equals("/upload/drive/v3/files")) {
			Upload up = uploads.get(q.get("upload_id"));
			up.content.write(body);
			if (ex.getRequestHeaders().getFirst("Content-Range").endsWith("/*")) {
				// More chunks follow: say how much has arrived
				ex.getResponseHeaders().add("Range", "bytes=0-" + (up.content.size() - 1));
				return 308;
			}
			uploads.remove(q.get("upload_id"));
			out = json(create(up.meta, up.mime, owner, up.content.toByteArray()));
		} else if (path.startsWith("/drive/v3/files/")) {
			Item it = store.get(path.split("/")[4]);
			if (path.endsWith("/export") && FORM.equals(it.mimeType)) {
				return 400;
			}
			res.write(path.endsWith("/export") ? export(it) : it.data);
			return 200;
		}
		res.write(gson.toJson(out).getBytes(StandardCharsets.UTF_8));
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		return out == null ? 404 : 200;
	}

	/** A Google Doc as a .docx (one paragraph a line), a spreadsheet as an .xlsx (one row a line, cells split at commas). */
	private byte[] export(Item it) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] lines = new String(it.data, StandardCharsets.UTF_8).split("\r?\n");
		if (SHEET.equals(it.mimeType)) {
			try (XSSFWorkbook wb = new XSSFWorkbook()) {
				var sheet = wb.createSheet();
				for (int r = 0; r < lines.length; r++) {
					String[] cells = lines[r].split(",");
					var row = sheet.createRow(r);
					for (int c = 0; c < cells.length; c++) {
						row.createCell(c).setCellValue(cells[c]);
					}
				}
				wb.write(out);
			}
		} else {
			try (XWPFDocument doc = new XWPFDocument()) {
				for (String line : lines) {
					doc.createParagraph().createRun().setText(line);
				}
				doc.write(out);
			}
		}
		return out.toByteArray();
	}

	/** The items from the offset that pageToken holds, pageSize of them, and the next offset while more remain. */
	private static Map<String, Object> page(String key, List<Object> all, Map<String, String> q, int size) {
		int from = Integer.parseInt(q.getOrDefault("pageToken", "0"));
		int to = Math.min(all.size(), from + Integer.parseInt(q.getOrDefault("pageSize", String.valueOf(size))));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put(key, all.subList(from, to));
		if (to < all.size()) {
			m.put("nextPageToken", String.valueOf(to));
		}
		return m;
	}

	private static Map<String, String> params(String s) {
		Map<String, String> m = new HashMap<>();
		for (String p : s == null ? new String[0] : s.split("&")) {
			String[] kv = p.split("=", 2);
			m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return m;
	}
}
