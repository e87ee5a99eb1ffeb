/*
 * Keeps one in-memory message list in a static field and mirrors it into the private "msgList"
 * preferences file. saveMsgList writes the count under msgList_size and each message,
 * Java-serialized then Base64-encoded by saveMsg, under msgList_0, msgList_1 and so on;
 * loadMsgList reads the same keys back through loadMsg in index order. A message whose room_id is
 * empty counts as unread, and loadMsgList and setReadMessage set the red dot in YYServiceMain from
 * that rule.
 */
package com.app.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.app.model.AppState;
import com.app.model.protocol.MsgP;
import com.app.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息管理类 —— 存储消息与显示消息
 */
public class MessageManager {

    private Context context;
    private static MessageManager _instance = null;
    /**
     * Static and handed out directly, so callers that add to or change it alter the list that
     * saveMsgList later writes.
     */
    protected static ArrayList<MsgP> msgList = new ArrayList<>();

    public static MessageManager instance() {
        if (null == _instance) {
            _instance = new MessageManager();
        }
        return _instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private MessageManager() {
        LogUtil.info("XX", "MessageManager:推送管理启动");
    }

    public static ArrayList<MsgP> getMsgList() {
        return msgList;
    }

    /**
     * 读取消息
     */
    public MsgP loadMsg(SharedPreferences prefs, String key) {
        // Returns null when the key is missing or empty, or when the stored bytes can't be read
        // back as a MsgP.
        String text = prefs.getString(key, null);
        MsgP msg = null;
        if (!TextUtils.isEmpty(text)) {
            byte[] bytes = Base64.decode(text.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                msg = (MsgP) ois.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * 保存消息
     */
    public void saveMsg(MsgP obj, SharedPreferences.Editor editor, String key) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(3000);
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(baos);
            outputStream.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String text = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        editor.putString(key, text);
    }

    public void saveMsgList(List<MsgP> msgList) {
        // Falls back to the app context from AppState when setContext was never called; if neither
        // exists nothing is written.
        if (context == null) {
            context = AppState.getInstance().getContext();
        }
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("msgList",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // For a list of three this writes msgList_size = 3 and keys msgList_0 to msgList_2;
            // loading reads only up to the stored size, so keys past it are never read.
            editor.putInt("msgList_size", msgList.size());
            for (int i = 0; i < msgList.size(); i++) {
                editor.remove("msgList_" + i);
                saveMsg(msgList.get(i), editor, "msgList_" + i);
            }
            editor.commit();
        }
    }


    public void loadMsgList(List<MsgP> msgList) {
        if (context == null) {
            context = AppState.getInstance().getContext();
        }

        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("msgList", Context.MODE_PRIVATE);
            // The caller's list is cleared only once a context is available; without one it keeps
            // its old contents.
            msgList.clear();
            int size = prefs.getInt("msgList_size", 0);
            MsgP obj;
            for (int i = 0; i < size; i++) {
                obj = loadMsg(prefs, "msgList_" + i);
                if (obj != null) {
                    msgList.add(obj);
                    // Any loaded message with an empty room_id switches the red dot on; the dot is
                    // not switched off here when none are unread.
                    if (TextUtils.isEmpty(obj.getRoom_id())) {
                        YYServiceMain.instance().showNotificationRedDot(true);
                    }
                }
            }
        }
    }

    /**
     * 设置消息为已读
     */
    public void setReadMessage(MsgP msgObj) {
        // Only messages other than the one being read decide the dot: with unread A and B, reading
        // A leaves B unread, so hasUnread is true and the dot stays.
        boolean hasUnread = false;
        for (int i = 0; i < msgList.size(); i++) {
            MsgP item = msgList.get(i);
            if (item.getId().equals(msgObj.getId())) {
                item.setRoom_id(">_<");
            } else {
                if (TextUtils.isEmpty(item.getRoom_id())) {
                    hasUnread = true;
                }
            }
        }
        YYServiceMain.instance().showNotificationRedDot(hasUnread);
        // The whole shared list is rewritten after each read so the mark survives a restart.
        saveMsgList(getMsgList());
    }
}
