// Stand-in written for this project for Microsoft Graph v1.0: the /me mail folder, message and attachment calls, kept in memory.
package com.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves http://127.0.0.1:PORT/v1.0 (point graph.url at it). Folders and messages are kept by id;
 * a message holds its attachments in "attachments".
 */
public class GraphStandIn {

	public final Map<String, JsonObject> folders = new LinkedHashMap<>();
	public final Map<String, JsonObject> messages = new LinkedHashMap<>();
	private final HttpServer server;
	private int lastId;

	public GraphStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		GraphStandIn standIn = new GraphStandIn(Integer.parseInt(args[0]));
		System.out.println("Graph stand-in at http://127.0.0.1:" + standIn.getPort() + "/v1.0");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Requests are answered without looking at the Authorization header in this stub, unlike
	 * Microsoft Graph, which refuses a request that has no valid bearer token with 401.
	 */
	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/v1\\.0", "");
		String[] p = path.split("/");
		// "/me/{kind}/{id}/{what}": the id is p[3]
		String id = p.length == 5 ? p[3] : null;
		String route = ex.getRequestMethod() + " " + (id == null ? path : "/me/" + p[2] + "/{id}/" + p[4]);
		JsonObject body = ex.getRequestMethod().equals("POST")
				? JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()
				: null;
		JsonObject parent = id == null ? null : (p[2].equals("messages") ? messages : folders).get(id);
		if (route.equals("GET /me")) {
			// This stub gives one fixed profile whatever the caller, where Graph returns the
			// signed-in user's own id, name and address.
			JsonObject me = new JsonObject();
			me.addProperty("id", "me");
			me.addProperty("displayName", "Stand-in user");
			me.addProperty("mail", "user@127.0.0.1");
			reply(ex, 200, me);
		} else if (route.equals("POST /me/mailFolders")
				|| route.equals("POST /me/mailFolders/{id}/childFolders") && parent != null) {
			body.addProperty("id", "folder" + ++lastId);
			body.addProperty("parentFolderId", parent == null ? "msgfolderroot" : id);
			folders.put("folder" + lastId, body);
			System.out.println("Created folder " + body.get("displayName").getAsString() + " as folder" + lastId);
			reply(ex, 201, body);
		} else if (route.equals("POST /me/mailFolders/{id}/messages") && parent != null) {
			body.addProperty("id", "message" + ++lastId);
			body.addProperty("parentFolderId", id);
			// Posted messages are drafts unless PR_MESSAGE_FLAGS (0x0E07) is given without MSGFLAG_UNSENT (8)
			int flags = 8;
			for (JsonElement e : body.has("singleValueExtendedProperties")
					? body.getAsJsonArray("singleValueExtendedProperties") : new JsonArray()) {
				if (e.getAsJsonObject().get("id").getAsString().equalsIgnoreCase("Integer 0x0E07")) {
					flags = e.getAsJsonObject().get("value").getAsInt();
				}
			}
			body.addProperty("isDraft", (flags & 8) != 0);
			body.add("attachments", new JsonArray());
			messages.put("message" + lastId, body);
			System.out.println("Created message " + body.get("subject") + " as message" + lastId + " in " + id);
			reply(ex, 201, body);
		} else if (route.equals("POST /me/messages/{id}/attachments") && parent != null) {
			body.addProperty("id", "attachment" + ++lastId);
			parent.getAsJsonArray("attachments").add(body);
			System.out.println("Created attachment " + body.get("name") + " as attachment" + lastId + " on " + id);
			reply(ex, 201, body);
		} else {
			// Any route not matched above, including ordinary Graph calls, gets 400 here, where
			// Graph would serve it.
			boolean missing = id != null && parent == null;
			JsonObject error = new JsonObject();
			error.addProperty("code", missing ? "ErrorItemNotFound" : "BadRequest");
			error.addProperty("message",
					ex.getRequestMethod() + " " + ex.getRequestURI() + (missing ? ": no such item" : " is not served"));
			JsonObject wrapper = new JsonObject();
			wrapper.add("error", error);
			reply(ex, missing ? 404 : 400, wrapper);
		}
	}

	private static void reply(HttpExchange ex, int status, JsonObject json) throws IOException {
		byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

}
