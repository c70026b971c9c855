package com.norvanex.luntan.beans;

import java.util.List;

/**
 * The forum's entry reply, read with Gson: {"data":{"ad":[{"img":..,"url":..}],
 * "topic":[{"id":1,"name":".."}]}}.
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
            public String getImg() {
                return img;
            }

            /** The address opened on a tap. */
            public String getUrl() {
                return url;
            }
        }

        /** A topic tab; the selection is kept on the screen only. */
        public static class TopicDTO {
            private int id;
            private String name;
            private transient boolean selected;

            public int getId() {
                return id;
            }

            /** The title. */
            public String getName() {
                return name;
            }

            /** Whether this is the chosen topic. */
            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
