/*
 * Registers the avatar factory under the view type "GroupAvatar", so Flutter can create these
 * views with the registrar's messenger and activity.
 */
package com.selbelia.groupavatar;

import io.flutter.plugin.common.PluginRegistry;

public class IMGroupAvatarViewPlugin {
  protected static final String channelName = "com.im/flutter_to_native_group_avatar";

  public static void registerWith(final PluginRegistry.Registrar registrar) {
    registrar.platformViewRegistry().registerViewFactory("GroupAvatar", new IMGroupAvatarFactory(registrar.messenger(), registrar.activity()));
  }
}
