/*
 * Models a chat user mapped to and from the Firebase Realtime Database. Name, id, user status and
 * call status go through the mapped getters. The chat id, last message, its time stamp and the
 * unread count are marked @Exclude, so Firebase neither writes nor reads them and the app fills
 * them in through setters. @IgnoreExtraProperties lets stored records that hold other keys load
 * without failing.
 */
package com.talsara.fluiido.chat;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class ChatUser {
    private String uName;
    private String uID;
    private int UserStatus;
    private int callStatus;
    private String lastMsgTimeStamp;
    private String lastMsg;
    private String chatId;
    private String unreadmsg;

    /**
     * Firebase needs this empty constructor to create instances when reading records.
     */
    public ChatUser() {

    }

    /**
     * Only name, id and the two status codes are set here; every excluded field starts null.
     */
    public ChatUser(String uid, String uname, int userStatus,int callStatus) {
        this.uID = uid;
        this.uName = uname;
        UserStatus = userStatus;
        this.callStatus = callStatus;
    }

    public int getUserStatus() {
        return UserStatus;
    }

    public void setUserStatus(int userStatus) {
        UserStatus = userStatus;
    }

    public String getuName() {
        return uName;
    }

    public String getuID() {
        return uID;
    }

    @Exclude
    public String getChatId() {
        return chatId;
    }
    @Exclude
    public void setChatId(String chatId) {
        this.chatId = chatId;
    }


    @Exclude
    public String getLastMsgTimeStamp() {
        return lastMsgTimeStamp;
    }
    @Exclude
    public void setLastMsgTimeStamp(String lastMsgTimeStamp) {
        this.lastMsgTimeStamp = lastMsgTimeStamp;
    }
    @Exclude
    public String getLastMsg() {
        return lastMsg;
    }
    @Exclude
    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    @Exclude
    public String getUnreadmsg() {
        return unreadmsg;
    }

    @Exclude
    public void setUnreadmsg(String unreadmsg) {
        this.unreadmsg = unreadmsg;
    }
}
