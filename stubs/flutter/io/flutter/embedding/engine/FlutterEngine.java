// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine (not served by Maven): no Dart VM.
// It holds the two ends of the engine's messenger, the plug-ins' end (getDartExecutor) and the end
// the Dart code would hold (getDartMessenger): a message sent on one end goes to the handler the
// other end registered for its channel, on the main thread as the engine delivers it, and the reply
// comes back the same way; a channel nobody handles is answered with an empty (null) reply. Like the
// engine it copies the bytes before the sender's buffer's position. It also holds the plug-ins
// (getPlugins) and attaches them to the host activity (getActivityControlSurface). See README,
// "Stand-ins".
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Makes two Messenger ends each other's peer, so a send on either end is copied, posted to the
 * main thread and given to the handler the other end registered, and the single reply allowed goes
 * back to the sender's callback the same way. Plugins serves as both the plug-in registry and the
 * activity control surface, sharing one plug-in binding and the current activity binding.
 */
public class FlutterEngine {
    private final Messenger platformSide = new Messenger();
    private final Messenger dartSide = new Messenger();
    private final Plugins plugins;

    public FlutterEngine(Context context) {
        platformSide.peer = dartSide;
        dartSide.peer = platformSide;
        plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), platformSide));
    }

    /** The engine's messenger as the plug-ins hold it; the real engine returns its DartExecutor, which is one. */
    public BinaryMessenger getDartExecutor() {
        return platformSide;
    }

    /** Stand-in only: the messenger the Dart code would hold (the Dart-side example and tests play the Dart pages through it). */
    public BinaryMessenger getDartMessenger() {
        return dartSide;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return plugins;
    }

    /** Detaches every plug-in from the activity and the engine. */
    public void destroy() {
        // Unlike the real engine's destroy, which also shuts down its native engine and Dart side,
        // this one only detaches and drops the plug-ins; both messengers keep their handlers.
        plugins.detachFromActivity();
        for (FlutterPlugin plugin : plugins.plugins.values()) {
            plugin.onDetachedFromEngine(plugins.binding);
        }
        plugins.plugins.clear();
    }

    private static final class Messenger implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
        private final Handler mainThread = new Handler(Looper.getMainLooper());
        private Messenger peer;

        @Override
        public void send(String channel, ByteBuffer message) {
            send(channel, message, null);
        }

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            ByteBuffer delivered = copy(message);
            mainThread.post(() -> {
                BinaryMessageHandler handler = peer.handlers.get(channel);
                AtomicBoolean replied = new AtomicBoolean();
                BinaryReply reply = answer -> {
                    if (replied.getAndSet(true)) {
                        throw new IllegalStateException("Reply already submitted");
                    }
                    ByteBuffer returned = copy(answer);
                    if (callback != null) {
                        mainThread.post(() -> callback.reply(returned));
                    }
                };
                if (handler == null) {
                    reply.reply(null);
                    return;
                }
                try {
                    handler.onMessage(delivered, reply);
                } catch (RuntimeException e) {
                    Log.e("FlutterEngine", "Uncaught exception in binary message listener", e);
                    if (!replied.get()) reply.reply(null);
                }
            });
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }

        private static ByteBuffer copy(ByteBuffer buffer) {
            if (buffer == null) {
                return null;
            }
            ByteBuffer written = buffer.duplicate();
            written.flip();
            ByteBuffer copy = ByteBuffer.allocateDirect(written.remaining());
            copy.put(written);
            copy.flip();
            return copy;
        }
    }

    private static final class Plugins implements PluginRegistry, ActivityControlSurface {
        private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
        private final FlutterPlugin.FlutterPluginBinding binding;
        private ActivityBinding activityBinding;
        private boolean configChange;

        Plugins(FlutterPlugin.FlutterPluginBinding binding) {
            this.binding = binding;
        }

        @Override
        public void add(FlutterPlugin plugin) {
            if (plugins.containsKey(plugin.getClass())) {
                Log.w("FlutterEngine", "Attempted to register plugin (" + plugin + ") but it was already registered with this FlutterEngine");
                return;
            }
            plugins.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(binding);
            if (plugin instanceof ActivityAware && activityBinding != null) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }

        @Override
        public void attachToActivity(Activity activity) {
            detachFromActivity();
            activityBinding = new ActivityBinding(activity);
            for (FlutterPlugin plugin : plugins.values()) {
                if (!(plugin instanceof ActivityAware)) continue;
                if (configChange) ((ActivityAware) plugin).onReattachedToActivityForConfigChanges(activityBinding);
                else ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
            configChange = false;
        }

        @Override
        public void detachFromActivityForConfigChanges() {
            for (FlutterPlugin plugin : plugins.values()) {
                if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivityForConfigChanges();
            }
            activityBinding = null;
            configChange = true;
        }

        @Override
        public void detachFromActivity() {
            if (activityBinding == null) {
                return;
            }
            for (FlutterPlugin plugin : plugins.values()) {
                if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
            }
            activityBinding = null;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (activityBinding == null) {
                return false;
            }
            boolean handled = false;
            for (io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener : new ArrayList<>(activityBinding.resultListeners)) {
                handled = listener.onActivityResult(requestCode, resultCode, data) || handled;
            }
            return handled;
        }
    }

    private static final class ActivityBinding implements ActivityPluginBinding {
        private final Activity activity;
        private final Set<io.flutter.plugin.common.PluginRegistry.ActivityResultListener> resultListeners = new LinkedHashSet<>();

        ActivityBinding(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addActivityResultListener(io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            resultListeners.add(listener);
        }

        @Override
        public void removeActivityResultListener(io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            resultListeners.remove(listener);
        }
    }
}
