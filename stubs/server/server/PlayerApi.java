/*
 * Stand-in for the video platform the player library calls (playlist, hash, hits, thumbnails, subtitles):
 * part of the loopback server stand-in (StubServer), answering from the "player" part of data.json.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

class PlayerApi {

	static void register(HttpServer server, JsonObject data) {
	}
}
