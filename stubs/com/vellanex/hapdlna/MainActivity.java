package com.vellanex.hapdlna;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellanex.lineght.R;

/**
 * Stand-in for the DLNA casting screen that every cast route starts by name: the TV it would
 * look for is a device, which this machine has none of. It shows the address it was handed (the
 * extra "media_url") and that no device was found.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView address = new TextView(this);
        address.setText(getIntent().getStringExtra("media_url"));
        TextView devices = new TextView(this);
        devices.setText(R.string.dlna_no_device);
        layout.addView(address);
        layout.addView(devices);
        setContentView(layout);
    }
}
