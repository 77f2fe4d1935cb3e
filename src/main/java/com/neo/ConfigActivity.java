/*
 * Settings screen built from the config preference resource, shown under a toolbar with a back
 * arrow. Tapping the backup preference copies the app's db_neo database file into the public
 * Documents folder under a timestamped name, then reports success or the error in a Snackbar.
 * Write access to external storage is requested on creation because the backup writes outside the
 * app's own storage. After a configuration change, the default shared preferences are read again
 * and passed to NavActivity.
 */
package com.neo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;

import com.neo.model.database.DbHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfigActivity extends AppCompatPreferenceActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.config);

        // The toolbar is inflated into the content frame over the preference list, so the list's
        // top padding below has to leave room for it.
        getLayoutInflater().inflate(R.layout.default_toolbar, findViewById(android.R.id.content));
        Toolbar toolbar = findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Configurações");

        int horizontalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        int verticalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // The top padding is the activity vertical margin dimension plus 30, passed through the
        // dip conversion.
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((int) getResources().getDimension(R.dimen.activity_vertical_margin) + 30), getResources().getDisplayMetrics());
        getListView().setPadding(horizontalMargin, topMargin, horizontalMargin, verticalMargin);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is made on each creation while access is not yet granted; without
            // access, opening the output file in the backup throws and the error Snackbar is
            // shown.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }

        //Chama o botão voltar na toolbar
        ActionBar b = getSupportActionBar();
        if (b != null) {
            b.setDisplayHomeAsUpEnabled(true);
        }

        final ConfigActivity activity = this;
        Preference customPref = findPreference("databse_backup");
        customPref.setOnPreferenceClickListener(preference -> {
            ProgressDialog pd = new ProgressDialog(activity);
            try {
                pd.setTitle("Backup");
                pd.setMessage("Efetuando backup");
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.show();

                Log.d("APP", DbHelper.getInstance(activity).getDb().getPath());
                // The file is located by its database name; the DbHelper path above is only
                // logged, for comparison.
                File dbFileInfo = activity.getDatabasePath("db_neo");
                Log.d("APP", dbFileInfo.getAbsolutePath());

                FileInputStream fis = new FileInputStream(dbFileInfo);

                File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                if (!f.exists())
                    f.mkdirs();
                Log.d("APP", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());

                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy_HH.mm.ss");
                // The timestamp runs down to seconds, so successive backups get distinct names
                // unless two are made within the same second.
                String outFileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/db_neo_" + sdf.format(new Date()) + ".db";

                Log.d("APP", outFileName);
                OutputStream output = new FileOutputStream(outFileName);

                byte[] buffer = new byte[1024];
                int length;
                // Copies the file in 1 KB chunks until read reports end of file.
                while ((length = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }

                // Close the streams
                output.flush();
                output.close();
                fis.close();

                pd.dismiss();

                Snackbar.make(activity.getWindow().getDecorView(), "Backup efetuado com sucesso!\n" + outFileName, Snackbar.LENGTH_LONG)
                        .setAction("Backup", null).show();
            } catch (Exception ex) {
                // The progress is closed and the user is told why the backup failed.
                ex.printStackTrace();
                pd.dismiss();
                Snackbar.make(activity.getWindow().getDecorView(), "Não foi possível efetuar o backup\n" + ex.getMessage(), Snackbar.LENGTH_LONG).show();
            }
            // Returning false reports the click as not consumed by this listener.
            return false;
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Current preference values are pushed to NavActivity after any configuration change, such
        // as a rotation.
        NavActivity.updateSharedPreference(prefs);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
