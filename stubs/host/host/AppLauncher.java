/*
 * Stand-in for the Android device, in this project's stubs/: it does the host's part of starting
 * the app under Robolectric and nothing more. It reports this machine (loopback) as the device's
 * Wi-Fi address, starts HomeActivity, turns its main looper for the seconds given in the system
 * property launch.seconds (default 60) and prints the address the home screen shows.
 *
 * Run: mvn -q test -Dtest=AppLauncher -Dlaunch.seconds=120 (not part of the normal test run).
 */
package host;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.leaf.fasttransfer.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

import supershare.file.transfer.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private static final long STEP_MILLIS = 50;

    @Test
    public void run() throws InterruptedException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextView address = (TextView) controller.get().findViewById(R.id.ipinfo);
        System.out.println("Home screen address: " + address.getText());

        long end = System.currentTimeMillis() + Long.getLong("launch.seconds", 60) * 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(STEP_MILLIS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
        }
        controller.pause().stop().destroy();
        System.out.println("Stopped after " + Long.getLong("launch.seconds", 60) + " s");
    }
}
