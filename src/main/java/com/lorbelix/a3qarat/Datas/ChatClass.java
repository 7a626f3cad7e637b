package com.lorbelix.a3qarat.Datas;

/**
 * One chat message under users/{me}/chats/{peer}/{msgId}. Public fields and an empty constructor
 * allow database mapping; the field names are the keys ChatHelper and RecordHelper write. Every
 * value is a String, msgDate being the send time in milliseconds.
 */
public class ChatClass {
    public String msgId;
    public String uid;
    public String msgText;
    /**
     * "text", "image" or "audio".
     */
    public String msgType;
    public String msgDate;
    /**
     * "sending", "sent" or "seen"; only text messages carry it.
     */
    public String msgState;
    /**
     * Download URLs, or "uploading" until the upload is done.
     */
    public String image;
    public String thumb_image;
    public String audio;
    /**
     * The recording's timestamp name, without the ".3gp" extension.
     */
    public String audioName;

    public ChatClass() {}

    public String getMsgId() {
        return msgId;
    }

    public String getUid() {
        return uid;
    }

    public String getMsgText() {
        return msgText;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsgState() {
        return msgState;
    }

    public String getImage() {
        return image;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public String getAudio() {
        return audio;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }
}
