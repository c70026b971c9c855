/*
 * Holds a saved search: the keyword, a string array stored alongside it, and one item per result
 * section with its TYPE, page number, result list and an int position. Each setter stores the
 * reference it is given, and each getter returns that same reference, so lists and arrays are
 * shared rather than copied.
 */
package com.norvanex.modulesearch.beans;

import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import java.util.ArrayList;

public class SaveYjSearchBean {
    String wd;
    String[] split;
    /**
     * Stays null until setItems is called, unlike each item's result list.
     */
    ArrayList<SaveYjSearchBeanItem> mitem;

    public void setKeyword(String wd) {
        this.wd=wd;
    }
    public void setSplit(String[] split) {
        this.split=split;
    }
    public String getKeyword() {
        return wd;
    }
    public String[] getSplit() {
        return split;
    }

    public ArrayList<SaveYjSearchBeanItem> getItems() {
        return mitem;
    }
    public void setItems(ArrayList<SaveYjSearchBeanItem> mitem) {
        this.mitem=mitem;
    }

    public static class SaveYjSearchBeanItem {
        TYPE mtype;
        int page;
        /**
         * Starts as an empty list, so getResultLists returns a list until setResultLists replaces
         * it, possibly with null.
         */
        ArrayList<YjSearchResultBean> mResultLists = new ArrayList<>();
        int pos;
        public int getPosition() {
            return pos;
        }
        public void setPosition(int pos) {
           this.pos=pos;
        }
        public TYPE getType() {
            return mtype;
        }

        public void setType(TYPE mtype) {
            this.mtype = mtype;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public ArrayList<YjSearchResultBean> getResultLists() {
            return mResultLists;
        }

        public void setResultLists(ArrayList<YjSearchResultBean> resultLists) {
            mResultLists = resultLists;
        }
    }

    public enum TYPE {
        WEB,
        VIDEO,
        HOT,
        PIC,
        TIKI,
        RES,
    }


}
