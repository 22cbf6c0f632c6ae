package in.lannedor.raman.gsminformer_wired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest extends AppTestBase {

    /**
     * Reads the setting screen's preferences, so this works only after connect() has launched it.
     */
    private static SharedPreferences saved() {
        return SettingActivity.sharedPreferences;
    }

    private static String text(ControlActivity control, int id) {
        return ((TextView) control.findViewById(id)).getText().toString();
    }

    private static void click(ControlActivity control, int id) {
        control.findViewById(id).performClick();
    }

    @Test
    public void showsWhatWasSaved() throws Exception {
        SettingActivity setting = connect();
        // Written after connect but before openControl, so the control screen reads these values
        // when it is built rather than the screen's own starting ones.
        saved().edit().putString(ControlActivity.cell1, "5551110001").putString(ControlActivity.cell2, "5551110002")
                .putString(ControlActivity.cell3, "5551110003").putString(ControlActivity.message, "Gate open")
                .putString(ControlActivity.Dev_status, "ON").putString(ControlActivity.Dev_mode, "DAY")
                .putString(ControlActivity.delay, "40").commit();
        ControlActivity control = openControl(setting);
        assertEquals("5551110001", text(control, R.id.etCell1));
        assertEquals("5551110002", text(control, R.id.etCell2));
        assertEquals("5551110003", text(control, R.id.etCell3));
        assertEquals("Gate open", text(control, R.id.etMsg));
        // Per these assertions, "ON" checks the alarm switch, "DAY" checks the mode switch, and
        // delay "40" gives progress 40 shown as "40 Sec".
        assertTrue(control.On_Off_switch.isChecked());
        assertTrue(control.day_night_switch.isChecked());
        assertEquals(40, control.seekbar.getProgress());
        assertEquals("40 Sec", text(control, R.id.txtdelayView));
    }

    @Test
    public void alarmSwitchSendsAndKeepsOnOff() throws Exception {
        SettingActivity setting = connect();
        saved().edit().putString(ControlActivity.Dev_status, "ON").commit();
        ControlActivity control = openControl(setting);
        assertTrue(control.On_Off_switch.isChecked());

        // Starting from ON, one click turns the switch off, so "@S1 0$" goes out and OFF is saved;
        // a second click reverses both.
        click(control, R.id.switch_onoff);
        assertReceived("@S1 0$");
        assertEquals("OFF", saved().getString(ControlActivity.Dev_status, ""));
        assertEquals("Alarm OFF", ShadowToast.getTextOfLatestToast());

        click(control, R.id.switch_onoff);
        assertReceived("@S1 1$");
        assertEquals("ON", saved().getString(ControlActivity.Dev_status, ""));
        assertEquals("Alarm ON", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dayNightSwitchSendsAndKeepsTheMode() throws Exception {
        // No mode is saved here, so the switch starts unchecked and the first click sends "@S2 1$"
        // and saves DAY.
        ControlActivity control = openControl(connect());
        click(control, R.id.switch_daynight);
        assertReceived("@S2 1$");
        assertEquals("DAY", saved().getString(ControlActivity.Dev_mode, ""));
        assertEquals("Day mode", ShadowToast.getTextOfLatestToast());

        click(control, R.id.switch_daynight);
        assertReceived("@S2 0$");
        assertEquals("NIGHT", saved().getString(ControlActivity.Dev_mode, ""));
        assertEquals("Night mode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateSendsEverySettingAndSavesTheFields() throws Exception {
        SettingActivity setting = connect();
        // The sensor and Call/SMS choices are made on the setting screen before Connect, and they
        // reach the device as "@F1 2$" and "@G1 1$" instead of the "@F1 1$" and "@G1 0$" that
        // other tests see.
        setting.findViewById(R.id.btnRdFootSwitch).performClick();
        setting.findViewById(R.id.btnRdEanble).performClick();
        ControlActivity control = openControl(setting);
        ((EditText) control.findViewById(R.id.etCell1)).setText(" 5551234567 ");

        // The padded number is sent trimmed, "@N1 5551234567$", yet saved with its spaces as
        // typed.
        click(control, R.id.btnUpdate);
        assertReceived("@N1 5551234567$", "@N2 5550000002$", "@N3 5550000003$", "@T1 Door opened$",
                "@D1 25$", "@F1 2$", "@G1 1$");
        assertEquals("Information updated", ShadowToast.getTextOfLatestToast());
        assertEquals(" 5551234567 ", saved().getString(ControlActivity.cell1, ""));
        assertEquals("5550000003", saved().getString(ControlActivity.cell3, ""));
        assertEquals("Door opened", saved().getString(ControlActivity.message, ""));
        assertEquals("25", saved().getString(ControlActivity.delay, ""));
    }

    @Test
    public void updateSendsTheSensorAndCallSmsSavedByAnEarlierRun() throws Exception {
        // Written to the preferences file before launch, as a run before this one would leave it:
        // saved indexes 1 and 1 must produce the same "@F1 2$" and "@G1 1$" as clicking the
        // buttons does.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE).edit()
                .putInt(SettingActivity.DevFun, 1).putInt(SettingActivity.SMSOpt, 1).commit();
        ControlActivity control = openControl(connect());
        click(control, R.id.btnUpdate);
        assertReceived("@N1 5550000001$", "@N2 5550000002$", "@N3 5550000003$", "@T1 Door opened$",
                "@D1 25$", "@F1 2$", "@G1 1$");
    }

    @Test
    public void updateStopsAtTheFirstNumberNotTenCharacters() throws Exception {
        ControlActivity control = openControl(connect());
        int[] cells = {R.id.etCell1, R.id.etCell2, R.id.etCell3};
        String[] sent = {"@N1 5550000001$", "@N2 5550000002$"};
        // A nine-character number is put in each cell in turn: with bad cell b, only the b numbers
        // before it are sent (none, then N1, then N1 and N2) and nothing after. The good number is
        // put back so the next pass fails only on its own cell.
        for (int bad = 0; bad < 3; bad++) {
            EditText cell = control.findViewById(cells[bad]);
            String good = cell.getText().toString();
            cell.setText("555000000");
            click(control, R.id.btnUpdate);
            assertEquals("CellNO" + (bad + 1) + " not valid", ShadowToast.getTextOfLatestToast());
            assertReceived(Arrays.copyOf(sent, bad));
            cell.setText(good);
        }
        // No update ran to the end, so cell1 was never saved.
        assertFalse(saved().contains(ControlActivity.cell1));
    }

    @Test
    public void messageOfUpTo16CharactersIsSentAndLongerStopsTheUpdate() throws Exception {
        ControlActivity control = openControl(connect());
        EditText message = control.findViewById(R.id.etMsg);
        // "Door opened now!" is exactly 16 characters and is sent whole.
        message.setText("Door opened now!");
        click(control, R.id.btnUpdate);
        assertReceived("@N1 5550000001$", "@N2 5550000002$", "@N3 5550000003$", "@T1 Door opened now!$",
                "@D1 25$", "@F1 1$", "@G1 0$");

        // 17 characters: the three numbers still go out, then the update stops, and the earlier
        // 16-character message stays saved.
        message.setText("Door opened again");
        click(control, R.id.btnUpdate);
        assertReceived("@N1 5550000001$", "@N2 5550000002$", "@N3 5550000003$");
        assertEquals("Message length is more 16 char", ShadowToast.getTextOfLatestToast());
        assertEquals("Door opened now!", saved().getString(ControlActivity.message, ""));
    }

    @Test
    public void delayMovesInStepsOf5AndZeroSendsTheDefault25() throws Exception {
        ControlActivity control = openControl(connect());
        // Setting the progress alone leaves the label unchanged; only the stop-tracking callback
        // snaps 47 down to 45 and writes "45 sec", which Update then sends.
        control.seekbar.setProgress(47);
        assertEquals("25 Sec", text(control, R.id.txtdelayView));
        shadowOf(control.seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(control.seekbar);
        assertEquals("45 sec", text(control, R.id.txtdelayView));
        click(control, R.id.btnUpdate);
        assertReceived("@N1 5550000001$", "@N2 5550000002$", "@N3 5550000003$", "@T1 Door opened$",
                "@D1 45$", "@F1 1$", "@G1 0$");
        assertEquals("45", saved().getString(ControlActivity.delay, ""));

        // Cleared so the "Information updated" check below can only match a toast from this second
        // update.
        ShadowToast.reset();
        // Progress 4 is below one step of 5, and Update sends and saves 25 in its place.
        control.seekbar.setProgress(4);
        click(control, R.id.btnUpdate);
        assertReceived("@N1 5550000001$", "@N2 5550000002$", "@N3 5550000003$", "@T1 Door opened$",
                "@D1 25$", "@F1 1$", "@G1 0$");
        assertEquals("Information updated", ShadowToast.getTextOfLatestToast());
        assertEquals("25", saved().getString(ControlActivity.delay, ""));
    }

    @Test
    public void resetTurnsAllOnWithDelay25AndSavesIt() throws Exception {
        ControlActivity control = openControl(connect());
        control.seekbar.setProgress(60);
        // Reset sends each switch command twice and the delay last, then checks both switches,
        // sets progress 25 and saves ON, DAY and 25.
        click(control, R.id.btnReset);
        assertReceived("@S1 1$", "@S1 1$", "@S2 1$", "@S2 1$", "@D1 25$");
        assertTrue(control.On_Off_switch.isChecked());
        assertTrue(control.day_night_switch.isChecked());
        assertEquals(25, control.seekbar.getProgress());
        assertEquals("25 sec", text(control, R.id.txtdelayView));
        assertEquals("ON", saved().getString(ControlActivity.Dev_status, ""));
        assertEquals("DAY", saved().getString(ControlActivity.Dev_mode, ""));
        assertEquals("25", saved().getString(ControlActivity.delay, ""));
    }

    @Test
    public void exitSendsResetAndEndsTheApp() throws Exception {
        ControlActivity control = openControl(connect());
        // exitStatus traps the System.exit call the Exit button makes; status 0 must be passed,
        // "@RESET$" must be sent, and the screen must be finishing.
        assertEquals(0, exitStatus(() -> click(control, R.id.btnExit)));
        assertReceived("@RESET$");
        assertTrue(control.isFinishing());
    }
}
