// Stand-in for Flutter's Android embedding: the Application that a Flutter app's own extends.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
