/*
 * Item picker that lists items filtered by free text and by an exact item id or reference code,
 * and opens a PedidoItemDialog for the chosen row. The last chosen id is kept in a static field so
 * the list can scroll back to it the next time the screen opens. Leaving with back returns
 * RESULT_OK with an ADD_ITEM extra.
 */
package com.neo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.neo.model.database.ItemDao;
import com.neo.util.TextWatcherAdapter;
import com.neo.util.Utils;

import java.util.ArrayList;

public class ItemManagerActivity extends ManagerActivity {
    /**
     * Static, so it outlives this activity and is shared by every instance; an empty value means
     * no item has been chosen yet.
     */
    public static String ultimoIdItem = "";

    public ItemManagerActivity() {
        setDaoClass(ItemDao.class);
        id_layout = R.layout.activity_item_manager;
        // Automatic loading is turned off because loadAll reads edtIdItemFilter, which is assigned
        // only in onCreate.
        autoLoadAll = false;
    }

    public EditText edtIdItemFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        edtIdItemFilter = findViewById(R.id.edtIdItemFilter);
        edtIdItemFilter.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                loadAll();
            }
        });

        edtFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Focusing the text filter keeps the soft keyboard hidden.
                    ItemManagerActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });

        edtFilter.requestFocus();

        this.loadAll();

        int pos = -1;
        if (!ultimoIdItem.isEmpty())
            pos = Utils.getItemPosition(cursorAdapter.getCursor(), "id_item", ultimoIdItem);
        if (pos > -1)
            listView.smoothScrollToPosition(pos);
    }

    public void loadAll() {
        String filter = "";

        ArrayList<String> values = new ArrayList<>();
        // The free-text value is always first in the list, wrapped in % wildcards; values added
        // below follow it in the order of their placeholders.
        values.add("%" + edtFilter.getText().toString() + "%");

        //Caso seja digitado um id item
        if (edtIdItemFilter.getText().length() > 0) {
            // Both placeholders get the same text, so typing 123 matches an item whose id_item or
            // cd_ref is exactly 123.
            filter = filter + " and (id_item = ? or cd_ref = ?) ";
            values.add(edtIdItemFilter.getText().toString());
            values.add(edtIdItemFilter.getText().toString());
        }

        cursorAdapter = this.getDao().getListAdapter(filter, values.toArray(new String[0]));
        listView.setAdapter(cursorAdapter);
    }

    public boolean onItemSelected(String id) {
        super.onItemSelected(id);
        // The id is stored before the dialog opens so the list can return to this item later.
        ultimoIdItem = id;

        PedidoItemDialog d = PedidoItemDialog.newInstance(id, getWindow().getDecorView());
        d.show(getSupportFragmentManager(), "pedido_item");

        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with the ADD_ITEM extra to the caller, set before the screen
        // finishes.
        Intent i = new Intent();
        i.putExtra("ADD_ITEM", "ADD_ITEM");
        setResult(RESULT_OK, i);
        // The result is set before super, which finishes the activity; a result set after
        // finishing would not reach the caller.
        super.onBackPressed();
        Log.d("APP", "HOME PRESSED");
    }
}
