/*
 * Hosts a full-size CompositionAvatarView as a Flutter platform view. URLs from the creation map
 * are loaded right away, and later "loadAvatar" calls on a per-view method channel load new URLs
 * into the same slots. dispose clears the images and detaches the channel.
 */
package com.selbelia.groupavatar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.List;
import java.util.Map;

public class IMGroupAvatarView implements PlatformView, MethodChannel.MethodCallHandler {

    private CompositionAvatarView avatarView;

    private MethodChannel methodChannel;

    @SuppressWarnings("unchecked")
    IMGroupAvatarView(Context context, BinaryMessenger messenger, int id, Map<String, Object> params) {
        avatarView = new CompositionAvatarView(context);
        avatarView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        avatarView.setGap(0.0F);
        avatarView.setBackgroundColor(Color.TRANSPARENT);

        // Without a "urls" entry the view starts empty until a loadAvatar call arrives.
        if (params.containsKey("urls")) {
            List<String> urls = (List<String>) params.get("urls");
            DrawableLoadUtil.asyncLoadDrawable(avatarView, urls);
        }

        // The view id in the channel name gives each instance its own channel, so view 3 listens
        // on the name ending in _3.
        methodChannel = new MethodChannel(messenger, "com.im/flutter_to_native_group_avatar_" + id);
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only loadAvatar is acted on, and no reply is sent through result.
        if (call.method.equals("loadAvatar")) {
            List<String> urls = call.argument("urls");
            DrawableLoadUtil.asyncLoadDrawable(avatarView, urls);
        }
    }

    @Override
    public View getView() {
        return avatarView;
    }

    @Override
    public void dispose() {
        avatarView.clearDrawable();
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;
        avatarView = null;
    }
}
