/*
 * Builds and undoes screen transitions, and also adapts many unrelated callback interfaces through
 * one wrapper class. Each instance holds a `kind` code and a `target` object chosen by its
 * constructor. Each overridden method casts `target` to the type its role needs and forwards the
 * work. `createAnimators` saves each transitioning view's geometry, parent and layout params in
 * view tags and moves the view into an overlay. `restoreViews` reads those tags back, so it must
 * run only after `createAnimators` has tagged the same views.
 */
package app.wrapper

import analytics.storage.EventStorage
import android.animation.Animator
import android.animation.AnimatorSet
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.core.view.A0_2
import androidx.core.view.B0_2
import androidx.recyclerview.widget.RecyclerView
import animators.ComposedAnimatorCreator
import animators.PairAnimatorCreator
import animators.PropertyAnimatorCreator
import animators.ToggleAnimatorCreator
import animators.ViewPropertyAnimatorCreator
import com.android.volley.Request
import com.android.volley.Response.ErrorListener
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.react.uimanager.ViewGroupManager
import controllers.ComponentController
import descriptors.ClassDeclaration
import elementtransition.Transition
import elementtransition.TransitionAction
import elementtransition.TransitionSet
import elementtransition.TransitionSetCreator
import elementtransition.TransitionSetListener
import elementtransition.TransitionViewsListener
import statistevents.AnalyticsEvent
import events.PropertyEvent
import formats.ImageFormats
import graph.NeighborSource
import http.HandlerExecutor
import http.HttpCall
import http.HttpCallback
import http.HttpResponse
import imagedata.ImageDataSource
import imagemeta.ExtraMap
import imagerequest.RequestEventListener
import imagerequest.RequestTracker
import images.BitmapHolder
import imaging.DrawableTarget
import io.sentry.android.core.C_2
import java.lang.reflect.ParameterizedType
import java.util.Collections
import java.util.IdentityHashMap
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.ceil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import library.version.DelegatingAdapter
import listeners.SharedElementListener
import mapping.ClassMapper
import navstate.StateHolder
import network.RequestFailedException
import observers.PropertyObserver
import options.StackAnimationOptions
import options.TransitionOptions
import overlay.OverlayLayout
import pool.ChunkPool
import pool.ObjectPool
import pool.PooledOutputStream
import refs.CloseableRefs
import runnables.DeliveryRunnable
import state.Completed
import state.Initial
import state.Progress
import state.Reset
import state.UiState
import sync.Lockable
import tags.ViewTags
import tasks.CompletionTask
import screens.ScreenController
import viewutils.ViewGeometry

/**
 * A method called on an instance whose `target` has another type fails with a `ClassCastException`
 * at its cast, so callers must use only the methods that match the kind they built.
 */
class TaggedWrapper(val kind: Int, var target: Any?) :
ViewBoundsCallback, Lockable, ErrorListener,
RequestEventListener, EventStorage, NeighborSource<Any?>,
ObjectPool<Any?>, DrawableTarget,
PropertyObserver, HttpCallback,
androidx.lifecycle.A_2<Any?>, androidx.activity.result.b_2<Any?>,
com.facebook.imagepipeline.producers.A_2 {
companion object {
@JvmStatic
fun resolveZIndex(view: View): Int {
val viewGroupManagerZIndex = ViewGroupManager.getViewZIndex(view)
return if (viewGroupManagerZIndex != null) {
viewGroupManagerZIndex
} else {
val tagValue = ViewTags.get(
R.id.scenes_z_index,
view
)
                tagValue as Int? ?: 0
}
}

/**
 * Gives animators without a positive duration the longest duration of the stack animations.
 */
@JvmStatic
fun fixAnimatorDurations(
animators: ArrayList<Animator>,
animationOptions: StackAnimationOptions
) {
// Nested `AnimatorSet`s are walked recursively, so only leaf animators get a duration and the sets
// themselves are left unchanged.
animators.forEach { animator ->
when (animator) {
is AnimatorSet -> {
fixAnimatorDurations(
animator.childAnimations,
animationOptions
)
}
else -> {
if (animator.duration.toInt() <= 0)
// The fold keeps the running maximum, so stack animations reading 300 and 250 give 300. With no
// stack animations the duration becomes 0.
animator.duration = animationOptions.animations.fold(0) { acc, animation ->
kotlin.math.max(
(animation.duration.get(acc) as Number).toInt(),
acc
)
}.toLong()
}
}
}
}

@JvmStatic
fun restoreViews(
wrapper: TaggedWrapper,
transitions: TransitionSet
) {
// Shared elements and plain elements are merged and then sorted twice. `sortWith` on a list is
// stable, so the second comparator decides the final order and the first only breaks its ties.
val changes = arrayListOf<Transition>().apply {
addAll(transitions.sharedElements)
addAll(transitions.elements)
if (size > 1) sortWith(SortingComparator(wrapper, 2))
if (size > 1) sortWith(SortingComparator(3))
}
changes.forEach { change ->
val screen = change.viewController
val view = change.view
val controller = screen.parentController ?: screen
// Take the view out of the overlay; an emptied overlay is detached too
val overlayLayout = controller.overlay.target as OverlayLayout
overlayLayout.removeView(view)
if (overlayLayout.childCount == 0) io.sentry.config.a_2.B(overlayLayout)
val changeView = change.view
io.sentry.config.a_2.B(changeView)
// Frame edges and pivots come from the tags written in `createAnimators`. A missing tag casts null
// to `Number` and throws.
changeView.top = (ViewTags.get(R.id.scenes_top, changeView) as Number).toInt()
changeView.bottom = (ViewTags.get(R.id.scenes_bottom, changeView) as Number).toInt()
changeView.right = (ViewTags.get(R.id.scenes_right, changeView) as Number).toInt()
changeView.left = (ViewTags.get(R.id.scenes_left, changeView) as Number).toInt()
changeView.pivotX = (ViewTags.get(R.id.scenes_pivot_x, changeView) as Number).toFloat()
changeView.pivotY = (ViewTags.get(R.id.scenes_pivot_y, changeView) as Number).toFloat()
val parent = ViewTags.get(R.id.scenes_parent, changeView) as ViewGroup
val layoutParams = ViewTags.get(R.id.scenes_layout_params, changeView) as ViewGroup.LayoutParams
val parentIndex = (ViewTags.get(R.id.scenes_parent_index, changeView) as Number).toInt()
// The view is reinserted under its saved parent at the saved index with its saved layout params.
parent.addView(changeView, parentIndex, layoutParams)
}
// Source views of shared elements are made fully opaque again after the move back.
transitions.sharedElements.forEach { change ->
change.fromView.alpha = 1f
}
}
}

constructor(kind: Int, flag: Boolean) : this(kind, null)

/**
 * Kind 2 holds an `OverlayLayout` that `addToParent` attaches lazily.
 */
constructor(wrapper: ContextWrapper) : this(2, OverlayLayout(wrapper))

/**
 * Kind 16 wraps a controller and marks it as not attached.
 */
constructor(controller: ComponentController) : this(16, controller) {
controller.attached = false
}

constructor(kind: Int) : this(kind, null) {
// The kind picks the backing store. Kind 8 is the event log used by `addEvent` and `takeLast`.
// Kind 13 is an identity-based bitmap set for `get` and `recycleBitmap`. Kind 17 is the state flow
// for `updateState`. Every other kind gets the `TransitionSetCreator` that `createAnimators`
// needs.
target = when (kind) {
8 -> LinkedList<AnalyticsEvent>()
11 -> CopyOnWriteArrayList<Any>()
13 -> Collections.newSetFromMap(IdentityHashMap<Bitmap, Boolean>())
17 -> MutableStateFlow<UiState>(Initial)
18 -> StateHolder(null)
else -> TransitionSetCreator()
}
}

/**
 * Kind 27 wraps a `Handler` so `deliverResponse` can post work to it.
 */
constructor(handler: Handler) : this(27, HandlerExecutor(handler))

constructor(lock: ReentrantLock) : this(9, lock)

/**
 * Kind 24 uses the window's insets controller on API 30 (R) and above, and takes the window-based
 * path on older versions.
 */
constructor(window: Window, view: View) : this(
24, run {
val y = DelegatingAdapter(view)
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) B0_2(
window.insetsController,
y
).also { it.c = window } else A0_2(window, y)
}
)

override fun onLoadCleared(value: Drawable?) {

}

/**
 * Transitions are one-way. `Reset` and `Initial` accept any new state, and `Progress` moves only
 * to a higher level, so `Progress` at level 2 ignores a level-1 update. `Completed` is final.
 * `update` retries its lambda if another thread changes the value at the same time.
 */
fun updateState(newState: UiState) {
(target as MutableStateFlow<UiState>).update { current ->
when (current) {
is Reset, Initial -> newState
is Progress -> if (newState.level > current.level) newState else current
is Completed -> current
}
}
}

fun getState(): UiState = (target as MutableStateFlow<UiState>).value

/**
 * A null image passes the status on with no image and skips transcoding. Otherwise the image is
 * transcoded into pooled memory, wrapped as a new `EncodedImage` with the transcoded format and
 * passed on. Any exception is reported to the context's listener with whatever extras were
 * computed so far.
 */
override fun e(image: EncodedImage?, status: Int) {
var extras: ExtraMap? = null
val producer = target as com.facebook.imagepipeline.producers.S_2
if (image == null) {
producer.b.g(status, null)
return
}

val transcoder = producer.d.createImageTranscoder(
image.imageFormat,
producer.c
)
val resultConsumer = producer.b
val context = producer.e
val contextImpl = context as com.facebook.imagepipeline.producers.d_2
contextImpl.c.c(context, "ResizeAndRotateProducer")
val request = contextImpl.a
val chunkPool = producer.h.b.value as ChunkPool
val output = PooledOutputStream(
chunkPool,
chunkPool.bucketSizes[0]
)
// `flags` starts as the incoming status so that added bits and the error check both see the
// original value.
var flags = status
try {
val result = transcoder.transcode(
image,
output,
request.resizeSpec,
request.rotationSpec,
image.colorSpace
)
// Transcode status 2 is turned into an exception so it takes the same reporting path as other
// failures.
if (result.status == 2) {
throw RuntimeException("Error while transcoding the image")
}
extras = producer.m(
image,
request.rotationSpec,
result,
transcoder.identifier
)
val bytesRef = CloseableRefs.of(output.toByteBuffer())
try {
val newResult = EncodedImage(bytesRef)
newResult.setImageFormat(ImageFormats.TRANSCODED)
try {
newResult.parseMetaData()
contextImpl.c.i(
context,
"ResizeAndRotateProducer",
extras
)
// Any transcode status other than 1 adds bit 16. For example, incoming flags 1 become 17.
if (result.status != 1) flags = flags or 16
resultConsumer.g(flags, newResult)
} finally {
// The new image and its byte reference are closed as soon as the call on `resultConsumer` returns.
EncodedImage.closeSafely(newResult)
}
} finally {
CloseableRefs.closeSafely(bytesRef)
}
} catch (exception: Exception) {
contextImpl.c.k(
context,
"ResizeAndRotateProducer",
exception,
extras
)
val isFinalResultRequest = com.facebook.imagepipeline.producers.c_2.a(flags)
// The error reaches `resultConsumer` only when the check on `flags` passes. Otherwise it is only
// reported to the listener.
if (isFinalResultRequest) {
resultConsumer.e(exception)
}
} finally {
// The pooled stream is closed on every path, including the early failure paths.
output.close()
}
}

/**
 * Creates a bitmap 1 pixel wide and tall enough to hold `size` bytes at two bytes per pixel, so
 * size 5 gives height 3. Each bitmap is recorded in the identity set so `recycleBitmap` can find
 * it again.
 */
override fun get(size: Int): Any? =
Bitmap.createBitmap(
1,
// two bytes per RGB_565 pixel
ceil(size / 2.0).toInt(),
Bitmap.Config.RGB_565
).also {
(target as MutableSet<Bitmap>).add(it)
}

/**
 * Returns the top edge less the decoration inset and the top margin. For example, top 100, inset 8
 * and margin 4 give 88.
 */
override fun getTopWithMargin(view: View): Int {
val lp = view.layoutParams as ListLayoutParams
return view.top - (view.layoutParams as ListLayoutParams).decorInsets.top - lp.topMargin
}

/**
 * Works only for `BitmapDrawable`s. The holder gets the bitmap first and is refreshed after.
 */
override fun onDrawableLoaded(drawable: Drawable?) {
val bitmap = (drawable as BitmapDrawable).bitmap
val holder = target as BitmapHolder
holder.bitmap = bitmap
holder.refresh()
}

/**
 * Resumes the waiting coroutine with a `RequestFailedException` wrapping the Volley error. A
 * continuation may be resumed only once.
 */
override fun onErrorResponse(error: com.android.volley.l_2) {
val wrappedException = RequestFailedException(error)
(target as Continuation<Any?>).resumeWithException(wrappedException)
}

override fun getChildAt(index: Int): View? = (target as ListLayoutManager).getChildAt(index)

override fun G(o: Any?) {
when (kind) {
22 -> {
// Kind 22 acts only on `true`. When the message is null it falls back to the
// `use_face_unlock_to_pay` string.
if (o as Boolean) {
val fragment = target as androidx.biometric.n_2
if (fragment.Q()) {
fragment.S()
} else {
val message = fragment.v0.d()
fragment.T(13, message ?: fragment.m(R.string.use_face_unlock_to_pay))
fragment.N(2)
}
fragment.v0.h(false)
}
}

else -> {
val message = o as CharSequence?
val dialog = target as androidx.biometric.D_2
val handler = dialog.K0
val resetTask = dialog.L0
// Removing the pending reset before posting again gives each new message a full 2000 ms on screen.
handler.removeCallbacks(resetTask)
val errorMessage = dialog.Q0
errorMessage?.text = message
handler.postDelayed(resetTask, 2000)
}
}
}

override fun lock() {
(target as ReentrantLock).lock()
}

/**
 * Mirrors `getTopWithMargin`. For example, bottom 200, inset 8 and margin 4 give 212.
 */
override fun getBottomWithMargin(view: View): Int {
val lp = view.layoutParams as ListLayoutParams
return view.bottom + (view.layoutParams as ListLayoutParams).decorInsets.bottom + lp.bottomMargin
}

/**
 * Start and remaining space are measured along the vertical axis from the manager's padding and
 * height.
 */
override fun getParentStart(): Int = (target as ListLayoutManager).paddingTop

override fun getRemainingSpace(): Int {
val manager = target as ListLayoutManager
return manager.height - manager.paddingBottom
}

override fun b(o: Any?) {
val result = o as androidx.activity.result.a_2
val manager = target as androidx.fragment.app.M_2
// The most recently queued request is taken first. With none queued, the result is only logged.
val request = manager.F.pollLast() as androidx.fragment.app.H?

if (request == null) {
C_2.u(
"FragmentManager",
"No Activities were started for result for $this"
)
return
}
val who = request.a
// The request's stored key identifies the fragment. An unknown key logs a message instead of
// delivering the result.
val fragment = manager.c.d(who)
if (fragment == null) {
C_2.u(
"FragmentManager",
"Activity result delivered for unknown Fragment $who"
)
} else {
fragment.t(
request.b,
result.a,
result.b
)
}
}

/**
 * `takeLast`, `addEvent`, `removeFirstN` and `clear2` all synchronize on this instance, so they
 * never interleave.
 */
@Synchronized
override fun takeLast(count: Int): List<Any?> = (target as LinkedList<Any?>).takeLast(count)

@Synchronized
override fun addEvent(event: AnalyticsEvent) {
val events = target as LinkedList<AnalyticsEvent>
events.add(event)
// The log holds at most 500 events. The 501st add drops the oldest one.
if (events.size > 500) events.removeFirst()
}

fun addToParent(parent: ViewGroup, view: View, layoutParams: FrameLayout.LayoutParams) {
val overlayLayout = target as OverlayLayout
// The overlay is attached to the parent, filling it, only on first use. Later views go straight
// into the existing overlay.
if (overlayLayout.parent == null) {
parent.addView(overlayLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
}
overlayLayout.addView(view, layoutParams)
}

override fun onPropertyChanged(property: PropertyEvent) {
}

override fun onPropertiesChanged(properties: ArrayList<Any?>) {
}

override fun onEvent(source: ImageDataSource) {
target as RequestTracker
}

override fun onItem(source: ImageDataSource) {
target as RequestTracker
}

override fun onLoadStarted(value: Drawable?) {

}

override fun handleEvent(source: ImageDataSource) {
target as RequestTracker
}

override fun unlock() {
(target as ReentrantLock).unlock()
}

/**
 * HTTP failures and responses both resume the same continuation, so only one of the two may fire
 * per call.
 */
override fun onFailure(call: HttpCall, t: Throwable) {
(target as Continuation<HttpResponse>).resumeWithException(t)
}

@Synchronized
override fun removeFirstN(events: ArrayList<Any?>) {
// Removes as many oldest events as the list holds and ignores its contents. If the list holds more
// entries than the log, `removeFirst` throws `NoSuchElementException`.
for (i in 0 until events.size) {
(target as LinkedList<AnalyticsEvent>).removeFirst()
}
}

override fun onResponse(call: HttpCall, response: HttpResponse) {
(target as Continuation<HttpResponse>).resume(response)
}

/**
 * Removing the bitmap from the set before recycling it keeps `get`'s tracking set in step with
 * live bitmaps.
 */
override fun recycleBitmap(bitmap: Any?) {
bitmap as Bitmap
(target as MutableSet<Bitmap>).remove(bitmap)
bitmap.recycle()
}

@Synchronized
override fun clear2() {
(target as LinkedList<AnalyticsEvent>).clear()
}

override fun mapSupertypes(o: Any?): Iterable<Any?> {
val declaration = o as ClassDeclaration
val mapper = target as ClassMapper

// Only supertypes whose original declaration is a `ClassDeclaration` are mapped. Null mappings are
// dropped, and declaration order is kept.
val supertypes = declaration.typeConstructor.supertypes
val mappedSupertypes = ArrayList<Any?>()
for (supertype in supertypes) {
val descriptor = supertype.constructor.declaration?.original
val classDeclaration = descriptor as? ClassDeclaration
val mapped = if (classDeclaration != null) mapper.map(classDeclaration) else null
if (mapped != null) {
mappedSupertypes.add(mapped)
}
}
return mappedSupertypes
}

fun deliverResponse(noCache: Request<*>, response: com.android.volley.j_2, task: CompletionTask) {
// The request is marked delivered and tagged before the delivery runnable is posted to the
// handler's thread.
noCache.markDelivered()
noCache.addMarker("post-response")
(target as HandlerExecutor).execute(
DeliveryRunnable(
noCache,
response,
task,
10,
false
)
)
}

fun animateChange(holder: ItemViewHolder, preInfo: ItemBounds?, postInfo: ItemBounds?) {
val recyclerView = target as RecyclerView
holder.setIsRecyclable(false)
val animation = recyclerView.k0 as DefaultAnimator
// `postInfo` must be non-null whenever `preInfo` is given. With no move, the holder is reset,
// hidden at alpha 0 and queued as a pending addition. Otherwise the result of `animateMove`
// decides whether work was scheduled.
val changed = if (preInfo == null || preInfo.left == postInfo!!.left && preInfo.top == postInfo.top) {
animation.resetAnimation(holder)
holder.itemView.alpha = 0f
animation.pendingAdditions.add(holder)
true
} else {
animation.animateMove(holder, preInfo.left, preInfo.top, postInfo.left, postInfo.top)
}
if (changed) recyclerView.T()
}

fun animatePersistence(holder: ItemViewHolder, preInfo: ItemBounds, postInfo: ItemBounds?) {
val recyclerView = target as RecyclerView
recyclerView.A.l(holder)
recyclerView.f(holder)
holder.setIsRecyclable(false)

val animation = recyclerView.k0 as DefaultAnimator
val x = preInfo.left
val y = preInfo.top
val view = holder.itemView
// When `postInfo` is null, the view's current position stands in for the end position.
val newLeft = postInfo?.left ?: view.left
val newTop = postInfo?.top ?: view.top
// Removed or unmoved holders are queued for removal. Moved ones are first laid out at the new
// position, and the move is then animated from the old one.
val changed: Boolean = if (holder.isRemoved() || x == newLeft && y == newTop) {
animation.resetAnimation(holder)
animation.pendingRemovals.add(holder)
true
} else {
view.layout(newLeft, newTop, newLeft + view.width, newTop + view.height)
animation.animateMove(holder, x, y, newLeft, newTop)
}
if (changed) recyclerView.T()
}

suspend fun createAnimators(
transitionOptions: TransitionOptions,
animationOptions: StackAnimationOptions,
fromScreen: ScreenController,
toScreen: ScreenController,
): AnimatorSet {
// Needs a wrapper built with a kind that holds a `TransitionSetCreator`.
val transitions = (target as TransitionSetCreator).create(transitionOptions, fromScreen, toScreen)

// The same action is applied to every shared element and then to every plain element before any
// view is moved.
val action = TransitionAction(0)
for (change in transitions.sharedElements) action.invoke(change)
for (change in transitions.elements) action.invoke(change)

// Move every transitioning view from its parent into the screen's overlay
for (change in (transitions.elements + transitions.sharedElements).sortedWith(SortingComparator(this, 1))) {
// The view's screen location becomes its top and left margins in the overlay, with its current
// size fixed.
val localPosition = ViewGeometry.locationOnScreen(change.view)
val originalParent = change.view.parent as ViewGroup

// Every tag read by `restoreViews` must be written here before the view leaves its parent, because
// `top`, `left` and the parent change afterwards.
change.view.setTag(R.id.scenes_parent, originalParent)
change.view.setTag(
R.id.scenes_layout_params,
change.view.layoutParams
)
change.view.setTag(
R.id.scenes_top,
change.view.top
)
change.view.setTag(
R.id.scenes_bottom,
change.view.bottom
)
change.view.setTag(
R.id.scenes_right,
change.view.right
)
change.view.setTag(
R.id.scenes_left,
change.view.left
)
change.view.setTag(
R.id.scenes_pivot_x,
change.view.pivotX
)
change.view.setTag(
R.id.scenes_pivot_y,
change.view.pivotY
)
change.view.setTag(
R.id.scenes_z_index,
resolveZIndex(change.view)
)
originalParent.removeView(change.view)
val layoutParams = change.view.layoutParams
val localLayoutParams =
FrameLayout.LayoutParams(layoutParams).apply {
topMargin = localPosition.y
leftMargin = localPosition.x
gravity = Gravity.NO_GRAVITY
width = change.view.width
height = change.view.height
}

val screen = change.viewController
val view = change.view
val controller = screen.parentController ?: screen
val container = controller.container
// With no container, the view stays detached from both its old parent and any overlay.
container?.let {
controller.overlay.addToParent(
it,
view,
localLayoutParams
)
}
}

// Destination views of shared elements are hidden for the whole animation.
transitions.sharedElements.forEach { change ->
change.toView.visibility = View.INVISIBLE
}

val animatorList = ArrayList<Animator>()
val sharedElementAnimators = ArrayList<Animator>()
for (change in transitions.sharedElements) {
val creators = listOf<PropertyAnimatorCreator<*>>(
ViewPropertyAnimatorCreator(change.fromView, change.toView, 5),
ViewPropertyAnimatorCreator(change.fromView, change.toView, 3),
ViewPropertyAnimatorCreator(change.fromView, change.toView, 4),
ViewPropertyAnimatorCreator(change.fromView, change.toView, 2),
ViewPropertyAnimatorCreator(change.fromView, change.toView, 1),
PairAnimatorCreator(change.fromView, change.toView, 0),
PairAnimatorCreator(change.fromView, change.toView, 1),
ToggleAnimatorCreator(change.fromView, change.toView, 1),
ToggleAnimatorCreator(change.fromView, change.toView, 0),
ViewPropertyAnimatorCreator(change.fromView, change.toView, 0),
ViewPropertyAnimatorCreator(change.fromView, change.toView, 6),
ComposedAnimatorCreator(change.fromView, change.toView)
)

// Keep the creators whose view type fits both views and that want to animate them
val matchers = creators.filter { creator ->
val viewType = (creator.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
val from = creator.from
val to = creator.to
viewType.isInstance(from) && viewType.isInstance(to) &&
!creator.excludedViewTypes().contains(from.javaClass) &&
!creator.excludedViewTypes().contains(to.javaClass) &&
(creator as PropertyAnimatorCreator<View>).shouldAnimate(from, to)
}

val animators = matchers.map { matcher ->
val options = change.options
matcher.create(options).apply {
// Duration and start delay are read with argument 0 and truncated to `Int` before being set.
duration = (options.duration.get(0) as Number).toInt().toLong()
startDelay = (options.startDelay.get(0) as Number).toInt().toLong()
interpolator = options.interpolator
}
}

val animatorSet = AnimatorSet()
animatorSet.playTogether(animators)
// Each shared element gets its own set and listener, so its animators start together.
animatorSet.addListener(SharedElementListener(1, change))
sharedElementAnimators.add(animatorSet)
}
animatorList.addAll(sharedElementAnimators)

val elementAnimators = ArrayList<Animator>()
for (change in transitions.elements) {
val view = change.view
elementAnimators.add(change.options.animation.createAnimator(view))
}
animatorList.addAll(elementAnimators)

// Durations are fixed across the whole list, including the children of the nested shared-element
// sets.
fixAnimatorDurations(animatorList, animationOptions)
val animator = AnimatorSet()
animator.playTogether(animatorList)
// All three listeners go on the single outer set that plays every animator together.
animator.addListener(TransitionSetListener(0, transitions))
animator.addListener(TransitionViewsListener(this, transitions, 1))
animator.addListener(TransitionViewsListener(this, transitions, 0))
return animator
}
}
