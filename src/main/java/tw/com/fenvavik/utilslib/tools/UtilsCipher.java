package tw.com.fenvavik.utilslib.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helpers.
 */
public final class UtilsCipher {

    private UtilsCipher() {
    }

    /**
     * The MD5 digest of the UTF-8 bytes of {@code src}, as 32 lowercase hex digits.
     */
    public static String toMD5(String src) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
        StringBuilder output = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            output.append(String.format("%02x", b));
        }
        return output.toString();
    }
}
