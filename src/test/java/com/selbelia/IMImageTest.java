/*
 * Tests image messages in the IM plugin: sending a picture file, the receiver downloading it, a
 * failed send being resent under the same id, and copying gallery pictures into app storage.
 * Pictures are PNG files made by the harness's png helper; sendImage builds the sendMessage call,
 * setting reSend only when a msgId is given.
 */
package com.selbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.solbedor.gongke.AppHarness;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

public class IMImageTest extends AppHarness {

    @Test
    public void imageMessageIsSentAndDownloadedByTheReceiver() {
        String bob = user("bob");
        login(user("alice"));
        String path = png("photo", 100, 100);
        sendImage(bob, path, null);
        Map<String, Object> sent = data(last("IMMessage", "updateMessage"));
        assertEquals("SendSucc", sent.get("status"));
        // The sender's extra names the local file and its pixel size.
        assertEquals(map("local", true, "path", path, "width", 100, "height", 100), sent.get("extra"));
        logout();
        login(bob);
        Map<String, Object> announced = (Map<String, Object>) data(last("IMMessage", "newMessage")).get("extra");
        Map<String, Object> downloaded = (Map<String, Object>) data(last("IMMessage", "updateMessage")).get("extra");
        // The receiver is first told of a remote picture, then an update marks it local once the
        // download under files/image/download/ is written.
        assertEquals(false, announced.get("local"));
        assertEquals(true, downloaded.get("local"));
        String local = (String) downloaded.get("path");
        assertTrue(local.startsWith(activity.getFilesDir() + "/image/download/"));
        assertTrue(new File(local).length() > 0);
    }

    @Test
    public void failedSendIsMarkedAndCanBeResent() {
        String bob = user("bob");
        login(user("alice"));
        File file = new File(activity.getCacheDir(), "later.png");
        // The file does not exist yet, so the send fails.
        sendImage(bob, file.getPath(), null);
        Map<String, Object> failed = data(last("IMMessage", "updateMessage"));
        assertEquals("SendFail", failed.get("status"));
        // Writes the missing picture at the same cache path the failed send used.
        png("later", 100, 100);
        sendImage(bob, file.getPath(), (String) failed.get("msgId"));
        Map<String, Object> resent = data(last("IMMessage", "updateMessage"));
        // The resend keeps the failed message's id and moves it to SendSucc.
        assertEquals(failed.get("msgId"), resent.get("msgId"));
        assertEquals("SendSucc", resent.get("status"));
    }

    @Test
    public void galleryPicturesAreCopiedAndUnreadableOnesGiveNull() {
        login(user("alice"));
        String readable = Uri.fromFile(new File(png("gallery", 100, 100))).toString();
        String missing = Uri.fromFile(new File(activity.getCacheDir(), "missing.png")).toString();
        // The reply is keyed by each URI string given.
        Map<String, Object> reply = (Map<String, Object>) im("imageFromGrally", "imagesUri", Arrays.asList(readable, missing));
        Map<String, Object> copy = (Map<String, Object>) reply.get(readable);
        // A readable picture is copied to files/image/IMG_ with its size and local flag set.
        assertTrue(((String) copy.get("path")).startsWith(activity.getFilesDir() + "/image/IMG_"));
        assertTrue(new File((String) copy.get("path")).length() > 0);
        assertEquals(Arrays.asList(true, 100, 100), Arrays.asList(copy.get("local"), copy.get("width"), copy.get("height")));
        // An unreadable URI keeps its key, mapped to null.
        assertTrue(reply.containsKey(missing));
        assertEquals(null, reply.get(missing));
    }

    private void sendImage(String peer, String path, String resentMsgId) {
        im("sendMessage", "messageInfo", map("peer", peer, "cType", "C2C", "msgType", "Image",
                "extra", map("path", path), "reSend", resentMsgId != null, "msgId", resentMsgId));
    }

    private static Map<String, Object> data(Map<String, Object> event) {
        return (Map<String, Object>) event.get("data");
    }
}
