/*
 * Holds one page of messages under BaseBean's result, each message a content text and a date text.
 */
package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds one page of the user's messages.
 */
public class NewMsgBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * setMessages keeps the caller's reference, so a later change to that list shows in
         * getMessages.
         */
        private List<MessagesBean> messages;

        public List<MessagesBean> getMessages() {
            return messages;
        }

        public void setMessages(List<MessagesBean> messages) {
            this.messages = messages;
        }

        public static class MessagesBean {

            private String content;
            /**
             * Kept as display text and not parsed here.
             */
            private String date;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }
        }
    }
}
