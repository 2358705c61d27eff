package com.welrerio.wifi.activity.Feedback;

/**
 * The object the feedback page's JavaScript reaches through dsBridge (added without a namespace).
 * The page gets its info through nativeToJs and its images through the file chooser, so it calls
 * no method of this object.
 */
public class NativeBridge {
}
