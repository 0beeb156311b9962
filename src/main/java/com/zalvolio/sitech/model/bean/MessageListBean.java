/*
 * Models a message-list response on top of BaseBean: data holds one message type with its name and
 * a list of messages, and each message may carry a content block with text and links.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

public class MessageListBean extends BaseBean {

    public MsgItemBean data;

    /**
     * These nested classes are static, so each can be built without an enclosing instance; all
     * fields are public with no accessors.
     */
    public static class MsgItemBean implements Serializable {

        public int msgType;

        public String msgTypeName;

        public List<ListBean> list;


        public static class ListBean implements Serializable {

            public String messageId;

            public String title;

            public String subTitle;

            public String thumbnail;

            public String text;

            public long createTime;

            public int readFlag;

            public String msgTypeName;

            public ContentBean content;

            public static class ContentBean implements Serializable {

                public String text;

                public String webUrl;

                public String appPath;

                public String videoUrl;


            }

        }

    }
}
