/*
 * Plain data holder for a navigation response: a message plus a list of Detail entries. Each
 * Detail has URL, background, icon, name and type, and may hold a nested list of Lists entries
 * with key, URL, icon and background. Every field is reached through simple getters and setters
 * with no validation or copying.
 */
package browser.utils;

import java.util.List;

public class NavigateBean {
    public String msg;
    /**
     * Stays null until set; the getter returns the stored list itself, so callers that change it
     * change the bean.
     */
    public List<Detail> detail;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Detail> getDetail() {
        return detail;
    }

    public void setDetail(List<Detail> detail) {
        this.detail = detail;
    }

    /**
     * Detail is a non-static inner class, so creating one in code needs an enclosing NavigateBean
     * instance, as in outer.new Detail().
     */
    public class Detail {
        private String url;
        private String bg;
        private String icon;

        private String name;
        /**
         * Defaults to 0 when never set.
         */
        private int type;

        public String getBg() {
            return bg;
        }

        public void setBg(String bg) {
            this.bg = bg;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Also a non-static inner class; creating one needs an enclosing Detail instance.
         */
        public class Lists {
            private String bg;
            private String icon;

            private String key;
            private String url;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getBg() {
                return bg;
            }

            public void setBg(String bg) {
                this.bg = bg;
            }
        }

        /**
         * Like the other reference fields, stays null unless set.
         */
        private List<Lists> lists;

        public List<Lists> getLists() {
            return lists;
        }

        public void setLists(List<Lists> lists) {
            this.lists = lists;
        }
    }

}
