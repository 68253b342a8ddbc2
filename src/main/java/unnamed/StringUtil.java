package unnamed;

public final class StringUtil {
    /**
     * Two nulls are equal; a null and a string are not.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : b != null && a.equalsIgnoreCase(b);
    }
}
