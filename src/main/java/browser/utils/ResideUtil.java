package browser.utils;

import android.view.ViewStub;

import browser.ui.activities.HomeActivity;

import com.example.moduledatabase.model.style.ThemeStyle;
import com.example.moduledatabase.prefs.SettingsStore;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

/**
 * Creates the page-tools drawer for the chosen menu style: the classic side drawer while the
 * side-menu mode ("RESIDEMODE", set in the guide; on by default) is on, else the tile panel.
 */
public class ResideUtil {

    public static ResideUtilImpl create(HomeActivity activity, CallBack callBack) {
        if (!SettingsStore.getBoolean("RESIDEMODE", true)) {
            return new ResideSimpleUtil(activity, callBack);
        }
        // The drawer content is inflated from this stub: cards, or raised tiles under the mimicry theme.
        ViewStub stub = activity.findViewById(R.id.id_container_menu);
        if (stub != null) {
            stub.setLayoutResource(BaseApplication.getInstance().getThemeType() == ThemeStyle.NEWMIMICRY.getState()
                    ? R.layout.reside_cantain : R.layout.reside_cantain_normal);
        }
        ResideOldUtil drawer = new ResideOldUtil(activity, callBack);
        drawer.setupDrawer();
        return drawer;
    }

    /** The drawer's header: a tap on the user's picture. */
    public interface CallBack {
        void onAvatarClick();

        void onUserIconClick();
    }
}
