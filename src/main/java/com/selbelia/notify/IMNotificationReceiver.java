/*
 * Handles the broadcast fired when a message notification is tapped. It reads the conversation
 * fields the notifier packed into the intent extras, brings up the host activity, and then
 * forwards the click to IMNotificationClickEvent.
 */
package com.selbelia.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IMNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.e("ITM","通知接收器"+ Foreground.get().getHostActivityName());
        if (bundle != null) {
            String peer = bundle.getString("peer", null);
            String type = bundle.getString("type", null);
            String msgType = bundle.getString("msgType");
            String extStr = bundle.getString("extra");
            Map<String, Object> map = null;
            if (extStr != null) {
               map =  getMap(extStr);
            }
            // Without both peer and type, nothing is launched or dispatched; msgType and the
            // extras map may still be null.
            if (peer != null && type != null) {
                Intent intent1 = new Intent();
                intent1.setClassName(context.getPackageName(), Foreground.get().getHostActivityName());
                // A receiver context is not an activity, so starting an activity from it needs a
                // new task.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
                IMNotificationClickEvent.getInstance().onNotificationClick(peer,type,msgType,map);
            }
        }

    }

    /**
     * Copies only top-level keys; nested objects and arrays stay JSONObject or JSONArray values.
     * Malformed JSON gives null, so listeners then receive a null ext.
     */
    public static Map<String, Object> getMap(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> iterator = jsonObject.keys();
            Map<String, Object> map = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object obj = jsonObject.get(key);
                map.put(key, obj);
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
