/*
 * Provides the control screen for the alarm unit: it fills its fields and switches from the shared
 * preference file, and each user action sends one or more text commands over the socket writer
 * that SettingActivity's client thread opened and stored in its static output field. Every command
 * is "@", a code, an optional space and value, then "$\r\n", flushed at once. The on/off and
 * day/night switches and the Reset button send and save their state right away. Update checks the
 * three numbers and the message, sends them with the delay and SettingActivity's device and SMS
 * choices, and saves them only after all are sent. SettingActivity opens this screen only after
 * the unit has replied OK, and output is set before any reply can arrive.
 */
package in.lannedor.raman.gsminformer_wired;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class ControlActivity extends Activity implements  View.OnClickListener{
    /**
     * Uses the same preference file name as SettingActivity, so both activities read and write one
     * store.
     */
    SharedPreferences sharedpreferences;
    /**
     * One editor serves the whole activity: each handler puts its values and then commits, and
     * Reset commits once at its end, though its switch changes may commit sooner through their
     * listeners.
     */
    private SharedPreferences.Editor editor;
    private EditText etCell1, etCell2,etCell3,etMsg;

    String str_cell1, str_cell2, str_cell3, str_msg;
    public Switch On_Off_switch;
    public Switch day_night_switch;

    public SeekBar seekbar;
    public TextView progressTextView;
    /**
     * Delay in seconds that Update sends; the seek bar listener keeps it in steps of 5, and it is
     * restored from the delay key, which holds it as a string.
     */
    public int entry_exit_delay = 0;
    String switch_msg = "";

    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String cell1 = "cell1Key";
    public static final String cell2 = "cell2Key";
    public static final String cell3 = "cell3Key";
    public static final String message= "msgKey";
    public static final String Dev_status= "stsKey";
    public static final String Dev_mode = "modKey";
    public static final String delay= "delayKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        this.getWindow().getDecorView().setBackgroundColor( Color.LTGRAY);
        sharedpreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        editor=sharedpreferences.edit();

        etCell1 = findViewById(R.id.etCell1);
        // Stored values replace these defaults, so the placeholders show only until Update has
        // saved once.
        etCell1.setText( sharedpreferences.getString(cell1, "5550000001"));
        etCell2 = findViewById(R.id.etCell2);
        etCell2.setText( sharedpreferences.getString(cell2, "5550000002"));
        etCell3= findViewById(R.id.etCell3);
        etCell3.setText( sharedpreferences.getString(cell3, "5550000003"));
        etMsg = findViewById(R.id.etMsg);
        etMsg.setText( sharedpreferences.getString(message, "Door opened"));


        Button btnreset= findViewById(R.id.btnReset);
        btnreset.setOnClickListener(this);
        Button btnupdate= findViewById(R.id.btnUpdate);
        btnupdate.setOnClickListener(this);
        Button btnexit= findViewById(R.id.btnExit);
        btnexit.setOnClickListener(this);


        On_Off_switch = findViewById(R.id.switch_onoff);
        // An empty default means a first run shows both switches off, since only the exact strings
        // ON and DAY check them.
        String device_status = sharedpreferences.getString(Dev_status, "");
        day_night_switch = findViewById(R.id.switch_daynight);
        String device_mode = sharedpreferences.getString(Dev_mode, "");

        // The state is set before the listener is attached, so restoring it sends nothing to the
        // device.
        On_Off_switch.setChecked(device_status.equals("ON"));
        On_Off_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // check the position of switch
                if (On_Off_switch.isChecked()) {

                    // if switch is on
                    String msg_ofs ="@S1 1" +"$\r\n";
                    // PrintWriter autoflush applies only to println and format, so each write is
                    // followed by an explicit flush to push the frame out.
                    SettingActivity.output.write(msg_ofs);
                    SettingActivity.output.flush();
                    // commit writes synchronously, so the saved state matches the command just
                    // sent even if the process ends right after.
                    editor.putString(Dev_status, "ON");
                    editor.commit();
                    switch_msg ="Alarm ON";
                } else {
                    //if switch is off
                    String msg_ofs ="@S1 0"+"$\r\n";
                    SettingActivity.output .write(msg_ofs);
                    SettingActivity.output .flush();
                    editor.putString(Dev_status, "OFF");
                    editor.commit();
                    switch_msg ="Alarm OFF";
                }
                Toast.makeText(getApplicationContext(),switch_msg,Toast.LENGTH_SHORT).show();
            }
        });

        // Same rule as the on/off switch: only the stored string DAY checks it, and the listener
        // is attached afterwards.
        day_night_switch.setChecked(device_mode.equals("DAY"));

        day_night_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // check the position of switch
                if (day_night_switch.isChecked()) {

                    // if switch is on
                    String msg_dn ="@S2 1" +"$\r\n";
                    SettingActivity.output .write(msg_dn);
                    SettingActivity.output .flush();
                    editor.putString(Dev_mode, "DAY");
                    editor.commit();
                    switch_msg ="Day mode";
                } else {
                    //if switch is off
                    String msg_dn ="@S2 0" +"$\r\n";
                    SettingActivity.output .write(msg_dn);
                    SettingActivity.output .flush();
                    editor.putString(Dev_mode, "NIGHT");
                    editor.commit();
                    switch_msg ="Night mode";
                }
                Toast.makeText(getApplicationContext(),switch_msg,Toast.LENGTH_SHORT).show();
            }
        });

        // Reset and update_device_info store the delay as a decimal string, so it is parsed back
        // into seconds here.
        entry_exit_delay = Integer.parseInt (sharedpreferences.getString(delay, "25"));
        seekbar = findViewById(R.id.seekBar);
        progressTextView = findViewById(R.id.txtdelayView);

       // Initialize the progress and textview
        seekbar.setMax(180);
        // Progress is set before the listener is registered, so no change callback fires for the
        // restored value.
        seekbar.setProgress(entry_exit_delay);
        // Arrow keys move the bar by 5, the same step the listener rounds to.
        seekbar.setKeyProgressIncrement(5);
        progressTextView.setText(String.format("%d Sec", entry_exit_delay));

        // Register the OnSeekBarChangeListener to detect movements on the SeekBar view
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the restored delay, so a touch released without moving shows that value.
            int delayValue = entry_exit_delay;

            @Override
            // The onProgressChanged event is fired and executed on the value of a progress bar
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int multVal =5;
                // Integer division rounds down to a multiple of 5: progress 37 gives 37 / 5 = 7,
                // times 5 = 35, while the top value 180 stays 180.
                delayValue = (progress / multVal) * multVal; // increment steps of 5
                // This runs on every move and also when Reset calls setProgress, but nothing is
                // sent until Update.
                entry_exit_delay = delayValue;
                }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            // The onStopTrackingTouch event is fired when the touch is released from the view
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The label changes only when the touch is released, so during a drag it can lag
                // behind the bar.
                progressTextView.setText(String.format("%d sec", delayValue));
            }
        });

        // Lifting StrictMode's thread policy lets the click and switch handlers write to the
        // socket on the main thread, where network access would otherwise be rejected on newer
        // releases.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three buttons registered in onCreate reach this switch.
        switch (v.getId()) {
            case R.id.btnReset:
                // Reset sends the on, day and 25-second delay commands in that order and saves the
                // matching values.
                String  buff ="@S1 1"+"$\r\n";
                SettingActivity.output .write(buff);
                SettingActivity.output .flush();

                editor.putString(Dev_status, "ON");
                // If the switch was off, this fires its listener, which sends the same command
                // again and commits; if it was already on, nothing fires.
                On_Off_switch.setChecked(true);

                buff ="@S2 1"+"$\r\n";
                SettingActivity.output .write(buff);
                SettingActivity.output .flush();

                editor.putString(Dev_mode, "DAY");
                day_night_switch.setChecked(true);

                buff ="@D1 25" +"$\r\n";
                SettingActivity.output .write(buff);
                SettingActivity.output .flush();
                editor.putString(delay, "25");
                entry_exit_delay = 25;
                // This fires onProgressChanged, which sets entry_exit_delay to 25 again.
                seekbar.setProgress(25);
                progressTextView.setText(String.format("%d sec", entry_exit_delay));
                editor.commit();
                break;
            case R.id.btnUpdate:
                // Each number must be exactly 10 characters after trimming, and each is sent as
                // soon as it passes, so a failure further down leaves the earlier numbers sent but
                // nothing saved.
                str_cell1 = etCell1.getText().toString().trim();
                if (str_cell1.length() == 10) {        //check for no valid or not
                    buff ="@N1 " + str_cell1 +"$\r\n";
                    SettingActivity.output .write(buff);
                    SettingActivity.output .flush();
                    str_cell2 = etCell2.getText().toString().trim();
                    if (str_cell2.length() == 10) {
                        buff ="@N2 " + str_cell2 +"$\r\n";
                        SettingActivity.output .write(buff);
                        SettingActivity.output .flush();
                        str_cell3 = etCell3.getText().toString().trim();
                        if (str_cell3.length() == 10) {
                            buff = "@N3 " + str_cell3 + "$\r\n";
                            SettingActivity.output.write(buff);
                            SettingActivity.output.flush();

                            str_msg = etMsg.getText().toString().trim();
                            // A message over 16 characters stops Update here: the numbers are
                            // already sent, but the delay, device and SMS frames are not, and
                            // nothing is saved.
                            if (str_msg.length() > 16) {
                                Toast.makeText(this, "Message length is more 16 char", Toast.LENGTH_LONG).show();
                            } else {
                                if (str_msg.length() <= 16) {
                                   buff ="@T1 " + str_msg +"$\r\n";
                                    SettingActivity.output .write(buff);
                                    SettingActivity.output .flush();
                                }
                              // A delay of 0 is reset to 25, and that value is what gets sent and
                              // saved.
                              if (entry_exit_delay <= 0) {
                                    entry_exit_delay = 25;   // default delay is 25 sec
                                }
                                // For example, a delay of 40 sends "@D1 40$\r\n".
                                buff ="@D1 " + entry_exit_delay + "$\r\n";
                                Toast.makeText(this, "Information updated", Toast.LENGTH_SHORT).show();
                                SettingActivity.output .write(buff);
                                SettingActivity.output .flush();

                                // These values come from the radio groups on SettingActivity, as
                                // checked there by the user or restored at its start.
                                buff = "@F1 " + SettingActivity.device + "$\r\n";
                                SettingActivity.output.write(buff);
                                SettingActivity.output.flush();

                                buff = "@G1 " + SettingActivity.SMSOption + "$\r\n";
                                SettingActivity.output.write(buff);
                                SettingActivity.output.flush();

                                // Saving comes after every frame is sent, so the preferences hold
                                // the last values this screen sent in full.
                                update_device_info();
                            }
                        } else {
                            Toast.makeText(this, "CellNO3 not valid", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "CellNO2 not valid", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "CellNO1 not valid", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnExit:
                // Exit sends the reset frame, ends this activity and then kills the process, which
                // also ends the client thread reading the socket.
                buff ="@RESET$\r\n";
                SettingActivity.output .write(buff);
                SettingActivity.output .flush();
                finish();
                finishActivity(1001);
                System.exit(0);
                break;

            default:
                break;
        }
    }
    /**
     * Saves the field texts as typed, untrimmed, plus the current delay as a decimal string, in
     * one commit; onCreate reads them back under the same keys.
     */
    public void update_device_info() {

            editor.putString(cell1, etCell1.getText().toString());
            editor.putString(cell2, etCell2.getText().toString());
            editor.putString(cell3, etCell3.getText().toString());
            editor.putString(message, etMsg.getText().toString());
            editor.putString(delay, String.valueOf(entry_exit_delay));
            editor.commit();

    }

}
