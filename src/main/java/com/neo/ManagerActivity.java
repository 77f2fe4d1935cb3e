/*
 * Generic list screen backed by the dao from BaseActivity. Subclasses set the layout, the register
 * screen and autoLoadAll before onCreate runs. onCreate inflates the layout, reads an optional
 * extra filter from the launching intent and wires the search field to reload the list. A row
 * click either returns that row as a pick result, when the activity was started with MANAGER_MODE
 * set to MANAGER_MODE_FIND, or opens registerClass to edit it. A successful save reported back
 * through onActivityResult reloads the list.
 */
package com.neo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.neo.util.Message;
import com.neo.util.TextWatcherAdapter;

public class ManagerActivity extends BaseActivity {

    CursorAdapter cursorAdapter;
    ListView listView;
    EditText edtFilter;

    public Class<?> registerClass = null;
    public int id_layout = 0;
    /**
     * When false, the list stays empty until the first search edit, filterClick or saved record.
     */
    public boolean autoLoadAll = true;
    public String customFilter = "";

    public static final String MANAGER_MODE = "MANAGER_MODE";
    public static final String MANAGER_CUSTOM_FILTER = "MANAGER_CUSTOM_FILTER";
    /**
     * This is the MANAGER_MODE value that switches row clicks into pick mode, and MainActivity
     * also matches it as a request code.
     */
    public static final int MANAGER_MODE_FIND = 101;
    public static final String MANAGER_FIND_ID = "MANAGER_FIND_ID";
    public static final String MANAGER_FIND_DESCR = "MANAGER_FIND_DESCR";
    public static final String MANAGER_FIND_CONTROL_ID = "MANAGER_FIND_CONTROL_ID";

    /**
     * The search text is wrapped in % on both sides, so "ab" binds "%ab%" alongside customFilter.
     */
    protected void loadAll() {
        cursorAdapter = this.getDao().getListAdapter(customFilter, new String[]{"%" + edtFilter.getText().toString() + "%"});
        listView.setAdapter(cursorAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of 0 means no subclass chose a layout, so the default manager layout is used.
        if (id_layout == 0) {
            id_layout = R.layout.activity_manager;
        }
        setContentView(id_layout);

        setupToolBar();

        listView = findViewById(R.id.listView);
        edtFilter = findViewById(R.id.edtFind);

        // Replaces the "" default only when the caller sent a filter.
        if (getIntent().hasExtra(MANAGER_CUSTOM_FILTER))
            customFilter = getIntent().getStringExtra(MANAGER_CUSTOM_FILTER);

        // Runs only after listView, edtFilter and customFilter are set, because loadAll reads all
        // three.
        if (autoLoadAll) {
            loadAll();
        }

        edtFilter.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loadAll();
            }
        });

        ManagerActivity activity = this;
        listView.setOnItemClickListener((adapter, view, position, rowId) -> {
            Cursor cur = (Cursor) adapter.getItemAtPosition(position);
            // Positions the adapter's cursor on the clicked row before the key column named by the
            // dao is read.
            cur.moveToPosition(position);
            String id = cur.getString(cur.getColumnIndexOrThrow(activity.getDao().getPkFieldName()));

            if (activity.getIntent().getIntExtra(MANAGER_MODE, 0) == MANAGER_MODE_FIND) {
                Intent intent = new Intent();
                intent.putExtra(MANAGER_FIND_ID, id);
                // The dao's list cursor needs a _description column, or getColumnIndexOrThrow
                // throws here in pick mode.
                intent.putExtra(MANAGER_FIND_DESCR, cur.getString(cur.getColumnIndexOrThrow("_description")));
                // Echoes the caller's control id, or 0 if none was sent, so the caller can tell
                // which field started the pick.
                intent.putExtra(ManagerActivity.MANAGER_FIND_CONTROL_ID, activity.getIntent().getIntExtra(ManagerActivity.MANAGER_FIND_CONTROL_ID, 0));

                if (activity.onItemSelected(id)) {
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
            } else {
                if (activity.registerClass != null) {
                    activity.edit(id);
                }
            }
        });

        edtFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });

        listView.setBackgroundResource(R.color.colorCustomList);
        listView.setDividerHeight(0);
    }

    /**
     * Hook for pick mode: an override that returns false keeps the activity open and sets no
     * result.
     */
    public boolean onItemSelected(String id) {
        return true;
    }

    public void edit(String id) {
        Intent intent = new Intent(this, registerClass);
        // Update mode is sent together with an edit id; insert mode, for a new record, is sent
        // without one.
        intent.putExtra("REGISTER_MODE", RegisterActivity.REGISTER_MODE_UPDATE);
        intent.putExtra("REGISTER_EDIT_ID", id);

        // REGISTER_RESULT is matched in onActivityResult to reload the list after a save.
        startActivityForResult(intent, RegisterActivity.REGISTER_RESULT);
    }

    public void filterClick(View view) {
        loadAll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The New action exists only when a register screen is set, which is why
        // onOptionsItemSelected uses registerClass without a null check.
        if (registerClass != null) {
            getMenuInflater().inflate(R.menu.manager_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_new) {
            Intent intent = new Intent(this, registerClass);
            intent.putExtra("REGISTER_MODE", RegisterActivity.REGISTER_MODE_INSERT);

            startActivityForResult(intent, RegisterActivity.REGISTER_RESULT);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        switch (requestCode) {
            case RegisterActivity.REGISTER_RESULT:
                if (resultCode == RESULT_OK) {
                    Message.show(this, "Registro salvo com sucesso");
                    loadAll();
                }
                break;
        }
    }
}
