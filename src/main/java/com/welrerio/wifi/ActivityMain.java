package com.welrerio.wifi;

import io.flutter.embedding.android.FlutterActivity;

/**
 * The launcher: hosts the Flutter pages (their Dart code is not in this repo) and the native
 * plug-ins they talk to.
 */
public class ActivityMain extends FlutterActivity {
}
