/*
 * Provides the first screen: it restores two radio choices from preferences, starts a background
 * client that opens a TCP socket to the alarm unit, and lets the user go on to ControlActivity
 * only once the unit has replied OK. The client thread publishes the socket's writer and reader in
 * static fields, and ControlActivity writes every command through that writer after this activity
 * has finished. Each nonblank line the unit sends is trimmed and stored under rec_Str in the
 * shared preference file, which onCreate clears first so a reply from an earlier run cannot pass
 * the check. ControlActivity reads the static device and SMSOption values when it sends its Update
 * frames.
 */
package in.lannedor.raman.gsminformer_wired;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class SettingActivity extends Activity implements  View.OnClickListener {

    private Button buttonOK ;
    private RadioGroup radioGroupFun, radioGroupSMS;
    /**
     * Host and port the client thread connects to, once per onCreate.
     */
    public static String server_IP ="192.168.4.1";
    public static int PORT_NO =1234;
    public static SharedPreferences sharedPreferences;
    /**
     * Last nonblank line from the unit, trimmed; only the client thread writes it.
     */
    public static String retFromDevice;
    /**
     * Set when a radio button in the device group is checked, by the user or from the saved choice
     * at start.
     */
    public  static int device =0;  // 1:Door 2:FootSwitch
    /**
     * Like device, this is sent by ControlActivity's Update: device as the F1 value and this as
     * the G1 value.
     */
    public  static int SMSOption =0;   // 1:Call/SMS enabled 0:Call/SMS disabled

    public  static final String DevFun="DevFunKey";
    public  static final String SMSOpt="SMSOptKey";
    /**
     * The client thread sets this before it starts reading, so by the time any OK reply is stored,
     * it is already assigned.
     */
    public static PrintWriter output;
    public static BufferedReader input;
    /**
     * Shared editor; the radio listeners replace it with a fresh one before each write.
     */
    public static SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        buttonOK = findViewById(R.id.btnConnect);
        buttonOK.setOnClickListener(this);

        //editor put and commit
        sharedPreferences = getSharedPreferences("MyPREFERENCES",Context.MODE_PRIVATE);
        editor =sharedPreferences.edit();
        // Putting null removes the key, so until the unit sends a line, getString in onClick
        // returns its empty default and the Connect check fails.
        editor.putString("rec_Str",null);
        editor.commit();

        radioGroupFun = findViewById(R.id.btnRdGrpDevice);
        // Cleared first so that only the restored child ends up checked.
        radioGroupFun .clearCheck();

        // The stored value is a child index written by the listener below; with no saved value,
        // index 0 is restored.
        int savedRadioIndex = sharedPreferences.getInt(DevFun, 0);
        if ((savedRadioIndex !=-1)||(savedRadioIndex !=0)) {
            // Checking a child runs the group listener set below only if the listener already
            // exists. Here it does not, so device is set directly from the restored button.
            RadioButton savedCheckedRadioButton = (RadioButton)radioGroupFun.getChildAt(savedRadioIndex);
            savedCheckedRadioButton.setChecked(true);
            // Any restored button other than the door switch maps to 2.
            device = savedCheckedRadioButton.getId() == R.id.btnRdDoorSwitch ? 1 : 2;
        }
        radioGroupFun.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton rb = group.findViewById(checkedId);
                if (checkedId == R.id.btnRdDoorSwitch) {
                   // The child index, not the view id, is stored, because getChildAt at the next
                   // start reads it back by position.
                   int checkedIndex = radioGroupFun.indexOfChild(rb);
                    editor = sharedPreferences.edit();
                    device=1;
                    editor.putInt  (DevFun, checkedIndex);
                    editor.commit();
                    Toast.makeText(SettingActivity.this, "Door sensor enabled",
                                Toast.LENGTH_SHORT).show();
                  }
                else if(checkedId == R.id.btnRdFootSwitch)
                {
                    int checkedIndex = radioGroupFun.indexOfChild(rb);
                    editor = sharedPreferences.edit();
                    device=2;
                    editor.putInt  (DevFun, checkedIndex);
                    editor.commit();
                    Toast.makeText(SettingActivity.this, "Foot sensor enabled",
                                Toast.LENGTH_SHORT).show();
                }
            }

        });

        radioGroupSMS = findViewById(R.id.btnRdGrpSMS);
        radioGroupSMS .clearCheck();
        // Same restore as the device group: the saved child index is checked again before the
        // listener exists, so SMSOption is set directly.
        savedRadioIndex  = sharedPreferences.getInt(SMSOpt, 0);
        if ((savedRadioIndex !=-1)||(savedRadioIndex !=0)) {
            RadioButton savedCheckedRadioButton = (RadioButton)radioGroupSMS.getChildAt(savedRadioIndex);
            savedCheckedRadioButton.setChecked(true);
            SMSOption = savedCheckedRadioButton.getId() == R.id.btnRdEanble ? 1 : 0;
        }
        radioGroupSMS.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton rb = group.findViewById(checkedId);
                if (checkedId == R.id.btnRdEanble) {
                    int checkedIndex = radioGroupSMS.indexOfChild(rb);
                    editor = sharedPreferences.edit();
                    SMSOption =1;
                    editor.putInt  (SMSOpt, checkedIndex);
                    editor.commit();
                    Toast.makeText(SettingActivity.this, "Call/SMS enabled",
                            Toast.LENGTH_SHORT).show();
                }
                else if(checkedId == R.id.btnRdDisaple)
                {
                    int checkedIndex = radioGroupSMS.indexOfChild(rb);
                    editor = sharedPreferences.edit();
                    SMSOption =0;
                    editor.putInt  (SMSOpt, checkedIndex);
                    editor.commit();
                    Toast.makeText(SettingActivity.this, "Call/SMS disabled",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The socket is opened off the main thread, and Connect succeeds only after this thread
        // has received a line.
        Thread worker = new Thread(new ClientThread());
        worker.start();

}

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
             case R.id.btnConnect:
                 // Reads the last reply the client thread saved; the check passes only if it
                 // equals OK, ignoring case.
                 String retStr = sharedPreferences.getString("rec_Str","");
                 if((retStr.equalsIgnoreCase("OK"))){

                     Intent intent = new Intent(this,ControlActivity.class);
                     // ControlActivity's Exit passes this request code 1001 to finishActivity; the
                     // static output outlives this activity's finish because the class, not the
                     // instance, holds it.
                     startActivityForResult (intent,1001);
                     finish();
                 }
                else {
                     Toast.makeText(this," Alarm Not connected", Toast.LENGTH_SHORT).show();
                     finish();
                     // Without an OK reply the process ends, so the user must launch the app again
                     // to retry the connection.
                     System.exit(0);
                 }

                 break;
            }
        }
//*************************Client thread*****************************************************
private class ClientThread implements Runnable {
        /**
         * Runs once: it connects, publishes the streams, then blocks reading lines until the unit
         * closes the connection.
         */
        @Override
        public void run() { Socket socket;
        try {
                InetAddress serverAddr = InetAddress.getByName(server_IP);
                socket = new Socket(serverAddr, PORT_NO);
                // The writer is published before reading starts, so it exists before any OK reply
                // can be stored.
                SettingActivity.output = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
                SettingActivity.input = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            String line;
            // readLine returns null when the unit closes the stream, which ends the loop and the
            // thread.
            while((line = SettingActivity.input.readLine()) != null) {
                SettingActivity.retFromDevice = line.trim();
                // Blank lines are skipped, so they never overwrite a stored reply.
                if (SettingActivity.retFromDevice.length()!= 0){
                    // commit writes before the next line is read, so onClick sees the newest
                    // reply.
                    sharedPreferences.edit().putString("rec_Str", SettingActivity.retFromDevice).commit();
                }
            }
        } catch (IOException e) {
            // A connect or read failure ends the thread after printing; rec_Str keeps its last
            // value, and Connect fails if no line ever arrived.
            System.out.println(e);
        }
      }
   }
 }
