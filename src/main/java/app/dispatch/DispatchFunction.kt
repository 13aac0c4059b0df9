/*
 * Bundles many unrelated zero-argument actions into one Function0, where the integer kind picks
 * the branch and the payload is that branch's only input. Each invoke call casts the payload to
 * the type its branch expects and returns that branch's result. A caller must therefore pair every
 * kind with a payload of the matching type, or the cast throws ClassCastException. The branches
 * cover reflection helpers, bitmap decoding with EXIF correction, video encoder format setup,
 * metrics database and HTTP helpers, push-message conversion and coroutine launches. The only
 * state across branches is the two fields, which never change; some branches change their payload,
 * such as clearing an initializer or storing extracted push data on a message.
 */
package app.dispatch

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Build
import androidx.collection.ArrayMap
import androidx.core.graphics.applyCanvas
import androidx.core.graphics.createBitmap
import androidx.core.graphics.drawable.toDrawable
import cloud.mindbox.mindbox_firebase.`MindboxFirebase$convertToMindboxRemoteMessage$pushActionsType$1`
import cloud.mindbox.mobile_sdk.inapp.presentation.actions.PushActivationActivity
import com.google.firebase.messaging.l_2
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import java.io.File
import java.net.URI
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import okio.Path.Companion.toOkioPath
import okio.buffer
import app.di.DependencyContainer
import app.dispatch.LambdaBase
import app.dispatch.SwitchLambda
import cloud.mindbox.mobile_sdk.Mindbox
import app.drm.NotificationPermissionUpdateTask
import app.image.decode.BitmapDecodeTask
import app.image.decode.DecodeDefaults
import app.image.decode.DecodeOutcome
import app.image.decode.ExifInfo
import app.image.decode.ExifSupport
import app.image.decode.ResourceMetadata
import app.image.exif.ExifReader
import app.image.io.ErrorCapturingSource
import app.image.size.ImageSize
import app.image.size.ScaleMode
import app.image.stream.ExifInputStream
import app.image.util.DimensionUtils
import app.logging.SdkLogger
import app.metrics.actions.DisposeAction
import app.metrics.api.StatsApiConfig
import app.metrics.events.MetricsEvent
import app.metrics.lifecycle.Disposable
import app.metrics.storage.AppVersion
import app.metrics.storage.ComponentHolder
import app.metrics.storage.EventsDbHelper
import app.metrics.storage.MetricsEventUuid
import app.metrics.tasks.TaskWrapper
import app.prefs.PreferencesFileProvider
import app.push.PushServiceBridge
import app.push.PushServiceInitTask
import app.push.firebase.FirebaseMessageConverter
import app.push.model.PushMessage
import app.reflect.builtins.StandardFqNames
import app.reflect.classes.LazyTypeReference
import app.reflect.constants.EnumConstantValue
import app.reflect.descriptors.ScopeHolder
import app.reflect.java.AnnotationTargetMapper
import app.reflect.java.JavaAnnotationNames
import app.reflect.java.RetentionAnnotation
import app.reflect.java.TargetAnnotation
import app.reflect.jsr.AnnotationLevels
import app.reflect.jvmbuiltins.BuiltinsHolder
import app.reflect.names.ClassIdentifier
import app.reflect.names.SimpleName
import app.reflect.runtime.ArrayArgument
import app.reflect.runtime.EnumArgument
import app.reflect.serialization.DeclarationHolder
import app.reflect.types.DefaultRefiner
import app.tracking.MethodCallTracker

/**
 * Holds a fixed branch selector and its input, so one class can stand in for many small lambdas;
 * every invoke call re-runs the chosen branch with the same payload.
 */
class DispatchFunction : LambdaBase, Function0<Any?> {
    /**
     * Selects the branch in invoke; values 0 to 28 have their own branches and any other value
     * falls through to the notification-permission branch.
     */
    @JvmField
    val kind: Int

    /**
     * Input for the selected branch, typed as Any? and cast inside each branch, so its real type
     * is fixed by kind alone.
     */
    @JvmField
    val payload: Any?

    constructor(kind: Int, payload: Any?) : super(0) { this.kind = kind; this.payload = payload }
    /**
     * Builds the same kind and payload pair as the first constructor; the error argument is not
     * stored in any field.
     */
    constructor(
        payload: Any?,
        error: Throwable?,
        kind: Int,
    ) : super(0) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * Runs the branch chosen by kind and returns its result: a Unit, a value, or a launched
     * coroutine Job, depending on the branch.
     */
    override fun invoke(): Any? {
        when (kind) {
            // Kinds 0 and 1 wrap the holder in a new accessor on every call, so repeated invokes
            // never return the same instance.
            0 -> return PropertyAccessor(payload as PropertyHolder)
            1 -> return MemberPropertyAccessor(payload as MemberPropertyHolder)
            // Turns each upper bound of the type parameter's descriptor into a TypeReference,
            // keeping the bounds' order.
            2 -> return (payload as TypeParameterReference).descriptor.upperBounds.map { TypeReference(it, null) }
            3 -> return run {
                // The flag result is computed and stored before the init coroutine starts; the
                // launched Job is what this branch returns.
                val appModule = DependencyContainer.appModule
                com.android.volley.o_2.a = cloud.mindbox.mobile_sdk.utils.LoggingExceptionHandler.runCatching(
                    false,
                    SwitchLambda(3, appModule.flagSource)
                ) as Boolean?
                Mindbox.coroutineScope.launch(block = PushServiceInitTask(payload as PushServiceBridge, null))
            }
            4 -> return run {
                // Hash of a name-to-value map, with arrays hashed by content.
                var hash = 0
                for (entry in (payload as Map<*, *>).entries) {
                    val key = entry.key as String
                    val value = entry.value
                    // Each entry adds valueHash xor (127 * keyHash), and the sum does not depend
                    // on entry order; for example, a key with hash 1 and a value with hash 0 adds
                    // 127. A null value throws from the !! call.
                    hash += when (value) {
                        is BooleanArray -> value.contentHashCode()
                        is CharArray -> value.contentHashCode()
                        is ByteArray -> value.contentHashCode()
                        is ShortArray -> value.contentHashCode()
                        is IntArray -> value.contentHashCode()
                        is FloatArray -> value.contentHashCode()
                        is LongArray -> value.contentHashCode()
                        is DoubleArray -> value.contentHashCode()
                        is Array<*> -> value.contentHashCode()
                        else -> value!!.hashCode()
                    } xor (key.hashCode() * 127)
                }
                hash
            }
            5 -> return run {
                // Acts as a one-shot initializer: the first call runs the stored lambda and
                // returns its settings, and any later call finds the initializer null and throws
                // the AssertionError.
                val holder = payload as BuiltinsHolder
                val initializer = holder.initializer
                    ?: throw AssertionError("JvmBuiltins instance has not been initialized properly")
                val settings = initializer.invoke()
                // Clearing the initializer after use releases the lambda and makes a second call
                // fail loudly instead of building a second settings object.
                holder.initializer = null
                settings
            }
            // Calls the holder's scope factory with the default type refiner and returns whatever
            // the factory builds.
            6 -> return ((payload as ScopeHolder).scopeFactory as Function1<Any?, Any?>).invoke(DefaultRefiner)
            7 -> return run {
                val reference = payload as LazyTypeReference
                // Resolves the stored key on every call and returns the resolved class's default
                // type.
                reference.resolver.resolve(reference.key).defaultType()
            }
            8 -> return androidx.lifecycle.J_2.g(payload as androidx.lifecycle.U_2)
            9 -> return run {

                // One Options object is reused for the bounds pass and the real decode, so every
                // field set between the two passes shapes the final decode.
                val options = BitmapFactory.Options()

                val fetchResult = payload as BitmapDecodeTask
                val request = fetchResult.source

                // Wrapping the source records read errors, so they can be rethrown after each
                // BitmapFactory call instead of showing up only as missing bounds or a null
                // bitmap.
                val safeSource = ErrorCapturingSource(request.source())
                val safeBufferedSource = safeSource.buffer()

                // Read only the image bounds first.
                options.inJustDecodeBounds = true
                // peek() reads ahead without consuming the buffer, so the EXIF pass and the full
                // decode both start again from the first byte; any error the wrapper recorded is
                // rethrown right after this call.
                BitmapFactory.decodeStream(safeBufferedSource.peek().inputStream(), null, options)
                (safeSource.exception as Exception?)?.let { throw it }
                options.inJustDecodeBounds = false

                // Read the EXIF orientation only for MIME types that support it.
                val mimeType = options.outMimeType
                // An unknown or unsupported MIME type skips EXIF parsing and yields no rotation
                // and no flip.
                val exifInfo = if (mimeType == null || mimeType !in ExifSupport.supportedMimeTypes) {
                    ExifInfo.NONE
                } else {
                    val exif = ExifReader(ExifInputStream(safeBufferedSource.peek().inputStream()))
                    val orientation = exif.orientation()
                    // EXIF orientations 2, 4, 5 and 7 are the mirrored ones; the table below gives
                    // their rotation, so orientation 7 becomes a flip plus 90 degrees.
                    val isFlipped = orientation == 2 || orientation == 7 || orientation == 4 || orientation == 5
                    // Orientations 3 and 4 map to 180, 5 and 8 to 270, 6 and 7 to 90, and every
                    // other value, including 1, to 0.
                    val rotationDegrees = when (exif.orientation()) {
                        3, 4 -> 180
                        5, 8 -> 270
                        6, 7 -> 90
                        else -> 0
                    }
                    ExifInfo(rotationDegrees, isFlipped)
                }
                (safeSource.exception as Exception?)?.let { throw it }

                // Asks for an immutable bitmap, because any rotation is applied by drawing into a
                // new bitmap rather than by editing this one.
                options.inMutable = false

                val decodeOptions = fetchResult.options
                // The preferred color space is only set when one was requested; otherwise
                // BitmapFactory keeps its own default.
                val colorSpace = decodeOptions.colorSpace
                if (colorSpace != null) {
                    options.inPreferredColorSpace = colorSpace
                }
                // Premultiplied alpha follows the request's setting directly.
                options.inPremultiplied = decodeOptions.premultipliedAlpha

                val exifOrientationDegrees = exifInfo.rotationDegrees
                val isFlipped = exifInfo.isFlipped
                val config = decodeOptions.config

                // Convert hardware config to a software config when the bitmap has to be flipped or rotated.
                val safeConfig = if ((isFlipped || exifOrientationDegrees > 0) &&
                    (config == null || config == Bitmap.Config.HARDWARE)
                ) {
                    // The rotated copy is created with the decoded bitmap's config and drawn
                    // through a Canvas, which a hardware config does not allow, so ARGB_8888 is
                    // used instead.
                    Bitmap.Config.ARGB_8888
                } else {
                    config
                }

                val allowRgb565 = decodeOptions.allowRgb565
                // RGB_565 is only chosen for JPEG data, which has no alpha channel, and only when
                // the request allows it and the config would otherwise be ARGB_8888.
                val isRgb565 = allowRgb565 && safeConfig == Bitmap.Config.ARGB_8888 && options.outMimeType == "image/jpeg"

                val config1 = if (isRgb565) Bitmap.Config.RGB_565 else safeConfig
                // A source whose bounds pass reports RGBA_F16 keeps that config unless hardware
                // was asked for, so the extra precision is not lost.
                options.inPreferredConfig = if (options.outConfig == Bitmap.Config.RGBA_F16 &&
                    config1 != Bitmap.Config.HARDWARE
                ) {
                    Bitmap.Config.RGBA_F16
                } else {
                    config1
                }

                // Calculate the inSampleSize, inDensity, and inTargetDensity.
                val metadata = request.metadata()
                val context = decodeOptions.context
                val size = decodeOptions.size
                // Resources decoded at original size let BitmapFactory scale from the resource's
                // density to the screen density, with no subsampling.
                if (metadata is ResourceMetadata && size == ImageSize.ORIGINAL) {
                    options.inSampleSize = 1
                    options.inScaled = true
                    options.inDensity = metadata.density
                    options.inTargetDensity = context.resources.displayMetrics.densityDpi
                } else if (options.outWidth > 0 && options.outHeight > 0) {
                    // Swap the source size if the EXIF orientation requires it.
                    val srcWidth: Int
                    val srcHeight: Int
                    // Width and height are swapped for quarter turns, so the target size is
                    // compared against the image as it will be shown after rotation.
                    if (exifOrientationDegrees == 90 || exifOrientationDegrees == 270) {
                        srcWidth = options.outHeight
                        srcHeight = options.outWidth
                    } else {
                        srcWidth = options.outWidth
                        srcHeight = options.outHeight
                    }

                    val scale = decodeOptions.scale
                    val dstWidth = if (size == ImageSize.ORIGINAL) srcWidth else DimensionUtils.toPx(size.width, scale)
                    val dstHeight = if (size == ImageSize.ORIGINAL) srcHeight else DimensionUtils.toPx(size.height, scale)

                    // Calculate the sampled size.
                    val widthSampleSize = Integer.highestOneBit(srcWidth / dstWidth)
                    // Each sample size is the largest power of two no bigger than the
                    // source-to-target ratio; for example, 4000/1000 gives 4 and 3000/1000 gives
                    // highestOneBit(3), which is 2.
                    val heightSampleSize = Integer.highestOneBit(srcHeight / dstHeight)
                    // FILL takes the smaller sample so both sides stay at least as large as the
                    // target, and FIT takes the larger one; a result below 1, from a source
                    // smaller than the target, is raised to 1.
                    val sampledSize = when (scale) {
                        ScaleMode.FILL -> min(widthSampleSize, heightSampleSize)
                        ScaleMode.FIT -> max(widthSampleSize, heightSampleSize)
                    }.let { if (it < 1) 1 else it }

                    // For example, a 4000x3000 source with a 1000x1000 FIT target samples by 4 to
                    // 1000x750. The percents are then 1.0 and 1.333, FIT keeps 1.0, and no further
                    // scaling happens.
                    options.inSampleSize = sampledSize
                    val sampled = sampledSize.toDouble()
                    // Each percent is the target size divided by the size after subsampling, which
                    // is the extra scale BitmapFactory still has to apply.
                    val widthPercent = dstWidth / (srcWidth / sampled)
                    val heightPercent = dstHeight / (srcHeight / sampled)
                    var scale1 = when (scale) {
                        ScaleMode.FILL -> max(widthPercent, heightPercent)
                        ScaleMode.FIT -> min(widthPercent, heightPercent)
                    }
                    // With inexact sizes allowed, images are never scaled up past the sampled
                    // size.
                    if (decodeOptions.allowInexactSize && scale1 > 1.0) {
                        scale1 = 1.0
                    }

                    // For example, FILL on the same 4000x3000 source samples by 2 to 2000x1500.
                    // The percents are 0.5 and 0.667, FILL keeps 0.667, and a downscale is set up.
                    options.inScaled = scale1 != 1.0

                    if (options.inScaled) {
                        if (scale1 > 1.0) {
                            // Upscale with inDensity below the max density.
                            options.inDensity = (Int.MAX_VALUE / scale1).roundToInt()
                            // BitmapFactory scales by inTargetDensity divided by inDensity;
                            // pinning one side to Int.MAX_VALUE keeps that ratio as close as an
                            // integer pair allows to the exact scale.
                            options.inTargetDensity = Int.MAX_VALUE
                        } else {
                            // Downscale with inTargetDensity below the max density.
                            options.inDensity = Int.MAX_VALUE
                            options.inTargetDensity = (Int.MAX_VALUE * scale1).roundToInt()
                        }
                    }
                } else {
                    // Missing bounds give a plain decode with no subsampling or density scaling.
                    options.inSampleSize = 1
                    options.inScaled = false
                }

                // Decode the bitmap.
                val decoded = safeBufferedSource.use { BitmapFactory.decodeStream(it.inputStream(), null, options) }

                // Fail if BitmapFactory returns a null Bitmap.
                (safeSource.exception as Exception?)?.let { throw it }
                // Any error the wrapping source recorded is rethrown before this check, so the
                // null-bitmap message only appears when reading itself succeeded.
                var bitmap: Bitmap = checkNotNull(decoded) {
                    "BitmapFactory returned a null bitmap. Often this means BitmapFactory could not " +
                            "decode the image data read from the input source (e.g. network, disk, or " +
                            "memory) as it's not encoded as a valid image format."
                }
                // Setting the bitmap's density to the screen density lets the drawable built from
                // it show the pixels at their decoded size.
                bitmap.density = context.resources.displayMetrics.densityDpi

                // Apply the EXIF flip and rotation.
                if (isFlipped || exifOrientationDegrees > 0) {
                    // The flip and the rotation both pivot on the bitmap's center, and the result
                    // is moved back into positive space afterwards.
                    val matrix = Matrix()
                    val ax = bitmap.width / 2f
                    val ay = bitmap.height / 2f

                    // Flip if necessary.
                    if (isFlipped) {
                        // Flipping comes before rotating; postScale and postRotate apply in call
                        // order, and mirrored EXIF orientations depend on that order.
                        matrix.postScale(-1f, 1f, ax, ay)
                    }

                    // Rotate if necessary.
                    if (exifOrientationDegrees > 0) {
                        matrix.postRotate(exifOrientationDegrees.toFloat(), ax, ay)
                    }

                    // Offset the result if any pixels are less than (0, 0).
                    val mappedBounds = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                    // For example, a 90 degree turn of a 400x300 bitmap around (200, 150) maps its
                    // bounds to x 50..350 and y -50..350, so the matrix is then moved by (-50,
                    // 50).
                    matrix.mapRect(mappedBounds)
                    if (mappedBounds.left != 0f || mappedBounds.top != 0f) {
                        matrix.postTranslate(-mappedBounds.left, -mappedBounds.top)
                    }

                    val source = bitmap
                    // Quarter turns need a canvas with width and height swapped; 180 degrees and
                    // pure flips keep the original size.
                    val value = if (exifOrientationDegrees == 90 || exifOrientationDegrees == 270) {
                        // Swap the width and height for 90/270 degree rotations.
                        val swappedWidth = source.height
                        val swappedHeight = source.width
                        createBitmap(
                            width = swappedWidth,
                            height = swappedHeight,
                            config = source.config ?: Bitmap.Config.ARGB_8888
                        )
                    } else {
                        createBitmap(
                            width = source.width,
                            height = source.height,
                            config = source.config ?: Bitmap.Config.ARGB_8888
                        )
                    }.applyCanvas {
                        drawBitmap(source, matrix, DecodeDefaults.paint)
                    }

                    // The source bitmap is recycled once it has been drawn into the new one, so
                    // only the transformed bitmap stays in use.
                    source.recycle()
                    bitmap = value
                }
                val drawable = bitmap.toDrawable(context.resources)
                // Reports whether the result differs from the source's full pixel size, through
                // either subsampling or density scaling.
                val isSampled = options.inSampleSize > 1 || options.inScaled
                return@run DecodeOutcome(drawable, isSampled)
            }
            10 -> return run {
                // Rejects any file whose extension is not preferences_pb with an
                // IllegalStateException, then returns its absolute path as an okio Path.
                val file = (payload as PreferencesFileProvider).invoke() as File
                check(file.extension == "preferences_pb") {
                    "File extension for file: $file does not match required extension for" +
                            " Preferences file: preferences_pb"
                }
                file.absoluteFile.toOkioPath()
            }
            // Reading the lazy value forces its computation on first access and returns the cached
            // list afterwards.
            11 -> return (payload as DeclarationHolder).lazyEntries.value as List<*>
            // Kinds 12 and 13 dispose the object they reach through the payload and return Unit.
            12 -> return run {
                ((payload as io.sentry.android.replay.capture.m_2).b as Disposable).dispose()
                Unit
            }
            13 -> return run {
                ((payload as DisposeAction).target.disposable as Disposable).dispose()
                Unit
            }
            14 -> return run {
                // Builds tags such as the global description, then "under-migration:" with the
                // migration level, then "@name:level" for each specific entry. The set drops
                // duplicates and keeps insertion order in the returned array.
                val levels = payload as AnnotationLevels
                buildSet {
                    add(levels.globalLevel.description)
                    val migrationLevel = levels.migrationLevel
                    if (migrationLevel != null) {
                        add("under-migration:" + migrationLevel.description)
                    }
                    for (entry in levels.specificLevels.entries) {
                        add("@" + entry.key + ":" + entry.value.description)
                    }
                }.toTypedArray()
            }
            15 -> return run {
                // Builds an AVC video format for a Surface-fed encoder, using the draft's size,
                // frame rate and a bitrate limited to the codec's supported range.
                val draft = payload as app.video.EncoderState

                val config = draft.config as io.sentry.android.replay.video.a_2
                val options = draft.options as SentryOptions
                // clamp bitrate before configuring with the codec
                var bitRate = config.e
                // If the codec's capabilities cannot be read, the failure is only logged at debug
                // level and the configured bitrate is used unchanged.
                try {
                    val mediaCodecInfo = (draft.codec as MediaCodec).codecInfo
                    val codecCapabilities = mediaCodecInfo.getCapabilitiesForType("video/avc")
                    val videoCapabilities = codecCapabilities.videoCapabilities
                    // An out-of-range bitrate is replaced by the nearest end of the supported
                    // range; for example, a range of 1000..5000 turns 8000 into 5000.
                    if (!videoCapabilities.bitrateRange.contains(bitRate)) {
                        options.logger.log(SentryLevel.DEBUG,
                            "Encoder doesn't support the provided bitRate: $bitRate, the value will be clamped to the closest one")
                        bitRate = videoCapabilities.bitrateRange.clamp(bitRate.toInt())
                    }
                } catch (e: Throwable) {
                    options.logger.log(SentryLevel.DEBUG, "Could not retrieve MediaCodec info",
                        e)
                }

                val mediaFormat =
                    MediaFormat.createVideoFormat("video/avc", config.b, config.c).apply {
                        // Surface color format means frames reach the encoder through an input
                        // Surface rather than through byte buffers.
                        setInteger(
                            MediaFormat.KEY_COLOR_FORMAT,
                            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                        )
                        setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
                        setFloat(MediaFormat.KEY_FRAME_RATE, config.d)
                        // MediaFormat reads the I-frame interval in seconds, so a key frame is
                        // requested every 6 seconds.
                        setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 6)
                    }
                return@run mediaFormat
            }
            // Returns the count reported by the object reached through the payload.
            16 -> return (payload as io.sentry.android.sqlite.b_2).a.getCount()
            17 -> return run {
                // Stays null for a null message or a message without a uniqueKey, so only messages
                // carrying that key become a PushMessage.
                var converted: Any? = null
                val message = payload as l_2?
                if (message != null) {
                    // Collect the string extras that are not reserved by the messaging service.
                    if (message.b == null) {
                        // Keeps only String extras and drops keys with the "google." or "gcm."
                        // prefixes as well as from, message_type and collapse_key.
                        val collected = ArrayMap<String, String>()
                        val bundle = message.a
                        for (key in bundle.keySet()) {
                            val value = bundle.get(key)
                            if (value is String) {
                                if (!key.startsWith("google.") && !key.startsWith("gcm.") && key != "from" &&
                                    key != "message_type" && key != "collapse_key"
                                ) {
                                    collected.put(key, value)
                                }
                            }
                        }
                        // The filtered map is stored back on the message, so later calls skip the
                        // bundle scan.
                        message.b = collected
                    }
                    val data = message.b
                    if (data != null) {
                        // uniqueKey is required; title and message default to empty strings, while
                        // the URL and payload fields stay null when missing.
                        val uniqueKey = data.getOrDefault("uniqueKey", null)
                        if (uniqueKey != null) {
                            val type = `MindboxFirebase$convertToMindboxRemoteMessage$pushActionsType$1`().type
                            val title = data.getOrDefault("title", null) ?: ""
                            val description = data.getOrDefault("message", null) ?: ""
                            // Buttons are parsed from JSON into the list type from the Mindbox
                            // type token; a missing or malformed value gives an empty list instead
                            // of an error.
                            val buttons = runCatching {
                                FirebaseMessageConverter.gson.e(data.getOrDefault("buttons", null), type) as List<*>
                            }.getOrDefault(emptyList<Any>())
                            converted = PushMessage(
                                uniqueKey,
                                title,
                                description,
                                buttons,
                                data.getOrDefault("clickUrl", null),
                                data.getOrDefault("imageUrl", null),
                                data.getOrDefault("payload", null)
                            )
                        }
                    }
                }
                converted
            }
            18 -> return run {
                // Only an enum argument whose entry name is found in the retention name map
                // produces a value; any other case returns an empty map.
                val argument = (payload as RetentionAnnotation).argument
                val enumArgument = if (argument is EnumArgument) argument else null
                val retention = if (enumArgument != null) {
                    // Looks up the Java retention constant's name to find the matching Kotlin
                    // retention, which is then rebuilt as an enum constant of the standard
                    // annotation retention class.
                    AnnotationTargetMapper.retentionNameMap[SimpleName.identifier(enumArgument.entry.name).asString()]
                } else {
                    null
                }
                val value = if (enumArgument != null && retention != null) {
                    EnumConstantValue(
                        ClassIdentifier.topLevel(StandardFqNames.annotationRetention),
                        SimpleName.identifier(retention.name)
                    )
                } else {
                    null
                }
                value?.let { mapOf(JavaAnnotationNames.retentionValueName to it) } ?: emptyMap<Any?, Any?>()
            }
            19 -> return run {
                // Accepts an array of enum targets or a single enum target; any other argument
                // type gives an empty map.
                val argument = (payload as TargetAnnotation).argument
                val targets = when (argument) {
                    is ArrayArgument -> AnnotationTargetMapper.mapTargets(argument.elements())
                    is EnumArgument -> AnnotationTargetMapper.mapTargets(listOf(argument))
                    else -> null
                }
                // A null mapping result also yields an empty map, so callers always receive a map.
                targets?.let { mapOf(JavaAnnotationNames.targetValueName to it) } ?: emptyMap<Any?, Any?>()
            }
            20 -> return run {
                // Write-ahead logging is turned on before the database is returned, so every
                // caller of this branch gets it in that mode.
                val writableDatabase = ((payload as ComponentHolder).component as EventsDbHelper).writableDatabase
                writableDatabase.enableWriteAheadLogging()
                writableDatabase
            }
            // Kinds 21, 22 and 26 only format log text; a null throwable in kind 26 prints as
            // "null".
            21 -> return "Create row in storage " + ("MetricsEventUuid(value=" + (payload as MetricsEventUuid).value + ")")
            22 -> return "Insert new event with name: ${(payload as MetricsEvent).name}"
            23 -> return run {
                val holder = payload as ComponentHolder
                // Any failure, including a missing package or a null versionName, makes this
                // branch return null instead of throwing.
                val version = runCatching {
                    val packageManager = (holder.component as Context).packageManager
                    val packageName = (holder.component as Context).packageName
                    // API 33 and above need the PackageInfoFlags overload; older releases use the
                    // integer-flag call.
                    val packageInfo: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        packageManager.getPackageInfo(
                            packageName,
                            PackageManager.PackageInfoFlags.of(0)
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        packageManager.getPackageInfo(packageName, 0)
                    }
                    AppVersion(requireNotNull(packageInfo.versionName))
                }.getOrNull()
                val versionName = version?.value
                if (versionName != null) AppVersion(versionName) else null
            }
            // Runs the wrapped task's component synchronously and returns Unit.
            24 -> return run {
                ((payload as TaskWrapper).target as ComponentHolder).execute()
                Unit
            }
            // The cast throws ClassCastException unless the component is a StatsApiConfig; the
            // returned URL is the fixed base with an absolute path resolved onto it.
            25 -> return run {
                // Requires the stats API configuration to be present.
                (payload as ComponentHolder).component as StatsApiConfig
                URI("https://stats.rustore.ru").resolve("/v1/send_custom_event_batch").toURL()
            }
            26 -> return "Http request was failed with: ${payload as Throwable?}"
            // Turns the map into a query string such as "?a=1&b=2"; an empty map gives just "?",
            // and keys and values are not URL-encoded.
            27 -> return (payload as HashMap<String, String>).map { (key, value) -> "$key=$value" }.joinToString("&", "?")
            // Records the call through the tracker and then returns a fixed version string.
            28 -> return run {
                MethodCallTracker.track(payload as Mindbox, "getSdkVersion")
                "2.9.1"
            }
            else -> return run {
                // Logs the call, then launches the permission update in the Mindbox coroutine
                // scope and returns the launched Job.
                SdkLogger.log(Mindbox, "updateNotificationPermissionStatus was called")
                Mindbox.coroutineScope.launch(
                    block = NotificationPermissionUpdateTask(payload as PushActivationActivity, null)
                )
            }
        }
    }

}
