/*
 * Sends java.util.logging records to standard output with a fixed prefix that the static
 * initializer builds once. Only the record's message text is printed, with no level, logger name
 * or parameter formatting.
 */
package anticheat;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class ConsoleLogHandler extends Handler {
    final MainPlugin plugin;
    /**
     * Built once in the static initializer and shared by every handler instance.
     */
    private static final String prefix;

    public ConsoleLogHandler(MainPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord logRecord) {
        // The raw message is concatenated as is, so placeholders in the record are printed
        // unfilled.
        System.out.println(prefix + logRecord.getMessage());
    }

    static {
        // the prefix is XOR-decoded with a five-character key
        char[] cArray = "".toCharArray();
        int n = 0;
        while (n < cArray.length) {
            cArray[n] = (char)(cArray[n] ^ "2J\u0017\u0016P".charAt(n % 5));
            n++;
        }
        prefix = new String(cArray).intern();
    }
}
