/*
 * Holds the local list of user scripts and reconciles it with a list fetched from the network.
 * Each usable script goes to the BrowserActivity passed in as context. takeById removes entries
 * from the same list that syncScripts walks.
 */
package com.norvanex.modulefunc.search;

import android.content.Context;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.norvanex.modulefunc.activity.BrowserActivity;
import com.norvanex.modulenetrequest.model.JSAllSimpleFromNetBean;

import java.util.ArrayList;
import java.util.List;

public class ScriptBeanList {
    ArrayList<MySptBean> beans;

    public ScriptBeanList(ArrayList<MySptBean> beans) {
        this.beans = beans;
    }


    /**
     * Removes and returns the first bean with the given uid, shrinking the list by one, or returns
     * null when none matches.
     */
    public MySptBean takeById(int id) {
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).getUid() == id) {
                //不能带着指针返回，不然删掉后 相当于指针指向为空
                MySptBean tempMySptBean = beans.get(i);
                beans.remove(i);
                return tempMySptBean;
            }
        }
        return null;
    }

    public ArrayList<MySptBean> getBeans() {
        return beans;
    }

    public void syncScripts(final Context context, List<JSAllSimpleFromNetBean> result) {
        for (int i = 0; i < beans.size(); i++) {
            // A bean with uid -1 and status "0" is added from its own detail, stamped with the
            // bean's md5, without consulting result.
            if (beans.get(i).getUid() == -1 && TextUtils.equals(beans.get(i).getStatus(), "0")) {
                JSFromNetBean detail = beans.get(i).getDetail();
                detail.setMd5(beans.get(i).getMd5());
                ((BrowserActivity) context).addJsScript(beans.get(i).getDetail());
                continue;
            }
            // Other beans are matched by id, and only the first match counts. A bean whose id is
            // absent from result is never added.
            for (int j = 0; j < result.size(); j++) {
                if (beans.get(i).getUid() == result.get(j).getId()) {
                    if (TextUtils.equals(beans.get(i).getMd5(), result.get(j).getMd5())) {
                        //未更新,跳转
                        ((BrowserActivity) context).addJsScript(beans.get(i).getDetail());
                    } else {
                        int finalI = i;
                        // A differing md5 fetches the script again. It is added only when the
                        // reply arrives and the bean's status is not "1" at that moment; an error
                        // adds nothing.
                        NetApiClient.getInstance().fetchJsScript(beans.get(i).getUid(), new NetApiClient.RequestCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                JSFromNetBean jsFromNetBean = (JSFromNetBean) obj;
                                if(TextUtils.equals(beans.get(finalI).getStatus(),"1"))return;
                                ((BrowserActivity) context).addJsScript(jsFromNetBean);
                            }

                            @Override
                            public void onError() {

                            }
                        });

                    }
                    break;
                }
            }
        }
    }
}
