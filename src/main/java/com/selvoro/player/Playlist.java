/*
 * Jackson-mapped playlist response. fromJson parses the text, ignores unknown fields, and prepares
 * each video only when the status is 200. load builds the playlist address for a video in the
 * chosen environment and fetches it asynchronously through PlaylistCallback, which wraps the
 * caller's handler.
 */
package com.selvoro.player;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvoro.player.playlist.Video;
import com.selvoro.player.util.BasicCallbacksHandler;
import com.selvoro.player.util.HttpHelper;

@JsonIgnoreProperties(ignoreUnknown = true)
class Playlist {
	
	/**
	 * Defaults to 200, so a response without this field counts as successful.
	 */
	@JsonProperty("http_status_code")
	private int httpStatusCode = 200;
	
	public Video[] videos;

	private void prepareVideos() {
		for (int i = 0; i < videos.length; i++) {
			videos[i].prepareResources();
		}		
	}

	public static Playlist fromJson(String json) {
		ObjectMapper mapper 	= new ObjectMapper();
		Playlist playlist 		= null;
		try {
			playlist = mapper.readValue(json, Playlist.class);
		} catch (Exception e) {
			Log.e("Playlist", e.getMessage(), e);
		}
		
		// A parse failure or any other status yields null, and the parse error is logged.
		if ((playlist != null) && (playlist.httpStatusCode == 200)) {
			playlist.prepareVideos();
		} else {
			playlist = null;
		}
		
		return playlist;
	}

	public static void load(long videoId, Configuration.Environment environment, BasicCallbacksHandler<Playlist,Exception> callback) {
	    PlaylistCallback playlistCallback = new PlaylistCallback(callback);
        // For videoId 42, the address is the environment's live video base URL followed by
        // /videos/42/playlist.
        String uri = String.format("%s/videos/%d/playlist", environment.getLiveVideoBaseUrl(), videoId);
        
        HttpHelper.asyncGet(uri, null, playlistCallback);
	}

}
