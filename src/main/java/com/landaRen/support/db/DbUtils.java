package com.landaRen.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.Table;
import com.landaRen.support.db.annotation.Unique;
import com.landaRen.support.db.sqlite.Selector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small object store over SQLite. Each entity class is one table (see @Table), each of its
 * fields of a plain type (numbers, boolean, String, byte[]) one column (see @Column, @Unique),
 * keyed by its @Id field. Tables are created when a class is first used. Values always travel as
 * bound arguments.
 */
public class DbUtils {

    /**
     * Called inside the database's onUpgrade with the open database; DbUtils itself must not be
     * used from it.
     */
    public interface DbUpgradeListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final SQLiteOpenHelper helper;
    private final Map<Class<?>, TableInfo> tables = new HashMap<>();

    private DbUtils(Context context, String dbName, int dbVersion, final DbUpgradeListener listener) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
    }

    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        return new DbUtils(context, dbName, dbVersion, listener);
    }

    public synchronized long count(Class<?> entityType) throws DbException {
        try {
            TableInfo table = table(entityType);
            return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), quote(table.name));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized <T> List<T> findAll(Selector<T> selector) throws DbException {
        List<T> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            TableInfo table = table(selector.getEntityType());
            String orderBy = null;
            if (selector.getOrderColumn() != null) {
                ColumnInfo column = table.column(selector.getOrderColumn());
                if (column == null) {
                    throw new DbException("no column " + selector.getOrderColumn() + " in " + table.name);
                }
                orderBy = quote(column.name) + (selector.isDesc() ? " DESC" : " ASC");
            }
            String limit = selector.getLimit() >= 0 ? String.valueOf(selector.getLimit()) : null;
            cursor = helper.getReadableDatabase().query(quote(table.name), null, null, null, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                result.add(selector.getEntityType().cast(table.read(cursor)));
            }
            return result;
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the rows of the given entities by their keys; null or empty deletes nothing.
     */
    public synchronized void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            try {
                for (Object entity : entities) {
                    if (entity == null) {
                        continue;
                    }
                    TableInfo table = table(entity.getClass());
                    Object id = table.id.field.get(entity);
                    db.delete(quote(table.name), quote(table.id.name) + "=?", new String[]{String.valueOf(id)});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (RuntimeException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * Inserts the entity, or replaces the row with its key. A numeric key of 0 (or null) is
     * assigned by the database and written back into the entity.
     */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        try {
            TableInfo table = table(entity.getClass());
            ContentValues values = new ContentValues();
            for (ColumnInfo column : table.columns) {
                column.put(values, entity);
            }
            boolean autoId = table.isAutoId() && isUnset(table.id.field.get(entity));
            if (autoId) {
                values.remove(quote(table.id.name));
            }
            long rowId = helper.getWritableDatabase()
                    .insertWithOnConflict(quote(table.name), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) {
                throw new DbException("insert into " + table.name + " failed");
            }
            if (autoId) {
                Class<?> type = table.id.field.getType();
                if (type == int.class || type == Integer.class) {
                    table.id.field.set(entity, (int) rowId);
                } else {
                    table.id.field.set(entity, rowId);
                }
            }
        } catch (RuntimeException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static boolean isUnset(Object id) {
        return id == null || ((Number) id).longValue() == 0L;
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * The table of the class, created in the database on first use.
     */
    private TableInfo table(Class<?> type) throws DbException {
        TableInfo table = tables.get(type);
        if (table == null) {
            table = new TableInfo(type);
            helper.getWritableDatabase().execSQL(table.createSql());
            tables.put(type, table);
        }
        return table;
    }

    private static final class TableInfo {
        final Class<?> type;
        final String name;
        final List<ColumnInfo> columns = new ArrayList<>();
        final ColumnInfo id;

        TableInfo(Class<?> type) throws DbException {
            this.type = type;
            Table annotation = type.getAnnotation(Table.class);
            name = annotation != null && !annotation.name().isEmpty() ? annotation.name() : type.getSimpleName();
            ColumnInfo idColumn = null;
            ColumnInfo namedId = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || ColumnInfo.sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    ColumnInfo column = new ColumnInfo(field);
                    columns.add(column);
                    if (field.isAnnotationPresent(Id.class)) {
                        idColumn = column;
                    } else if ("id".equals(column.name)) {
                        namedId = column;
                    }
                }
            }
            id = idColumn != null ? idColumn : namedId;
            if (id == null) {
                throw new DbException(type.getName() + " has no @Id field");
            }
        }

        boolean isAutoId() {
            Class<?> t = id.field.getType();
            return t == int.class || t == Integer.class || t == long.class || t == Long.class;
        }

        ColumnInfo column(String columnName) {
            for (ColumnInfo column : columns) {
                if (column.name.equals(columnName)) {
                    return column;
                }
            }
            return null;
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
            for (int i = 0; i < columns.size(); i++) {
                ColumnInfo column = columns.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(quote(column.name)).append(' ').append(ColumnInfo.sqlType(column.field.getType()));
                if (column == id) {
                    sql.append(isAutoId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                } else if (column.field.isAnnotationPresent(Unique.class)) {
                    sql.append(" UNIQUE");
                }
            }
            return sql.append(')').toString();
        }

        Object read(Cursor cursor) throws ReflectiveOperationException {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (ColumnInfo column : columns) {
                int index = cursor.getColumnIndex(column.name);
                if (index >= 0) {
                    column.read(cursor, index, entity);
                }
            }
            return entity;
        }
    }

    private static final class ColumnInfo {
        final Field field;
        final String name;

        ColumnInfo(Field field) {
            this.field = field;
            Column annotation = field.getAnnotation(Column.class);
            name = annotation != null && !annotation.column().isEmpty() ? annotation.column() : field.getName();
        }

        static String sqlType(Class<?> t) {
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                    || t == boolean.class || t == Boolean.class) {
                return "INTEGER";
            } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            } else if (t == String.class) {
                return "TEXT";
            } else if (t == byte[].class) {
                return "BLOB";
            }
            return null;
        }

        void put(ContentValues values, Object entity) throws IllegalAccessException {
            // Quoted, since the keys go into the statement as they are.
            String key = quote(name);
            Object value = field.get(entity);
            if (value == null) {
                values.putNull(key);
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value ? 1 : 0);
            } else if (value instanceof Long || value instanceof Integer || value instanceof Short
                    || value instanceof Byte) {
                values.put(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                values.put(key, ((Number) value).doubleValue());
            } else if (value instanceof byte[]) {
                values.put(key, (byte[]) value);
            } else {
                values.put(key, value.toString());
            }
        }

        void read(Cursor cursor, int index, Object entity) throws IllegalAccessException {
            Class<?> t = field.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            if (t == int.class || t == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (t == long.class || t == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (t == short.class || t == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (t == byte.class || t == Byte.class) {
                field.set(entity, (byte) cursor.getInt(index));
            } else if (t == boolean.class || t == Boolean.class) {
                field.set(entity, cursor.getInt(index) != 0);
            } else if (t == float.class || t == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (t == double.class || t == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (t == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (t == byte[].class) {
                field.set(entity, cursor.getBlob(index));
            }
        }
    }
}
