/*
 * Carries one comment event as a type, comment text and hint, built only through the nested
 * Builder because the constructor is private. The Builder creates the message in its constructor
 * and sets fields on that same object. create() returns that object itself, so any setter called
 * on the Builder after create() still changes the message already handed out.
 */
package com.jalvonex.zbzfactory.bean;

public class CommentMessage {
    public static enum MessageType {
        DIALOG_DISMISS, CHILD_TO_PARENT
    }

    private MessageType messageType;

    private String commentData;

    private String hint;

    private CommentMessage() {
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getCommentData() {
        return commentData;
    }

    public String getHint() {
        return hint;
    }

    public static class Builder {
        private CommentMessage commentMessage;

        public Builder(MessageType type) {
            commentMessage = new CommentMessage();
            commentMessage.messageType = type;
        }

        public Builder setData(String data) {
            commentMessage.commentData = data;
            return this;
        }

        public void setMessageType(MessageType messageType) {
            commentMessage.messageType = messageType;
        }

        /**
         * Each call returns the same instance, not a fresh one.
         */
        public CommentMessage create() {
            return commentMessage;
        }


        public void setHint(String hint) {
            commentMessage.hint = hint;
        }
    }
}
