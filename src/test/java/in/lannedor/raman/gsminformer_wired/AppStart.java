package in.lannedor.raman.gsminformer_wired;

import android.app.Activity;

import device.AlarmDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here, where Robolectric is its Android: starts the device stand-in from stubs/
 * on this machine, points the app at it, launches the manifest's launcher activity and prints the
 * reply the app kept. Settings: -Ddevice.host (default 127.0.0.1), -Ddevice.port (default 1234).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        int port = Integer.getInteger("device.port", SettingActivity.PORT_NO);
        try (AlarmDevice device = new AlarmDevice(port)) {
            SettingActivity.server_IP = System.getProperty("device.host", "127.0.0.1");
            SettingActivity.PORT_NO = port;
            Activity app = AppTestBase.launch();
            String reply = AppTestBase.awaitReply("OK");
            System.out.println(app.getClass().getSimpleName() + " is up; device at "
                    + SettingActivity.server_IP + ":" + port + " replied: " + reply);
        }
    }
}
