// Stand-in for Flutter's Android embedding: the standard codec. In-process values stay Java
// objects, so it only names the codec.
package io.flutter.plugin.common;

public class StandardMessageCodec {

    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
