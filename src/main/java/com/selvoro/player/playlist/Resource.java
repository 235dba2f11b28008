/*
 * Holds one playlist resource that Jackson builds from JSON, ignoring unknown fields. Its helpers
 * sort the resource into a role by reading three things: the players list (android or
 * android_limited), the type (subtitle) and the url path (m3u8 streaming). A hash can be attached
 * after parsing through setHash.
 */
package com.selvoro.player.playlist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true) public class Resource implements Comparable<Resource> {

    @JsonProperty("_id") public String id;
    public String url;
    public boolean encrypted;

    public int duration;
    public String type;
    public int height;

    @JsonProperty("query_string_template") public String queryStringTemplate;

    @JsonProperty("players") private List<String> players;

    private String hash;

    @Override public int compareTo(Resource another) {
        // Orders by height ascending and breaks ties on id. For example, heights 360 and 720 give
        // -1, and two 720 resources compare by their id strings. When heights are equal, id must
        // be non-null.
        return height == another.height ? id.compareTo(another.id) : (height > another.height ? 1 : -1);
    }

    @Override public boolean equals(Object other) {
        // Uses the same height and id pair as compareTo, so ordering and equality agree.
        return (other instanceof Resource) && height == ((Resource) other).height
                && id.equals(((Resource) other).id);
    }

    public String getHash() {
        return hash;
    }

    public boolean hasHash() {
        return hash != null;
    }

    public boolean isAndroidLimitedVideo() {
        return players != null && players.contains("android_limited");
    }

    public boolean isAndroidVideo() {
        return players != null && players.contains("android");
    }

    public boolean isStreaming() {
        boolean isStreaming = false;
        try {
            // Only the URL path is checked, so a query string after the .m3u8 suffix does not hide
            // it. A malformed url logs the exception and the method returns false.
            isStreaming = new URL(this.url).getPath().endsWith("m3u8");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return isStreaming;
    }

    public boolean isSubtitle() {
        // Needs both the subtitle type and a url ending in .srt. The type is null-checked before
        // the comparison.
        return type != null && type.equals("subtitle") && url.endsWith(".srt");
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
