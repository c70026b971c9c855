package com.norvanex.modulefunc.beans;

import java.util.ArrayList;

/**
 * The browser extensions the server offers, read with Gson.
 */
public class CrxNet {
    private ArrayList<ListsBean> lists;

    public ArrayList<ListsBean> getLists() {
        return lists;
    }

    /** State of an installed extension; -1 (not downloaded) is not one of them. */
    public enum StatusType {
        NOUSE(0),
        INUSER(1);

        private final int state;

        StatusType(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    public static class ListsBean {
        private String name;
        private String intro;
        private String icon_image;
        private String crxkey;
        private String edgurl;
        private String downloadurl;
        private int status;

        public String getName() {
            return name;
        }

        public String getIntro() {
            return intro;
        }

        public String getIcon_image() {
            return icon_image;
        }

        /** The extension's id. */
        public String getCrxkey() {
            return crxkey;
        }

        /** Its page in the Edge add-ons store. */
        public String getEdgurl() {
            return edgurl;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        /** -1 not downloaded, else a StatusType state. */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
