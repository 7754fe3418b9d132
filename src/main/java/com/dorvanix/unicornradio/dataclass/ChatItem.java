package com.dorvanix.unicornradio.dataclass;

/**
 * One chat message as ChatFragment shows it: sender's name and picture, the message, its time and
 * its date (empty when today); json_date keeps the server's date_time to compare with last_chat_time.
 */
public class ChatItem {

    private String image, message, messageId, name, json_date, time, date;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJson_date() {
        return json_date;
    }

    public void setJson_date(String json_date) {
        this.json_date = json_date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
