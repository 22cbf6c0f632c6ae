package in.lannedor.raman.gsminformer_wired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestBase {

    @Test
    public void startConnectsAndKeepsTheLatestReply() throws Exception {
        connect();
        device.send("  RING  ");
        assertEquals("RING", awaitReply("RING"));
    }

    @Test
    public void deviceHangingUpEndsTheReaderWithoutACrash() throws Exception {
        // Threads alive before launch are noted so the app's reader can be picked out afterwards
        // as a new thread with a frame in a class ending in "$ClientThread".
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        connect();
        Thread reader = Thread.getAllStackTraces().entrySet().stream()
                .filter(thread -> !before.contains(thread.getKey()))
                .filter(thread -> Arrays.stream(thread.getValue())
                        .anyMatch(frame -> frame.getClassName().endsWith("$ClientThread")))
                .findFirst().get().getKey();
        Throwable[] crash = {null};
        // Records any exception that escapes the reader, so a crash fails the test rather than
        // going unseen.
        reader.setUncaughtExceptionHandler((thread, error) -> crash[0] = error);

        // After the hang-up the reader must end within five seconds, with no crash, and the kept
        // reply stays "OK".
        device.hangUp();
        reader.join(5000);
        assertFalse(reader.isAlive());
        assertNull(crash[0]);
        assertEquals("OK", reply());
    }

    @Test
    public void choosingTheSensorKeepsItAndItsIndex() throws Exception {
        SettingActivity setting = connect();
        setting.findViewById(R.id.btnRdFootSwitch).performClick();
        assertEquals(2, SettingActivity.device);
        assertEquals(1, SettingActivity.sharedPreferences.getInt(SettingActivity.DevFun, -1));
        assertEquals("Foot sensor enabled", ShadowToast.getTextOfLatestToast());

        // A fresh setting screen reads the saved index back and shows the foot sensor chosen.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.btnRdFootSwitch)).isChecked());

        again.findViewById(R.id.btnRdDoorSwitch).performClick();
        assertEquals(1, SettingActivity.device);
        assertEquals(0, SettingActivity.sharedPreferences.getInt(SettingActivity.DevFun, -1));
        assertEquals("Door sensor enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingCallSmsKeepsItAndItsIndex() throws Exception {
        SettingActivity setting = connect();
        setting.findViewById(R.id.btnRdEanble).performClick();
        assertEquals(1, SettingActivity.SMSOption);
        assertEquals(1, SettingActivity.sharedPreferences.getInt(SettingActivity.SMSOpt, -1));
        assertEquals("Call/SMS enabled", ShadowToast.getTextOfLatestToast());

        setting.findViewById(R.id.btnRdDisaple).performClick();
        assertEquals(0, SettingActivity.SMSOption);
        assertEquals(0, SettingActivity.sharedPreferences.getInt(SettingActivity.SMSOpt, -1));
        assertEquals("Call/SMS disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectAfterOkOpensTheControlScreen() throws Exception {
        SettingActivity setting = connect();
        setting.findViewById(R.id.btnConnect).performClick();
        IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(ControlActivity.class.getName(), started.intent.getComponent().getClassName());
        // The control screen is started for a result with request code 1001, and the setting
        // screen finishes.
        assertEquals(1001, started.requestCode);
        assertTrue(setting.isFinishing());
    }

    @Test
    public void connectWithoutOkEndsTheApp() throws Exception {
        // With the listener closed before launch the app never gets "OK", so Connect ends the app
        // with status 0 and the toast shown has a leading space.
        device.close();
        SettingActivity setting = (SettingActivity) launch();
        assertEquals(0, exitStatus(() -> setting.findViewById(R.id.btnConnect).performClick()));
        assertEquals(" Alarm Not connected", ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
    }
}
