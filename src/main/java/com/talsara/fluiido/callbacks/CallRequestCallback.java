package com.talsara.fluiido.callbacks;

public class CallRequestCallback {
    private String callerId;
    private String receiverId;
    private String callerName;
    private String receiverName;
    private String callType;
    /**
     * Kept as given; no format is checked.
     */
    private String callTime;
    /**
     * Arguments run caller id, caller name, receiver id, receiver name, which is not the field
     * order. Swapping them silently mixes up the two sides.
     */
    public CallRequestCallback(String callerId, String callerName , String receiverId, String receiverName, String callType, String callTime) {
        this.callerId = callerId;
        this.callerName = callerName;
        this.receiverId = receiverId;
        this.receiverName = receiverName;
        this.callType = callType;
        this.callTime=callTime;
    }
    public String getCallerId() {
        return callerId;
    }
    public String getReceiverId() {
        return receiverId;
    }
    public String getCallerName() {
        return callerName;
    }
    public String getReceiverName() {
        return receiverName;
    }
    public String getCallType() {
        return callType;
    }
    public String getCallTime() {
        return callTime;
    }
}
