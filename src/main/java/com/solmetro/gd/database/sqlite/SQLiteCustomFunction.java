/*
 * Describes a SQL function to the native library, which reads the public final fields directly and
 * calls back with each call's arguments as strings.
 */
package com.solmetro.gd.database.sqlite;

/**
 * A function that SQL statements of the container's database call by name; the native library
 * reads its name and number of arguments and runs its callback.
 */
public final class SQLiteCustomFunction {

    /**
     * Runs the function with the arguments of one call.
     */
    public interface CustomFunction {
        /**
         * Nothing is returned through this method.
         */
        void callback(String[] args);
    }

    public final String name;
    public final int numArgs;
    public final CustomFunction callback;

    public SQLiteCustomFunction(final String name, final int numArgs, final CustomFunction callback) {
        this.name = name;
        this.numArgs = numArgs;
        this.callback = callback;
    }
}
