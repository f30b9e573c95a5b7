/*
 * Forwards IM callbacks to a Flutter event stream. onListen wraps the given EventSink in one
 * adapter per listener interface and registers the adapters with the IMManager singleton and the
 * IMNotificationClickEvent singleton. onCancel unregisters them and clears the fields. Each
 * adapter turns a callback into a map with "name" and "data" entries through postEvent, building
 * nested maps with KeyValueBuilder and converting IM objects with IMObjects. onListen only creates
 * adapters whose fields are null, so calling it twice without onCancel keeps the first sink and
 * calls the add methods again with the same adapters.
 */
package com.selbelia;

import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.im.event.IMConversationRefreshListener;
import com.im.event.IMGroupListener;
import com.im.event.IMMessageListener;
import com.im.event.IMProfileListener;
import com.im.event.IMUserStatusListener;
import com.im.model.IMChatInfo;
import com.im.model.IMGroupSystemMessage;
import com.im.model.IMMessage;
import com.im.model.IMProfile;
import com.selbelia.notify.IMNotificationClickEvent;
import com.selbelia.notify.IMNotificationClickListener;
import com.selbelia.util.IMGroupUitl;

import io.flutter.plugin.common.EventChannel.EventSink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IMPluginListener {

  private IMUserStatusListener imUserStatusListener;

  private IMMessageListener imMessageListener;

  private IMProfileListener imProfileListener;

  private IMGroupListener imGroupListener;

  private IMConversationRefreshListener imConversationRefreshListener;

  private IMNotificationClickListener imNotificationClickListener;

  /**
   * Adapters are built lazily per field, so each one stays bound to the sink it was first created
   * with until onCancel clears it.
   */
  public void onListen(Object arguments, EventSink eventSink) {
    if (imMessageListener == null) {
      imMessageListener = new FIMMessageListener(eventSink);
    }
    if (imProfileListener == null) {
      imProfileListener = new FIMProfileListener(eventSink);
    }
    if (imConversationRefreshListener == null) {
      imConversationRefreshListener = new FIMConversationRefreshListener(eventSink);
    }
    if (imUserStatusListener == null) {
      imUserStatusListener = new FIMUserStatusListener(eventSink);
    }
    if (imGroupListener == null) {
      imGroupListener = new FIMGroupListener(eventSink);
    }
    if (imNotificationClickListener == null) {
      imNotificationClickListener = new FIMNotificationClickListener(eventSink);
    }
    // Registration runs on every call, including for adapters that already existed before this
    // call.
    IMManager.getInstance().addIMMessageListener(imMessageListener);
    IMManager.getInstance().addIMProfileListener(imProfileListener);
    IMManager.getInstance().addIMRefreshListener(imConversationRefreshListener);
    IMManager.getInstance().addIMUserStatusListener(imUserStatusListener);
    IMManager.getInstance().addIMGroupListener(imGroupListener);
    IMNotificationClickEvent.getInstance().addListener(imNotificationClickListener);
  }

  /**
   * Each adapter is removed before its field is set to null, so the exact instance passed to the
   * add method is the one passed to remove. Clearing the fields lets the next onListen build fresh
   * adapters for the new sink.
   */
  public void onCancel(Object arguments) {
    if (imMessageListener != null) {
      IMManager.getInstance().removeIMMessageListener(imMessageListener);
      imMessageListener = null;
    }
    if (imUserStatusListener != null) {
      IMManager.getInstance().removeIMUserStatusListener(imUserStatusListener);
      imUserStatusListener = null;
    }
    if (imProfileListener != null) {
      IMManager.getInstance().removeIMProfileListener(imProfileListener);
      imProfileListener = null;
    }
    if (imConversationRefreshListener != null) {
      IMManager.getInstance().removeIMRefreshListener(imConversationRefreshListener);
      imConversationRefreshListener = null;
    }
    if (imGroupListener != null) {
      IMManager.getInstance().removeIMGroupListener(imGroupListener);
      imGroupListener = null;
    }
    if (imNotificationClickListener != null) {
      IMNotificationClickEvent.getInstance().removeListener(imNotificationClickListener);
      imNotificationClickListener = null;
    }
  }


  /**
   * Every event has the same outer shape. For example, onForceOffline sends {name: "IMUserStatus",
   * data: {name: "ForceOffline"}}, so the receiver tells events apart by the outer name and then
   * by the inner payload.
   */
  private static void postEvent(EventSink eventSink, String name, Object data) {
    Map<String, Object> event = new HashMap();
    event.put("name", name);
    event.put("data", data);
    eventSink.success(event);
  }


  /**
   * build returns the builder's own map rather than a copy, so any put after build would change a
   * map that may already have been sent.
   */
  class KeyValueBuilder {

    private Map<String, Object> keyValue = new HashMap();

    public KeyValueBuilder put(String key, Object value) {
      keyValue.put(key, value);
      return this;
    }

    public Map<String, Object> build() {
      return keyValue;
    }
  }


  class FIMUserStatusListener implements IMUserStatusListener {

    private EventSink eventSink;

    FIMUserStatusListener(EventSink eventSink) {
      this.eventSink = eventSink;
    }

    @Override
    public void onForceOffline() {
      postEvent(eventSink, "IMUserStatus",
              new KeyValueBuilder().put("name", "ForceOffline").build());
    }

    @Override
    public void onUserSigExpired() {
      postEvent(eventSink, "IMUserStatus",
              new KeyValueBuilder().put("name", "UserSigExpired").build());
    }

    @Override
    public void onLoginSuccess() {
      postEvent(eventSink, "IMUserStatus",
              new KeyValueBuilder().put("name", "LoginSuccess").build());
    }

    @Override
    public void onLoginError(int errorCode, String errorMessage) {
      // Login errors nest one level deeper than the other status events: {name: "IMUserStatus",
      // data: {name: "LoginError", data: {code: errorCode, msg: errorMessage}}}.
      postEvent(eventSink, "IMUserStatus",
              new KeyValueBuilder().put("name", "LoginError")
                      .put("data",
                              new KeyValueBuilder().put("code", errorCode).put("msg", errorMessage)
                                      .build()).build());
    }
  }

  class FIMProfileListener implements IMProfileListener {

    private EventSink eventSink;

    FIMProfileListener(EventSink eventSink) {
      this.eventSink = eventSink;
    }

    @Override
    public void onNewProfile(IMProfile imProfile) {
      // A single profile is wrapped in a one-element list, so it goes through the same converter
      // and the same "profiles" key as onNewProfiles.
      postEvent(eventSink, "IMProfile",
              new KeyValueBuilder().put("profiles",
                      IMObjects.improfiles2platform(new ArrayList<IMProfile>() {
                        {
                          add(imProfile);
                        }
                      })).build());
    }

    @Override
    public void onNewProfiles(Map<String, IMProfile> imProfiles) {
      postEvent(eventSink, "IMProfile",
              new KeyValueBuilder().put("profiles",
                      IMObjects.improfiles2platform(new ArrayList<IMProfile>() {
                        {
                          // Only the map's values are forwarded. The keys are dropped, and an
                          // empty map yields an empty profile list.
                          addAll(imProfiles.values());
                        }
                      })).build());
    }
  }

  class FIMMessageListener implements IMMessageListener {

    private EventSink eventSink;

    FIMMessageListener(EventSink eventSink) {
      this.eventSink = eventSink;
    }

    @Override
    public boolean onNewMessage(IMMessage message) {
      postEvent(eventSink, "IMMessage",
              new KeyValueBuilder().put("name", "newMessage")
                      .put("data", IMObjects.immessage2platform(message)).build());
      // Returns false in every case, after the event has been posted.
      return false;
    }

    @Override
    public void onUpdateMessage(IMMessage message) {
      postEvent(eventSink, "IMMessage",
              new KeyValueBuilder().put("name", "updateMessage")
                      .put("data", IMObjects.immessage2platform(message)).build());
    }

    @Override
    public void onNewSystemMessage(IMMessage message) {
      // Only group system messages whose subtype is "kick" reach the sink. All other system
      // messages, including non-group ones, produce no event.
      if (message instanceof IMGroupSystemMessage
              && "kick".equals(((IMGroupSystemMessage) message).getSubType())) {
        postEvent(eventSink, "IMMessage",
                new KeyValueBuilder().put("name", "newSystemMessage").put("data",
                        IMObjects.kickGroupMessage2platform(message)).build());
      }
    }
  }

  class FIMConversationRefreshListener implements IMConversationRefreshListener {

    private EventSink eventSink;

    FIMConversationRefreshListener(EventSink eventSink) {
      this.eventSink = eventSink;
    }

    @Override
    public void onRefreshConversation() {

      // Each refresh sends a full snapshot, the total unread count plus every conversation from
      // IMManager, rather than only the conversations that changed.
      Map<String, Object> data = new KeyValueBuilder()
              .put("totalUnReadNum", IMManager.getInstance().getTotalUnreadNum())
              .put("conversations",
                      IMObjects.conversations2platform(IMManager.getInstance().getAllConversation()))
              .build();
      postEvent(eventSink, "IMConversation", data);
    }
  }

  class FIMGroupListener implements IMGroupListener {

    private EventSink eventSink;

    FIMGroupListener(EventSink eventSink) {
      this.eventSink = eventSink;
    }

    @Override
    public void onGroupInfoChange(IMChatInfo chaInfo) {
      // The key is spelled "chaInfo", and the receiving side must use that exact spelling.
      Map<String, Object> data = new KeyValueBuilder()
              .put("chaInfo", IMObjects.chatInfo2platform(chaInfo)).build();
      postEvent(eventSink, "IMChatInfo", data);
    }

    @Override
    public void onGroupTipsEvent(String groupId, String tipsType) {
      // No event is posted here. The tips event is logged, and a lookup of the group's chat info
      // is started with a null second argument.
      LogUtils.e("群TIPS事件" + groupId + "--" + tipsType);
      IMGroupUitl.getGroupChatInfo(groupId, null);
    }
  }


  class FIMNotificationClickListener implements IMNotificationClickListener {

    private EventSink eventSink;

    FIMNotificationClickListener(EventSink eventSink) {
      this.eventSink = eventSink;
    }

    @Override
    public void onNotificationClick(
            String peer,
            String type,
            String msgType,
            Map<String, Object> extra) {

      // The notification fields, including the extra map, are passed through unchanged, with null
      // values kept as null entries.
      Map<String, Object> data = new KeyValueBuilder()
              .put("peer", peer)
              .put("type", type)
              .put("msgType", msgType)
              .put("extra", extra).build();
      Log.e("TIM","点击通知消息"+data);
      postEvent(eventSink, "IMNotificationClick", data);
    }
  }
}
