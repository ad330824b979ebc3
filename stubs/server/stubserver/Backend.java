// Stand-in for the app's back end (see StubServer): the in-memory state, seeded from stubs/server/seed.json, and
// every endpoint the app calls. Replies on :8081 carry errno (0 = ok, 1001 token expired, 1002 bad token,
// 1003 wrong password or phone taken, 1004 account not approved, 1005 wrong verify code, 1006 unknown phone or
// user); the form endpoints answer errorCode 200. Passwords are stored as the app sends them
// (CommonUtils.encodeKeyValue: lower-case MD5 hex), so the seed holds them in that form.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

class Backend {
	static final ObjectMapper MAPPER = new ObjectMapper();
	private static final String[] USER_FIELDS = {"userType", "uid", "name", "gender", "email", "phoneNumber", "hxId", "photo",
			"regionId", "region", "tags", "favorite_subjects", "subject", "university", "department", "exam_year", "highSchool", "childName"};
	private static final Set<String> NUMBER_FIELDS = Set.of("uid", "gender", "regionId", "subject", "exam_year");
	/** The endpoints that answer only a caller with a valid token. */
	private static final Set<String> TOKEN_PATHS = Set.of("/v1/user/update", "/v1/user/getHxUser", "/v1/user/getUserExtraInfo",
			"/v1/user/updateExtraInfo");
	private static final long TOKEN_LIFETIME = 30L * 24 * 3600 * 1000;
	private static final String OSS_ACCESS_ID = "stub";
	private static final byte[] OSS_SECRET = "stub-server-oss-secret".getBytes(StandardCharsets.UTF_8);
	private static final String BASE = "http://www.school-app.example:2740";

	private final SecureRandom random = new SecureRandom();
	private final List<ObjectNode> accounts = new ArrayList<>();
	private final Map<String, Object[]> tokens = new HashMap<>(); // token -> {uid, expiry}
	private final Map<String, String> verifyCodes = new HashMap<>();
	private final ArrayNode kefuGroups;
	private final List<JsonNode> articles = new ArrayList<>();
	private final JsonNode quiz;
	private final Map<String, Set<String>> contacts = new HashMap<>();
	private final Set<String> friendRequests = new LinkedHashSet<>(); // "from to"
	private final Map<String, ObjectNode> groups = new HashMap<>();
	private final Map<String, Set<String>> groupMembers = new HashMap<>();
	private final List<ObjectNode> messages = new ArrayList<>();
	private final Map<String, String> objectTypes = new HashMap<>();
	private final Map<String, byte[]> objects = new HashMap<>();
	private final ArrayNode feedback = MAPPER.createArrayNode();
	private long nextUid;

	Backend(Path seedFile) throws IOException {
		JsonNode seed = MAPPER.readTree(seedFile.toFile());
		for (JsonNode account : seed.get("accounts")) {
			accounts.add((ObjectNode) account);
			nextUid = Math.max(nextUid, account.get("uid").asLong() + 1);
		}
		kefuGroups = (ArrayNode) seed.get("kefuGroups");
		seed.get("articles").forEach(articles::add);
		articles.sort((a, b) -> Long.compare(b.get("ptime").asLong(), a.get("ptime").asLong()));
		quiz = seed.get("quiz");
		for (JsonNode pair : seed.get("contacts")) {
			makeContacts(pair.get(0).asText(), pair.get(1).asText());
		}
	}

	synchronized Reply handle(Request r) throws Exception {
		if (r.host.contains(".oss-")) {
			return oss(r);
		}
		if (r.path.startsWith("/pic/")) {
			return picture(r.path.substring(5));
		}
		if (r.path.startsWith("/fenvavio/icons/")) {
			return stored(r.path);
		}
		if (r.path.matches("/v1/articles/\\d+/page")) {
			return articlePage(Long.parseLong(r.path.split("/")[3]));
		}
		ObjectNode caller = caller(r);
		if (caller == null && TOKEN_PATHS.contains(r.path)) {
			return json(tokenError(r));
		}
		switch (r.path) {
		case "/v1/sendVerifyCode": {
			String code = String.format("%06d", random.nextInt(1000000));
			verifyCodes.put(r.get("telephone"), code);
			return json(errno(0, "").put("code", code));
		}
		case "/v1/register": {
			String phone = r.get("phoneNumber");
			if (!checkCode(phone, r.get("verifyCode"))) {
				return json(errno(1005, "手机验证码错误"));
			}
			if (account("phoneNumber", phone) != null) {
				return json(errno(1003, "该手机号已注册"));
			}
			ObjectNode account = MAPPER.createObjectNode().put("uid", nextUid).put("hxId", "hx" + nextUid).put("phoneNumber", phone)
					.put("password", r.get("password")).put("approved", true);
			nextUid++;
			accounts.add(account);
			return json(loginReply(account));
		}
		case "/v1/login": {
			ObjectNode account = account("phoneNumber", r.get("telephone"));
			if (account == null) {
				return json(errno(1006, "未知手机号"));
			} else if (!account.get("password").asText().equals(r.get("password"))) {
				return json(errno(1003, "手机号或密码错误"));
			} else if (!account.get("approved").asBoolean()) {
				return json(errno(1004, "您的账号还未通过审核"));
			}
			return json(loginReply(account));
		}
		case "/v1/resetPwd": {
			String phone = r.params.containsKey("phoneNumber") ? r.get("phoneNumber") : r.get("telephone");
			ObjectNode account = account("phoneNumber", phone);
			if (account == null) {
				return json(errno(1006, "未知手机号"));
			} else if (!checkCode(phone, r.get("verifyCode"))) {
				return json(errno(1005, "手机验证码错误"));
			}
			account.put("password", r.params.containsKey("password") ? r.get("password") : r.get("pwd"));
			return json(errno(0, ""));
		}
		case "/v1/user/update": {
			r.params.forEach((key, value) -> {
				if (!key.equals("uid") && !key.equals("token")) {
					caller.put(key, value);
				}
			});
			return json(errno(0, ""));
		}
		case "/v1/user/getHxUser": {
			ObjectNode user = account("hxId", r.get("hxId"));
			if (user == null) {
				return json(errno(1006, "未知用户"));
			}
			return json(errno(0, "").set("myUser", publicUser(user)));
		}
		case "/v1/user/getUserExtraInfo": {
			ObjectNode user = account("hxId", r.get("hxId"));
			return json(errno(0, "").put("extraInfo", user == null ? "" : user.path("extraInfo").asText("")));
		}
		case "/v1/user/updateExtraInfo": {
			ObjectNode user = account("hxId", r.get("userHxId"));
			if (user == null) {
				return json(errno(1006, "未知用户"));
			}
			user.put("extraInfo", r.get("userExtraInfo"));
			return json(errno(0, ""));
		}
		case "/v1/user/getCePingList": {
			ArrayNode list = MAPPER.createArrayNode();
			for (ObjectNode account : accounts) {
				String extra = account.path("extraInfo").asText("");
				JsonNode cePing = extra.isEmpty() ? null : MAPPER.readTree(extra).get("cePingData");
				if (cePing != null && cePing.path("hasCommented").asInt() != 1) {
					list.add(publicUser(account));
				}
			}
			return json(list);
		}
		case "/v1/queryByName": {
			ArrayNode list = MAPPER.createArrayNode();
			for (ObjectNode account : accounts) {
				if (account.path("name").asText("").contains(r.get("queryKey")) && account.get("approved").asBoolean()) {
					list.add(publicUser(account));
				}
			}
			return json(list);
		}
		case "/v1/queryKefus": {
			ArrayNode list = MAPPER.createArrayNode();
			for (JsonNode kefu : kefuGroups) {
				ObjectNode item = ((ObjectNode) kefu).deepCopy();
				item.remove("advisers");
				list.add(item);
			}
			return json(list);
		}
		case "/v1/addKefuGroup2":
			return addKefuGroup(r);
		case "/v1/addkefu": {
			ObjectNode adviser = account("hxId", r.get("to"));
			if (adviser == null || !adviser.path("userType").asText().equals("10") || account("hxId", r.get("from")) == null) {
				return json(errorCode(404).put("content", "no such adviser or user"));
			}
			makeContacts(r.get("from"), r.get("to"));
			return json(errorCode(200));
		}
		case "/v1/appsettings/quiz":
			return json(quiz);
		case "/v1/articles":
			return json(articleList(r));
		case "/v1/osstokens":
			return json(MAPPER.createObjectNode().put("token",
					ossSign(r.get("httpMethod"), r.get("md5"), r.get("type"), r.get("date"), r.get("ossHeaders"), r.get("resource"))));
		case "/fenvavio/uploadIcon": {
			byte[] data = r.files.get("file");
			if (data == null) {
				return json(errorCode(400));
			}
			String name = r.fileNames.get("file");
			String path = "/fenvavio/icons/" + objects.size() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
			store(path, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
			return json(errorCode(200).put("iconUrl", "https://api.example:8081" + path));
		}
		case "/v1/feedback":
			feedback.add(MAPPER.createObjectNode().put("content", r.get("content")).put("from", r.get("from")).put("time", System.currentTimeMillis()));
			return json(errorCode(200));
		case "/im/contacts": {
			ArrayNode list = MAPPER.createArrayNode();
			contacts.getOrDefault(r.get("user"), Set.of()).forEach(list::add);
			return json(list);
		}
		case "/im/contacts/request": {
			String from = r.get("from"), to = r.get("to");
			if (account("hxId", to) == null) {
				return status(404);
			}
			if (friendRequests.remove(to + " " + from)) {
				makeContacts(from, to);
			} else if (!contacts.getOrDefault(from, Set.of()).contains(to)) {
				friendRequests.add(from + " " + to);
			}
			return json(errorCode(200));
		}
		case "/im/groups": {
			ArrayNode list = MAPPER.createArrayNode();
			groupMembers.forEach((id, members) -> {
				if (members.contains(r.get("user"))) {
					list.add(groups.get(id));
				}
			});
			return json(list);
		}
		case "/im/messages":
			return r.method.equals("POST") ? sendMessage(r) : json(conversation(r.get("user"), r.get("with")));
		default:
			return status(404);
		}
	}

	private ObjectNode account(String field, String value) {
		for (ObjectNode account : accounts) {
			if (account.path(field).asText().equals(value) && !value.isEmpty()) {
				return account;
			}
		}
		return null;
	}

	private boolean checkCode(String phone, String code) {
		return !code.isEmpty() && code.equals(verifyCodes.get(phone)) && verifyCodes.remove(phone) != null;
	}

	private static ObjectNode errno(int errno, String errMsg) {
		return MAPPER.createObjectNode().put("errno", errno).put("errMsg", errMsg);
	}

	/** A reply of the form endpoints. */
	private static ObjectNode errorCode(int errorCode) {
		return MAPPER.createObjectNode().put("errorCode", errorCode);
	}

	/** The account whose uid the request carries, if its token is that account's and still valid. */
	private ObjectNode caller(Request r) {
		Object[] token = tokens.get(r.get("token"));
		if (token == null || !token[0].toString().equals(r.get("uid")) || (Long) token[1] < System.currentTimeMillis()) {
			return null;
		}
		return account("uid", r.get("uid"));
	}

	private ObjectNode tokenError(Request r) {
		Object[] token = tokens.get(r.get("token"));
		return token != null && token[0].toString().equals(r.get("uid")) ? errno(1001, "token过期，请重新登录") : errno(1002, "无效token，请重新登录");
	}

	/** The user fields the app reads, numbers as numbers; no password or assessment. */
	private static ObjectNode publicUser(ObjectNode account) {
		ObjectNode user = MAPPER.createObjectNode();
		for (String field : USER_FIELDS) {
			JsonNode value = account.get(field);
			if (value == null || value.isNull()) {
				continue;
			} else if (NUMBER_FIELDS.contains(field)) {
				try {
					user.put(field, Long.parseLong(value.asText()));
				} catch (NumberFormatException e) {
					// not a number (e.g. "null" from the app): left out
				}
			} else {
				user.put(field, value.asText());
			}
		}
		return user;
	}

	private ObjectNode loginReply(ObjectNode account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, new Object[] {account.get("uid").asLong(), System.currentTimeMillis() + TOKEN_LIFETIME});
		ObjectNode reply = errno(0, "").put("access_token", token);
		reply.setAll(publicUser(account));
		reply.remove("childName");
		return reply;
	}

	private Reply addKefuGroup(Request r) throws IOException {
		String from = r.get("fromHxId"), kefuGroupId = r.get("groupId");
		JsonNode kefu = null;
		for (JsonNode candidate : kefuGroups) {
			kefu = candidate.get("kefuGroupId").asText().equals(kefuGroupId) ? candidate : kefu;
		}
		if (kefu == null || account("hxId", from) == null) {
			return json(errorCode(404).put("content", "no such adviser group or user"));
		}
		String groupId = null;
		for (ObjectNode group : groups.values()) {
			JsonNode desc = MAPPER.readTree(group.get("description").asText());
			if (desc.get("fromHxId").asText().equals(from) && desc.get("groupId").asText().equals(kefuGroupId)) {
				groupId = group.get("groupId").asText();
			}
		}
		if (groupId == null) {
			groupId = "group" + (groups.size() + 1);
			ObjectNode desc = MAPPER.createObjectNode().put("isKefuGroup", true).put("fromHxId", from).put("fromNick", r.get("fromNick"))
					.put("groupName", r.get("groupName")).put("groupId", kefuGroupId);
			groups.put(groupId, MAPPER.createObjectNode().put("groupId", groupId).put("groupName", r.get("groupName")).put("description", desc.toString()));
			Set<String> members = new LinkedHashSet<>();
			members.add(from);
			kefu.get("advisers").forEach(adviser -> members.add(adviser.asText()));
			groupMembers.put(groupId, members);
		}
		return json(errorCode(200).put("content", MAPPER.createObjectNode().put("groupid", groupId).toString()));
	}

	private void makeContacts(String a, String b) {
		contacts.computeIfAbsent(a, key -> new LinkedHashSet<>()).add(b);
		contacts.computeIfAbsent(b, key -> new LinkedHashSet<>()).add(a);
		friendRequests.remove(a + " " + b);
		friendRequests.remove(b + " " + a);
	}

	/** The user's messages with one user or in one group, oldest first. */
	private ArrayNode conversation(String user, String with) {
		ArrayNode list = MAPPER.createArrayNode();
		for (ObjectNode message : messages) {
			String from = message.get("from").asText(), to = message.get("to").asText();
			boolean group = message.get("group").asBoolean();
			boolean mine = group ? groupMembers.getOrDefault(to, Set.of()).contains(user) : from.equals(user) || to.equals(user);
			boolean inConversation = group ? to.equals(with) : from.equals(with) || to.equals(with);
			if (mine && inConversation) {
				list.add(message);
			}
		}
		return list;
	}

	private Reply sendMessage(Request r) {
		boolean group = Boolean.parseBoolean(r.get("group"));
		if (account("hxId", r.get("from")) == null || (group ? !groupMembers.getOrDefault(r.get("to"), Set.of()).contains(r.get("from"))
				: account("hxId", r.get("to")) == null)) {
			return status(404);
		}
		ObjectNode message = MAPPER.createObjectNode().put("from", r.get("from")).put("to", r.get("to")).put("group", group)
				.put("text", r.get("text"));
		messages.add(message);
		return json(message);
	}

	private ArrayNode articleList(Request r) {
		String q = r.get("q").toLowerCase(), category = r.get("category_id");
		int start = r.params.containsKey("start") ? Integer.parseInt(r.get("start")) : 0;
		int limit = r.params.containsKey("limit") ? Integer.parseInt(r.get("limit")) : 20;
		ArrayNode list = MAPPER.createArrayNode();
		int index = 0;
		for (JsonNode article : articles) {
			// category 1 is the home feed: every article
			boolean inCategory = category.isEmpty() || category.equals("1") || article.get("category_id").asText().equals(category);
			boolean matches = article.get("title").asText().toLowerCase().contains(q) || article.get("digest").asText().toLowerCase().contains(q);
			if (inCategory && matches && index++ >= start && list.size() < limit) {
				List<String> pictures = new ArrayList<>();
				article.get("colors").forEach(color -> pictures.add(BASE + "/pic/" + color.asText() + ".png"));
				ObjectNode item = list.addObject();
				for (String field : new String[] {"id", "category_id", "title", "digest", "source", "tag", "ptime"}) {
					item.set(field, article.get(field));
				}
				item.put("imgsrc", pictures.get(0)).put("content_imgsrc", String.join(",", pictures))
						.put("url", BASE + "/v1/articles/" + article.get("id").asText() + "/page");
			}
		}
		return list;
	}

	private Reply articlePage(long id) {
		for (JsonNode article : articles) {
			if (article.get("id").asLong() == id) {
				StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
						.append(escape(article.get("title").asText())).append("</title></head><body><h1>")
						.append(escape(article.get("title").asText())).append("</h1><p>").append(escape(article.get("source").asText()))
						.append("</p>");
				article.get("colors").forEach(color -> html.append("<p><img src=\"/pic/").append(color.asText()).append(".png\" width=\"100%\"></p>"));
				for (String paragraph : article.get("body").asText().split("\n")) {
					html.append("<p>").append(escape(paragraph)).append("</p>");
				}
				return new Reply(200, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		return status(404);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A 320x240 PNG of one colour, named by its hex code (rrggbb), with an optional size suffix (_320). */
	private static Reply picture(String name) throws IOException {
		if (!name.matches("[0-9a-fA-F]{6}(_\\d+)?\\.png")) {
			return status(404);
		}
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(Integer.parseInt(name.substring(0, 6), 16)).getRGB();
		for (int x = 0; x < 320; x++) {
			for (int y = 0; y < 240; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	}

	private static String ossSign(String method, String md5, String type, String date, String ossHeaders, String resource) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(OSS_SECRET, "HmacSHA1"));
		String toSign = method + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders + resource;
		return "OSS " + OSS_ACCESS_ID + ":" + Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
	}

	/** Objects of a bucket at http://<bucket>.<oss host>:2740/<key>: PUT checks the signature and Content-MD5, GET serves them back. */
	private Reply oss(Request r) throws Exception {
		String key = "/" + r.host.substring(0, r.host.indexOf('.')) + r.path;
		if (r.method.equals("PUT")) {
			String md5 = r.headers.getOrDefault("content-md5", "");
			String type = r.headers.getOrDefault("content-type", "");
			// The string signed for a PUT takes no x-oss- headers, whereas OSS itself signs them
			// as canonical headers. The Date header is also not compared with the clock, whereas
			// OSS refuses a request whose time is too far off its own.
			if (!ossSign("PUT", md5, type, r.headers.getOrDefault("date", ""), "", key).equals(r.headers.get("authorization"))) {
				// OSS answers a refused request with an XML error body; status() here sends an
				// empty body.
				return status(403);
			}
			if (!md5.isEmpty() && !md5.equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(r.body)))) {
				return status(400);
			}
			store(key, type, r.body);
			return status(200);
		}
		// Every method but PUT, DELETE included, is answered as a read and without a signature.
		// OSS deletes on DELETE and checks the signature of a read from a bucket that is not
		// public.
		return stored(key);
	}

	private void store(String key, String type, byte[] data) {
		objects.put(key, data);
		objectTypes.put(key, type);
	}

	/** A stored file, also when the app asks for a resized copy (name_320.jpg). */
	private Reply stored(String key) {
		String found = objects.containsKey(key) ? key : key.replaceFirst("_\\d+(\\.\\w+)$", "$1");
		return objects.containsKey(found) ? new Reply(200, objectTypes.get(found), objects.get(found)) : status(404);
	}

	private static Reply json(JsonNode node) {
		try {
			return new Reply(200, "application/json; charset=UTF-8", MAPPER.writeValueAsBytes(node));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Reply status(int status) {
		return new Reply(status, "text/plain; charset=UTF-8", new byte[0]);
	}
}
