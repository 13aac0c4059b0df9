// Stand-in for androidx.sqlite's SupportSQLiteStatement (an AAR, not served), over Android's
// SQLiteStatement: c0 binds null, p a string, A a long, L a blob.
package F0

import android.database.sqlite.SQLiteStatement
import java.io.Closeable

class g_2(private val statement: SQLiteStatement) : Closeable {
  fun c0(index: Int) = statement.bindNull(index)

  fun p(index: Int, value: String) = statement.bindString(index, value)

  fun A(index: Int, value: Long) = statement.bindLong(index, value)

  fun L(index: Int, value: ByteArray) = statement.bindBlob(index, value)

  fun clearBindings() = statement.clearBindings()

  fun executeInsert(): Long = statement.executeInsert()

  fun executeUpdate(): Int = statement.executeUpdateDelete()

  override fun close() = statement.close()
}
