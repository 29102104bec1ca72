package com.solmetro.gd.ndkproxy.native2javabridges.database.sqlite;

import com.solmetro.gd.database.sqlite.SQLiteCustomFunction;

/**
 * (bridge) SQLite database custom function object
 */
final class SQLiteCustomFunctionBridge {

    /**
     * (bridge) Gets the name used in SQL statements to identify the custom function.
     * 
     * @return The name of the custom function.
     */
    private static String getName(SQLiteCustomFunction functionHandler) {
        // Private with no Java caller in this class, so it is reached from native code.
        return functionHandler.name;
    }

    /**
     * (bridge) Gets the number of arguments that the custom function takes: the number of parameters to the SQL function.
     * 
     * @return The number of arguments that the function takes.
     */
    private static int getNumArgs(SQLiteCustomFunction functionHandler) {
        return functionHandler.numArgs;
    }

    /**
     * Callback method for dispatching callbacks from native code.
     * 
     * @param functionHandler - the custom function handler
     * @param args - the arguments that the function sent for execution.
     */
    private static void dispatchCallback(SQLiteCustomFunction functionHandler, String[] args) {
        // Runs the callback on the calling thread with the arguments exactly as native code passed
        // them.
        functionHandler.callback.callback(args);
    }
}
