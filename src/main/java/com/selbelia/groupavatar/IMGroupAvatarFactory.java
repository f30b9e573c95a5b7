/*
 * Builds one IMGroupAvatarView for each Flutter platform view request. Creation arguments are
 * decoded with the standard message codec, and the view gets the messenger and context given at
 * construction.
 */
package com.selbelia.groupavatar;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class IMGroupAvatarFactory extends PlatformViewFactory {
  private final BinaryMessenger messenger;

  private Context mContext;

  public IMGroupAvatarFactory(BinaryMessenger messenger, Context context) {
    super(StandardMessageCodec.INSTANCE);
    this.messenger = messenger;
    mContext = context;
  }

  /**
   * Creation arguments arrive as a map, and the view is built with the stored context rather than
   * the one passed here.
   */
  @Override
  public PlatformView create(Context context, int id, Object args) {
    @SuppressWarnings("unchecked")
    Map<String, Object> params = (Map<String, Object>) args;
    return new IMGroupAvatarView(mContext, messenger, id, params);
  }
}
