/*
 * Shows the main screen's page tools as a bottom menu and sends the site-rules entry to the shared
 * menu actions. The item's index, not its text, picks the HomeActivity action, so the item order
 * and the switch cases must change together.
 */
package extra.app.tools.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import browser.ui.activities.HomeActivity;

import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulemain.R;

import extras.app.global.actions.MenuActions;

/**
 * The page tools menu of the main screen and the site rules screen.
 */
public class ToolDialogs {
    private static final ToolDialogs INSTANCE = new ToolDialogs();

    public static ToolDialogs getInstance() {
        return INSTANCE;
    }

    /** context must be the main screen. */
    public static void showTools(Context context) {
        // Throws ClassCastException when called from any other screen, before the menu is shown.
        HomeActivity home = (HomeActivity) context;
        String[] items = {context.getString(R.string.web_search), context.getString(R.string.viewcode),
                context.getString(R.string.translate), context.getString(R.string.pdf),
                context.getString(R.string.read_mode), context.getString(R.string.screen_bright),
                context.getString(R.string.parse_video)};
        // HomeActivity must also be an AppCompatActivity for this cast to hold.
        BottomMenu.show((AppCompatActivity) context, items, (text, index) -> {
            switch (index) {
                case 0:
                    home.searchInPage();
                    break;
                case 1:
                    home.showPageSource();
                    break;
                case 2:
                    home.translatePage();
                    break;
                case 3:
                    home.savePdf();
                    break;
                case 4:
                    home.openReadMode();
                    break;
                case 6:
                    home.parseVideo();
                    break;
                // Index 5, screen brightness, has no case of its own and lands here to toggle the
                // screen-on helper, as does any index the list does not have.
                default:
                    home.getScreenOnHelper().toggle(context);
                    break;
            }
        });
    }

    /** What the current and other sites may do (downloads, outside links ...). */
    public void showBlockRules(Context context) {
        MenuActions.getInstance().openProhibit(context);
    }
}
