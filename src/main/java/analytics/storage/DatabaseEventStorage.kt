/*
 * Persists analytics events and user properties through Room DAOs and reads them back for
 * delivery. Inserts first map domain objects to entities, then start a child tracing span under
 * the current one, and write inside a transaction that marks the span OK only after it succeeds.
 * queryRecentSendables merges both tables in one UNION query and copies each row into an
 * intermediate ExtendedCommonParameters inside a transaction. It builds DescribedEvent or
 * PropertyEvent objects only after that transaction has ended. clearAllData empties both tables,
 * and delete removes delivered items by uuid.
 */
package analytics.storage

import android.database.Cursor
import app.analytics.CommonParameters
import app.analytics.ExtendedCommonParameters
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.DBUtil
import events.DescribedEvent
import events.EventDescription
import events.PropertyEvent
import io.sentry.ISpan
import io.sentry.Sentry
import io.sentry.SpanStatus
import mapping.EventMapper
import mapping.PropertyMapper
import ru.tinkoff.events.kit.storage.AnalyticsDatabase
import ru.tinkoff.events.kit.storage.AnalyticsDatabase_Impl
import ru.tinkoff.events.kit.storage.entities.EventEntity
import ru.tinkoff.events.kit.storage.entities.PropertyEntity
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.Serializable

/**
 * The analytics client's storage over its database (the EventStorage role of the merged
 * ProxyAdapter). Every call runs off the main thread, each write in one transaction.
 */
internal class DatabaseEventStorage(val target: Any?) : EventStorage {
  /**
   * Mapping runs before the span and transaction are opened, so an exception from EventMapper
   * leaves neither behind. If the insert throws, setTransactionSuccessful is skipped,
   * endTransaction rolls the row back, and the span is finished without the OK status.
   */
  override fun insertEvent(event: DescribedEvent) {
    val dao = (target as AnalyticsDatabase).eventDao()
    val entity: EventEntity = EventMapper.toEntity(event)
    val parentSpan = Sentry.getSpan()
    var span: ISpan? = null
    if (parentSpan != null) {
      span = parentSpan.startChild("db.sql.room", "ru.tinkoff.events.kit.storage.EventDao")
    }
    val database = dao.database as AnalyticsDatabase_Impl
    database.assertNotMainThread()
    database.beginTransaction()
    try {
      (dao.insertAdapter as EntityInsertAdapter).insert(entity)
      database.setTransactionSuccessful()
      if (span != null) {
        span.status = SpanStatus.OK
      }
    } finally {
      database.endTransaction()
      if (span != null) {
        span.finish()
      }
    }
  }
  /**
   * All events are mapped before the span or transaction starts, and insertAll writes them in one
   * transaction, so a rollback drops the whole batch. An empty list still commits an empty
   * transaction and finishes its span with OK.
   */
  override fun insertEvents(events: ArrayList<DescribedEvent>) {
    val dao = (target as AnalyticsDatabase).eventDao()
    val list = ArrayList<EventEntity>(events.size)
    val iterator = events.iterator()
    while (iterator.hasNext()) {
      val entity = EventMapper.toEntity(iterator.next())
      list.add(entity)
    }
    val parentSpan = Sentry.getSpan()
    var span: ISpan? = null
    if (parentSpan != null) {
      span = parentSpan.startChild("db.sql.room", "ru.tinkoff.events.kit.storage.EventDao")
    }
    val database = dao.database as AnalyticsDatabase_Impl
    database.assertNotMainThread()
    database.beginTransaction()
    try {
      (dao.insertAdapter as EntityInsertAdapter).insertAll(list)
      database.setTransactionSuccessful()
      if (span != null) {
        span.status = SpanStatus.OK
      }
    } finally {
      database.endTransaction()
      if (span != null) {
        span.finish()
      }
    }
  }
  /**
   * Follows the same steps as insertEvent, but goes through the property DAO and PropertyMapper,
   * so the span is described with the property DAO's name.
   */
  override fun insertProperty(property: PropertyEvent) {
    val dao = (target as AnalyticsDatabase).propertyDao()
    val entity: PropertyEntity = PropertyMapper.toEntity(property)
    val parentSpan = Sentry.getSpan()
    var span: ISpan? = null
    if (parentSpan != null) {
      span = parentSpan.startChild("db.sql.room", "ru.tinkoff.events.kit.storage.PropertyDao")
    }
    val database = dao.database as AnalyticsDatabase_Impl
    database.assertNotMainThread()
    database.beginTransaction()
    try {
      (dao.insertAdapter as EntityInsertAdapter).insert(entity)
      database.setTransactionSuccessful()
      if (span != null) {
        span.status = SpanStatus.OK
      }
    } finally {
      database.endTransaction()
      if (span != null) {
        span.finish()
      }
    }
  }
  /**
   * If PropertyMapper throws for any item, the method exits before a span or transaction exists,
   * and nothing from the batch is written.
   */
  override fun insertProperties(properties: ArrayList<PropertyEvent>) {
    val dao = (target as AnalyticsDatabase).propertyDao()
    val list = ArrayList<PropertyEntity>(properties.size)
    val iterator = properties.iterator()
    while (iterator.hasNext()) {
      val entity = PropertyMapper.toEntity(iterator.next())
      list.add(entity)
    }
    // A child span is opened only when an active parent span exists. Its status is set to OK only
    // on success, and it is always finished in finally.
    val parentSpan = Sentry.getSpan()
    var span: ISpan? = null
    if (parentSpan != null) {
      span = parentSpan.startChild("db.sql.room", "ru.tinkoff.events.kit.storage.PropertyDao")
    }
    val database = dao.database as AnalyticsDatabase_Impl
    // Throws when called on the main thread, so every caller must be on a background thread.
    database.assertNotMainThread()
    // All entities go in one transaction, so a failure part way inserts none of them.
    database.beginTransaction()
    try {
      (dao.insertAdapter as EntityInsertAdapter).insertAll(list)
      database.setTransactionSuccessful()
      if (span != null) {
        span.status = SpanStatus.OK
      }
    } finally {
      database.endTransaction()
      if (span != null) {
        span.finish()
      }
    }
  }
  /**
   * Returns at most limit stored items in the query's timestamp order. A row of type 1 becomes a
   * DescribedEvent and a row of type 2 a PropertyEvent. With limit 3, events at timestamps 10 and
   * 30 and a property at 20, the result is event, property, event. A limit of 0 returns an empty
   * list, and SQLite treats a negative LIMIT as no limit.
   */
  @Throws(IOException::class)
  override fun queryRecentSendables(limit: Int): List<Any> {
    val dao = (target as AnalyticsDatabase).sendableDao()
    val parentSpan = Sentry.getSpan()
    var span: ISpan? = null
    if (parentSpan != null) {
      span = parentSpan.startChild("db.sql.room", "ru.tinkoff.events.kit.storage.SendableDao")
    }
    // Both halves of the UNION must have the same 19 columns, so each side fills the other's
    // fields with NULL. The literal type column (1 = events, 2 = properties) tells the rows apart.
    // UNION drops rows that are identical in every column. LIMIT applies to the merged,
    // timestamp-ordered result.
    val query = RoomSQLiteQuery.acquire(
      1,
      "\n        SELECT\n            1 AS type,\n            uuid,\n            timestamp,\n            name,\n            project,\n            parameters,\n            NULL AS value,\n            NULL AS op,\n            NULL AS category,\n            NULL AS schema,\n            ssoId,\n            sessionStartTime,\n            sessionId,\n            client,\n            clientVersion,\n            deviceId,\n            codegenVersion,\n            sequence,\n            clientBundle\n        FROM events\n        UNION\n        SELECT\n            2 AS type,\n            uuid,\n            timestamp,\n            name,\n            project,\n            NULL AS parameters,\n            value,\n            op,\n            category,\n            schema,\n            ssoId,\n            sessionStartTime,\n            sessionId,\n            client,\n            clientVersion,\n            deviceId,\n            NULL AS codegenVersion,\n            sequence,\n            clientBundle\n        FROM properties\n        ORDER BY timestamp\n        LIMIT ?\n        ",
    )
    // The limit fills the single ? placeholder, which matches the one argument slot the query was
    // acquired with.
    query.bindLong(1, limit.toLong())
    val database = dao.database as AnalyticsDatabase_Impl
    database.assertNotMainThread()
    database.beginTransaction()
    // Declared outside the try because it is assigned inside it and read after the transaction has
    // ended.
    val list: ArrayList<ExtendedCommonParameters>
    try {
      val cursor: Cursor = DBUtil.query(database, query)
      try {
        list = ArrayList<ExtendedCommonParameters>(cursor.count)
        while (cursor.moveToNext()) {
          // Column indexes follow the SELECT list order. Reordering the query means renumbering
          // every getter below.
          val type = cursor.getInt(0)
          val uuid = cursor.getString(1)
          val timestamp = cursor.getLong(2)
          val name = cursor.getString(3)
          val project = cursor.getString(4)
          val parametersBlob = if (cursor.isNull(5)) null else cursor.getBlob(5)
          // decodeMap also receives null, which happens for every property row because that half
          // of the query selects NULL AS parameters.
          val parameters = dao.converters().decodeMap(parametersBlob)
          val valueBlob = if (cursor.isNull(6)) null else cursor.getBlob(6)
          val codec = dao.converters()
          // Event rows select NULL AS value, so their value stays null and no stream is opened.
          val value: Serializable? = if (valueBlob == null) {
            null
          } else {
            // The stream is closed even when decoding fails. A null decoded value throws
            // IllegalArgumentException.
            DataInputStream(ByteArrayInputStream(valueBlob)).use { stream ->
              requireNotNull(codec.readValue(stream))
            }
          }
          val opText = if (cursor.isNull(7)) null else cursor.getString(7)
          // Event rows pass null here and for category, since they select NULL for both. Turning
          // the stored code text back into an enum is left to UserPropertyCodec.
          val op = UserPropertyCodec.toPropertyOperation(opText)
          val categoryText = if (cursor.isNull(8)) null else cursor.getString(8)
          val category = UserPropertyCodec.toUserPropertyCategory(categoryText)
          val schema = if (cursor.isNull(9)) null else cursor.getString(9)
          val ssoId = if (cursor.isNull(10)) null else cursor.getString(10)
          // These columns come straight from both tables and are read without a NULL check, unlike
          // the nullable ones above and the ones that one half of the query fills with NULL.
          val sessionStartTime = cursor.getLong(11)
          val sessionId = cursor.getString(12)
          val client = cursor.getString(13)
          val clientVersion = cursor.getString(14)
          val deviceId = cursor.getString(15)
          // Only the events half selects codegenVersion, so property rows always get null here.
          val codegenVersion = if (cursor.isNull(16)) null else cursor.getString(16)
          val sequence = cursor.getLong(17)
          val clientBundle = cursor.getString(18)
          // The constructor puts codegenVersion and sequence before ssoId, so the arguments follow
          // its parameter order rather than the column indexes.
          list.add(
            ExtendedCommonParameters(
              type, uuid, timestamp, name, project, parameters, value, op, category, schema,
              codegenVersion, sequence, ssoId, sessionStartTime, sessionId, client, clientVersion,
              deviceId, clientBundle,
            ),
          )
        }
        // Marked successful only after every row has been read. A failure while mapping rows rolls
        // the transaction back.
        database.setTransactionSuccessful()
        if (span != null) {
          span.status = SpanStatus.OK
        }
      } finally {
        // The cursor is closed and the query released before the transaction ends, on success and
        // on failure.
        cursor.close()
        query.release()
      }
    } finally {
      database.endTransaction()
      if (span != null) {
        span.finish()
      }
    }
    // Domain objects are built after the transaction has ended, so errors here leave the database
    // untouched.
    val results = ArrayList<Any>(list.size)
    for (row in list) {
      val item: Any
      // type is the literal from the query. Results keep the order of the rows, so the timestamp
      // ordering from the query carries through to the caller.
      if (row.type != 1) {
        if (row.type != 2) {
          // Any type other than 1 or 2 means the query and this mapping disagree.
          throw IllegalStateException()
        }
        // Property rows must carry value, op and category. A NULL in any of them throws
        // NullPointerException.
        val value = row.value!!
        val op = row.op!!
        val category = row.category!!
        val commonParameters = CommonParameters(
          row.ssoId,
          row.sessionStartTime,
          row.sessionId,
          row.client,
          row.clientVersion,
          row.deviceId,
          row.sequence,
          row.clientBundle,
        )
        // PropertyEvent takes project before name, and uuid and timestamp after schema, so its
        // argument order differs from both the row and EventDescription.
        item = PropertyEvent(
          row.project,
          row.name,
          value,
          op,
          category,
          row.schema,
          row.uuid,
          row.timestamp,
          commonParameters,
        )
      } else {
        // Event rows must carry parameters.
        val parameters = row.parameters!!
        // EventDescription takes name before project.
        val payload = EventDescription(row.name, row.project, parameters)
        val commonParameters = CommonParameters(
          row.ssoId,
          row.sessionStartTime,
          row.sessionId,
          row.client,
          row.clientVersion,
          row.deviceId,
          row.sequence,
          row.clientBundle,
        )
        // codegenVersion is passed through as read and may be null.
        item = DescribedEvent(payload, row.codegenVersion, row.uuid, row.timestamp, commonParameters)
      }
      results.add(item)
    }
    return results
  }
  /**
   * Events and properties are deleted in two separate transactions. If the property delete fails,
   * the events stay deleted.
   */
  override fun clearAllData() {
    val analyticsDatabase = target as AnalyticsDatabase
    val eventDao = analyticsDatabase.eventDao()
    val eventParentSpan = Sentry.getSpan()
    var propertySpan: ISpan? = null
    var eventSpan: ISpan? = null
    if (eventParentSpan != null) {
      eventSpan = eventParentSpan.startChild("db.sql.room", "ru.tinkoff.events.kit.storage.EventDao")
    }
    val eventDatabase = eventDao.database as AnalyticsDatabase_Impl
    eventDatabase.assertNotMainThread()
    // The shared delete statement is compiled once per DAO. acquire hands out that cached
    // statement unless it is already in use.
    val deleteEvents: SharedSQLiteStatement = eventDao.deleteStatement
    val eventStatement = deleteEvents.acquire()
    eventDatabase.beginTransaction()
    try {
      // The count of deleted rows is ignored. An empty table deletes nothing, and the transaction
      // still commits.
      eventStatement.executeUpdate()
      eventDatabase.setTransactionSuccessful()
      if (eventSpan != null) {
        eventSpan.status = SpanStatus.OK
      }
    } finally {
      eventDatabase.endTransaction()
      if (eventSpan != null) {
        eventSpan.finish()
      }
      // The shared statement is returned to its pool only after the transaction has ended, whether
      // or not the delete succeeded.
      deleteEvents.release(eventStatement)
    }
    val propertyDao = analyticsDatabase.propertyDao()
    // The current span is read again, so the property delete gets its own child span, separate
    // from the events one.
    val propertyParentSpan = Sentry.getSpan()
    if (propertyParentSpan != null) {
      propertySpan = propertyParentSpan.startChild("db.sql.room", "ru.tinkoff.events.kit.storage.PropertyDao")
    }
    val propertyDatabase = propertyDao.database as AnalyticsDatabase_Impl
    propertyDatabase.assertNotMainThread()
    // deleteAdapter is held as Any?, hence the cast. PropertyDao builds it with kind 1, which
    // clears the properties table.
    val deleteProperties: SharedSQLiteStatement = propertyDao.deleteAdapter as DeleteStatement
    val propertyStatement = deleteProperties.acquire()
    propertyDatabase.beginTransaction()
    try {
      propertyStatement.executeUpdate()
      propertyDatabase.setTransactionSuccessful()
      if (propertySpan != null) {
        propertySpan.status = SpanStatus.OK
      }
    } finally {
      propertyDatabase.endTransaction()
      if (propertySpan != null) {
        propertySpan.finish()
      }
      deleteProperties.release(propertyStatement)
    }
  }

  /**
   * Deletes by uuid, events first and then properties, with one compiled statement per table. A
   * uuid with no matching row changes nothing, and a repeated uuid deletes nothing the second
   * time. Empty lists execute no DELETE but still commit an empty transaction. No tracing span is
   * opened here.
   */
  override fun delete(events: List<DescribedEvent>, properties: List<PropertyEvent>) {
    val database = target as AnalyticsDatabase
    database.assertNotMainThread()
    // Both deletes go in one transaction, so a failure leaves every item stored.
    database.beginTransaction()
    try {
      // Table names come only from these two literals, and uuids are always bound as parameters,
      // never spliced into the SQL.
      for ((table, uuids) in listOf("events" to events.map { it.uuid }, "properties" to properties.map { it.uuid })) {
        // use closes each compiled statement after its table's loop, also when an update throws.
        database.compileStatement("DELETE FROM $table WHERE uuid = ?").use { statement ->
          for (uuid in uuids) {
            // Rebinding index 1 replaces the previous uuid, so one compiled statement serves every
            // row of its table.
            statement.bindString(1, uuid)
            statement.executeUpdate()
          }
        }
      }
      database.setTransactionSuccessful()
    } finally {
      database.endTransaction()
    }
  }
}
