/*
 * acquire sizes the argument array, bindString fills it, and bindTo replays it onto a compiled
 * program; release clears the values but keeps the count.
 */
package roomdb;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * A query with its SQL and its bound arguments (1-based, as in SQLite).
 */
public final class RoomQuery implements SupportSQLiteQuery {
    public final String sql;
    public final Object[] args;

    private RoomQuery(String sql, int argCount) {
        this.sql = sql;
        this.args = new Object[argCount];
    }

    public static RoomQuery acquire(int argCount, String sql) {
        return new RoomQuery(sql, argCount);
    }

    public void bindString(int index, String value) {
        // Index 1 maps to args[0]; an index of 0 or above argCount throws
        // ArrayIndexOutOfBoundsException.
        args[index - 1] = value;
    }

    /** Drops the bound arguments. */
    public void release() {
        java.util.Arrays.fill(args, null);
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public int getArgCount() {
        return args.length;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        for (int i = 0; i < args.length; i++) {
            // Unbound or released slots bind as SQL NULL: argCount 2 with only index 2 bound gives
            // NULL, then the value.
            if (args[i] == null) {
                program.bindNull(i + 1);
            } else {
                program.bindString(i + 1, (String) args[i]);
            }
        }
    }
}
