package cn.vellanex;

import browser.ui.activities.HomeActivity;

/**
 * The launcher: code starts the main screen by this name and recognises it by its simple name.
 */
public class MainActivity extends HomeActivity {
}
