package com.leaf.fasttransfer.main;

import android.widget.TextView;

import com.leaf.fasttransfer.TestSupport;
import com.leaf.fasttransfer.receiver.ConnectState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import supershare.file.transfer.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void showsTitleAndAddress() {
        // Loopback Wi-Fi is what makes the shown host 127.0.0.1.
        TestSupport.useLoopbackWifi();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.idle();
        HomeActivity activity = controller.get();
        assertEquals("Wi-Fi File Transfer", activity.getTitle().toString());
        TextView address = (TextView) activity.findViewById(R.id.ipinfo);
        assertEquals("http://127.0.0.1:" + ConnectState.PORT, address.getText().toString());
        controller.destroy();
    }
}
