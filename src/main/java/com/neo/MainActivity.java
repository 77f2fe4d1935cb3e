package com.neo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.neo.model.database.DbHelper;
import com.neo.util.AppConfig;
import com.neo.util.Message;
import com.neo.util.Utils;

/**
 * Start menu: touch feedback on the buttons, and preference values copied into AppConfig.
 */
public class MainActivity extends BaseActivity {

    private static final int RESULT_SETTINGS = 1;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        DbHelper dbHelper = new DbHelper(this);

        buttonEffect(findViewById(R.id.btnMainPedido));
        buttonEffect(findViewById(R.id.btnMainCliente));
        buttonEffect(findViewById(R.id.btnMainItem));
        buttonEffect(findViewById(R.id.btnMainSinc));
        buttonEffect(findViewById(R.id.btnMainConfig));
        buttonEffect(findViewById(R.id.btnMainSair));

        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Preferences are stored as strings. Integer.valueOf throws NumberFormatException if a
        // stored id or increment is not numeric. Defaults apply when a key is missing or cleared.
        AppConfig.CPF_CNPJ_EMP = prefs.getString("prefCpfCnpjEmp", "000000000000000");
        AppConfig.ID_EST = Integer.valueOf(Utils.ifIsEmpty(prefs.getString("prefIdEst", "2"), "2"));
        AppConfig.INC_EST = Integer.valueOf(Utils.ifIsEmpty(prefs.getString("prefIncEst", "100"), "100"));

        // Re-reads all three values after any preference change, whatever the key. The field keeps
        // the listener alive: SharedPreferences holds it only weakly.
        prefs.registerOnSharedPreferenceChangeListener(prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                AppConfig.CPF_CNPJ_EMP = sharedPreferences.getString("prefCpfCnpjEmp", "000000000000000");
                AppConfig.ID_EST = Integer.valueOf(Utils.ifIsEmpty(sharedPreferences.getString("prefIdEst", "2"), "2"));
                AppConfig.INC_EST = Integer.valueOf(Utils.ifIsEmpty(sharedPreferences.getString("prefIncEst", "100"), "100"));
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    public void btnCli_onClick(View view) {
        Intent myIntent = new Intent(this, ClienteManagerActivity.class);
        startActivity(myIntent);
    }

    public void btnItem_onClick(View view) {
        Intent myIntent = new Intent(this, ItemManagerActivity.class);
        startActivity(myIntent);
    }

    public void btnPedido_onClick(View view) {
        Intent myIntent = new Intent(this, PedidoManagerActivity.class);
        startActivity(myIntent);
    }

    public void btnSinc_onClick(View view) {
        Intent myIntent = new Intent(this, SincActivity.class);
        startActivity(myIntent);
    }

    public void btnConfig_onClick(View view) {
        Intent myIntent = new Intent(this, ConfigActivity.class);
        startActivity(myIntent);
    }

    public void btnSair_onClick(View view) {
        // Ends the whole process, not just this activity.
        System.exit(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The button background must be a ColorDrawable, or the cast throws on the first touch.
     * Pressing dims it to alpha 150 of 255, and releasing or a cancelled touch restores 255.
     */
    public static void buttonEffect(View button){
        button.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ((ColorDrawable)v.getBackground()).setAlpha(150);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ((ColorDrawable)v.getBackground()).setAlpha(255);
                        v.invalidate();
                        break;
                    }
                }
                // Returns false so the view still handles the touch and its onClick fires.
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        switch (requestCode) {
            case ManagerActivity.MANAGER_MODE_FIND:
                // In find mode the result carries the chosen row's key under MANAGER_FIND_ID. data
                // is read only when the result is RESULT_OK.
                if (resultCode == RESULT_OK) {
                    String id = data.getStringExtra(ManagerActivity.MANAGER_FIND_ID);
                    Message.show(this, id);
                }
                break;
        }
    }
}
