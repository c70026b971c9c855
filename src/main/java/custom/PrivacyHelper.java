/*
 * Static helpers for the app's policy, comment and help pages and for wiping web data held by the
 * UC web core. enableAppFlag and checkPermission always return true; enableAppFlag first switches
 * on auto load in BaseApplication.
 */
package custom;

import android.content.Context;

import com.uc.webview.export.GeolocationPermissions;
import com.uc.webview.export.WebStorage;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulenetrequest.ApiUrls;

public class PrivacyHelper extends DeviceUtils {

     public static boolean enableAppFlag(){
          BaseApplication.getInstance().setAutoLoad(true);
          return true;
     }


     public static String getPrivacyUrl(){
          return "https://gw.vendor.example/privacy_nh_jdz.html";
     }

     public static String getServiceUrl(){
          return "https://gw.vendor.example/service_nh_jdz.html";
     }


     /** The community page where users leave comments. */
     public static String getCommentsUrl(){
          return ApiUrls.clubUrl()+"archives/13/";
     }

     public static String getHelpUrl(){
          BaseApplication browserApp = BaseApplication.getInstance();
          // Devices that pass DeviceUtils.checkDevice get the single.html page. All others get the
          // same archive page as getCommentsUrl.
          if (DeviceUtils.checkDevice(browserApp)) {
               return ApiUrls.clubUrl()+"single.html";
          }else{
               return ApiUrls.clubUrl()+"archives/13/";
          }
     }

     public static void clearWebData(){
          // Deletes all web storage first, then clears every stored geolocation permission.
          WebStorage.getInstance().deleteAllData();
          GeolocationPermissions.getInstance().clearAll();
     }

     public static boolean checkPermission(Context context){
         return true;
     }
}
