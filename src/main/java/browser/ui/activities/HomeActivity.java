package browser.ui.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulemain.R;

/**
 * The main screen. rootContainer is the layout that holds the page views.
 */
public class HomeActivity extends AppCompatActivity {
    public FrameLayout rootContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_home);
        rootContainer = findViewById(R.id.rootContainer);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
