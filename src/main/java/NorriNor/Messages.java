package NorriNor;

public final class Messages {
    private Messages() {
    }

    /**
     * The messages are English already, so the text is its own translation.
     */
    public static String get(String text) {
        return text;
    }
}
