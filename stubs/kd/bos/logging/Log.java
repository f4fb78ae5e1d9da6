// Stand-in for the platform's logger, over java.util.logging; "{}" marks are filled with the args.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    public boolean isErrorEnabled() {
        return logger.isLoggable(Level.SEVERE);
    }

    public void info(String msg, Object... args) {
        log(Level.INFO, msg, args);
    }

    public void error(String msg, Object... args) {
        log(Level.SEVERE, msg, args);
    }

    private void log(Level level, String msg, Object[] args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder sb = new StringBuilder(msg);
        for (Object arg : args) {
            int at = sb.indexOf("{}");
            if (at < 0) {
                sb.append(' ').append(arg);
            } else {
                sb.replace(at, at + 2, String.valueOf(arg));
            }
        }
        logger.logp(level, logger.getName(), null, sb.toString());
    }
}
