/*
 * Shows the gift exchange history held in UbenefitsListActivity.exchangeHistories, or an
 * empty-state layout when that list is null or empty. initViews hides the list, divider and empty
 * layout and attaches the adapter. loadHistories then reveals one of them and points the adapter's
 * histories at the shared list. The adapter renders each record's name, outcome text, time and
 * price.
 */
package com.tm.uone.ubenefits.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.R;
import com.tm.uone.ubenefits.entity.ExchangeHistory;

import java.util.ArrayList;
import java.util.List;

public class ExchangeHistoryActivity extends BaseActivity {
	private RelativeLayout emptyLayout; //布局为空时显示
	private ListView listView;
	private HistoryAdapter adapter; //历史纪录适配器
	private TextView backButton;
	private TextView divider; //分割线
	/**
	 * loadHistories replaces this with the shared list reference rather than a copy, so the
	 * adapter reads that list directly.
	 */
	private List<ExchangeHistory> histories = new ArrayList<ExchangeHistory>(); //兑换历史记录
	
	private void initViews(){
		emptyLayout = (RelativeLayout)findViewById(R.id.rlv_no_exchange);
		listView = (ListView)findViewById(R.id.llv_exchange);
		backButton = (TextView)findViewById(R.id.tv_intergration_back);
		divider = (TextView)findViewById(R.id.line2);
		divider.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		
		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void loadHistories(){
		// A null list and an empty list both lead to the empty-state layout.
		if(UbenefitsListActivity.exchangeHistories == null || UbenefitsListActivity.exchangeHistories.size() == 0){
			if(emptyLayout != null){
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}else if(listView != null && adapter != null){
			// The divider is shown only together with a non-empty list.
			divider.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			
			histories = UbenefitsListActivity.exchangeHistories;
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_record);
		initViews();
		loadHistories();
	}
	
	private class HistoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Guards the null case so the list shows no rows rather than failing.
			return histories != null ? histories.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return histories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			LayoutInflater inflater = getLayoutInflater();
			if(convertView == null){
				// Inflating with a null parent ignores the item layout's root layout parameters.
				convertView = inflater.inflate(R.layout.item_exchange_record, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.tv_gift_desc);
				holder.exchangeResult = (TextView)convertView.findViewById(R.id.tv_exchange_result);
				// Saves the layout's original text colors when the row is first built, so a
				// recycled row can be reset before its status is drawn.
				holder.resultColors = holder.exchangeResult.getTextColors();
				holder.exchangeTime = (TextView)convertView.findViewById(R.id.tv_exchange_time);
				holder.price = (TextView)convertView.findViewById(R.id.tv_exchange_price);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			ExchangeHistory history = histories.get(position);
			
			holder.name.setText(history.getName());
			// Reset first because case 2 turns the text green, and a recycled view would otherwise
			// keep that color for a failed or successful record.
			holder.exchangeResult.setTextColor(holder.resultColors);
			switch(history.getExchangeResult()){
			case 0:
				holder.exchangeResult.setText("兑换失败");
				break;
			case 1:
				holder.exchangeResult.setText("兑换成功");
				break;
			case 2:
				holder.exchangeResult.setText("正在发放");
				holder.exchangeResult.setTextColor(getResources().getColor(R.color.light_green));
				break;
			// Any code other than 0, 1 or 2 is shown with the success text.
			default:
				holder.exchangeResult.setText("兑换成功");
				break;				
			}

			holder.exchangeTime.setText(history.getExchangeTime());
			holder.price.setText(history.getPrice());
			
			return convertView;
		}
		
		class ViewHolder{
			private TextView name;
			private TextView exchangeResult;
			private ColorStateList resultColors;
			private TextView exchangeTime;
			private TextView price;
		}
		
	}
}
