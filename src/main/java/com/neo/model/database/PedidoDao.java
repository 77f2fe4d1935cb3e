/*
 * Lists orders from tb_ped, joined to their client in tb_part and that client's municipality, and
 * binds them to PedidoAdapter, which draws each row's sync status, colour, checkbox and progress
 * bar. The caller drives the adapter's state: checked ids are read back with getCheckedList,
 * setProcessId marks the row in progress, addFinishProcIds and addReturnProc record outcomes, and
 * resetProcId clears those outcomes. This state is read only in getView, so changes appear when
 * rows are next drawn. New order ids are kept at or above AppConfig.PRIM_ID_PED.
 */
package com.neo.model.database;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.neo.R;
import com.neo.util.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PedidoDao extends Dao {

	public static final String[] SIT_SINC_PED = {"Pendente", "Enviar", "Cancelado", "Enviado"};
	public static final String[] SIT_SINC_PED_VAL = {"P", "E", "C", "T"};
	public static final String[] SIT_SINC_PED_FILTER = {"Pendente", "Enviar", "Cancelado", "Enviado", "Todos"};
	public static final String[] SIT_SINC_PED_VAL_FILTER = {"P", "E", "C", "T", ""};
	
	public PedidoDao(Context context) {
		super("tb_ped", context);
	}
	
	@Override
	public String getSqlList(String filter) {
		// Left outer joins keep the client and municipality columns null when no match exists.
		// Rows sort by date, then id, then client name.
		String sql = 
				" select tb_ped.*, "
				+ "     tb_ped.id_ped as _id, "
				+ "     tb_part.nome as _description, "
				+ "     tb_ped.id_ped || ' ' || tb_ped.dt_ped || ' ' || tb_part.nome as _description1, "
				+ "     tb_ped.vl_tot || ' ' || tb_munic.descr as _description2, "
				+ "     tb_munic.descr as descr_munic "
				+ " from tb_ped "
				+ " left outer join tb_part on (tb_ped.id_cli = tb_part.id_part) "
				+ " left outer join tb_munic on (tb_part.id_munic = tb_munic.id_munic) "
				+ " where " + getIgnoreAccentsColumn("tb_part.nome") + " like ? " + filter
				+ " order by tb_ped.dt_ped, tb_ped.id_ped, tb_part.nome ";
		
		return sql;
	}

	@Override
	public SimpleCursorAdapter getListAdapter(String filter, String[] values) {
		Cursor c = getList(filter, values);
		
		PedidoAdapter adapter = new PedidoAdapter(
				context, 
				R.layout.pedido_list,
				c,
				new String[]{"id_ped", "dt_ped", "vl_tot", "_description", "descr_munic"},
				new int[]{R.id.id_ped, R.id.dt_ped, R.id.vl_tot_ped, R.id.descr_cli, R.id.descr_munic},
				0);
		
		return adapter;
	}
	
	@Override
	public int getNextId() {
		int id = super.getNextId();
		
		if (id < AppConfig.PRIM_ID_PED) {
			id = AppConfig.PRIM_ID_PED;
		}
		
		return id;
	}
	
	public class PedidoAdapter extends SimpleCursorAdapter {
		
		/**
		 * Check state is kept here, keyed by order id, because row views are recycled. Only ids
		 * the user has clicked are present; any other row shows unchecked.
		 */
		private Map<String, Boolean> checkedList = new HashMap<String, Boolean>();
		/**
		 * Id of the row being processed; that row shows a progress bar and a disabled checkbox.
		 * The empty default matches no row id.
		 */
		private String processId = "";
		
		/**
		 * Ids shown as Enviar whatever their stored sit_sinc, and per-id messages that replace the
		 * status text.
		 */
		private List<String> finishProcIds = new ArrayList<String>();
		private Map<String, String> returnProc = new HashMap<String, String>();
		
		public PedidoAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = super.getView(position, convertView, parent);
			
			Cursor cur = getCursor();
			cur.moveToPosition(position);
			
			String id = cur.getString( cur.getColumnIndexOrThrow("_id") );
			String sitSinc = cur.getString( cur.getColumnIndexOrThrow("sit_sinc") );
			final CheckBox chk = v.findViewById(R.id.chkItem);
			// The row id is stored on the checkbox so the click listener records the id of the row
			// the recycled view currently shows.
			chk.setTag(id);
			
			if (checkedList.containsKey(id)) {
				chk.setChecked( checkedList.get(id) );
			} else {
				chk.setChecked(false);
			}
			
			// A new listener is set on every bind, replacing the one from the view's previous row.
			chk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					checkedList.put(view.getTag().toString(), ((CheckBox) view).isChecked());
				}
				
			});
			
			final TextView sit_ped = v.findViewById(R.id.sit_ped);
			
			// The stored sit_sinc is mapped to its index in SIT_SINC_PED_VAL, e.g. T gives 3, and
			// an unknown value gives -1. In that case no label is set and the colour stays darker
			// gray.
			int index = Arrays.asList(SIT_SINC_PED_VAL).indexOf(sitSinc);
			
			if (finishProcIds.indexOf(id) > -1) {
				index = 1; //Indicador de envio
			}
			
			if (index != -1) {
				sit_ped.setText(SIT_SINC_PED[index]);
			}
			
			int color = PedidoDao.this.getContext().getResources().getColor(android.R.color.darker_gray);
			
			final ProgressBar progressBar = v.findViewById(R.id.progressBar);
			// The bar is hidden before the checks below, because a recycled view may still show it
			// from the row it last displayed.
			progressBar.setVisibility(View.GONE);
			
			// Only pending orders, index 0, can be checked; Enviar, Cancelado and Enviado disable
			// the checkbox.
			if (index == 0) {
				color = PedidoDao.this.getContext().getResources().getColor(android.R.color.holo_blue_light);
				chk.setEnabled(true);
			} else if (index == 1) {
				color = PedidoDao.this.getContext().getResources().getColor(android.R.color.holo_blue_dark);
				chk.setEnabled(false);
			} else if (index == 2) {
				color = PedidoDao.this.getContext().getResources().getColor(android.R.color.darker_gray);
				chk.setEnabled(false);
			} else if (index == 3) {
				color = PedidoDao.this.getContext().getResources().getColor(android.R.color.holo_green_dark);
				chk.setEnabled(false);
			}
			
			// A stored message overrides the status label. Any message not starting with Pedido
			// turns the text red.
			if (returnProc.containsKey(id)) {
				sit_ped.setText(returnProc.get(id));
				
				if (!sit_ped.getText().toString().startsWith("Pedido")) {
					color = PedidoDao.this.getContext().getResources().getColor(android.R.color.holo_red_light);
				}
			}
			
			if (processId.equals(id)) {
				chk.setEnabled(false);
				
				progressBar.setVisibility(View.VISIBLE);
			}
			
			sit_ped.setTextColor(color);
			
			return v;
		}
		
		public Map<String, Boolean> getCheckedList () {
			return checkedList;
		}
		
		public String getProcessId() {
			return processId;
		}

		public void setProcessId(String processId) {
			this.processId = processId;
		}
		
		/**
		 * The checked ids and processId are left as they are.
		 */
		public void resetProcId() {
			finishProcIds.clear();
			returnProc.clear();
		}
		
		public void addFinishProcIds(String id) {
			finishProcIds.add(id);
		}
		
		public void addReturnProc(String id, String msg) {
			returnProc.put(id, msg);
		}
	}
}
