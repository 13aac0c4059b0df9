/*
 * Dispatches one deferred action to one of twenty-nine numbered cases or a default branch, using
 * the opcode fixed at construction. Each branch casts the stored receiver and argument to the
 * types it expects. Each call to run repeats the same action, since the three fields never change.
 * Many branches forward directly to navigation, screen, provider, threading or Sentry helpers.
 * Others wrap the call so that failures are logged, rejected through a promise or stored in a
 * pending result instead of leaving run.
 */
package com.swmansion.reanimated.layoutReanimation;

import screens.ScreenController;

import app.deferred.LockedRunnableHolder;

import android.os.StrictMode;
import android.view.Choreographer;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.emoji2.text.l_2;
import androidx.lifecycle.ProcessLifecycleOwner;

import dates.DateUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.reactnativenavigation.react.NavigationModule;

import viewcallback.ViewGroupCallback;

import app.bridge.ActionDispatcher;

import files.FileUtils;

import inject.ProviderValue;

import io.sentry.ILogger;
import io.sentry.ISentryExecutorService;
import io.sentry.SentryLevel;
import io.sentry.SpotlightIntegration;
import io.sentry.android.core.AnrIntegration;
import io.sentry.android.core.AppState$LifecycleObserver;
import io.sentry.android.core.B_2;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.core.V_2;
import io.sentry.android.core.internal.util.SentryFrameMetricsCollector;
import io.sentry.android.replay.capture.f_2;
import io.sentry.ndk.NativeScope;
import io.sentry.SentryOptions;
import io.sentry.p_2;
import io.sentry.protocol.User;
import io.sentry.protocol.t_2;
import io.sentry.q0_2;
import io.sentry.q_2;
import io.sentry.r1_2;
import io.sentry.react.j_2;
import io.sentry.util.g_2;
import io.sentry.v2_2;
import io.sentry.z2_2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import provider.ProviderQueue;
import provider.ProviderHolder;

import app.holder.DataHolder;

import result.ResultSource;

import threading.PendingResult;
import threading.ThreadConfig;

import views.ViewAttacher;

// Runs one of several deferred actions, chosen by opcode, on a receiver with one argument.
public final class SwitchRunnable implements Runnable {
  /**
   * Selects the branch in run; values 0 to 28 have their own case, and every other value, negative
   * ones included, reaches the default screen branch.
   */
  public final int opcode;
  /**
   * Object the chosen branch acts on; its runtime type must match the cast in that branch, or run
   * throws ClassCastException.
   */
  public final Object receiver;
  /**
   * Second operand for the branch, such as a Runnable, User, Breadcrumb or Promise; some branches
   * accept null and take a separate path for it.
   */
  public final Object argument;

  /**
   * The parameter order is receiver, opcode, argument, which differs from the field order, so
   * callers pass the opcode second.
   */
  public SwitchRunnable(Object receiver, int opcode, Object argument) {
    this.opcode = opcode;
    this.receiver = receiver;
    this.argument = argument;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (opcode) {
      case 0:
        SharedTransitionManager.a(
            (SharedTransitionManager) this.receiver, (ViewParent) this.argument);
        return;
      case 1:
        NavigationModule.j((NavigationModule) this.receiver, (Runnable) this.argument);
        return;
      case 2:
        NavigationModule.o((NavigationModule) this.receiver, (ReadableMap) this.argument);
        return;
      case 3:
        Runnable runnable = (Runnable) this.argument;
        LockedRunnableHolder lockedRunnableHolder = (LockedRunnableHolder) this.receiver;
        // getClass() throws NullPointerException on a null holder before the runnable runs, and
        // the finally unlocks the holder even when the runnable throws.
        lockedRunnableHolder.getClass();
        try {
          runnable.run();
          return;
        } finally {
          lockedRunnableHolder.unlock();
        }
      case 4:
        ((ViewAttacher) this.receiver).attach((ViewGroup) this.argument);
        return;
      case 5:
        ((p_2) this.receiver).f((v2_2) this.argument);
        return;
      // The argument is the executor; its b call receives the shutdown timeout in milliseconds,
      // read from the receiver's options via k().
      case 6:
        ((ISentryExecutorService) this.argument)
            .b(((r1_2) this.receiver).k().getShutdownTimeoutMillis());
        return;
      case 7:
        SpotlightIntegration spotlightIntegration = (SpotlightIntegration) this.receiver;
        DataHolder dataHolder = (DataHolder) this.argument;
        try {
          SentryOptions sentryOptions = spotlightIntegration.a;
          // Envelopes cannot be sent without options, so this exception is thrown here and then
          // caught and logged by the outer handler.
          if (sentryOptions == null) {
            throw new IllegalArgumentException(
                "SentryOptions are required to send envelopes.");
          }
          // A configured spotlight URL wins; otherwise the static flag g_2.a picks one of the two
          // fixed local stream URLs.
          HttpURLConnection httpURLConnection =
              SpotlightIntegration.d(
                  sentryOptions.getSpotlightConnectionUrl() != null
                      ? spotlightIntegration.a.getSpotlightConnectionUrl()
                      : g_2.a
                          ? "http://10.0.2.2:8969/stream"
                          : "http://localhost:8969/stream");
          // Both streams are closed by try-with-resources, so the gzip trailer is written before
          // the response code is read below.
          try (OutputStream outputStream = httpURLConnection.getOutputStream();
              GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
            spotlightIntegration.a.getSerializer().c(dataHolder, gZIPOutputStream);
          } catch (Throwable th) {
            spotlightIntegration.b.g(SentryLevel.ERROR,
                "An exception occurred while submitting the envelope to the Sentry server.",
                th);
          } finally {
            ILogger iLogger = spotlightIntegration.b;
            SentryLevel sentryLevel = SentryLevel.DEBUG;
            Object[] objArr = new Object[1];
            // getResponseCode can throw IOException, which the outer catch logs as a connection
            // error.
            int responseCode = httpURLConnection.getResponseCode();
            objArr[0] = Integer.valueOf(responseCode);
            iLogger.k(sentryLevel, "Envelope sent to spotlight: %d", objArr);
            SpotlightIntegration.c(httpURLConnection);
          }
        } catch (Exception e) {
          spotlightIntegration.b.g(SentryLevel.ERROR,
              "An exception occurred while creating the connection to spotlight.", e);
        }
        return;
      case 8:
        AnrIntegration anrIntegration = (AnrIntegration) this.receiver;
        SentryAndroidOptions sentryAndroidOptions = (SentryAndroidOptions) this.argument;
        // The token from A.a() is closed on both the normal and the throwing path; a close failure
        // during an exception is attached as suppressed so the original exception is still the one
        // thrown.
        q_2 token = anrIntegration.A.a();
        try {
          if (!anrIntegration.b) {
            anrIntegration.c(sentryAndroidOptions);
          }
        } catch (Throwable th8) {
          try {
            token.close();
          } catch (Throwable th9) {
            th8.addSuppressed(th9);
          }
          throw th8;
        }
        token.close();
        return;
      case 9:
        ((B_2) this.receiver).d((ILogger) this.argument);
        return;
      case 10:
        B_2 appStateManagerIntegration =
            (B_2) this.receiver;
        appStateManagerIntegration.getClass();
        AppState$LifecycleObserver appState$LifecycleObserver =
            (AppState$LifecycleObserver) this.argument;
        // A null observer leaves the process lifecycle untouched.
        if (appState$LifecycleObserver != null) {
          ProcessLifecycleOwner.G.D.h(appState$LifecycleObserver);
          return;
        }
        return;
      case 11:
        SentryFrameMetricsCollector sentryFrameMetricsCollector =
            (SentryFrameMetricsCollector) this.receiver;
        sentryFrameMetricsCollector
            .getClass();
        try {
          // If getInstance throws, H keeps its previous value, and the logger passed as the
          // argument records that frame metrics will not be reported.
          sentryFrameMetricsCollector.H = Choreographer.getInstance();
          return;
        } catch (Throwable th10) {
          ((io.sentry.android.core.D_2) this.argument)
              .g(
                  SentryLevel.ERROR,
                  "Error retrieving Choreographer instance. Slow and frozen frames will not be reported.",
                  th10);
          return;
        }
      case 12:
        ((io.sentry.android.ndk.c_2) this.receiver)
            .b.getClass();
        User sentryUser = (User) this.argument;
        // A null user clears the native user; otherwise four User fields are passed to the native
        // scope in the order b, a, B, A.
        if (sentryUser == null) {
          NativeScope.nativeRemoveUser();
          return;
        } else {
          NativeScope.nativeSetUser(sentryUser.b, sentryUser.a, sentryUser.B, sentryUser.A);
          return;
        }
      case 13:
        io.sentry.android.ndk.c_2 nativeScopeBridge = (io.sentry.android.ndk.c_2) this.receiver;
        io.sentry.Breadcrumb breadcrumb = (io.sentry.Breadcrumb) this.argument;
        String data = null;
        SentryLevel sentryLevel4 = breadcrumb.getLevel();
        // Locale.ROOT keeps the lowercase level independent of the device locale, so ERROR always
        // becomes "error"; a missing level is sent as null.
        String lowerCase = sentryLevel4 != null ? sentryLevel4.name().toLowerCase(Locale.ROOT) : null;
        String formatTimestamp = DateUtils.formatTimestamp(breadcrumb.a());
        try {
          ConcurrentHashMap concurrentHashMap = breadcrumb.D;
          // Data is serialized only for a non-empty map; if serialization fails, the error is
          // logged and the breadcrumb is still sent with null data.
          if (!concurrentHashMap.isEmpty()) {
            data = nativeScopeBridge.a.getSerializer().a(concurrentHashMap);
          }
        } catch (Throwable th11) {
          nativeScopeBridge.a.getLogger()
              .f(SentryLevel.ERROR, th11, "Breadcrumb data is not serializable.");
        }
        String message = breadcrumb.getMessage();
        String category = breadcrumb.getCategory();
        String type = breadcrumb.getType();
        nativeScopeBridge.b.getClass();
        NativeScope.nativeAddBreadcrumb(lowerCase, message, category, type, formatTimestamp, data);
        return;
      case 14:
        ((io.sentry.android.ndk.c_2) this.receiver)
            .b.getClass();
        NativeScope.nativeRemoveTag((String) this.argument);
        return;
      case 15:
        io.sentry.android.ndk.c_2 nativeScopeBridge2 = (io.sentry.android.ndk.c_2) this.receiver;
        nativeScopeBridge2.getClass();
        z2_2 traceContext = (z2_2) this.argument;
        // Both trace ids are handed to native code in their string form.
        String sentryId = traceContext.a.toString();
        String spanId = traceContext.b.toString();
        nativeScopeBridge2.b.getClass();
        NativeScope.nativeSetTrace(sentryId, spanId);
        return;
      case 16:
        // The file is deleted recursively before m(-1) is called on the argument.
        FileUtils.deleteRecursive((File) this.receiver);
        ((f_2) this.argument).m(-1);
        return;
      case 17:
        l_2 task = (l_2) this.receiver;
        // Task failures are logged through the argument's logger instead of escaping run.
        try {
          task.run();
          return;
        } catch (Throwable th12) {
          ((SentryOptions) this.argument)
              .getLogger()
              .g(
                  SentryLevel.ERROR,
                  "Failed to execute task ReplayIntegration.finalize_previous_replay",
                  th12);
          return;
        }
      case 18:
        io.sentry.cache.g_2 persistenceCache =
            (io.sentry.cache.g_2) this.receiver;
        User sentryUser2 = (User) this.argument;
        // A null user goes to k with "user.json", and any other user is written by p under that
        // name; case 23 follows the same pattern for "transaction.json".
        if (sentryUser2 == null) {
          persistenceCache.k("user.json");
          return;
        } else {
          persistenceCache.p(sentryUser2, "user.json");
          return;
        }
      case 19:
        Runnable runnable2 = (Runnable) this.argument;
        io.sentry.cache.g_2 persistenceCache2 =
            (io.sentry.cache.g_2) this.receiver;
        persistenceCache2.getClass();
        // Catching here keeps a failing serialization task from propagating out of run; the
        // failure is logged as an error.
        try {
          runnable2.run();
          return;
        } catch (Throwable th13) {
          persistenceCache2.a.getLogger().g(SentryLevel.ERROR, "Serialization task failed", th13);
          return;
        }
      case 20:
        io.sentry.Breadcrumb breadcrumb2 = (io.sentry.Breadcrumb) this.argument;
        io.sentry.cache.g_2 persistenceCache3 =
            (io.sentry.cache.g_2) this.receiver;
        persistenceCache3.getClass();
        // Only an IOException from adding to the file queue is logged; any other exception
        // propagates out of run.
        try {
          ((io.sentry.cache.tape.f_2) persistenceCache3.b.a())
              .c(breadcrumb2);
          return;
        } catch (IOException e4) {
          persistenceCache3.a.getLogger()
              .g(SentryLevel.ERROR, "Failed to add breadcrumb to file queue", e4);
          return;
        }
      // Contexts and replay data have no null branch; they always go through p, each to its own
      // file name.
      case 21:
        ((io.sentry.cache.g_2) this.receiver).p((io.sentry.protocol.Contexts) this.argument, "contexts.json");
        return;
      case 22:
        ((io.sentry.cache.g_2) this.receiver).p((t_2) this.argument, "replay.json");
        return;
      case 23:
        io.sentry.cache.g_2 persistenceCache4 =
            (io.sentry.cache.g_2) this.receiver;
        String str5 = (String) this.argument;

        if (str5 == null) {
          persistenceCache4.k("transaction.json");
          return;
        } else {
          persistenceCache4.p(str5, "transaction.json");
          return;
        }
      case 24:
        V_2 frameCallbackHolder = (V_2) this.receiver;
        Promise promise = (Promise) this.argument;
        // If obtaining the Choreographer throws, the promise is rejected so the caller is not left
        // waiting; otherwise a frame callback built from the holder and the promise is posted.
        try {
          Choreographer.getInstance()
              .postFrameCallback(new j_2(frameCallbackHolder, promise));
          return;
        } catch (Exception e5) {
          promise.reject("Failed to receive the instance of Choreographer", e5);
          return;
        }
      case 25:
        ProviderHolder providerHolder = (ProviderHolder) this.receiver;
        ProviderValue providerValue = (ProviderValue) this.argument;
        // A second provide() is rejected by this check; the handler swap and the delegate
        // assignment then happen together under the holder's lock.
        if (providerHolder.delegate != ProviderHolder.EMPTY) {
          throw new IllegalStateException("provide() can be called only once.");
        }
        q0_2 providerInstance;
        synchronized (providerHolder) {
          providerInstance = providerHolder.handler;
          providerHolder.handler = null;
          providerHolder.delegate = providerValue;
        }
        // The waiting handler gets the new provider; throws NullPointerException if no handler
        // was set.
        providerInstance.handle(providerValue);
        return;
      case 26:
        ProviderQueue providerQueue = (ProviderQueue) this.receiver;
        ProviderValue providerValue2 = (ProviderValue) this.argument;
        synchronized (providerQueue) {
          // While values is null, providers are queued unresolved; once values exists, each
          // provider is resolved with get() at once, and only its value is stored.
          if (providerQueue.values == null) {
            providerQueue.pendingProviders.add(providerValue2);
          } else {
            providerQueue.values.add(providerValue2.get());
          }
        }
        return;
      case 27:
        ThreadConfig threadConfig = (ThreadConfig) this.receiver;
        // Priority and, when set, the StrictMode policy are applied to the current thread before
        // the wrapped runnable runs; a null policy keeps the thread's existing policy.
        android.os.Process.setThreadPriority(threadConfig.priority);
        StrictMode.ThreadPolicy threadPolicy = threadConfig.policy;
        if (threadPolicy != null) {
          StrictMode.setThreadPolicy(threadPolicy);
        }
        ((Runnable) this.argument).run();
        return;
      case 28:
        Callable callable = (Callable) this.receiver;
        // The dispatcher's payload must be a PendingResult; the callable's return value completes
        // it, and any Exception from the callable is stored in it instead of escaping run.
        ResultSource resultSource = (PendingResult) ((ActionDispatcher) this.argument).payload;
        try {
          resultSource.setResult(callable.call());
          return;
        } catch (Exception e6) {
          resultSource.setException(e6);
          return;
        }
      default:

        // The screen controller completes the show first, and only then is its screenKey reported
        // to the callback.
        ScreenController screenController = (ScreenController) this.receiver;
        screenController.onShowComplete();
        ((ViewGroupCallback) this.argument).onSuccess(screenController.screenKey);
        return;
    }
  }
}
