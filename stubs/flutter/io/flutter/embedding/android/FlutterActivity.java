// Stand-in for Flutter's io.flutter.embedding.android.FlutterActivity (not served by Maven): creates
// a FlutterEngine, attaches itself to the engine's plug-ins, lets the subclass configure the engine,
// hands the plug-ins its activity results and shows a plain surface where Flutter would draw the
// Dart pages (which are not in this repo). See README, "Stand-ins".
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        flutterEngine.getActivityControlSurface().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
        TextView surface = new TextView(this);
        surface.setGravity(Gravity.CENTER);
        surface.setText(getTitle());
        setContentView(surface);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterEngine.getActivityControlSurface().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }
}
