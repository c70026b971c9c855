package com.norvanex.luntan.beans;

import java.util.List;

/**
 * The forum's entry reply, read with Gson: {"data":{"ad":[{"img":..,"url":..}],
 * "topic":[{"id":1,"name":".."}]}}. Accessors keep the one-letter names the adapters call.
 */
public class Login {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private List<AdDTO> ad;
        private List<TopicDTO> topic;

        public List<AdDTO> getAd() {
            return ad;
        }

        public List<TopicDTO> getTopic() {
            return topic;
        }

        /** A banner: its image and the light app it opens. */
        public static class AdDTO {
            private String img;
            private String url;

            /** The image address. */
            public String b() {
                return img;
            }

            /** The address opened on a tap. */
            public String d() {
                return url;
            }
        }

        /** A topic tab; the selection is kept on the screen only. */
        public static class TopicDTO {
            private int id;
            private String name;
            private transient boolean selected;

            public int a() {
                return id;
            }

            /** The title. */
            public String b() {
                return name;
            }

            /** Whether this is the chosen topic. */
            public boolean c() {
                return selected;
            }

            public void f(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
