package in.lannedor.raman.gsminformer_wired;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import device.AlarmDevice;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the device stand-in from stubs/ with the app pointed at it, the app's
 * start from its manifest, and a trap for System.exit.
 */
public abstract class AppTestBase {
    protected AlarmDevice device;

    @Before
    public void startDevice() throws Exception {
        device = new AlarmDevice(0);
        SettingActivity.server_IP = "127.0.0.1";
        SettingActivity.PORT_NO = device.port();
        // A new process starts with these at 0; the sandbox keeps them from the test before.
        SettingActivity.device = 0;
        SettingActivity.SMSOption = 0;
    }

    @After
    public void stopDevice() throws Exception {
        device.close();
    }

    /** Launches the activity that the manifest names as MAIN/LAUNCHER, as the phone does. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, start).setup().get();
    }

    /** Waits up to five seconds for the app to keep the given reply, and returns what it kept. */
    static String awaitReply(String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !expected.equals(reply()); i++) {
            Thread.sleep(10);
        }
        return reply();
    }

    static String reply() {
        return SettingActivity.sharedPreferences.getString("rec_Str", "");
    }

    /** Starts the app and waits until it is connected to the stand-in. */
    protected SettingActivity connect() throws Exception {
        SettingActivity setting = (SettingActivity) launch();
        assertEquals("OK", awaitReply("OK"));
        return setting;
    }

    /** Presses Connect as the user does and opens the screen that the app started. */
    protected ControlActivity openControl(SettingActivity setting) {
        setting.findViewById(R.id.btnConnect).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        return Robolectric.buildActivity(ControlActivity.class, started).setup().get();
    }

    /** Asserts that the stand-in received exactly these lines since the last call. */
    protected void assertReceived(String... lines) throws InterruptedException {
        for (String line : lines) {
            assertEquals(line, device.next());
        }
        // A marker sent now through the app's socket must come next: nothing else was sent.
        SettingActivity.output.write("@END$\r\n");
        SettingActivity.output.flush();
        assertEquals("@END$", device.next());
    }

    /** Runs the action and returns the status it passed to System.exit, or -1 if none. */
    static int exitStatus(Runnable action) {
        int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit trapped");
            }
        });
        try {
            action.run();
        } catch (SecurityException trapped) {
            // The app asked to end.
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
