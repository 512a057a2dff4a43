package com.dordevo.wechatc.utils.log;

/**
 * The app's log files: each kind of work writes its own file in LogService's log folder.
 */
public enum LogEnum {

    /**
     * HTTP requests and their replies.
     */
    LOG_REQUEST("request.log"),
    /**
     * Sending chat messages (pictures, files) to a customer.
     */
    LOG_SEND_MSG("send_msg.log"),
    /**
     * Mass messages to many friends.
     */
    LOG_MASS_MESSAGE("mass_message.log"),
    /**
     * Mass moments ("circle") posts.
     */
    LOG_MASS_CIRCILE("mass_circle.log");

    public final String fileName;

    LogEnum(String fileName) {
        this.fileName = fileName;
    }
}
