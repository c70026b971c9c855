package com.norvanex.modulecommon.beans;

/**
 * One remark about a site: who gives it, the text and the picture shown beside it.
 */
public class ComentBean {
    private final String name;
    private final String content;
    private final String avatars;

    public ComentBean(String name, String content, String avatars) {
        this.name = name;
        this.content = content;
        this.avatars = avatars;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getAvatars() {
        return avatars;
    }
}
