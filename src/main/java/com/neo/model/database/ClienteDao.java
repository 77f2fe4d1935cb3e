/*
 * Reads and writes customers in tb_part. The list query joins the municipality name, and its
 * adapter formats phone, mobile and CPF/CNPJ and hides the phone icons for empty numbers. sinc
 * replaces a row by id, and getNextId never returns less than AppConfig.PRIM_ID_CLI.
 */
package com.neo.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.neo.R;
import com.neo.util.AppConfig;
import com.neo.util.Mask;
import com.neo.util.Utils;

public class ClienteDao extends Dao{
    public ClienteDao(Context context) {
        super("tb_part", context);
    }

    @Override
    public String getSqlList(String filter) {

        // _id is the row id cursor adapters require. The accent-folded name is matched by the
        // first bound argument, and filter is appended as extra SQL before the ordering.
        String sql = " select tb_part.*, " +
                "     tb_part.id_part as _id, " +
                "     tb_part.nome as _description, " +
                "     tb_part.id_part || ' - ' || tb_part.nome as _description1, " +
                "     tb_munic.descr as _description2 " +
                " from tb_part " +
                " left outer join tb_munic on (tb_part.id_munic = tb_munic.id_munic) " +
                " where " + getIgnoreAccentsColumn("tb_part.nome") + " like ? " +
                filter +

                " order by tb_part.nome ";

        return sql;
    }

    @Override
    public void sinc(String id, ContentValues c) {
        // Deleting before inserting replaces the row with the same id_part, so a record that
        // already exists is overwritten rather than duplicated.
        DbHelper.getInstance(context).getDb().execSQL("delete from tb_part where id_part = ?", new String[]{id});
        DbHelper.getInstance(context).getDb().insert("tb_part", null, c);
    }

    @Override
    public SimpleCursorAdapter getListAdapter(String filter, String[] values) {
        Cursor c = getList(filter, values);
        // Columns and views pair by position: _description1 fills R.id.nome, fone fills R.id.fone,
        // and so on through insc into R.id.insc.
        return new ClienteAdapter(context,R.layout.cliente_list, c,
                new String[]{"_description1", "fone", "_description2", "cel", "cpf_cnpj", "insc"},
                new int[]{R.id.nome, R.id.fone, R.id._description2, R.id.cel, R.id.cpf_cnpj, R.id.insc}, 0);
    }

    public class ClienteAdapter extends SimpleCursorAdapter
    {
        public ClienteAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView has already bound the raw column text; the lines below overwrite three of
        // those views with masked values.
        View v = super.getView(position, convertView, parent);

        Cursor cur = getCursor();
        // Moves the shared cursor to this row so the values read below match the row being drawn.
        cur.moveToPosition(position);
        String fone = Utils.cursorValue(cur, "fone");
        String cel = Utils.cursorValue(cur, "cel");
        // Read by column name, which throws if the list query lacks cpf_cnpj.
        String cpf_cnpj = cur.getString(cur.getColumnIndexOrThrow("cpf_cnpj"));
        TextView lblFone = v.findViewById(R.id.fone);
        TextView lblCel = v.findViewById(R.id.cel);
        TextView lblCpfCnpj = v.findViewById(R.id.cpf_cnpj);
        lblFone.setText(Mask.dynamicFoneMask(fone));
        lblCel.setText(Mask.dynamicFoneMask(cel));
        lblCpfCnpj.setText(Mask.cpfCnpjMask(cpf_cnpj));

        // Both branches are needed because recycled row views keep the visibility set for an
        // earlier row.
        if(fone.equals("") && v.findViewById(R.id.imgFone) != null) v.findViewById(R.id.imgFone).setVisibility(View.GONE);
        if(!fone.equals("") && v.findViewById(R.id.imgFone) != null) v.findViewById(R.id.imgFone).setVisibility(View.VISIBLE);

        // The same two cases for the mobile icon, for the same recycling reason.
        if(cel.equals("") && v.findViewById(R.id.imgCel) != null) v.findViewById(R.id.imgCel).setVisibility(View.GONE);
        else if(!cel.equals("") && v.findViewById(R.id.imgCel) != null) v.findViewById(R.id.imgCel).setVisibility(View.VISIBLE);

        return v;
        }
    }

    @Override
    public int getNextId() {
        int id =  super.getNextId();

        // A value below PRIM_ID_CLI is raised to PRIM_ID_CLI itself, so customer codes start at
        // that floor.
        return id < AppConfig.PRIM_ID_CLI ? AppConfig.PRIM_ID_CLI : id;
    }

}
