/*
 * Adapts a WebView console message, or a plain message with its source and line number, into a
 * ConsoleLogEntry whose values are fixed when it is built.
 */
package com.norvanex.modulewebuc.console;

import android.webkit.ConsoleMessage;

/**
 * 包裹ConsoleMessage为ConsoleLogEntry
 */
public class WrappedConsoleMessage implements ConsoleLogEntry {
    private Level level;
    private String messageText;
    private String sourceId;
    private int lineNumber;

    public WrappedConsoleMessage(ConsoleMessage consoleMessage) {
        // Matches the platform level to Level by constant name, so each MessageLevel name must
        // exist in Level or valueOf throws IllegalArgumentException.
        this.level = Level.valueOf(consoleMessage.messageLevel().name());
        this.messageText = consoleMessage.message();
        this.sourceId = consoleMessage.sourceId();
        this.lineNumber = consoleMessage.lineNumber();
    }

    public WrappedConsoleMessage(String message, String sourceId, int lineNumber) {
        // Entries built from plain text always get the LOG level.
        this.level = Level.LOG;
        this.messageText = message;
        this.sourceId = sourceId;
        this.lineNumber = lineNumber;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public String message() {
        return messageText;
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    @Override
    public int getLineNumber() {
        return lineNumber;
    }
}
