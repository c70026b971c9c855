/*
 * Opens the full-screen mPaaS scanner and turns its result into an app event. Decoded text is
 * posted on the default EventBus as a HomeActivityEvent of type QRCODERESULT. A missing or empty
 * result shows a short toast instead.
 */
package custom;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.android.phone.scancode.export.adapter.MPScan;
import com.alipay.android.phone.scancode.export.adapter.MPScanCallbackAdapter;
import com.alipay.android.phone.scancode.export.adapter.MPScanResult;
import com.alipay.android.phone.scancode.export.adapter.MPScanStarter;
import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 二维码扫描工具类
 */
public class QrScanHelper {

    /**
     * 启动二维码扫描页面
     */
    public static void startQrScan(final Activity activity){
        ScanRequest request = new ScanRequest();
        MPScan.startMPaasScanFullScreenActivity(activity, request, new MPScanCallbackAdapter(){
            @Override
            public boolean onScanFinish(Context context, MPScanResult scanResult, MPScanStarter starter) {
                // A null result and a result with empty text are handled the same way, so only
                // non-empty text is ever posted.
                if (scanResult != null && !TextUtils.isEmpty(scanResult.getText())) {
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODERESULT,scanResult.getText()));

                } else {
                    Toast.makeText(activity, "没有识别到码", Toast.LENGTH_SHORT).show();
                }
                // 关闭扫码页面
                ((Activity) context).finish();
                // The scanner page has been finished in both branches before true is returned.
                return true;
            }
        });
    }
}
