/*
 * Parses a stream-hash JSON response into hashes, product and user; Player hands the hashes to the
 * video and puts the user into the playback query.
 */
package com.selvoro.player;

import android.annotation.SuppressLint;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
class HashData {
    public List<String> hash;
    public String product;
    public String user;

    public static HashData fromJson(String json) {
        HashData data;
        ObjectMapper mapper = new ObjectMapper();
        // Lets a single hash string in the JSON be read as a one-element list.
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        try {
            data = mapper.readValue(json, HashData.class);
        } catch (Exception e) {
            data = null;
            Log.e("HashData", e.getMessage(), e);
        }
        // A parse failure or an absent or empty hash list gives null, which Player treats as
        // refused and then reads the body for an error code.
        return (data == null || data.hash == null || data.hash.isEmpty()) ? null : data;
    }

    public List<String> getHashes() {
        return hash;
    }

    public String getProduct() {
        return product;
    }

    public String getUser() {
        return user;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        return String.format("<HashData #%x hash: %s, product: %s, user: %s>", hashCode(), hash, product, user);
    }
}
