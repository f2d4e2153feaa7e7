package com.telteria.board.utils;

import android.util.Log;

/**
 * BoardLog defines Board logging behavior. This class is a singleton so that a single log level is shared across
 * the application.
 */
public class BoardLog {
    /** Log levels available */
    public enum Logger {
        /**
         * logsDebug compares ordinals, so DEBUG must stay first and NONE last; reordering changes
         * which levels count as debug.
         */
        DEBUG,
        INFO,
        WARN,
        ERROR,
        NONE
    }
    private BoardLog.Logger logLevel;
    private String tag;

    /** Shared singleton instance */
    private static BoardLog instance = null;

    /** Private constructor; use getInstance(). */
    private BoardLog(){
        // Starts at NONE, so nothing is printed until setLogLevel is called.
        this.logLevel = Logger.NONE;
        this.tag = "BoardLog";
    }

    /**
     * Handles logic of singleton instance, synchronized to ensure only one instance created
     * @return BoardLog instance
     */
    public static BoardLog getInstance(){
        // The outer check skips locking once the instance exists; the inner check stops a thread
        // that waited on the lock from creating a second instance.
        if(instance == null) {
            synchronized(BoardLog.class) {
                if (instance == null){
                    instance = new BoardLog();
                }
            }
        }
        return instance;
    }

    /**
     * Delegated logging method. This checks the configured logger priority before logging, and
     * also wraps the Android logging class to hide all logging under a custom class.
     * @param msg String log message for debugging
     */
    public void debugger(String msg) {
        // Only DEBUG prints; a null level set through setLogLevel makes this switch throw
        // NullPointerException.
        switch (logLevel) {
            case DEBUG: printDebug(msg); break;
            case INFO: break;
            case WARN: break;
            case ERROR: break;
        }
    }

    /**
     * Logs debug statements to the console. Accessible by public debugger statement.
     * @param msg String log message
     */
    private void printDebug(String msg) { Log.d(tag, msg); }

    /**
     * Determines if the active logger method should print debug statements.
     * @return True if log level is debug, false otherwise
     */
    public boolean logsDebug(){
        // With DEBUG at ordinal 0, this is true only when the level is DEBUG.
        return getLogLevel().ordinal() <= Logger.DEBUG.ordinal();
    }

    /** Getter for selected log level */
    public BoardLog.Logger getLogLevel() {
        return logLevel;
    }

    /** Setter for selected log level */
    public void setLogLevel(BoardLog.Logger logLevel) {
        this.logLevel = logLevel;
    }

    /** Setter for log tag */
    public void setTag(String mTag) {
        this.tag = mTag;
    }

}
