/*
 * Builds playback tokens from a server-provided hash. signHash appends a fixed salt and returns
 * the MD5 digest as hex. generateToken splices a ten-digit expiry time and a random ten-digit
 * client id into a slice of the hash, then appends a signature. The signature is the MD5 of 22
 * hash characters plus the expiry, the client id and a second salt, in URL-safe Base64. Every
 * method is static and no state is kept between calls.
 */
package com.selvoro.player.token;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;

public final class TokenSigner
{
    public static final class SignException extends Exception
    {
        public SignException()
        {
        }

        public SignException(String message, Throwable throwable)
        {
            super(message, throwable);
        }
    }
    public enum TokenMode {
        ON_DEMAND,
        LIVE
    }

    public static String signHash(String hash) throws SignException
    {
        try {
            String secretHash = hash + "<HASH_SALT>";
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; Hex.encodeHex yields 32 lowercase hex
            // characters.
            return new String(Hex.encodeHex(messageDigest.digest(secretHash.getBytes())));
        } catch (NoSuchAlgorithmException e) {
            throw new SignException("Could not sign hash: " + e.getMessage(), e);
        }

    }

    public static String generateToken(String hash, TokenMode tokenMode) throws SignException
    {
        Random r= new Random();
        // A new random value on each call, so two tokens for the same hash differ in their client
        // id.
        int platformFingerPrint = r.nextInt();

        // On-demand tokens take their base time from the hash itself; other tokens use the current time.
        final long unixTimestamp = tokenMode == TokenMode.ON_DEMAND
                ? Long.parseLong(hash.substring(2, 12))
                : System.currentTimeMillis() / 1000;

        // Adds one hour and zero-pads to ten digits. For example, a base of 1000000000 gives
        // "1000003600". In ON_DEMAND mode the base comes from hash characters 2 to 11, so that
        // slice must be numeric.
        String vodExpirationTime = String.format("%010d", unixTimestamp +3600);
        // %010d pads the absolute value to ten digits; for example, 42 becomes "0000000042".
        String virtualClientId = String.format("%010d", Math.abs(platformFingerPrint));
        String platformFingerPrintS = "<SIGNATURE_SALT>";

        if (tokenMode != TokenMode.ON_DEMAND) {
            // Live tokens keep hash characters 0 to 22, skip character 23 and sign from character
            // 24 on. The result is 23 + 10 + 10 characters plus a 22-character signature, 65 in
            // all.
            return hash.substring(0, 23) + vodExpirationTime + virtualClientId
                    + buildSignature(hash.substring(24), vodExpirationTime, virtualClientId,
                                     platformFingerPrintS);
        } else {
            // On-demand tokens put "05" before hash characters 0 to 21 and sign from character 22
            // on. The result is 2 + 22 + 10 + 10 + 22 = 66 characters.
            return "05"
                    + hash.substring(0, 22)
                    + vodExpirationTime
                    + virtualClientId
                    + buildSignature(hash.substring(22), vodExpirationTime, virtualClientId,
                            platformFingerPrintS);
        }
    }

    private static String buildSignature(String token, String vodExpirationTime, String virtualClientId,
            String platformFingerPrint) throws SignException
    {
        // Each substring throws StringIndexOutOfBoundsException on shorter input, so the token
        // slice needs at least 22 characters.
        String clientHash =
                token.substring(0, 22)
                + vodExpirationTime.substring(0, 10)
                + virtualClientId.substring(0, 10)
                + platformFingerPrint;

        return md5Base64(clientHash);
    }

    private static String md5Base64(String input) throws SignException
    {
        try {
            byte[] bytes = input.getBytes();
            MessageDigest mMessageDigest = MessageDigest.getInstance("MD5");
            byte[]  mDigestBytes = mMessageDigest.digest(bytes);
            // Flag 11 combines URL_SAFE, NO_WRAP and NO_PADDING, so the 16-byte digest becomes 22
            // characters with no newline and no '='.
            return Base64.encodeToString(mDigestBytes, 11);
        } catch (NoSuchAlgorithmException e) {
            throw new SignException("Could not sign hash: " + e.getMessage(), e);
        }
    }
}
