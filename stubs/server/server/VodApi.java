/*
 * Stand-in for the VOD API the app calls, and for sign-in, ads, the app version service and Twitter OAuth:
 * part of the loopback server stand-in (StubServer), answering from the app parts of data.json.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

class VodApi {

	static void register(HttpServer server, JsonObject data) {
	}
}
