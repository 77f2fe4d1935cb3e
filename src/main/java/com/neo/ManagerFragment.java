/*
 * Fragment version of the dao-backed list. It inflates a layout chosen by the subclass, wires the
 * search field, the list and an optional New button, and loads rows into a CursorAdapter. Register
 * screens for new and edited rows are started through the host activity, so their results return
 * to that activity, which must call loadAll to refresh the list. Subclasses set id_layout,
 * registerClass and autoLoadAll in their constructor, before onCreateView reads them.
 */
package com.neo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.neo.model.database.Dao;

public class ManagerFragment extends BaseFragment {

    public FloatingActionButton btnNew;
    public ListView listView;
    public CursorAdapter cursorAdapter;
    public EditText edtFilter;

    public Class<?> registerClass = null;
    public int id_layout = 0;
    public boolean autoLoadAll = true;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (id_layout == 0){
            id_layout = R.layout.fragment_manager;
        }
        View rootView = inflater.inflate(id_layout, container, false);

        listView = rootView.findViewById(R.id.listView);
        edtFilter = rootView.findViewById(R.id.edtFilter);
        btnNew = rootView.findViewById(R.id.btnNew);

        if (registerClass == null) {
            // Without a register screen there is nothing to create, so the button is removed from
            // the layout.
            btnNew.setVisibility(View.GONE);
        } else {
            btnNew.setOnClickListener(view -> newItem());
        }

        edtFilter.addTextChangedListener (new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This is a virtual call, so a subclass's override of loadAll runs here as well.
                loadAll();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long rowId) {
                Cursor cur = (Cursor) adapter.getItemAtPosition(position);
                cur.moveToPosition(position);
                // Reads the key by the column name the dao reports, and a cursor without that
                // column makes getColumnIndexOrThrow throw.
                String id = cur.getString(cur.getColumnIndexOrThrow(getDao().getPkFieldName()));
                if (registerClass != null) {
                    editItem(id);
                }
            }
        });

        edtFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });

        listView.setBackgroundResource(R.color.colorCustomList);
        listView.setDividerHeight(0);

        rootView.setBackgroundResource(R.color.colorCustomList);

        // Runs as the last step, once every view the load touches has been found.
        if (autoLoadAll) {
            loadAll();
        }

        return rootView;
    }

    public void newItem() {
        // getView must return non-null, so this works only while the fragment's view exists, as it
        // does when the button calls it.
        Intent intent = new Intent(getView().getContext(), registerClass);
        intent.putExtra("REGISTER_MODE", RegisterActivity.REGISTER_MODE_INSERT);

        // Started through the activity, so the REGISTER_RESULT result arrives in the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, RegisterActivity.REGISTER_RESULT);
    }

    public void editItem(String id) {
        Intent intent = new Intent(getView().getContext(), registerClass);
        intent.putExtra("REGISTER_MODE", RegisterActivity.REGISTER_MODE_UPDATE);
        intent.putExtra("REGISTER_EDIT_ID", id);

        getActivity().startActivityForResult(intent, RegisterActivity.REGISTER_RESULT);
    }

    /**
     * Unlike ManagerActivity.loadAll, this passes the raw search text, with no % wrapping, to the
     * dao's one-argument overload.
     */
    public void loadAll() {
        Dao dao = getDao();
        cursorAdapter = dao.getListAdapter(edtFilter.getText().toString());
        listView.setAdapter(cursorAdapter);
    }
}
