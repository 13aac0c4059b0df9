/*
 * Gathers standalone helpers: mapping a record into a PropertyEntity, reflective unboxing of
 * inline-class receivers, drawable loading with a themed path and fallbacks, React Native
 * UIManager, EventDispatcher and surface id lookups, timestamp reading from a packet buffer,
 * EditorInfo surrounding text, and space-padded number formats. The only shared mutable state is
 * enabled, which loadDrawable clears and which then sends every later call to the plain resources
 * lookup. getEventDispatcherForTag goes through getEventDispatcher and getUIManager, while
 * unboxReceiverIfNeeded chains getReceiverType, getInlineClass, getInlineClassForDescriptor and
 * getUnboxMethod. The React lookups mostly log soft exceptions and return null or View.NO_ID
 * instead of throwing.
 */
package app.codec

import Ob.a0_2
import Ob.y_2
import R2.E_2
import Ta.C0_2
import Ta.t0_2
import Za.N_2
import Za.X_2
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.view.inputmethod.EditorInfo
import bc.J_2
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactNoCrashSoftException
import com.facebook.react.bridge.ReactSoftExceptionLogger
import com.facebook.react.bridge.UIManager
import com.facebook.react.uimanager.Q_2
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.events.EventDispatcher
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArrayList
import Dd.m_2
import org.json.JSONObject
import ru.tinkoff.events.kit.storage.entities.PropertyEntity

public const val DEFAULT_INT: Int = 0

// Cleared once loading a themed drawable fails with NoClassDefFoundError
@Volatile
@JvmField
public var enabled: Boolean = true

// Returned by readTimestampFromPacket when the packet carries no timestamp
private const val TIME_UNSET: Long = -9223372036854775807L

/**
 * Arguments are positional, eight from the receiver and then eight from its nested i object, so
 * swapping two of the same type still compiles but moves values between properties.
 */
public fun m_2.toPropertyEntity(): PropertyEntity {
  val meta = i
  return PropertyEntity(g, h, b, c, d, a, e, f, meta.g, meta.a, meta.b, meta.c, meta.d, meta.e, meta.f, meta.h)
}

public fun copyToCopyOnWriteList(list: CopyOnWriteArrayList<*>?): CopyOnWriteArrayList<Any?> {
  val copy = ArrayList<Any?>()
  if (list != null) {
    val iterator = list.iterator()
    // The first element is handed to the helper, which yields the exception to throw
    if (iterator.hasNext()) {
      throw v0.a_2.g(iterator)
    }
  }
  return CopyOnWriteArrayList(copy)
}

public fun J_2.asListenableFuture(): q.k_2 {
  val completer = q.i()
  completer.c = q.l_2()
  val future = q.k_2(completer)
  completer.b = future
  completer.a = v0.a_2::class.java
  try {
    M(B0.f_2(completer, 17, this))
    completer.a = "Deferred.asListenableFuture"
  } catch (e: Exception) {
    future.b.k(e)
  }
  return future
}

// Replaces the receiver by its unboxed value when the callable expects an inline class receiver
public fun unboxReceiverIfNeeded(receiver: Any?, descriptor: Za.d_2): Any? {
  // An N_2 passing Ab.g_2.d keeps its receiver as is, before any type lookup or reflection.
  if (descriptor is N_2 && Ab.g_2.d(descriptor as X_2)) {
    return receiver
  }
  val receiverType = getReceiverType(descriptor) ?: return receiver
  val inlineClass = receiverType.getInlineClass() ?: return receiver
  val unboxMethod = inlineClass.getUnboxMethod(descriptor)
  // Calls unbox-impl reflectively; getUnboxMethod throws t0_2 rather than returning when the class
  // lacks it.
  return unboxMethod.invoke(receiver)
}

// Adds the elements of collection to target, keeping target if it already is a LinkedHashSet
public fun <T> mergeCollections(target: Collection<T>?, collection: Collection<T>): Collection<T>? {
  if (collection.isEmpty()) {
    return target
  }
  if (target == null) {
    return collection
  }
  // A LinkedHashSet target is mutated in place, so anyone holding it sees the additions.
  if (target is LinkedHashSet<*>) {
    @Suppress("UNCHECKED_CAST")
    (target as LinkedHashSet<T>).addAll(collection)
    return target
  }
  // Other targets are copied: [1, 2] plus [2, 3] gives a new set [1, 2, 3], first-seen order kept
  // and the duplicate dropped.
  val merged = LinkedHashSet<T>(target)
  merged.addAll(collection)
  return merged
}

public fun Ua.g_2.wrapForInlineClasses(descriptor: Za.v_2, flag: Boolean): Ua.g_2 {
  // Stays unwrapped only if Ab.g_2.a is false, no parameter or return type passes Ab.g_2.c, and
  // the receiver is a Ua.f_2 or its receiver type is absent or fails Ab.g_2.c; everything else is
  // wrapped in Ua.w_2.
  if (!Ab.g_2.a(descriptor)) {
    val parameters = descriptor.s0()
    val hasInlineParameter = parameters.any { Ab.g_2.c(it.type) }
    if (!hasInlineParameter) {
      val returnType = descriptor.D()
      if (returnType == null || !Ab.g_2.c(returnType)) {
        if (this is Ua.f_2) {
          return this
        }
        val receiverType = getReceiverType(descriptor)
        if (receiverType == null || !Ab.g_2.c(receiverType)) {
          return this
        }
      }
    }
  }
  return Ua.w_2(this, descriptor, flag)
}

public fun findByFqName(annotations: ab.h, fqName: xb.c_2): ab.b_2? {
  // The first match by a() wins, so with duplicates the earliest is returned; null when none
  // match.
  for (item in annotations) {
    if (item.a() == fqName) {
      return item
    }
  }
  return null
}

public fun loadDrawable(
  unthemedContext: Context,
  themedContext: Context,
  resId: Int,
  theme: Resources.Theme?,
): Drawable? {
  try {
    if (enabled) {
      return getDrawableWithTheme(themedContext, resId, theme)
    }
  } catch (exception: NoClassDefFoundError) {
    // Clearing the shared flag skips the themed path in every later call; this call goes on to the
    // fallback.
    enabled = false
  } catch (exception: IllegalStateException) {
    // Same-package contexts rethrow; otherwise B.a_2.b loads from the themed context instead of
    // the fallback below.
    if (unthemedContext.packageName == themedContext.packageName) {
      throw exception
    }
    return B.a_2.b(themedContext, resId)
  } catch (exception: Resources.NotFoundException) {
    // falls through to the plain resources lookup
  }
  val fallbackTheme = theme ?: themedContext.theme
  val resources = themedContext.resources
  return C.j_2.a(resources, resId, fallbackTheme)
}

// Always fails for bridgeless contexts
public fun getEventDispatcher(
  reactContext: ReactContext,
  uiManagerType: Int,
): EventDispatcher? {
  if (reactContext.isBridgeless) {
    throw ClassCastException()
  }
  // Passing false lets getUIManager still query a catalyst instance that is present but inactive.
  val uiManager = getUIManager(reactContext, uiManagerType, false)
  if (uiManager == null) {
    ReactSoftExceptionLogger.logSoftException(
      "q1.o",
      ReactNoCrashSoftException(
        "Unable to find UIManager for UIManagerType " + uiManagerType
      ),
    )
    return null
  }
  val eventDispatcher = uiManager.eventDispatcher
  if (eventDispatcher == null) {
    ReactSoftExceptionLogger.logSoftException(
      "q1.o",
        IllegalStateException(
          "Cannot get EventDispatcher for UIManagerType $uiManagerType"
        ),
    )
  }
  return eventDispatcher
}

public fun getEventDispatcherForTag(reactContext: ReactContext, reactTag: Int): EventDispatcher? {
  // E_2.m turns the tag into a UIManager type; a miss is logged once inside getEventDispatcher and
  // again here with the tag.
  val eventDispatcher = getEventDispatcher(reactContext, E_2.m(reactTag))
  if (eventDispatcher == null) {
    ReactSoftExceptionLogger.logSoftException(
        "q1.o",
        IllegalStateException(
            "Cannot get EventDispatcher for reactTag $reactTag"
        ),
    )
  }
  return eventDispatcher
}

// Receiver parameter type, or the owning class type for members
public fun getReceiverType(descriptor: Za.d_2): y_2? {
  val receiverParameter = descriptor.K0()
  val ownerParameter = descriptor.F0()
  if (receiverParameter != null) {
    return receiverParameter.type
  }
  if (ownerParameter != null) {
    // A Za.k_2 gets the type of F0 itself; others use their container's w(), or null if the
    // container is not a Za.f_2.
    if (descriptor is Za.k_2) {
      return ownerParameter.type
    }
    val container = descriptor.q_4()
    val classDescriptor = container as? Za.f_2
    if (classDescriptor != null) {
      return classDescriptor.w()
    }
  }
  return null
}

public fun View.getReactContext(): ReactContext {
  // Only one wrapper layer is removed; a base context that is still not a ReactContext makes the
  // cast throw ClassCastException.
  var context = context
  if (context !is ReactContext && context is ContextWrapper) {
    context = (context as ContextWrapper).baseContext
  }
  return context as ReactContext
}

public fun Context.getSurfaceIdFromContext(): Int {
  if (this is Q_2) {
    return this.b
  }
  return View.NO_ID
}

public fun getSurfaceIdForView(view: View): Int {
  // Such views answer from their own fields, returning rootViewTag only for type 2 and View.NO_ID
  // otherwise, without reading the context.
  if (view is com.facebook.react.uimanager.E_2) {
    // 2 is the Fabric UIManager type
    return if (view.uiManagerType == 2) view.rootViewTag else View.NO_ID
  }
  val reactTag = view.id
  // 1 is the legacy UIManager type
  if (E_2.m(reactTag) == 1) {
    return View.NO_ID
  }
  val context = view.context
  val surfaceId =
    (if (context !is Q_2 && context is ContextWrapper) context.baseContext else context)
      .getSurfaceIdFromContext()
  if (surfaceId == View.NO_ID) {
    ReactSoftExceptionLogger.logSoftException(
      "q1.o",
      IllegalStateException(
        "Fabric View [" + reactTag + "] does not have SurfaceId associated with it"
      ),
    )
  }
  return surfaceId
}

public fun getUIManager(
  reactContext: ReactContext,
  uiManagerType: Int,
  needsCatalystInstance: Boolean,
): UIManager? =
  if (reactContext.isBridgeless) {
    reactContext.getFabricUIManager()
        ?: run {
          ReactSoftExceptionLogger.logSoftException(
              "q1.o",
              ReactNoCrashSoftException(
                  "Cannot get UIManager because the instance hasn't been initialized yet."
              ),
          )
          null
        }
  } else if (!reactContext.hasCatalystInstance()) {
    ReactSoftExceptionLogger.logSoftException(
        "q1.o",
        ReactNoCrashSoftException(
            "Cannot get UIManager because the context doesn't contain a CatalystInstance."
        ),
    )
    null
  } else {
    // An inactive instance is always logged but gives null only when needsCatalystInstance is
    // true; otherwise the instance is queried anyway.
    if (!reactContext.hasActiveReactInstance()) {
      ReactSoftExceptionLogger.logSoftException(
          "q1.o",
          ReactNoCrashSoftException(
              "Cannot get UIManager because the context doesn't contain an active CatalystInstance."
          ),
      )
      if (needsCatalystInstance) {
        return null
      }
    }

    val nullableCatalystInstance =
        reactContext.getCatalystInstance()
    try {
      // 2 is the Fabric UIManager type
      if (uiManagerType != 2) {
        nullableCatalystInstance.getNativeModule(UIManagerModule::class.java)
      } else {
        reactContext.getFabricUIManager()
      }
    } catch (e: IllegalArgumentException) {
      ReactSoftExceptionLogger.logSoftException(
          "q1.o",
          ReactNoCrashSoftException("Cannot get UIManager for UIManagerType: $uiManagerType"),
      )
      // Falls back to UIManagerModule whatever the requested type; this call is outside the try,
      // so its exceptions reach the caller.
      nullableCatalystInstance.getNativeModule(UIManagerModule::class.java)
    }
  }

public fun Class<*>.getUnboxMethod(descriptor: Za.d_2): Method {
  try {
    return getDeclaredMethod("unbox-impl")
  } catch (e: NoSuchMethodException) {
    throw t0_2("No unbox method found in inline class: " + this + " (calling " + descriptor + ")")
  }
}

public fun containsFqName(annotations: ab.h, fqName: xb.c_2): Boolean = annotations.d0(fqName) != null

// Keeps every scope that is neither null nor the shared empty scope
public fun filterNonEmptyScopes(scopes: ArrayList<Hb.n_2?>): Yb.f_2 {
  val result = Yb.f_2()
  for (scope in scopes) {
    if (scope != null && scope !== Hb.m_2.b) {
      result.add(scope)
    }
  }
  return result
}

public fun getDrawableWithTheme(
  context: Context,
  resId: Int,
  activityTheme: Resources.Theme?,
): Drawable? {
  var ctx: Context = context
  // A theme swaps in a k.c_2 wrapper holding it in b, with its resources' configuration passed to
  // a; a null theme uses context directly.
  activityTheme?.let {
    val themedCtx = k.c_2(context)
    themedCtx.b = it
    themedCtx.a(it.resources.configuration)
    ctx = themedCtx
  }
  return g_2.x(ctx, resId)
}

public fun invokePrimary(target: lc.v_2) {
  target.i()
}

public fun invokeSecondary(target: lc.v_2) {
  target.m()
}

/**
 * A missing key gives b9.f_2(null), so absent differs from false; present values go through
 * optBoolean, which turns "yes" or 1 into false and accepts "true" in any letter case.
 */
public fun readOptionalBoolean(json: JSONObject, key: String): b9.a_2 =
  if (json.has(key)) b9.a_2(json.optBoolean(key)) else b9.f_2(null)

// Reads the 33-bit timestamp from the adaptation field of the packet at the given position
public fun readTimestampFromPacket(packet: R6.t_2, position: Int, expectedPid: Int): Long {
  packet.F(position)
  if (packet.a() < 5) {
    return TIME_UNSET
  }
  // A set 0x800000 bit or a mismatched id returns TIME_UNSET; header 0x004120 masks to 0x004100,
  // which shifted gives 0x41 = 65, matching expectedPid 65, and it also has 0x20 set.
  val header = packet.g()
  if ((header and 0x800000) != 0) {
    return TIME_UNSET
  }
  if (((header and 0x1fff00) shr 8) != expectedPid) {
    return TIME_UNSET
  }
  if ((header and 0x20) != 0 && packet.u() >= 7 && packet.a() >= 7 && (packet.u() and 0x10) == 16) {
    val bytes = ByteArray(6)
    packet.e(bytes, 0, 6)
    // Masking with 0xff stops negative bytes from sign-extending; four full bytes plus the fifth's
    // top bit make 8 × 4 + 1 = 33 bits, e.g. bytes 0, 0, 0, 1, 0x80 give (1 shl 1) or 1 = 3.
    return ((bytes[0].toLong() and 0xffL) shl 25) or
        ((bytes[1].toLong() and 0xffL) shl 17) or
        ((bytes[2].toLong() and 0xffL) shl 9) or
        ((bytes[3].toLong() and 0xffL) shl 1) or
        ((bytes[4].toLong() and 0xffL) shr 7)
  }
  return TIME_UNSET
}

public fun putSurroundingText(info: EditorInfo, text: CharSequence?, selectionHead: Int, selectionEnd: Int) {
  if (info.extras == null) {
    info.extras = Bundle()
  }
  // The text is copied, so later edits by the caller are not seen; a null text stores a null entry
  // under the key.
  val builder = if (text != null) SpannableStringBuilder(text) else null
  info.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", builder)
  info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead)
  info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd)
}

// Number format whose shorter variants are padded with spaces up to spacePadding characters
public fun spacePaddedNumberFormat(
  minDigits: Int?,
  maxDigits: Int?,
  spacePadding: Int?,
  setter: pc.a_2,
  name: String,
  withSign: Boolean,
): pc.q_2 {
  // Lengths count the sign as one character; a null minDigits means 1 digit and a null maxDigits
  // means no upper bound.
  val signLength = if (withSign) 1 else 0
  var minLength = (minDigits ?: 1) + signLength
  val maxLength = if (maxDigits != null) maxDigits + signLength else Int.MAX_VALUE
  val padding = spacePadding ?: 0
  val limit = minOf(maxLength, padding)
  if (minLength >= limit) {
    return numberFormat(withSign, setter, name, minLength, maxLength)
  }
  var format = numberFormat(withSign, setter, name, minLength, minLength)
  // Each pass pairs the exact format for the next length with the previous one behind a space:
  // minDigits 1, maxDigits null, spacePadding 3, no sign gives limit 3, so 1 digit gets two
  // spaces, 2 digits one and 3 digits none.
  while (minLength < limit) {
    minLength++
    val longer = numberFormat(withSign, setter, name, minLength, minLength)
    val padded = l_2.b(listOf(pc.q_2(listOf(pc.s_2(" ")), emptyList()), format))
    format = pc.q_2(emptyList(), listOf(longer, padded))
  }
  // Padding beyond maxLength becomes a fixed prefix: maxDigits 2 with spacePadding 4 gives limit 2
  // plus two extra spaces, width 4.
  if (padding > maxLength) {
    val spaces = " ".repeat(padding - maxLength)
    format = l_2.b(listOf(pc.q_2(listOf(pc.s_2(spaces)), emptyList()), format))
  } else if (padding != maxLength) {
    format = pc.q_2(emptyList(), listOf(numberFormat(withSign, setter, name, padding + 1, maxLength), format))
  }
  return format
}

public fun numberFormat(withSign: Boolean, setter: pc.a_2, name: String, minDigits: Int, maxDigits: Int): pc.q_2 {
  val signLength = if (withSign) 1 else 0
  // Lengths passed in include the sign, which the counts given to y_2 subtract, so a signed 3..4
  // becomes 2..3 digits; check throws IllegalStateException when no digit fits, as with maxDigits
  // 1 and a sign.
  check(maxDigits >= signLength + 1)
  return pc.q_2(
    buildList {
      if (withSign) {
        add(pc.s_2("-"))
      }
      add(pc.i(listOf(pc.y_2(minDigits - signLength, maxDigits - signLength, setter, name, withSign))))
    },
    emptyList(),
  )
}

// Java class of the inline class behind this type, or null if it must not be unboxed
public fun y_2.getInlineClass(): Class<*>? {
  val inlineClass = getInlineClassForDescriptor(v().q()) ?: return null
  if (!a0_2.e(this)) {
    return inlineClass
  }
  val underlyingType = Ab.g_2.f(this) ?: return null
  // Where a0_2.e holds, the class survives only if the underlying type from Ab.g_2.f exists and
  // fails both a0_2.e and Wa.i.F.
  if (!a0_2.e(underlyingType) && !Wa.i.F(underlyingType)) {
    return inlineClass
  }
  return null
}

public fun getInlineClassForDescriptor(descriptor: Za.l_2?): Class<*>? {
  if (descriptor is Za.f_2 && Ab.g_2.b(descriptor)) {
    // A matching descriptor without a class throws t0_2 instead of returning null, so a null
    // result here means the descriptor did not match.
    return C0_2.j(descriptor)
      ?: throw t0_2(
        "Class object for the class " + descriptor.name + " cannot be found (classId=" +
          Eb.e_2.f(descriptor as Za.i) + ")"
      )
  }
  return null
}
