/*
 * A Gson model of a topic's posts reply, in which each post carries its author, time, text,
 * images, topic, first comment and like and comment counts. Gson fills the private fields by name,
 * so renaming a field breaks the mapping unless a SerializedName keeps the JSON key.
 */
package com.norvanex.luntan.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The posts of a forum topic, read with Gson: {"data":{"posts":[{"user":{..},"time":..,"msg":..,
 * "images":[..],"topic":{"name":..},"fiest_comment":{"name":..,"content":..},"zan":0,
 * "comment":0}]}}.
 */
public class Post {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        /**
         * Null when the reply has no posts array; the forum screen checks for that before adding
         * the posts.
         */
        private List<PostsDTO> posts;

        public List<PostsDTO> getPosts() {
            return posts;
        }

        public static class PostsDTO {
            /**
             * A number missing from the reply stays 0, so such a post reads as having zero
             * comments.
             */
            private int comment;
            /**
             * The reply spells the key "fiest_comment". The annotation maps it onto fiestComment,
             * and changing the string would leave the field null.
             */
            @SerializedName("fiest_comment")
            private FiestCommentDTO fiestComment;
            private List<String> images;
            private String msg;
            private String time;
            /**
             * A separate small type holding only a name, unlike the entry reply's topic, which
             * also has an id.
             */
            private TopicDTO topic;
            private UserDTO user;
            private int zan;

            /** The number of comments. */
            public int getComment() {
                return comment;
            }

            /** The first comment, or null. */
            public FiestCommentDTO getFiestComment() {
                return fiestComment;
            }

            /** Image addresses, or null. */
            public List<String> getImages() {
                return images;
            }

            /** The text. */
            public String getMsg() {
                return msg;
            }

            /** When it was posted, as text. */
            public String getTime() {
                return time;
            }

            /** The topic it was posted in, or null. */
            public TopicDTO getTopic() {
                return topic;
            }

            /** The author. */
            public UserDTO getUser() {
                return user;
            }

            /** The number of likes. */
            public int getZan() {
                return zan;
            }

            public static class FiestCommentDTO {
                private String content;
                private String name;

                public String getContent() {
                    return content;
                }

                /** The commenter's name. */
                public String getName() {
                    return name;
                }
            }

            public static class TopicDTO {
                private String name;

                public String getName() {
                    return name;
                }
            }

            public static class UserDTO {
                private String head;
                private int sex;
                private String username;

                /** The avatar address. */
                public String getHead() {
                    return head;
                }

                /** 0 female, 1 male. */
                public int getSex() {
                    return sex;
                }

                public String getUsername() {
                    return username;
                }
            }
        }
    }
}
