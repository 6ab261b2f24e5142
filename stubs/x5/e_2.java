/*
 * Stand-in for the ads consent SDK's form error: a message.
 */
package x5;

public class e_2 {
    private final String message;

    public e_2(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
