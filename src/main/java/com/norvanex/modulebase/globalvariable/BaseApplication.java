/*
 * Application subclass that serves as a process-wide holder. onCreate stores the instance in a
 * static field, and other code reaches it through getInstance or getAppContext to share browsing
 * state, the VellaNexCrxBean list, file servers and a string set. A static list of weak references
 * tracks open activities; exitApp finishes them and then kills the process.
 */
package com.norvanex.modulebase.globalvariable;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.modulebase.server.FileServer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BaseApplication extends Application {
    /**
     * 保存的所有Activity
     */
    private static List<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * 单例对象
     */
    private static BaseApplication instance;

    String currentUrl;

    boolean autoLoad = false;

    HashMap<String, String> postData = new HashMap<>();

    Object result;


    ArrayList<VellaNexCrxBean> crxBeans;
    ArrayList<FileServer> fileServers;

    HashSet strings;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance and getAppContext return null until the system calls this.
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Returns the static list itself, not a copy. Entries hold weak references, so a collected
     * activity stays listed until removed, and the methods here skip such entries by checking
     * get() for null.
     */
    public List<WeakReference<Activity>> getActivities() {
        return activities;
    }

    public void removeActivity(Activity activity) {
        try {
            for (WeakReference<Activity> temp : activities) {
                if (temp.get() != null && temp.get() == activity) {
                    // Returning right after the remove keeps the for-each iterator from advancing
                    // over a modified list, which would throw ConcurrentModificationException.
                    // Only the first matching entry is removed.
                    activities.remove(temp);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void exitApp() {
        if (activities != null) {
            for (WeakReference<Activity> activity : activities
            ) {
                Activity current = activity.get();
                if (current != null) {
                    current.finish();
                }
            }
            activities = null;
        }
        // Runs after every live activity has been finished, ending the process with its own pid.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public Boolean hasActivity(Class<?> activityClass) {
        boolean result = false;
        for (WeakReference<Activity> item : activities) {
            // Compares the exact runtime class with ==, so an instance of a subclass does not
            // count as a match.
            if (item != null && item.get() != null && item.get().getClass() == activityClass) {
                result = true;
                break;
            }
        }
        return result;
    }


    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    /**
     * synchronized so that two threads arriving at once share one new list.
     */
    public synchronized ArrayList<VellaNexCrxBean> getCrxBeans() {
        if (crxBeans == null) {
            crxBeans = new ArrayList<>();
        }
        return crxBeans;
    }

    public VellaNexCrxBean getCrxBeanById(String id) {
        // Reads the field into a local and never creates the list, so with no list yet or no match
        // it returns null. TextUtils.equals treats two nulls as equal, so a null id matches a bean
        // whose ID is null.
        ArrayList<VellaNexCrxBean> crxBeans = this.crxBeans;
        if (crxBeans != null) {
            Iterator<VellaNexCrxBean> it = crxBeans.iterator();
            while (it.hasNext()) {
                VellaNexCrxBean x = it.next();
                if (TextUtils.equals(x.getID(), id))
                    return x;
            }
        }
        return null;
    }


    public HashMap<String, String> getPostData() {
        return postData;
    }

    public void setPostData(HashMap<String, String> postMap) {
        // Stores the caller's map itself, so later changes to that map show through getPostData.
        postData = postMap;
    }


    public Object getResult() {
        return result;
    }

    public void setResult(Object o) {
        result = o;
    }

    /**
     * Null until the first addFileServer call creates the list.
     */
    public ArrayList<FileServer> getFileServers() {
        return fileServers;
    }

    public void addFileServer(FileServer fileServer) {
        if (fileServers == null) fileServers = new ArrayList<>();
        fileServers.add(fileServer);
    }


    public Set<String> getStrings() {
        // Created on first call, so it never returns null.
        if (strings == null) strings = new HashSet<>();
        return strings;
    }
}
