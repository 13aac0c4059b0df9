/*
 * Binds one Room entity into a prepared INSERT OR ABORT statement for either the events table or
 * the properties table. The kind is fixed by whichever public constructor is used, and both
 * createQuery and bind branch on it, so the placeholder indices used in bind must follow the
 * column order of the matching query string. Nullable columns get bindNull, and non-null ones get
 * their typed bind. An event's parameters map and a property's value become byte blobs through a
 * type converter that is fetched lazily from the database and cached on the owning DAO.
 */
package analytics.storage

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import ru.tinkoff.events.kit.storage.AnalyticsDatabase_Impl
import ru.tinkoff.events.kit.storage.entities.EventEntity
import ru.tinkoff.events.kit.storage.entities.PropertyEntity
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/**
 * Insert adapter shared by the `events` table (kind 0) and the `properties` table (kind 1).
 */
class EntityInsertAdapter private constructor(
    val kind: Int,
    val owner: Any,
    database: AnalyticsDatabase_Impl,
) : EntityInsertionAdapter(database, 0) {

    /**
     * Properties owner: kind 1, so createQuery gives the 16-column properties insert and bind
     * expects PropertyEntity values.
     */
    constructor(owner: PropertyDao, database: AnalyticsDatabase_Impl) : this(1, owner, database)

    /**
     * Events owner: kind 0, which pairs the 14-column events insert with EventEntity values in
     * bind.
     */
    constructor(owner: EventDaoImpl, database: AnalyticsDatabase_Impl) : this(0, owner, database)

    override fun createQuery(): String {
        // Any kind other than 0 gets the properties query. OR ABORT makes SQLite abort the
        // statement on a constraint conflict rather than replace or ignore the row.
        return if (this.kind == 0) {
            "INSERT OR ABORT INTO `events` (`uuid`,`timestamp`,`name`,`project`,`parameters`,`codegenVersion`,`ssoId`,`sessionStartTime`,`sessionId`,`client`,`clientVersion`,`deviceId`,`sequence`,`clientBundle`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        } else {
            "INSERT OR ABORT INTO `properties` (`uuid`,`timestamp`,`name`,`value`,`op`,`project`,`category`,`schema`,`ssoId`,`sessionStartTime`,`sessionId`,`client`,`clientVersion`,`deviceId`,`sequence`,`clientBundle`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        }
    }

    /**
     * Indices are 1-based and follow createQuery's column list. For kind 0 the value must be an
     * EventEntity, otherwise a PropertyEntity, or the cast throws ClassCastException.
     */
    override fun bind(statement: SupportSQLiteStatement, value: Any) {
        if (this.kind == 0) {
            val ev = value as EventEntity
            val uuid = ev.uuid
            if (uuid == null) statement.bindNull(1) else statement.bindString(1, uuid)
            // timestamp, sessionStartTime and sequence are primitive columns, bound directly and
            // never as NULL.
            statement.bindLong(2, ev.timestamp)
            val name = ev.name
            if (name == null) statement.bindNull(3) else statement.bindString(3, name)
            val project = ev.project
            if (project == null) statement.bindNull(4) else statement.bindString(4, project)

            // Lazily fetch the type converter registered on the database.
            val dao = owner as EventDaoImpl
            // Locking on the DAO means the first bind fetches the converter once and later binds
            // reuse the cached one. If no UserPropertyCodec is registered, the non-null cast below
            // throws.
            val converters = synchronized(dao) {
                if (dao.converters == null) {
                    val db: RoomDatabase = dao.database as AnalyticsDatabase_Impl
                    dao.converters = db.typeConverters.get(UserPropertyCodec::class.java) as UserPropertyCodec?
                }
                dao.converters as UserPropertyCodec
            }

            // Parameters are stored as: entry count, then key and value for each entry.
            val parameters = ev.parameters
            // This stays null when the event has no parameters, so column 5 gets SQL NULL. An
            // empty map instead gives a 4-byte blob holding count 0.
            var parametersBytes: ByteArray? = null
            if (parameters != null) {
                val stream = ByteArrayOutputStream()
                // use closes the DataOutputStream before the buffer is copied out at the end.
                DataOutputStream(stream).use { out ->
                    out.writeInt(parameters.size)
                    for ((key, item) in parameters) {
                        // writeUTF writes a 2-byte length and then modified UTF-8, so key "id"
                        // becomes 00 02 69 64. A key over 65535 encoded bytes throws
                        // UTFDataFormatException, and a non-String key fails the cast.
                        out.writeUTF(key as String)
                        // Each value's bytes follow right after its key, in the codec's own
                        // format.
                        converters.writeValue(out, item)
                    }
                }
                parametersBytes = stream.toByteArray()
            }
            // Column 5 holds the blob with count first, then each key/value pair in map iteration
            // order.
            if (parametersBytes == null) statement.bindNull(5) else statement.bindBlob(5, parametersBytes)

            val codegenVersion = ev.codegenVersion
            if (codegenVersion == null) statement.bindNull(6) else statement.bindString(6, codegenVersion)
            val ssoId = ev.ssoId
            if (ssoId == null) statement.bindNull(7) else statement.bindString(7, ssoId)
            statement.bindLong(8, ev.sessionStartTime)
            val sessionId = ev.sessionId
            if (sessionId == null) statement.bindNull(9) else statement.bindString(9, sessionId)
            val client = ev.client
            if (client == null) statement.bindNull(10) else statement.bindString(10, client)
            val clientVersion = ev.clientVersion
            if (clientVersion == null) statement.bindNull(11) else statement.bindString(11, clientVersion)
            val deviceId = ev.deviceId
            if (deviceId == null) statement.bindNull(12) else statement.bindString(12, deviceId)
            statement.bindLong(13, ev.sequence)
            val clientBundle = ev.clientBundle
            if (clientBundle == null) statement.bindNull(14) else statement.bindString(14, clientBundle)
        } else {
            // Properties branch: 16 placeholders, with value, op and category converted before
            // binding.
            val prop = value as PropertyEntity
            val uuid = prop.uuid
            if (uuid == null) statement.bindNull(1) else statement.bindString(1, uuid)
            statement.bindLong(2, prop.timestamp)
            val name = prop.name
            if (name == null) statement.bindNull(3) else statement.bindString(3, name)

            val dao = owner as PropertyDao
            // Uses the AnalyticsConverters cached on the owning DAO; getDao fills it on first use.
            val converters = PropertyDao.getDao(dao)
            val rawValue = prop.value
            val valueBytes: ByteArray?
            if (rawValue == null) {
                valueBytes = null
            } else {
                val stream = ByteArrayOutputStream()
                // Unlike event parameters, the value is written alone, with no count or key in
                // front.
                DataOutputStream(stream).use { out ->
                    converters.writeValue(out, rawValue)
                }
                valueBytes = stream.toByteArray()
            }
            if (valueBytes == null) statement.bindNull(4) else statement.bindBlob(4, valueBytes)

            PropertyDao.getDao(dao)
            // op is stored as its code string. A null op, or a null code, binds NULL in column 5.
            val opCode = prop.op?.code
            if (opCode == null) statement.bindNull(5) else statement.bindString(5, opCode)
            val project = prop.project
            if (project == null) statement.bindNull(6) else statement.bindString(6, project)

            PropertyDao.getDao(dao)
            // category follows the same rule as op, going into column 7.
            val categoryCode = prop.category?.code
            if (categoryCode == null) statement.bindNull(7) else statement.bindString(7, categoryCode)
            val schema = prop.schema
            if (schema == null) statement.bindNull(8) else statement.bindString(8, schema)
            val ssoId = prop.ssoId
            if (ssoId == null) statement.bindNull(9) else statement.bindString(9, ssoId)
            statement.bindLong(10, prop.sessionStartTime)
            val sessionId = prop.sessionId
            if (sessionId == null) statement.bindNull(11) else statement.bindString(11, sessionId)
            val client = prop.client
            if (client == null) statement.bindNull(12) else statement.bindString(12, client)
            val clientVersion = prop.clientVersion
            if (clientVersion == null) statement.bindNull(13) else statement.bindString(13, clientVersion)
            val deviceId = prop.deviceId
            if (deviceId == null) statement.bindNull(14) else statement.bindString(14, deviceId)
            statement.bindLong(15, prop.sequence)
            val clientBundle = prop.clientBundle
            if (clientBundle == null) statement.bindNull(16) else statement.bindString(16, clientBundle)
        }
    }
}
