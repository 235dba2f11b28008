/*
 * Per-environment address sets for the player. Each Environment constant carries four base URLs,
 * and the getters hand them out unchanged, so any path is appended after them.
 */
package com.selvoro.player;

/**
 * Base URLs of the video platform for each environment, without a trailing "/".
 */
public final class Configuration {

    /**
     * Only PRODUCTION exists. Any new constant must pass all four URLs in constructor order: live
     * video, security, stats, thumbnails.
     */
    public enum Environment {
        // The thumbnail base URL holds one shard slot, filled with videoId % 4 + 1 by ThumbnailPreview.
        PRODUCTION("http://127.0.0.1:18080/player/api", "http://127.0.0.1:18080/player/security",
                "http://127.0.0.1:18080/player/stats", "http://127.0.0.1:18080/player/thumbs/s%d");

        private final String liveVideoBaseUrl;
        private final String securityBaseUrl;
        private final String statsBaseUrl;
        /**
         * Still a format pattern, not a finished URL. Example: videoId 10 gives 10 % 4 + 1 = 3,
         * and String.format(getThumbBaseUrl(), 3) fills the %d with 3.
         */
        private final String thumbBaseUrl;

        Environment(String liveVideoBaseUrl, String securityBaseUrl, String statsBaseUrl, String thumbBaseUrl) {
            this.liveVideoBaseUrl = liveVideoBaseUrl;
            this.securityBaseUrl = securityBaseUrl;
            this.statsBaseUrl = statsBaseUrl;
            this.thumbBaseUrl = thumbBaseUrl;
        }

        public String getLiveVideoBaseUrl() {
            return liveVideoBaseUrl;
        }

        public String getSecurityBaseUrl() {
            return securityBaseUrl;
        }

        public String getStatsBaseUrl() {
            return statsBaseUrl;
        }

        public String getThumbBaseUrl() {
            return thumbBaseUrl;
        }
    }
}
