/*
 * Adapts one object, stored in target and cast on every call, to many unrelated callback and
 * helper interfaces. These cover Room-backed analytics storage, WebView message listening and
 * settings, ContentInfo building, reflection descriptor visitors, HTTP and Volley callbacks, ID3
 * tag peeking, disk-cache commits and digest updates. The constructor that ran decides what target
 * is, and only the methods that cast to that type can succeed; the rest throw at the cast. The
 * storage methods share one order: map entities, check the thread, begin a transaction, mark it
 * successful, then end it in finally.
 */
package app.bridge

import accessibility.ViewCommand
import android.content.ClipData
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.M_2
import androidx.recyclerview.widget.RecyclerView
import bodies.RawBody
import boundary.BoundaryCasts
import callbacks.PeerFactory
import callbacks.ResourceListener
import callbacks.ResourceOwner
import com.android.volley.Response
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.b0_2
import com.google.android.material.behavior.SwipeDismissBehavior
import compat.ContentInfoBuilders
import contentinfo.PlatformContentInfo
import continuations.ResponseContinuation
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.DBUtil
import descriptorimpl.ConstructorDesc
import descriptorimpl.GetterDesc
import descriptorimpl.PropertyDesc
import descriptorimpl.SetterDesc
import descriptors.ClassDesc
import descriptors.DescriptorVisitor
import descriptors.FunctionDesc
import diskcache.CacheEntry
import diskcache.DiskCache
import diskcache.Snapshot
import events.AnalyticsEvent
import events.PropertyEvent
import extractor.PeekableInput
import holders.ValueHolder
import http.CallFuture
import http.HttpCall
import http.HttpCallback
import http.HttpResponse
import http.ValueConverter
import io.sentry.D2_2
import io.sentry.android.core.C_2
import io.sentry.e0_2
import io.sentry.w1_2
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.InvocationHandler
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Optional
import js.JsMessageHandler
import lazyjava.JavaPackagePart
import leaks.LeakReporter
import leaks.RefCountedValue
import logging.Logs
import lookup.LookupOrigin
import mapping.EventMapper
import mapping.PropertyMapper
import media.MetadataBundle
import messaging.MessagePayload
import metadata.FramePredicate
import metadata.TagDecoder
import options.DigestKeyUpdater
import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import org.json.JSONObject
import packages.PackageProvider
import app.deferred.RoomStatementPool
import persistence.CacheEditor
import app.analytics.CommonParameters
import records.SendableRow
import reflection.DeclarationContainer
import reflection.FunctionImpl
import reflection.MutableProperty0Impl
import reflection.MutableProperty1Impl
import reflection.MutableProperty2Impl
import reflection.Property0Impl
import reflection.Property1Impl
import reflection.Property2Impl
import reflection.ReflectionInternalError
import reflectjava.ReflectJavaClass
import resources.ResourceHandle
import ru.tinkoff.events.kit.storage.AnalyticsDatabase
import ru.tinkoff.events.kit.storage.AnalyticsDatabase_Impl
import ru.tinkoff.events.kit.storage.entities.EventEntity
import ru.tinkoff.events.kit.storage.entities.PropertyEntity
import storage.DeleteAllStatement
import analytics.storage.EntityInsertAdapter
import analytics.storage.EventStorage
import storage.ListInsertAdapter
import util.CollectionUtils
import util.ListUtils

class ProxyAdapter :
  WebMessageListenerBoundaryInterface,
  DigestKeyUpdater,
  ViewCommand,
  Response.Listener<JSONObject>,
  EventStorage,
  ResourceListener,
  LeakReporter,
  DescriptorVisitor<Any, Unit>,
  HttpCallback,
  ValueConverter,
  androidx.core.view.c_2,
  androidx.activity.result.b_2<Any?>,
  b0_2 {

  /**
   * Every method casts this to the type it expects, so a mismatch throws at the cast rather than
   * later.
   */
  var target: Any? = null

  constructor(target: Any?) {
    this.target = target
  }

  constructor(container: DeclarationContainer) {
    this.target = container
  }

  /**
   * Kind 19 yields the scratch buffer that readId3Tag casts to RoomStatementPool and peeks
   * ten-byte headers into. Any kind other than 19, 20 or 27 yields the four-byte ByteBuffer that
   * updateDigest fills with one int.
   */
  constructor(kind: Int) {
    this.target = when (kind) {
      19 -> RoomStatementPool(10)
      20 -> HashSet<Any>()
      27 -> HashMap<Any, Any>()
      else -> ByteBuffer.allocate(4)
    }
  }

  /**
   * Starts a ContentInfo builder that n, o and setExtras adjust; a() builds from it, so those
   * setters must run before a().
   */
  constructor(data: ClipData, source: Int) {
    target = ContentInfoBuilders.newBuilder(data, source)
  }

  /**
   * Leaves target null, and casting null to the non-null types below throws, so with this
   * constructor only code that never reads target, such as getSupportedFeatures, can run.
   */
  constructor()

  /**
   * Completes the pending edit and then reads the committed entry back as a Snapshot.
   */
  fun acquireCacheEntry(): Snapshot? {
    val editor = target as CacheEditor
    val cache = (editor.cache as DiskCache)
    // Commit and lookup run under one lock on the cache, so code synchronized on the same cache
    // cannot run between finishing the edit and reading the entry by its key.
    val snapshotData = synchronized(cache) {
      editor.complete(true)
      cache.get((editor.entry as CacheEntry).key)
    }
    var result: Snapshot? = null
    // A missing entry returns null rather than an empty Snapshot.
    if (snapshotData != null) {
      result = (Snapshot(snapshotData))
    }
    return result
  }

  /**
   * Peeks over a run of consecutive ID3 tags at the current read point, fully decoding only the
   * first one and only stepping over the rest. Afterwards the peek position sits just past all of
   * them. For example, tags with size fields 100 and 50 give peekedBytes = 110 + 60 = 170. The
   * result is null when the first header is not a tag.
   */
  fun readId3Tag(input: PeekableInput, framePredicate: FramePredicate?): MetadataBundle? {
    val scratch = target as RoomStatementPool
    var metadata: MetadataBundle? = null
    var peekedBytes = 0
    while (true) {
      try {
        // 10-byte tag header
        input.peekFully(scratch.data, 0, 10, false)
      } catch (eof: EOFException) {
        // Fewer than ten bytes left ends the scan; if this happens on the first pass, peekedBytes
        // stays 0 and the result is null.
        break
      }
      // Rewinds the scratch buffer, because the previous pass's reads advanced it past the header.
      scratch.setPosition(0)
      // 0x494433 is "ID3"
      if (scratch.readUnsignedInt24() != 4801587) {
        // A non-tag header ends the scan; its bytes were only peeked, so they remain for the
        // caller.
        break
      }
      // In the ID3v2 header layout this skips the two version bytes and the flags byte, leaving
      // the four-byte size field.
      scratch.skipBytes(3)
      val tagLength = scratch.readSynchSafeInt()
      // The size field excludes the ten-byte header, so it is added back to get the whole tag's
      // span.
      val totalLength = tagLength + 10
      if (metadata == null) {
        val tagBytes = ByteArray(totalLength)
        // The decoder receives the complete tag, header included, so the already-peeked header is
        // copied in front of the body.
        System.arraycopy(scratch.data, 0, tagBytes, 0, 10)
        input.peekFully(tagBytes, 10, tagLength, false)
        metadata = TagDecoder(framePredicate).decode(totalLength, tagBytes)
      } else {
        // Later tags are skipped without decoding; only their length counts.
        input.advancePeekPosition(tagLength, false)
      }
      peekedBytes += totalLength
    }
    // Resets and re-advances so the final position is exactly peekedBytes, however many peeks were
    // made along the way.
    input.peekPosition = 0
    input.advancePeekPosition(peekedBytes, false)
    return metadata
  }

  fun removeRecyclerChild(index: Int) {
    val recyclerView = target as RecyclerView
    val childAt = recyclerView.getChildAt(index)
    // getChildAt returns null for an index outside the children, so the per-child cleanup is
    // skipped, but removeViewAt still runs.
    if (childAt != null) {
      RecyclerView.J(childAt)
      childAt.clearAnimation()
    }
    recyclerView.removeViewAt(index)
  }

  /**
   * Resolves a nested class by recursing up its declaring classes and then walking back down
   * through inner scopes. For A.B.C, A is found in its package, then B in A's inner scope, then C
   * in B's. A top-level class is looked up in the first package fragment of its parent name.
   */
  fun findOuterClassDescriptor(javaClass: ReflectJavaClass): ClassDesc? {
    val fqName = javaClass.fqName()
    val declaringClass = javaClass.klass.declaringClass
    var found: ClassDesc? = null
    val outerClass: ReflectJavaClass? = if (declaringClass != null) ReflectJavaClass(declaringClass) else null
    if (outerClass != null) {
      val outerDescriptor = findOuterClassDescriptor(outerClass)
      val scope = outerDescriptor?.innerScope()
      val classifier = scope?.findClassifier(javaClass.shortName(), LookupOrigin.FROM_JAVA_LOADER)
      // If the outer class fails to resolve or the classifier is not a ClassDesc, found is still
      // null here.
      return if (classifier is ClassDesc) classifier else found
    }
    val parentName = fqName.parent()
    // Only the first fragment returned for the parent package is searched; with none, the result
    // is null.
    val packagePart = CollectionUtils.firstOrNull((target as PackageProvider).fragmentsFor(parentName)) as JavaPackagePart?
    if (packagePart != null) {
      val classScope = packagePart.scope.javaScope
      found = classScope.findClass(javaClass.shortName(), javaClass)
    }
    return found
  }

  /**
   * These three setters forward directly to the WebView settings boundary held in target.
   */
  fun setForceDark2(forceDark: Int) {
    (target as WebSettingsBoundaryInterface).setForceDark(forceDark)
  }

  fun setForceDarkStrategy() {
    (target as WebSettingsBoundaryInterface).setForceDarkBehavior(2)
  }

  fun setPaymentRequestEnabled2(enabled: Boolean) {
    (target as WebSettingsBoundaryInterface).setPaymentRequestEnabled(enabled)
  }

  /**
   * Builds the ContentInfo from the builder in its current state, so it reflects only setter calls
   * made before it.
   */
  override fun a(): androidx.core.view.f_2 {
    return androidx.core.view.f_2(PlatformContentInfo((target as ContentInfo.Builder).build()))
  }

  /**
   * Takes the oldest entry from fragmentManager.F and delivers the result to the fragment that c.d
   * finds under that entry's a, passing the entry's b, the result code and result.b to t.
   */
  override fun b(o: Any?) {
    val result = o as androidx.activity.result.a_2
    val fragmentManager = target as M_2
    val launchedInfo = fragmentManager.F.pollFirst() as androidx.fragment.app.H?
    if (launchedInfo == null) {
      C_2.u("FragmentManager", "No IntentSenders were started for $this")
    } else {
      val who = launchedInfo.a
      val fragment = fragmentManager.c.d(who)
      // An entry whose key no longer resolves is logged and the result dropped.
      if (fragment == null) {
        C_2.u(
          "FragmentManager",
          "Intent Sender result delivered for unknown Fragment $who",
        )
      } else {
        val resultCode = result.a
        fragment.t(launchedInfo.b, resultCode, result.b)
      }
    }
  }

  /**
   * When x accepts the view, it is moved a full width off to one side and made transparent, and
   * true is returned; otherwise the view is untouched.
   */
  override fun canSwipeDismiss(view: View): Boolean {
    val behavior = target as SwipeDismissBehavior<*>
    val canDismiss = behavior.x(view)
    if (canDismiss) {
      val isRtl = view.layoutDirection == 1
      val swipeDirection = behavior.d
      view.offsetLeftAndRight(
        if (swipeDirection == 0 && isRtl || swipeDirection == 1 && !isRtl) -view.width else view.width,
      )
      view.alpha = 0.0f
      return true
    } else {
      return false
    }
  }

  override fun updateDigest(keyBytes: ByteArray, value: Any?, digest: MessageDigest) {
    // A null value leaves the digest completely untouched, not even adding the key bytes.
    val integer = value as Int?
    if (integer != null) {
      digest.update(keyBytes)
      // The buffer is shared by every call on this adapter, so the lock keeps concurrent callers
      // from interleaving the reset and the write.
      synchronized(target as ByteBuffer) {
        val buffer = (target as ByteBuffer)
        val buff = buffer as Buffer
        // putInt advances the position, so without this reset a second call would overflow the
        // four-byte buffer. The int goes in big-endian, so 1 adds bytes 00 00 00 01.
        buff.position(0)
        digest.update(buffer.putInt(integer).array())
      }
    }
  }

  /**
   * The getter, setter and constructor visitors all route here as well, so each of those
   * descriptors also yields a FunctionImpl over the same container.
   */
  override fun createPropertyInstance(descriptor: FunctionDesc, data: Unit): Any {
    return FunctionImpl(target as DeclarationContainer, descriptor)
  }

  /**
   * Settles the future with the response; completeExceptionally2 settles the same future with the
   * error instead.
   */
  override fun complete2(call: HttpCall, response: HttpResponse) {
    (target as CallFuture).complete(response)
  }

  /**
   * Maps every event to an entity before opening the transaction, so a mapping failure leaves the
   * database untouched.
   */
  override fun insertProperties(properties: ArrayList<PropertyEvent>) {
    val dao = (target as AnalyticsDatabase).propertyDao()
    val list = ArrayList<PropertyEntity>(ListUtils.sizeOrDefault(properties, 10))
    val iterator = properties.iterator()
    while (iterator.hasNext()) {
      val entity = PropertyMapper.toEntity(iterator.next())
      list.add(entity)
    }
    // z is called only when w1_2.k() returns non-null. Its result receives a(D2_2.OK) only after
    // the transaction is marked successful, and m() on every exit.
    val parentSpan = w1_2.k()
    var span: e0_2? = null
    if (parentSpan != null) {
      span = parentSpan.z("db.sql.room", "ru.tinkoff.events.kit.storage.PropertyDao")
    }
    val database = dao.db as AnalyticsDatabase_Impl
    // Runs before beginTransaction, so a call from the main thread fails before any transaction is
    // opened.
    database.assertNotMainThread()
    database.beginTransaction()
    try {
      (dao.listInsertAdapter as ListInsertAdapter).insertAll(list)
      database.setTransactionSuccessful()
      if (span != null) {
        span.a(D2_2.OK)
      }
    } finally {
      // endTransaction commits only when setTransactionSuccessful ran; an exception from insertAll
      // rolls back the whole batch.
      database.endTransaction()
      if (span != null) {
        span.m()
      }
    }
  }

  /**
   * Reports the two message features this listener accepts to the WebView side.
   */
  override fun getSupportedFeatures(): Array<String> {
    return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
  }

  override fun createPropertyDelegate(descriptor: GetterDesc, data: Unit): Any {
    return createPropertyInstance(descriptor, data)
  }

  override fun lookupOptional(value: Any?): Any? {
    val body = value as RawBody
    // A null from the wrapped converter becomes an empty Optional rather than null.
    return Optional.ofNullable((target as ValueConverter).lookupOptional(body))
  }

  /**
   * Reads the oldest stored events and properties together, up to limit rows in total, and turns
   * each row back into an AnalyticsEvent or PropertyEvent.
   */
  @Throws(IOException::class)
  override fun queryRecentSendables(limit: Int): List<Any> {
    val dao = (target as AnalyticsDatabase).sendableDao()
    val parentSpan = w1_2.k()
    var span: e0_2? = null
    if (parentSpan != null) {
      span = parentSpan.z("db.sql.room", "ru.tinkoff.events.kit.storage.SendableDao")
    }
    // Event rows are tagged 1 and property rows 2. Columns a table lacks are selected as NULL, so
    // both halves share the same 19 columns. The union is sorted by timestamp before the limit
    // applies.
    val query = RoomSQLiteQuery.acquire(
      1,
      "\n        SELECT\n            1 AS type,\n            uuid,\n            timestamp,\n            name,\n            project,\n            parameters,\n            NULL AS value,\n            NULL AS op,\n            NULL AS category,\n            NULL AS schema,\n            ssoId,\n            sessionStartTime,\n            sessionId,\n            client,\n            clientVersion,\n            deviceId,\n            codegenVersion,\n            sequence,\n            clientBundle\n        FROM events\n        UNION\n        SELECT\n            2 AS type,\n            uuid,\n            timestamp,\n            name,\n            project,\n            NULL AS parameters,\n            value,\n            op,\n            category,\n            schema,\n            ssoId,\n            sessionStartTime,\n            sessionId,\n            client,\n            clientVersion,\n            deviceId,\n            NULL AS codegenVersion,\n            sequence,\n            clientBundle\n        FROM properties\n        ORDER BY timestamp\n        LIMIT ?\n        ",
    )
    // The limit spans both tables; with limit 20 and 15 older events, at most 5 properties are
    // returned.
    query.bindLong(1, limit.toLong())
    val database = dao.db as AnalyticsDatabase_Impl
    database.assertNotMainThread()
    database.beginTransaction()
    val list: ArrayList<SendableRow>
    try {
      val cursor: Cursor = DBUtil.query(database, query)
      try {
        list = ArrayList<SendableRow>(cursor.count)
        while (cursor.moveToNext()) {
          // The indices follow the SELECT column order, so reordering the query's columns requires
          // changing every index here.
          val type = cursor.getInt(0)
          val uuid = if (cursor.isNull(1)) null else cursor.getString(1)
          val timestamp = cursor.getLong(2)
          val name = if (cursor.isNull(3)) null else cursor.getString(3)
          val project = if (cursor.isNull(4)) null else cursor.getString(4)
          val parametersBlob = if (cursor.isNull(5)) null else cursor.getBlob(5)
          // Property rows reach the converter with a null blob.
          val parameters = dao.converters().toParameters(parametersBlob)
          val valueBlob = if (cursor.isNull(6)) null else cursor.getBlob(6)
          val codec = dao.converters()
          // The value is decoded only when present; a null from readValue throws
          // IllegalArgumentException.
          val value: Serializable? = if (valueBlob == null) {
            null
          } else {
            DataInputStream(ByteArrayInputStream(valueBlob)).use { stream ->
              requireNotNull(codec.readValue(stream))
            }
          }
          val opText = if (cursor.isNull(7)) null else cursor.getString(7)
          val op = dao.converters().toOperation(opText)
          val categoryText = if (cursor.isNull(8)) null else cursor.getString(8)
          val category = dao.converters().toCategory(categoryText)
          val schema = if (cursor.isNull(9)) null else cursor.getString(9)
          val ssoId = if (cursor.isNull(10)) null else cursor.getString(10)
          val sessionStartTime = cursor.getLong(11)
          val sessionId = if (cursor.isNull(12)) null else cursor.getString(12)
          val client = if (cursor.isNull(13)) null else cursor.getString(13)
          val clientVersion = if (cursor.isNull(14)) null else cursor.getString(14)
          val deviceId = if (cursor.isNull(15)) null else cursor.getString(15)
          val codegenVersion = if (cursor.isNull(16)) null else cursor.getString(16)
          val sequence = cursor.getLong(17)
          val clientBundle = if (cursor.isNull(18)) null else cursor.getString(18)
          // The constructor order differs from the column order: codegenVersion and sequence come
          // before ssoId.
          list.add(
            SendableRow(
              type, uuid, timestamp, name, project, parameters, value, op, category, schema,
              codegenVersion, sequence, ssoId, sessionStartTime, sessionId, client, clientVersion,
              deviceId, clientBundle,
            ),
          )
        }
        database.setTransactionSuccessful()
        if (span != null) {
          span.a(D2_2.OK)
        }
      } finally {
        // The cursor and query are released before the transaction ends, on both success and
        // failure.
        cursor.close()
        query.release()
      }
    } finally {
      database.endTransaction()
      if (span != null) {
        span.m()
      }
    }
    // Conversion happens after the transaction is closed, so a malformed row throws without
    // affecting the database.
    val results = ArrayList<Any>(ListUtils.sizeOrDefault(list, 10))
    for (row in list) {
      val item: Any
      if (row.type != 1) {
        if (row.type != 2) {
          // Any tag other than 1 or 2 throws.
          throw IllegalStateException()
        }
        // Property rows must carry value, op and category; a null throws NullPointerException.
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
        val payload = android.support.v4.media.session.p_2(row.name, row.project, parameters)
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
        item = AnalyticsEvent(payload, row.codegenVersion, row.uuid, row.timestamp, commonParameters)
      }
      results.add(item)
    }
    return results
  }

  /**
   * Stores a single event, using the same transaction and tracing order as the batch inserts.
   */
  override fun insertEvent(event: AnalyticsEvent) {
    val dao = (target as AnalyticsDatabase).eventDao()
    val entity: EventEntity = EventMapper.toEntity(event)
    val parentSpan = w1_2.k()
    var span: e0_2? = null
    if (parentSpan != null) {
      span = parentSpan.z("db.sql.room", "ru.tinkoff.events.kit.storage.EventDao")
    }
    val database = dao.db as AnalyticsDatabase_Impl
    database.assertNotMainThread()
    database.beginTransaction()
    try {
      (dao.insertAdapter as EntityInsertAdapter).insert(entity)
      database.setTransactionSuccessful()
      if (span != null) {
        span.a(D2_2.OK)
      }
    } finally {
      database.endTransaction()
      if (span != null) {
        span.m()
      }
    }
  }

  override fun createDelegateInstance(descriptor: SetterDesc, data: Unit): Any {
    return createPropertyInstance(descriptor, data)
  }

  override fun onReleased(handle: ResourceHandle) {
    (target as ResourceOwner)
  }

  override fun n(uri: Uri?) {
    // n, o and setExtras each change the builder that a() later builds from.
    ContentInfoBuilders.setLinkUri(target as ContentInfo.Builder, uri)
  }

  override fun o(source: Int) {
    ContentInfoBuilders.setSource(target as ContentInfo.Builder, source)
  }

  /**
   * Unwraps a WebView message and hands string data, with the sender's origin, to the
   * JsMessageHandler held in the target ValueHolder.
   */
  override fun onPostMessage(
    view: WebView,
    message: InvocationHandler,
    sourceOrigin: Uri,
    isMainFrame: Boolean,
    replyProxy: InvocationHandler,
  ) {
    val messageBoundary =
      BoundaryCasts.castTo(WebMessageBoundaryInterface::class.java, message) as WebMessageBoundaryInterface
    val ports = messageBoundary.getPorts()
    // Each port is wrapped in its own ValueHolder at the same index.
    val portHolders = arrayOfNulls<ValueHolder>(ports.size)
    for (index in ports.indices) {
      val portHandler = ports[index]
      val holder = ValueHolder(12, false)
      holder.value =
        BoundaryCasts.castTo(WebMessagePortBoundaryInterface::class.java, portHandler) as WebMessagePortBoundaryInterface
      portHolders[index] = holder
    }
    val payload: MessagePayload?
    if (WebFeatures.messagePayload.isSupported()) {
      val payloadBoundary =
        BoundaryCasts.castTo(
          WebMessagePayloadBoundaryInterface::class.java,
          messageBoundary.getMessagePayload(),
        ) as WebMessagePayloadBoundaryInterface
      val type = payloadBoundary.getType()
      payload = if (type != 0) {
        if (type != 1) {
          // Any other type gives no payload, so the message is silently dropped.
          null
        } else {
          MessagePayload(payloadBoundary.getAsArrayBuffer())
        }
      } else {
        MessagePayload(5, payloadBoundary.getAsString())
      }
    } else {
      // Without the feature, the older getData string path is used.
      payload = MessagePayload(5, messageBoundary.getData())
    }
    if (payload != null) {
      val replyBoundary: IsomorphicObjectBoundaryInterface = BoundaryCasts.castTo(
        JsReplyProxyBoundaryInterface::class.java,
        replyProxy,
      ) as JsReplyProxyBoundaryInterface
      val peer =
        replyBoundary.getOrCreatePeer(PeerFactory(2, replyBoundary)) as ReplyProxy
      val listenerHolder = target as ValueHolder
      val dataType = payload.type
      // Only payloads whose type is 0 reach the handler; any other type throws
      // IllegalStateException.
      if (dataType != 0) {
        val errorMessage = StringBuilder("Wrong data accessor type detected. ")
          .append(if (dataType != 0) (if (dataType != 1) "Unknown" else "ArrayBuffer") else "String")
          .append(" expected, but got ")
          .append("String")
          .toString()
        throw IllegalStateException(errorMessage)
      }
      val origin = sourceOrigin.toString()
      (listenerHolder.value as JsMessageHandler).handleMessage(payload.data as String, origin)
    }
  }

  /**
   * Resumes the waiting continuation with the JSON serialized as text.
   */
  override fun onResponse(response: JSONObject) {
    val text = response.toString()
    (target as ResponseContinuation).resume(text)
  }

  /**
   * Logs a warning when a reference-counted value is finalized without being closed.
   */
  override fun onFinalized(reference: RefCountedValue, stackTrace: Throwable?) {
    (target as io.sentry.hints.i)
    val value = reference.value()
    val typeName: String
    if (value != null) {
      typeName = value.javaClass.name
    } else {
      typeName = "<value is null>"
    }
    // Prints both identity hashes in hex, followed by the value's class name or a null
    // placeholder, and the stack trace text, or an empty string when none was captured.
    Logs.warn(
      "Fresco",
      "Finalized without closing: %x %x (type = %s).\nStack:\n%s",
      System.identityHashCode(this),
      System.identityHashCode(reference),
      typeName,
      if (stackTrace == null) "" else Log.getStackTraceString(stackTrace),
    )
  }

  /**
   * Stores a single property in its own transaction.
   */
  override fun insertProperty(property: PropertyEvent) {
    val dao = (target as AnalyticsDatabase).propertyDao()
    val entity: PropertyEntity = PropertyMapper.toEntity(property)
    val parentSpan = w1_2.k()
    var span: e0_2? = null
    if (parentSpan != null) {
      span = parentSpan.z("db.sql.room", "ru.tinkoff.events.kit.storage.PropertyDao")
    }
    val database = dao.db as AnalyticsDatabase_Impl
    database.assertNotMainThread()
    database.beginTransaction()
    try {
      (dao.insertAdapter as EntityInsertAdapter).insert(entity)
      database.setTransactionSuccessful()
      if (span != null) {
        span.a(D2_2.OK)
      }
    } finally {
      database.endTransaction()
      if (span != null) {
        span.m()
      }
    }
  }

  override fun r(name: String): String {
    // Maps a direct event name through the UI manager module.
    return (target as UIManagerModule).resolveCustomDirectEventName(name)
  }

  override fun checkTarget() {
    (target as io.sentry.hints.i)
  }

  override fun setExtras(bundle: Bundle?) {
    ContentInfoBuilders.setExtras(target as ContentInfo.Builder, bundle)
  }

  override fun onRecycled(handle: ResourceHandle) {
    (target as ResourceOwner)
  }

  /**
   * Picks the property implementation from mutability and receiver count. For example, a read-only
   * extension property declared inside a class has both receivers, giving 2 and Property2Impl.
   */
  override fun createPropertyImpl(descriptor: PropertyDesc, data: Unit): Any {
    val receiverCount = (if (descriptor.dispatchReceiver != null) 1 else 0) +
      (if (descriptor.extensionReceiver != null) 1 else 0)
    val isVar = descriptor.isVar
    val container = target as DeclarationContainer
    if (isVar) {
      if (receiverCount == 0) {
        return MutableProperty0Impl(container, descriptor)
      }
      if (receiverCount == 1) {
        return MutableProperty1Impl(container, descriptor)
      }
      if (receiverCount == 2) {
        return MutableProperty2Impl(container, descriptor)
      }
    } else {
      if (receiverCount == 0) {
        return Property0Impl(container, descriptor)
      }
      if (receiverCount == 1) {
        return Property1Impl(container, descriptor)
      }
      if (receiverCount == 2) {
        return Property2Impl(container, descriptor)
      }
    }
    throw ReflectionInternalError("Unsupported property: $descriptor")
  }

  override fun completeExceptionally2(call: HttpCall, error: Throwable) {
    (target as CallFuture).completeExceptionally(error)
  }

  /**
   * Batch counterpart of insertEvent: maps all events first, then inserts the list in one
   * transaction.
   */
  override fun insertEvents(events: ArrayList<AnalyticsEvent>) {
    val dao = (target as AnalyticsDatabase).eventDao()
    val list = ArrayList<EventEntity>(ListUtils.sizeOrDefault(events, 10))
    val iterator = events.iterator()
    while (iterator.hasNext()) {
      val entity = EventMapper.toEntity(iterator.next())
      list.add(entity)
    }
    val parentSpan = w1_2.k()
    var span: e0_2? = null
    if (parentSpan != null) {
      span = parentSpan.z("db.sql.room", "ru.tinkoff.events.kit.storage.EventDao")
    }
    val database = dao.db as AnalyticsDatabase_Impl
    database.assertNotMainThread()
    database.beginTransaction()
    try {
      (dao.listInsertAdapter as ListInsertAdapter).insertAll(list)
      database.setTransactionSuccessful()
      if (span != null) {
        span.a(D2_2.OK)
      }
    } finally {
      database.endTransaction()
      if (span != null) {
        span.m()
      }
    }
  }

  /**
   * Empties the events table and then the properties table, each in its own transaction. The pair
   * is not atomic: if the property delete fails, the events stay deleted.
   */
  override fun clearAllData() {
    val analyticsDatabase = target as AnalyticsDatabase
    val eventDao = analyticsDatabase.eventDao()
    val eventParentSpan = w1_2.k()
    var propertySpan: e0_2? = null
    var eventSpan: e0_2? = null
    if (eventParentSpan != null) {
      eventSpan = eventParentSpan.z("db.sql.room", "ru.tinkoff.events.kit.storage.EventDao")
    }
    val eventDatabase = eventDao.db as AnalyticsDatabase_Impl
    eventDatabase.assertNotMainThread()
    // The statement is acquired before the transaction begins and released only after it ends,
    // even on failure.
    val deleteEvents: SharedSQLiteStatement = eventDao.deleteStatement as DeleteAllStatement
    val eventStatement = deleteEvents.acquire()
    eventDatabase.beginTransaction()
    try {
      eventStatement.executeUpdate()
      eventDatabase.setTransactionSuccessful()
      if (eventSpan != null) {
        eventSpan.a(D2_2.OK)
      }
    } finally {
      eventDatabase.endTransaction()
      if (eventSpan != null) {
        eventSpan.m()
      }
      deleteEvents.release(eventStatement)
    }
    // Runs only if the event delete did not throw.
    val propertyDao = analyticsDatabase.propertyDao()
    val propertyParentSpan = w1_2.k()
    if (propertyParentSpan != null) {
      propertySpan = propertyParentSpan.z("db.sql.room", "ru.tinkoff.events.kit.storage.PropertyDao")
    }
    val propertyDatabase = propertyDao.db as AnalyticsDatabase_Impl
    propertyDatabase.assertNotMainThread()
    val deleteProperties: SharedSQLiteStatement = propertyDao.deleteStatement as DeleteAllStatement
    val propertyStatement = deleteProperties.acquire()
    propertyDatabase.beginTransaction()
    try {
      propertyStatement.executeUpdate()
      propertyDatabase.setTransactionSuccessful()
      if (propertySpan != null) {
        propertySpan.a(D2_2.OK)
      }
    } finally {
      propertyDatabase.endTransaction()
      if (propertySpan != null) {
        propertySpan.m()
      }
      deleteProperties.release(propertyStatement)
    }
  }

  override fun onDetached(handle: ResourceHandle) {
    (target as ResourceOwner)
  }

  /**
   * Constructor descriptors also resolve to a FunctionImpl through createPropertyInstance.
   */
  override fun createPropertyWrapper(descriptor: ConstructorDesc, data: Unit): Any {
    return createPropertyInstance(descriptor, data)
  }
}
