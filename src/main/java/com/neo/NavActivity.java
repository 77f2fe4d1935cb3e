/*
 * Main drawer screen that hosts one list fragment at a time in flContent and keeps AppConfig in
 * step with the shared preferences. onCreate reads the preferences, registers a listener for later
 * changes, fills the drawer header and shows the Pedido list. Drawer items then swap fragments or
 * start the sync and settings screens. onActivityResult refreshes the shown list when a child
 * screen returns, and re-reads the settings after the settings screen, started with request code
 * 200, finishes. The options menu depends on fragmentClass, so each swap invalidates it.
 */
package com.neo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.neo.util.AppConfig;
import com.neo.util.Mask;
import com.neo.util.Message;
import com.neo.util.Utils;

public class NavActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final int PEDIDO_MANAGER_SINC = 1001;
    public NavigationView navigationView;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_launcher);
        ab.setDisplayHomeAsUpEnabled(true);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        updateSharedPreference(prefs);

        // Any preference change re-reads AppConfig and refreshes the header text. The field keeps
        // the listener alive: SharedPreferences holds it only weakly.
        prefs.registerOnSharedPreferenceChangeListener(prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                updateSharedPreference(sharedPreferences);
                TextView tv2 = navigationView.getHeaderView(0).findViewById(R.id.navHeaderText2);
                tv2.setText(Mask.cpfCnpjMask(AppConfig.CPF_CNPJ_EMP));
            }
        });

        AppConfig.updateEstCnf(this);

        // The header text is CPF_CNPJ_EMP passed through Mask.cpfCnpjMask, and the same two lines
        // also run in the listener and after the settings screen returns.
        TextView tv2 = navigationView.getHeaderView(0).findViewById(R.id.navHeaderText2);
        tv2.setText(Mask.cpfCnpjMask(AppConfig.CPF_CNPJ_EMP));

        Menu menu = navigationView.getMenu();
        MenuItem item = menu.findItem(R.id.nav_pedido);
        item.setChecked(true);
        // fragmentClass is set before changeFragment instantiates it, so onCreateOptionsMenu later
        // inflates the pedido menu.
        fragmentClass = PedidoManagerFragment.class;
        changeFragment();
        setTitle("Pedido");
    }

    /**
     * Integer.valueOf throws NumberFormatException if prefIdEst is not numeric. Defaults apply
     * to missing keys and, for the station, to a cleared value.
     */
    public static void updateSharedPreference(SharedPreferences sharedPreferences) {
        AppConfig.CPF_CNPJ_EMP = sharedPreferences.getString("prefCpfCnpjEmp", "000000000000000");
        AppConfig.ID_EST = Integer.valueOf(Utils.ifIsEmpty(sharedPreferences.getString("prefIdEst", "2"), "2"));
        // Unlike MainActivity, this method reads prefSenha and leaves INC_EST unchanged.
        AppConfig.SENHA = sharedPreferences.getString("prefSenha", "");
    }

    private static String getSizeName(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Keeps only the size bits of screenLayout, and any value outside the four named sizes
        // yields "undefined".
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back only closes an open drawer; with the drawer closed the press does nothing, because
        // super.onBackPressed is never called.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (fragmentClass == PedidoManagerFragment.class) {
            // Only the Pedido list has menu items, so other fragments get an empty menu while true
            // is still returned.
            getMenuInflater().inflate(R.menu.pedido_manager, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_enviar_pedido) {
            // The cast holds because this action is inflated only while fragmentClass is
            // PedidoManagerFragment, and its return value is passed back as the handled flag.
            return ((PedidoManagerFragment) fragment).enviarPedidos();
        }

        return super.onOptionsItemSelected(item);
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sync and settings leave fragmentClass null, so no swap happens and the current list
        // stays, with its fragment and class put back below for the menu and the reloads.
        Fragment currentFragment = fragment;
        Class currentClass = fragmentClass;
        fragment = null;
        fragmentClass = null;

        if (id == R.id.nav_pedido) {
            fragmentClass = PedidoManagerFragment.class;
        } else if (id == R.id.nav_cliente) {
            fragmentClass = ClienteManagerFragment.class;
        } else if (id == R.id.nav_item) {
            fragmentClass = ItemManagerFragment.class;
        } else if (id == R.id.nav_sinc) {
            Intent myIntent = new Intent(this, SincActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_conf) {
            Intent myIntent = new Intent(this, ConfigActivity.class);
            startActivityForResult(myIntent, 200);
        } else if (id == R.id.nav_sair) {
            // Ends the process at once, so the drawer is never closed.
            System.exit(0);
            return true;
        }

        if (fragmentClass != null) {
            changeFragment();
            setTitle(item.getTitle());
        } else {
            fragment = currentFragment;
            fragmentClass = currentClass;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The fragment now in flContent and its class, where fragmentClass drives both the options
     * menu and changeFragment.
     */
    Fragment fragment = null;
    Class fragmentClass = null;

    public void changeFragment() {
        try {
            // Needs a public no-argument constructor, and on failure the stack trace is printed
            // and fragment keeps the value it held.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Each swap is recorded on the back stack, though onBackPressed here only closes the
        // drawer.
        fragmentManager.beginTransaction().replace(R.id.flContent, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();

        // Re-runs onCreateOptionsMenu so the menu matches the new fragmentClass.
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        if (requestCode == RegisterActivity.REGISTER_RESULT) {
            // A saved record shows the confirmation and reloads the shown list.
            if (resultCode == RESULT_OK) {
                Message.show(this, "Registro salvo com sucesso");

                if (fragment != null && fragment instanceof ManagerFragment) {
                    ((ManagerFragment)fragment).loadAll();
                }
            }
        } else {
            // Any other request that returns OK also reloads, including the settings screen's 200.
            if (resultCode == RESULT_OK) {
                if (fragment != null && fragment instanceof ManagerFragment) {
                    ((ManagerFragment)fragment).loadAll();
                }
            }
        }

        // The settings screen has returned, whatever its result, so the preferences are re-read,
        // AppConfig.updateEstCnf runs and the header is refreshed.
        if (requestCode == 200) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            updateSharedPreference(prefs);
            AppConfig.updateEstCnf(this);
            TextView tv2 = navigationView.getHeaderView(0).findViewById(R.id.navHeaderText2);
            tv2.setText(Mask.cpfCnpjMask(AppConfig.CPF_CNPJ_EMP));
        }

        // Runs for every result, so the list reloads even on cancel, and an OK result reloads it a
        // second time.
        if (fragment != null && fragment instanceof ManagerFragment) {
            ((ManagerFragment) fragment).loadAll();
        }
    }
}
