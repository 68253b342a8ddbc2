package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Decodes the Base64 text that carries a picture's bytes in a page.
 */
public final class StringCodec {
    private static final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Characters outside the alphabet, such as line breaks and the '=' padding, are skipped.
     */
    public static byte[] decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int bitCount = 0;
        for (int i = 0; i < s.length(); ++i) {
            int value = alphabet.indexOf(s.charAt(i));
            if (value == -1) {
                continue;
            }
            bits = bits << 6 | value;
            bitCount += 6;
            if (bitCount >= 8) {
                bitCount -= 8;
                out.write(bits >> bitCount & 0xFF);
            }
        }
        return out.toByteArray();
    }
}
