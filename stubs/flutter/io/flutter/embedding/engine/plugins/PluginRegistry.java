// Stand-in for Flutter's io.flutter.embedding.engine.plugins.PluginRegistry (the Flutter engine is
// not served by Maven): the engine's plug-ins. See README, "Stand-ins".
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    /** Attaches the plug-in to the engine (and to the activity, if one is attached); a second one of its class is ignored. */
    void add(FlutterPlugin plugin);
}
