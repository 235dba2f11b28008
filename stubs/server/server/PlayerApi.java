/*
 * Stand-in for the video platform the player library calls (playlist, hash, hits, thumbnails, subtitles):
 * part of the loopback server stand-in (StubServer), answering from the "player" part of data.json.
 * Paths are those of Configuration.Environment.PRODUCTION: /player/api, /player/security, /player/stats,
 * /player/thumbs/s{shard}; media playlists (.m3u8) and subtitles (.srt) are under /player/media/.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class PlayerApi {

	interface Route {
		void handle(HttpExchange ex, Matcher m) throws Exception;
	}

	private static JsonObject player;
	/** Bodies given by a first hit call, waiting for the second call to carry them back. */
	private static final Set<String> pendingHits = ConcurrentHashMap.newKeySet();

	static void register(HttpServer server, JsonObject data) {
		player = data.getAsJsonObject("player");
		// Completed hits per video id, counted here for whoever reads the data.
		player.add("hits", new JsonObject());
		route(server, "/player/api/", "videos/(\\d+)/playlist", PlayerApi::playlist);
		route(server, "/player/security/", "videos/(\\d+)/hash", PlayerApi::hash);
		route(server, "/player/stats/", "hits/(\\d+)/(\\d+)(?:/(.+))?", PlayerApi::hit);
		route(server, "/player/thumbs/", "s\\d+/x(\\d+)/(\\d+)\\.jpg", PlayerApi::thumb);
		route(server, "/player/media/", "(.+)\\.(m3u8|srt)", PlayerApi::media);
	}

	/** Serves the paths under base that match the pattern; others get 404. */
	private static void route(HttpServer server, String base, String pattern, Route route) {
		final Pattern path = Pattern.compile(Pattern.quote(base) + pattern);
		HttpHandler handler = ex -> {
			try {
				Matcher m = path.matcher(ex.getRequestURI().getPath());
				if (m.matches()) {
					route.handle(ex, m);
				} else {
					StubServer.send(ex, 404, "text/plain", new byte[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
				StubServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		};
		server.createContext(base, handler);
	}

	private static JsonObject video(String id) {
		for (JsonElement v : player.getAsJsonArray("videos")) {
			if (v.getAsJsonObject().get("id").getAsString().equals(id)) {
				return v.getAsJsonObject();
			}
		}
		return null;
	}

	/** The resource with this _id in the video or its children. */
	private static JsonObject resource(JsonObject video, String id) {
		for (JsonElement r : video.getAsJsonArray("resources")) {
			if (r.getAsJsonObject().get("_id").getAsString().equals(id)) {
				return r.getAsJsonObject();
			}
		}
		if (video.has("children")) {
			for (JsonElement child : video.getAsJsonArray("children")) {
				JsonObject r = resource(child.getAsJsonObject(), id);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	private static void playlist(HttpExchange ex, Matcher m) throws Exception {
		JsonObject video = video(m.group(1));
		if (video == null) {
			StubServer.json(ex, 404, VodApi.obj("http_status_code", 404));
			return;
		}
		JsonArray videos = new JsonArray();
		videos.add(video);
		StubServer.json(ex, 200, VodApi.obj("videos", videos));
	}

	/** The token the player sends as cookie WMPTOKEN_{provider}= or GLBID=, or null. */
	private static String token(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("(?:WMPTOKEN_[^=;]*|GLBID)=([^;]+)").matcher(cookies == null ? "" : cookies);
		return m.find() ? m.group(1).trim() : null;
	}

	/**
	 * Errors travel with status 200 and http_status_code 403 in the body, as the player reads them. A hash is
	 * "05" + 10-digit issue time + md5 of resource id and udid (44 characters, as TokenSigner cuts it), or the
	 * video's "hash" as given.
	 */
	private static void hash(HttpExchange ex, Matcher m) throws Exception {
		JsonObject video = video(m.group(1));
		Map<String, String> p = StubServer.params(ex);
		if (video == null || p.get("resource_id") == null) {
			StubServer.json(ex, 404, VodApi.obj("http_status_code", 404));
			return;
		}
		String token = token(ex);
		JsonObject user = token == null ? null : VodApi.usuarioDoAcesso(token);
		boolean subscriberOnly = video.get("subscriber_only").getAsBoolean();
		String code = video.has("block") ? video.get("block").getAsString() : subscriberOnly && user == null ? "AUT" : null;
		if (code != null) {
			StubServer.json(ex, 200, VodApi.obj("http_status_code", 403, "code", code));
			return;
		}
		JsonArray hashes = new JsonArray();
		for (String id : p.get("resource_id").split("\\|")) {
			if (resource(video, id) == null) {
				StubServer.json(ex, 404, VodApi.obj("http_status_code", 404));
				return;
			}
			hashes.add(video.has("hash") ? video.get("hash").getAsString()
					: String.format("05%010d%s", System.currentTimeMillis() / 1000, md5(id + p.get("udid"))));
		}
		StubServer.json(ex, 200, VodApi.obj("hash", hashes, "product", subscriberOnly ? "assinante" : "livre",
				"user", user == null ? null : user.get("id").getAsString()));
	}

	/**
	 * The first call (/hits/{video}/{program}) answers a body; the second carries it back followed by its
	 * signature (/hits/{video}/{program}/{body}{md5}) and is counted in player.hits.
	 */
	private static void hit(HttpExchange ex, Matcher m) throws Exception {
		if (video(m.group(1)) == null) {
			StubServer.send(ex, 404, "text/plain", new byte[0]);
		} else if (m.group(3) == null) {
			String body = UUID.randomUUID().toString().replace("-", "");
			pendingHits.add(body);
			StubServer.send(ex, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
		} else if (m.group(3).length() == 64 && pendingHits.remove(m.group(3).substring(0, 32))) {
			synchronized (player) {
				JsonObject hits = player.getAsJsonObject("hits");
				hits.addProperty(m.group(1), hits.has(m.group(1)) ? hits.get(m.group(1)).getAsInt() + 1 : 1);
			}
			StubServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
		} else {
			StubServer.send(ex, 403, "text/plain", new byte[0]);
		}
	}

	/** A plain image of the requested height (16:9), its colour taken from the video id. */
	private static void thumb(HttpExchange ex, Matcher m) throws Exception {
		if (video(m.group(2)) == null) {
			StubServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		int height = Math.min(Integer.parseInt(m.group(1)), 720);
		BufferedImage image = new BufferedImage(height * 16 / 9, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color((int) (Long.parseLong(m.group(2)) * 2654435761L) & 0xffffff));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		StubServer.send(ex, 200, "image/jpeg", out.toByteArray());
	}

	/** Subtitles from player.subtitles; an HLS media playlist in 10 s segments for a resource's _id. */
	private static void media(HttpExchange ex, Matcher m) throws Exception {
		String name = m.group(1);
		if (m.group(2).equals("srt")) {
			JsonObject subtitles = player.getAsJsonObject("subtitles");
			if (subtitles.has(name)) {
				StubServer.send(ex, 200, "application/x-subrip; charset=utf-8",
						subtitles.get(name).getAsString().getBytes(StandardCharsets.UTF_8));
				return;
			}
		} else {
			for (JsonElement v : player.getAsJsonArray("videos")) {
				JsonObject r = resource(v.getAsJsonObject(), name);
				if (r != null) {
					StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
					for (int ms = r.get("duration").getAsInt(), i = 0; ms > 0; ms -= 10000, i++) {
						list.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n%s-%d.ts\n", Math.min(ms, 10000) / 1000.0, name, i));
					}
					StubServer.send(ex, 200, "application/vnd.apple.mpegurl",
							list.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
		}
		StubServer.send(ex, 404, "text/plain", new byte[0]);
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
