/*
 * Stand-in for the hosting platform's log, handing on to java.util.logging. {} placeholders are
 * filled with the arguments in order.
 */
package kd.bos.logging;

import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message) {
        logger.info(message);
    }

    public void info(String message, Object... args) {
        StringBuilder text = new StringBuilder(message);
        int from = 0;
        for (Object arg : args) {
            int index = text.indexOf("{}", from);
            if (index < 0) {
                break;
            }
            String value = String.valueOf(arg);
            text.replace(index, index + 2, value);
            from = index + value.length();
        }
        logger.info(text.toString());
    }
}
