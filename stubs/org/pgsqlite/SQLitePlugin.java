// Stand-in for the React Native SQLite plugin (see README, stubs/): only its log tag is used here.
package org.pgsqlite;

public class SQLitePlugin {
    public static final String TAG = "SQLitePlugin";
}
