/*
 * Robolectric test for the settings screen opened from the drawer: edited preferences reach
 * AppConfig and the drawer header at once, cleared numeric entries fall back to defaults when the
 * main menu starts again, and the backup entry either reports a failure or copies the database
 * file into the public Documents folder.
 */
package com.neo;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.neo.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest extends TestSupport {

    @Test
    public void settingsFollowTheHeaderAndBackupCopiesTheDatabase() throws Exception {
        // The backup writes to external storage, so the write permission is granted before any
        // activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NavActivity nav = start(NavActivity.class, new Intent());
        nav.onNavigationItemSelected(nav.navigationView.getMenu().findItem(R.id.nav_conf));
        ConfigActivity config = next(nav, ConfigActivity.class);

        assertEquals("Configurações", ((Toolbar) config.findViewById(R.id.default_toolbar)).getTitle().toString());
        System.gc(); // the settings' listeners must outlive a collection
        ((EditTextPreference) config.findPreference("prefCpfCnpjEmp")).setText("12345678000195");
        ((EditTextPreference) config.findPreference("prefIdEst")).setText("3");
        ((EditTextPreference) config.findPreference("prefSenha")).setText("segredo");
        assertNotNull(config.findPreference("prefIncEst"));
        assertEquals("12345678000195", AppConfig.CPF_CNPJ_EMP);
        // The station id is entered as preference text but read back as an int.
        assertEquals(3, AppConfig.ID_EST);
        assertEquals("segredo", AppConfig.SENHA);
        // The header shows the 14-digit company document with the CNPJ mask.
        assertEquals("12.345.678/0001-95", text(nav.navigationView.getHeaderView(0), R.id.navHeaderText2));

        // a cleared station or increment falls back to its default instead of stopping the app
        ((EditTextPreference) config.findPreference("prefIdEst")).setText("");
        ((EditTextPreference) config.findPreference("prefIncEst")).setText("");
        start(MainActivity.class, new Intent());
        assertEquals(2, AppConfig.ID_EST);
        assertEquals(100, AppConfig.INC_EST);

        // a Documents folder that can't be written: the user is told and the progress goes away
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        documents.getParentFile().mkdirs();
        documents.delete();
        assertTrue(documents.createNewFile());
        ListView prefs = config.getListView();
        // Position 4 of the settings list is the backup entry; idle() lets its queued work and
        // result run before the checks.
        prefs.performItemClick(null, 4, 4);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(config.getWindow().getDecorView(), android.support.design.R.id.snackbar_text).startsWith("Não foi possível efetuar o backup"));
        // Removing the blocking file lets the second attempt create the folder and succeed.
        assertTrue(documents.delete());

        prefs.performItemClick(null, 4, 4);
        idle();

        File[] backups = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).listFiles();
        // Exactly one backup exists, named with the database name and a timestamp, and byte for
        // byte equal to the app's database file.
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName(), backups[0].getName().matches("db_neo_\\d\\d\\.\\d\\d\\.\\d{4}_\\d\\d\\.\\d\\d\\.\\d\\d\\.db"));
        assertArrayEquals(Files.readAllBytes(config.getDatabasePath("db_neo").toPath()), Files.readAllBytes(backups[0].toPath()));
        // The success snackbar ends with the backup's full path on its own line.
        assertEquals("Backup efetuado com sucesso!\n" + backups[0].getPath(),
                text(config.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
    }
}
