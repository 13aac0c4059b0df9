/*
 * A single Runnable that carries one of several deferred operations, chosen by kind, in five
 * untyped slots: owner, payload, secondary, extra and callback. Each case casts the slots back to
 * the types it expects, so each value must sit in the right slot for its kind, or run fails with
 * ClassCastException. Kind 0 finishes setting a root, kinds 1 to 3 forward to library calls, 4
 * captures a view hierarchy, 5 starts a screen transition, and every other value runs a stack
 * animation.
 */
package screens;

import options.LayoutNode;
import options.ScreenOptions;
import options.TransitionOptions;

import android.os.Handler;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.my.tracker.personalize.PersonalizeApiClient;
import com.my.tracker.personalize.PersonalizeRequest;
import com.reactnativenavigation.react.NavigationModule;

import callbacks.ViewGroupCallback;

import commands.ResultListener;

import app.animation.CompletionTask;
import app.animation.StackHost;

import presentation.CompletionHandler;
import presentation.TransitionRunner;

import root.RootController;

import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.android.core.ViewHierarchyEventProcessor;
import io.sentry.protocol.ViewHierarchy;
import io.sentry.protocol.ViewHierarchyNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final Object extra;
    public final Object secondary;
    public final Object callback;

    /**
     * Kind 0: the listener goes in extra and the options in callback.
     */
    public TaskRunnable(RootController rootController,
                        ScreenController screenController, ResultListener resultListener,
                        ScreenController screenController2,
                        ScreenOptions screenOptions) {
        this.kind = 0;
        this.owner = rootController;
        this.payload = screenController;
        this.extra = resultListener;
        this.secondary = screenController2;
        this.callback = screenOptions;
    }

    /**
     * The action is stored in extra and the options in callback, where case 5 of run reads them.
     */
    public TaskRunnable(Object obj, ScreenController screenController, ScreenController screenController2,
                        ScreenOptions screenOptions, com.google.gson.internal.e_2 action, int kind) {
        this.kind = kind;
        this.owner = obj;
        this.payload = screenController;
        this.secondary = screenController2;
        this.callback = screenOptions;
        this.extra = action;
    }

    /**
     * The parameters fill owner, payload, secondary, extra and callback in that order.
     */
    public TaskRunnable(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int kind) {
        this.kind = kind;
        this.owner = obj;
        this.payload = obj2;
        this.secondary = obj3;
        this.extra = obj4;
        this.callback = obj5;
    }

    @Override
    public final void run() {
        final int kind = this.kind;
        // The locals carry other names: obj holds secondary, callback holds the extra slot and
        // payload holds the callback slot, while this.payload is read directly.
        Object obj = this.secondary;
        Object callback = this.extra;
        Object payload = this.callback;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                RootController rootController = (RootController) owner;
                rootController.getClass();
                // A destroyed screen is reported to the listener as an error instead of being
                // attached.
                if (((ScreenController) this.payload).destroyed) {
                    ((ResultListener) this.extra).onError("Could not set root - Waited for the view to become visible but it was destroyed");
                    return;
                } else {
                    ((ScreenController) this.payload).getView().setAlpha(1.0f);
                    rootController.attachRoot((ScreenController) this.payload, (ScreenController) this.secondary, (ResultListener) this.extra, (ScreenOptions) this.callback);
                    return;
                }
            case 1:
                // Arguments: payload as a String, secondary as the request, extra as a Handler and
                // the callback slot as the completion listener.
                PersonalizeApiClient.b((PersonalizeApiClient) owner, (String) this.payload, (PersonalizeRequest) obj, (Handler) callback, (PersonalizeApiClient.OnCompleteListener) payload);
                return;
            case 2:
                // For kinds 2 and 3, the callback slot must hold the Promise, and secondary and
                // extra the two strings.
                NavigationModule.c((NavigationModule) owner, (ReadableArray) this.payload, (String) obj, (String) callback, (Promise) payload);
                return;
            case 3:
                NavigationModule.g((NavigationModule) owner, (LayoutNode) this.payload, (String) obj, (String) callback, (Promise) payload);
                return;
            case 4:
                AtomicReference atomicReference = (AtomicReference) owner;
                View view = (View) this.payload;
                List list = (List) obj;
                CountDownLatch countDownLatch = (CountDownLatch) callback;
                try {
                    // The hierarchy holds a single root node built from the view.
                    ArrayList arrayList = new ArrayList(1);
                    ViewHierarchy viewHierarchy = new ViewHierarchy("android_view_system", arrayList);
                    ViewHierarchyNode node = ViewHierarchyEventProcessor.e(view);
                    arrayList.add(node);
                    ViewHierarchyEventProcessor.a(view, node, list);
                    // Setting the reference before countDown means a thread woken by the latch
                    // finds it already set.
                    atomicReference.set(viewHierarchy);
                    countDownLatch.countDown();
                    return;
                } catch (Throwable th) {
                    ((ILogger) payload).log(SentryLevel.ERROR, "Failed to process view hierarchy.", th);
                    return;
                }
            case 5:
                final com.google.firebase.messaging.m_2 messagingHandler = (com.google.firebase.messaging.m_2) owner;
                messagingHandler.getClass();
                // The options in the callback slot supply the current animation, which must be a
                // TransitionOptions.
                final TransitionOptions transitionOptions = (TransitionOptions) ((ScreenOptions) payload).animations.current;
                final com.google.gson.internal.e_2 action = (com.google.gson.internal.e_2) callback;
                final ScreenController screenController = (ScreenController) this.payload;
                final ScreenController screenController2 = (ScreenController) obj;

                final CompletionHandler completionHandler = new CompletionHandler(messagingHandler, screenController, screenController2, action);
                ((TransitionRunner) messagingHandler.A).start(screenController, screenController2, transitionOptions, completionHandler);
                return;
            default:
                StackHost stackHost = (StackHost) owner;
                // Any kind not listed above lands here: the host collects transitions for the
                // payload controller, then animates from it to the secondary controller, with a
                // CompletionTask wrapping the ViewGroupCallback from extra.
                ArrayList arrayList2 = stackHost.transitions.collect((ScreenController) this.payload, (ScreenOptions) payload, stackHost);
                final ViewGroupCallback viewGroupCallback = (ViewGroupCallback) callback;
                stackHost.animator.animate((ScreenController) this.payload, (ScreenController) obj, (ScreenOptions) payload, arrayList2, new CompletionTask(viewGroupCallback, (ScreenController) this.payload, 1));
                return;
        }
    }
}
