/*
 * Runs a prepared query against the monitoring database and turns the rows it returns into
 * MonitoringEntity objects, reading the columns id, timestamp and log. The kind given at
 * construction picks the result shape: kinds 0 and 1 both return the first row as one entity, or
 * null when there are no rows, and any other kind returns a list of every row. Each branch takes
 * the same steps in the same order. It obtains an optional io.sentry child object, runs the query
 * and maps the rows. Then, in a finally block, it closes the cursor, calls m on the child if one
 * exists, and releases the statement.
 */
package app.monitoring;

import app.deferred.RoomSqlQuery;

import android.database.Cursor;

import cloud.mindbox.mobile_sdk.monitoring.data.room.MonitoringDatabase_Impl;
import cloud.mindbox.mobile_sdk.monitoring.data.room.entities.MonitoringEntity;

import dbutil.CursorColumns;

import io.sentry.e0_2;
import io.sentry.w1_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import review.RoomQueries;

public final class MonitoringQueryCallable implements Callable {

    /**
     * Selects the branch in call(): 0 or 1 gives a single entity or null, and any other value
     * gives a list.
     */
    public final int kind;
    
    /**
     * Supplies the database that the query runs against, read through its database field.
     */
    public final MonitoringDao dao;
    
    /**
     * Query to run; every branch of call() releases it after closing the cursor.
     */
    public final RoomSqlQuery query;

    public MonitoringQueryCallable(MonitoringDao dao, RoomSqlQuery query, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() {
        switch (kind) {
        case 0:
            // w1_2.k() may return null; in that case no child object is made, and the matching m()
            // call in the finally block is skipped.
            final e0_2 _parent = w1_2.k();
            e0_2 _sub;
            if (_parent != null) {
                _sub = _parent.z("db.sql.room", "cloud.mindbox.mobile_sdk.monitoring.data.room.dao.MonitoringDao");
            } else {
                _sub = null;
            }
            final MonitoringDatabase_Impl __db = dao.database;
            final RoomSqlQuery _statement = query;
            // The cursor is opened before the try block, so if the query itself throws, the
            // finally block with its close, m() and release() calls is never reached.
            final Cursor _cursor = RoomQueries.query(__db, _statement);
            try {
                // Column positions are looked up once by name before reading, so the mapping does
                // not depend on the order of columns in the query.
                final int _cursorIndexOfId = CursorColumns.columnIndex(_cursor, "id");
                final int _cursorIndexOfTimestamp = CursorColumns.columnIndex(_cursor, "timestamp");
                final int _cursorIndexOfLog = CursorColumns.columnIndex(_cursor, "log");
                final MonitoringEntity _result;
                // Only the first row is read; any further rows are ignored, and an empty result
                // gives null.
                if (_cursor.moveToFirst()) {
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    final String _tmpTimestamp;
                    // timestamp and log may be SQL NULL and then stay null instead of being read
                    // as strings, while id is read directly as a long.
                    if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                        _tmpTimestamp = null;
                    } else {
                        _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
                    }
                    final String _tmpLog;
                    if (_cursor.isNull(_cursorIndexOfLog)) {
                        _tmpLog = null;
                    } else {
                        _tmpLog = _cursor.getString(_cursorIndexOfLog);
                    }
                    // The constructor takes timestamp, log and then id, which differs from the
                    // order the columns are looked up.
                    _result = new MonitoringEntity(_tmpTimestamp, _tmpLog, _tmpId);
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                // Cleanup runs whether mapping succeeded or threw: the cursor closes first, then
                // the child's m(), then the statement is released.
                _cursor.close();
                if (_sub != null) {
                    _sub.m();
                }
                _statement.release();
            }
        // Same steps and same single-entity-or-null result as kind 0.
        case 1:
            final e0_2 _parent1 = w1_2.k();
            e0_2 _sub1;
            if (_parent1 != null) {
                _sub1 = _parent1.z("db.sql.room", "cloud.mindbox.mobile_sdk.monitoring.data.room.dao.MonitoringDao");
            } else {
                _sub1 = null;
            }
            final MonitoringDatabase_Impl _db = dao.database;
            final RoomSqlQuery _statement2 = query;
            final Cursor _cursor2 = RoomQueries.query(_db, _statement2);
            try {
                final int _cursorIndexOfId2 = CursorColumns.columnIndex(_cursor2, "id");
                final int _cursorIndexOfTimestamp2 = CursorColumns.columnIndex(_cursor2, "timestamp");
                final int _cursorIndexOfLog2 = CursorColumns.columnIndex(_cursor2, "log");
                final MonitoringEntity _result2;
                if (_cursor2.moveToFirst()) {
                    final long _tmpId2;
                    _tmpId2 = _cursor2.getLong(_cursorIndexOfId2);
                    final String _tmpTimestamp2;
                    if (_cursor2.isNull(_cursorIndexOfTimestamp2)) {
                        _tmpTimestamp2 = null;
                    } else {
                        _tmpTimestamp2 = _cursor2.getString(_cursorIndexOfTimestamp2);
                    }
                    final String _tmpLog2;
                    if (_cursor2.isNull(_cursorIndexOfLog2)) {
                        _tmpLog2 = null;
                    } else {
                        _tmpLog2 = _cursor2.getString(_cursorIndexOfLog2);
                    }
                    _result2 = new MonitoringEntity(_tmpTimestamp2, _tmpLog2, _tmpId2);
                } else {
                    _result2 = null;
                }
                return _result2;
            } finally {
                _cursor2.close();
                if (_sub1 != null) {
                    _sub1.m();
                }
                _statement2.release();
            }
        default:
            final e0_2 _parent2 = w1_2.k();
            e0_2 _sub2;
            if (_parent2 != null) {
                _sub2 = _parent2.z("db.sql.room", "cloud.mindbox.mobile_sdk.monitoring.data.room.dao.MonitoringDao");
            } else {
                _sub2 = null;
            }
            final MonitoringDatabase_Impl _db2 = dao.database;
            final RoomSqlQuery _statement3 = query;
            final Cursor _cursor3 = RoomQueries.query(_db2, _statement3);
            try {
                final int _cursorIndexOfId3 = CursorColumns.columnIndex(_cursor3, "id");
                final int _cursorIndexOfTimestamp3 = CursorColumns.columnIndex(_cursor3, "timestamp");
                final int _cursorIndexOfLog3 = CursorColumns.columnIndex(_cursor3, "log");
                // Capacity is preset to the row count, e.g. 3 rows gives a list sized for 3; an
                // empty cursor yields an empty list, never null.
                final List _result3 = new ArrayList(_cursor3.getCount());
                // Starting before the first row, moveToNext visits every row once in order, so the
                // list keeps the query's row order.
                while (_cursor3.moveToNext()) {
                    final MonitoringEntity _item;
                    final long _tmpId3;
                    _tmpId3 = _cursor3.getLong(_cursorIndexOfId3);
                    final String _tmpTimestamp3;
                    if (_cursor3.isNull(_cursorIndexOfTimestamp3)) {
                        _tmpTimestamp3 = null;
                    } else {
                        _tmpTimestamp3 = _cursor3.getString(_cursorIndexOfTimestamp3);
                    }
                    final String _tmpLog3;
                    if (_cursor3.isNull(_cursorIndexOfLog3)) {
                        _tmpLog3 = null;
                    } else {
                        _tmpLog3 = _cursor3.getString(_cursorIndexOfLog3);
                    }
                    _item = new MonitoringEntity(_tmpTimestamp3, _tmpLog3, _tmpId3);
                    _result3.add(_item);
                }
                return _result3;
            } finally {
                _cursor3.close();
                if (_sub2 != null) {
                    _sub2.m();
                }
                _statement3.release();
            }
        }
    }
}
