package app.settings;

/**
 * The project keeps some of its own strings (credentials, header values) XOR-encoded in the config
 * and the code. This build decodes none of them: asking for one fails, so a part that needs such a
 * string does not run with it.
 */
public final class XorCipher {
    private XorCipher() {
    }

    /**
     * Always throws UnsupportedOperationException: hidden strings are not decoded in this build.
     */
    public static String xorDecryptString(String encoded, String key) {
        throw new UnsupportedOperationException("Encoded strings are not decoded in this build");
    }
}
