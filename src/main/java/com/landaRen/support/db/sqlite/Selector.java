/*
 * Describes a read for DbUtils.findAll through chained calls. from fixes the entity class, orderBy
 * and limit overwrite their fields and return the same instance, and the getters hand the result
 * to the reader. Only the last orderBy counts.
 */
package com.landaRen.support.db.sqlite;

/**
 * What DbUtils.findAll reads: the rows of one entity class, optionally ordered and limited.
 */
public class Selector<T> {

    private final Class<T> entityType;
    private String orderColumn;
    private boolean desc;
    /**
     * Stays -1 until limit is called, so a plain from(...) selector has no row limit.
     */
    private int limit = -1;

    private Selector(Class<T> entityType) {
        this.entityType = entityType;
    }

    public static <T> Selector<T> from(Class<T> entityType) {
        return new Selector<>(entityType);
    }

    /**
     * Orders by the column, descending when desc is true.
     */
    public Selector<T> orderBy(String column, boolean desc) {
        this.orderColumn = column;
        this.desc = desc;
        return this;
    }

    /**
     * At most limit rows; a negative limit means all.
     */
    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<T> getEntityType() {
        return entityType;
    }

    public String getOrderColumn() {
        return orderColumn;
    }

    public boolean isDesc() {
        return desc;
    }

    public int getLimit() {
        return limit;
    }
}
