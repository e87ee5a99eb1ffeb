/*
 * Message receiver that adds nothing to the behaviour inherited from MsgReceiver.
 */
package com.belvodor.app.edu;

import com.app.msg.MsgReceiver;

public class YMsgReceiver extends MsgReceiver {
}
