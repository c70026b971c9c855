package com.example.moduledatabase.sql.model;

import java.util.Comparator;

/**
 * Orders bookmark folders by creation time, oldest first. A time that is not a number counts as 0.
 */
public class MyComparator implements Comparator<CollectTypeBean> {

    @Override
    public int compare(CollectTypeBean o1, CollectTypeBean o2) {
        return Long.compare(time(o1), time(o2));
    }

    private static long time(CollectTypeBean bean) {
        try {
            return Long.parseLong(bean.getData());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
