/*
 * Converts between byte arrays and uppercase hexadecimal text, two characters per byte, high
 * nibble first.
 */
package app.resources;

public class HexUtils {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);

        for(int i = 0; i < data.length; ++i) {
            int x = data[i];
            // x is the sign-extended byte, so masking after the shift keeps only the high nibble;
            // byte -1 (0xFF) gives "FF".
            sb.append(HEX_DIGITS[x >> 4 & 15]);
            sb.append(HEX_DIGITS[x & 15]);
        }

        return sb.toString();
    }

    public static byte[] fromHex(String str) {
        return hexToBytes(str.toCharArray());
    }
    private static byte[] hexToBytes(char[] hex) {
        // Rejecting odd lengths first means the paired read below never runs past the end.
        if ((hex.length & 1) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        } else {
            byte[] out = new byte[hex.length >> 1];
            int i = 0;

            // j moves two characters per loop and i one byte; "1a" gives f=1, g=10, byte 0x1A, so
            // lowercase input is accepted.
            for(int j = 0; j < hex.length; ++i) {
                int f = Character.digit(hex[j], 16);
                if (f == -1) {
                    throw new IllegalArgumentException("Illegal hexadecimal character at index " + j);
                }

                ++j;
                int g = Character.digit(hex[j], 16);
                if (g == -1) {
                    throw new IllegalArgumentException("Illegal hexadecimal character at index " + j);
                }

                ++j;
                out[i] = (byte)((f << 4 | g) & 255);
            }

            return out;
        }
    }
}
