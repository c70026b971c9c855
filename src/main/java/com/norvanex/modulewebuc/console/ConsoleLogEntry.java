package com.norvanex.modulewebuc.console;

public interface ConsoleLogEntry {
    /**
     * The console log level.
     */
    enum Level {
        /**
         * These names must match the constant names of ConsoleMessage.MessageLevel, because
         * WrappedConsoleMessage maps levels by name.
         */
        TIP,
        LOG,
        WARNING,
        ERROR,
        DEBUG,
    }

    /**
     * @return The level of this console log.
     */
    Level getLevel();

    /**
     * @return The message of this log.
     */
    String message();

    /**
     * @return The source id of this log.
     */
    String getSourceId();

    /**
     * @return The line number in the webpage where this message was issued from.
     */
    int getLineNumber();

}
