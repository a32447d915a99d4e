// Stand-in of the host platform's log: writes to stderr.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    /** {} marks in the message take the arguments in order. */
    public void info(String message, Object... args) {
        for (Object arg : args) {
            message = message.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        System.err.println("INFO " + name + " - " + message);
    }

    public void error(String message, Throwable error) {
        System.err.println("ERROR " + name + " - " + message + ": " + error);
    }
}
