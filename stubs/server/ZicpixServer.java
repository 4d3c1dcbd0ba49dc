// Stand-in for ZicPix's app server, which can't be had here: the same endpoints, kept in memory
// with JDK classes only, message files under a temp folder. No SMS gateway: register_mobile prints
// the code it makes. Run it with `java stubs/server/ZicpixServer.java PORT KEY`.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZicpixServer {

	static class User {
		int uid;
		String email, name, password, fbId, token;
		String number, pendingNumber, mobile, pendingMobile, code;
	}

	static class Message {
		int mid, sender, recipient, countMax;
		String type, received, mX, mY, time, bomb;
		Path file;
		boolean listed;
	}

	private final HttpServer http;
	private final String key;
	private final Path folder;
	private final SecureRandom random = new SecureRandom();
	private final List<User> users = new ArrayList<>();
	private final List<Message> messages = new ArrayList<>();

	public ZicpixServer(int port, String key) throws IOException {
		this.key = key;
		this.folder = Files.createTempDirectory("zicpix-server");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The code that register_mobile last made for this number (dial code and mobile). */
	public synchronized String codeFor(String number) {
		for (User u : users) {
			if (number.equals(u.pendingNumber)) return u.code;
		}
		return null;
	}

	public static void main(String[] args) throws IOException {
		ZicpixServer server = new ZicpixServer(Integer.parseInt(args[0]), args[1]);
		server.start();
		System.out.println("ZicPix server stand-in on http://127.0.0.1:" + args[0] + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, byte[]> form = readForm(exchange);
			String endpoint = exchange.getRequestURI().getPath().substring(1);
			Object answer;
			synchronized (this) {
				answer = answer(endpoint, form);
			}
			if (answer instanceof Path) {
				byte[] bytes = Files.readAllBytes((Path) answer);
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
			} else if (answer == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private Object answer(String endpoint, Map<String, byte[]> form) throws IOException {
		if (!key.equals(text(form, "key"))) return fail();
		switch (endpoint) {
		case "register_email": {
			String email = text(form, "email");
			User user = find("email", email);
			if (user == null) {
				if (email.isEmpty()) return fail();
				user = newUser(email, text(form, "name"));
				user.password = text(form, "password");
			} else if (!user.password.equals(text(form, "password"))) {
				return fail();
			}
			return signedIn(user);
		}
		case "register_fb": {
			String fbId = text(form, "fb_id");
			if (fbId.isEmpty()) return fail();
			User user = find("fb_id", fbId);
			if (user == null) {
				user = newUser(text(form, "email"), text(form, "name"));
				user.fbId = fbId;
			}
			return signedIn(user);
		}
		}
		User caller = caller(form);
		if (caller == null) return endpoint.equals("messageFile") ? null : fail();
		switch (endpoint) {
		case "register_mobile": {
			caller.pendingMobile = digits(text(form, "mobile"));
			caller.pendingNumber = digits(text(form, "dial_code")) + caller.pendingMobile;
			caller.code = String.format("%04d", random.nextInt(10000));
			System.out.println("code for " + caller.pendingNumber + ": " + caller.code);
			return done();
		}
		case "register_verify": {
			if (caller.code == null || !caller.code.equals(text(form, "code"))) return fail();
			caller.number = caller.pendingNumber;
			caller.mobile = caller.pendingMobile;
			caller.code = null;
			return done();
		}
		case "syncContact": {
			List<String> listed = new ArrayList<>();
			for (String n : text(form, "mobile").replaceAll("[\\[\\]\"]", "").split(",")) {
				if (!digits(n).isEmpty()) listed.add(digits(n));
			}
			StringBuilder contacts = new StringBuilder();
			for (User u : users) {
				if (u != caller && u.number != null && (listed.contains(u.number) || listed.contains(u.mobile))) {
					contacts.append(contacts.length() > 0 ? "," : "")
							.append("{\"uid\":").append(u.uid).append(",\"name\":").append(quote(u.name)).append('}');
				}
			}
			return "{\"done\":true,\"contacts\":[" + contacts + "]}";
		}
		case "messageSend": {
			String rid = text(form, "rid");
			User to = rid.isEmpty() ? find("fb_id", text(form, "fb_id")) : find("uid", rid);
			if (to == null || !form.containsKey("file")) return fail();
			Message m = new Message();
			m.mid = messages.size() + 1;
			m.sender = caller.uid;
			m.recipient = to.uid;
			m.type = text(form, "type");
			m.countMax = Integer.parseInt(text(form, "count_max"));
			m.mX = text(form, "mX");
			m.mY = text(form, "mY");
			m.time = text(form, "time");
			m.bomb = text(form, "bomb");
			m.received = new java.sql.Timestamp(System.currentTimeMillis()).toString().substring(0, 19);
			m.file = folder.resolve("message" + m.mid);
			Files.write(m.file, form.get("file"));
			messages.add(m);
			return "{\"done\":true,\"mid\":" + m.mid + "}";
		}
		case "messageList": {
			StringBuilder list = new StringBuilder();
			for (Message m : messages) {
				if (m.recipient != caller.uid || m.listed) continue;
				m.listed = true;
				User sender = find("uid", String.valueOf(m.sender));
				list.append(list.length() > 0 ? "," : "")
						.append("{\"mid\":").append(m.mid).append(",\"sender\":").append(quote(sender.name))
						.append(",\"count_max\":").append(m.countMax).append(",\"received\":").append(quote(m.received))
						.append(",\"fb_id\":").append(quote(sender.fbId)).append(",\"type\":").append(quote(m.type)).append('}');
			}
			return "{\"done\":true,\"messages\":[" + list + "]}";
		}
		case "messageRead": {
			Message m = message(form, caller);
			if (m == null) return fail();
			return "{\"done\":true,\"message\":{\"mX\":" + quote(m.mX) + ",\"mY\":" + quote(m.mY)
					+ ",\"time\":" + quote(m.time) + ",\"bomb\":" + quote(m.bomb) + "}}";
		}
		case "messageFile": {
			Message m = message(form, caller);
			return m == null ? null : m.file;
		}
		}
		return fail();
	}

	private User newUser(String email, String name) {
		User user = new User();
		user.uid = users.size() + 1;
		user.email = email;
		user.name = name;
		user.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		users.add(user);
		return user;
	}

	private User find(String field, String value) {
		for (User u : users) {
			String v = field.equals("email") ? u.email : field.equals("fb_id") ? u.fbId : String.valueOf(u.uid);
			if (value.equals(v)) return u;
		}
		return null;
	}

	private User caller(Map<String, byte[]> form) {
		User user = find("uid", text(form, "uid"));
		return user != null && user.token.equals(text(form, "token")) ? user : null;
	}

	private Message message(Map<String, byte[]> form, User caller) {
		for (Message m : messages) {
			if (String.valueOf(m.mid).equals(text(form, "mid")) && m.recipient == caller.uid) return m;
		}
		return null;
	}

	private static String signedIn(User user) {
		return "{\"done\":true,\"uid\":" + user.uid + ",\"token\":" + quote(user.token) + "}";
	}

	private static String done() {
		return "{\"done\":true}";
	}

	private static String fail() {
		return "{\"done\":false}";
	}

	private static String digits(String s) {
		return s.replaceAll("[^0-9]", "");
	}

	private static String text(Map<String, byte[]> form, String name) {
		byte[] value = form.get(name);
		return value == null ? "" : new String(value, StandardCharsets.UTF_8);
	}

	private static String quote(String s) {
		if (s == null) return "\"\"";
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') out.append('\\').append(c);
			else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
			else out.append(c);
		}
		return out.append('"').toString();
	}

	/** Reads a url-encoded or multipart/form-data body into its fields. */
	private static Map<String, byte[]> readForm(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, byte[]> form = new HashMap<>();
		if (type != null && type.startsWith("multipart/form-data")) {
			byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, boundary, 0);
			while (at >= 0) {
				int headStart = at + boundary.length + 2;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
				int next = indexOf(body, boundary, headStart);
				if (headEnd < 0 || next < 0) break;
				String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
				int nameAt = head.indexOf("name=\"") + 6;
				String name = head.substring(nameAt, head.indexOf('"', nameAt));
				byte[] value = new byte[next - 2 - (headEnd + 4)];
				System.arraycopy(body, headEnd + 4, value, 0, value.length);
				form.put(name, value);
				at = next;
			}
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0) continue;
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
