/*
 * Lists active items from tb_item, with sit equal to A, whose descr matches the bound like
 * pattern, and binds them to ItemAdapter on the item_list layout. The adapter fills id,
 * description, unit, price and reference through the column-to-view mapping, then rewrites the
 * price as currency text.
 */
package com.neo.model.database;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.neo.R;

public class ItemDao extends Dao {
	
	public ItemDao(Context context) {
		super("tb_item", context);
    }

	@Override
	public String getSqlList(String filter) {
		String sql = 
				" select *, " +
				"      id_item as _id, " +
				"      descr as _description1, " +
				"      id_und_med || ' ' || vl_prc_vnd as _description2, " +
				"      descr || ' - ' || id_und_med as _description " +
				" from tb_item " +
				" where sit = 'A' and " + getIgnoreAccentsColumn("descr") + " like ? " + filter +
				" order by descr ";
		
		return sql;
	}
	
	@Override
	public SimpleCursorAdapter getListAdapter(String filter, String[] values) {
		Cursor c = getList(filter, values);
		
		ItemAdapter adapter = new ItemAdapter(
				context, 
				R.layout.item_list,
				c,
				new String[]{"id_item", "descr", "id_und_med", "vl_prc_vnd", "cd_ref"},
				new int[]{R.id.id_item, R.id.descr, R.id.id_und_med, R.id.vl_prc_vnd, R.id.cd_ref},
				0);
		
		return adapter;
	}
	
	public class ItemAdapter extends SimpleCursorAdapter {
		
		public ItemAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			
			Cursor cur = getCursor();
			cur.moveToPosition(position);
			
			String vl_prc_vnd = cur.getString(cur.getColumnIndexOrThrow("vl_prc_vnd"));
			
			TextView vVlPrcVnd = v.findViewById(R.id.vl_prc_vnd);
			
			// Two decimals with grouping in the default locale, so 1234.5 becomes "R$ 1,234.50"
			// under an English locale or "R$ 1.234,50" under Brazilian Portuguese.
			String strFormater = "%,.2f";
			
			vVlPrcVnd.setText("R$ " + String.format( strFormater, Double.valueOf(vl_prc_vnd) ));
			
			return v;
		}
	}
}
