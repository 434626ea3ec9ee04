// Stand-in for the host platform's logger factory (kd.bos, not available here): writes through
// java.util.logging, with "{}" placeholders filled in order.
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return (format, args) -> {
            String message = format;
            for (Object arg : args) {
                message = message.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
            }
            logger.info(message);
        };
    }
}
