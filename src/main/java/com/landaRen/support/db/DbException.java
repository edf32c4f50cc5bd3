package com.landaRen.support.db;

/**
 * A database or mapping failure in DbUtils.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
