/*
 * Transfers the cards of one order. onCreate reads a TransOrderInfo from the intent, or from saved
 * state after recreation, and turns each card into an editable CardItem row. Typing in a row
 * writes the number, and the password for cardType 1, straight into its CardItem through
 * TextWatchers. The OK button calls reload, which joins the fields with "|" and queues
 * requestManager.transOrder. TransferCallback closes the dialog, and only on a "_0000" status
 * shows a toast and finishes with RESULT_OK.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.type.TransOrderInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TransOrderActivity extends BaseActivity
{
	// ===========================================================
	// Fields
	// ===========================================================
	private ShopApi requestManager;
	/**
	 * Cancelled before each new submission, so only the latest transfer is pending.
	 */
	private RequestHandle<?> request;

	private TransOrderInfo orderInfo;
	/**
	 * Holds what the user typed, because the TextWatchers write into these items; reload reads
	 * values from here, not from the row views.
	 */
	private List<CardItem> cards = new ArrayList<CardItem>();
	private OrderCardAdapter adapter;
	private Dialog loadingDialog;
	private ListView cardListView;
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	protected void reload()
	{
		if(request != null)
			request.cancel();

		// Dismissed in TransferCallback.onResult whatever the outcome.
		loadingDialog.show();
		String card_id = "";
		String card_number = "";
		String card_password = "";
		// Each field gets a trailing "|", e.g. ids "5" and "7" give "5|7|" and then "5|7" after
		// trimming. A card without a password adds an empty slot, so all three strings stay
		// aligned by position.
		for(CardItem item : cards)
		{
			card_id += item.id + "|";
			card_number += item.number + "|";
			card_password += item.password + "|";
		}
		// Drops the last "|" added by the loop.
		card_id = card_id.substring(0, card_id.length() - 1);
		card_number = card_number.substring(0, card_number.length() - 1);
		card_password = card_password.substring(0, card_password.length() - 1);
		request = requestManager.transOrder(new TransferCallback(this, new TypeToken<BasicStatus>(){}.getType()),
				"" + orderInfo.id, "1", card_id, card_number, card_password, "");
		requestManager.addToQueue(request);
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		switch (v.getId())
		{
		// Submits the transfer with the values currently held in cards.
		case R.id.tv_ok: 
			reload();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestManager = ((BaseApplication)getApplication()).appState;
		
		setContentView(R.layout.activity_send_order);
		adjustTitleHeight(findViewById(R.id.ll_title));

		cardListView = (ListView)findViewById(R.id.listView);
		findViewById(R.id.tv_ok).setOnClickListener(this);
		
		adapter = new OrderCardAdapter(cards, this);
		loadingDialog = new DialogFactory(this).createDiyDialog();
		
		// A fresh launch reads the "info" extra; after recreation the copy saved in
		// onSaveInstanceState under the same key is used.
		if (savedInstanceState == null)
		{
			orderInfo = (TransOrderInfo)getIntent().getSerializableExtra("info");
		}
		else
		{
			orderInfo = (TransOrderInfo)savedInstanceState.getSerializable("info");
		}
		if (orderInfo == null)
		{
			// Without an order the screen closes and skips the rest of setup.
			finish();
		}
		else
		{
			for (TransOrderInfo.CardEntity e : orderInfo.card)
			{
				// Number and password start empty and are filled by the row's TextWatchers.
				CardItem item = new CardItem("" + e.ddsp_id);
				item.cardType = e.card_type_extra;
				cards.add(item);
			}
			((TextView)findViewById(R.id.tv_title)).setText("转移");
			findViewById(R.id.ib_back).setOnClickListener(this);
			cardListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("info", orderInfo);
	}
	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	private class TransferCallback extends StatusResponseHandler<BasicStatus>
	{
		public TransferCallback(Context context, Type type)
		{
			super(context, type);
		}
		
		@Override
		protected void onResult(final ResponseObject info, final ErrorInfo error)
		{
			loadingDialog.dismiss();
			
			// A do/while(false) block that break leaves early, skipping the success steps.
			do 
			{
				// A null result, a non-BasicStatus result or any other status exits with no
				// message and leaves the screen open for another try.
				if (info == null || !(info instanceof BasicStatus) || !((BasicStatus)info).status.equals("_0000"))
				{
					break;
				}
				ToastUtils.showToast(TransOrderActivity.this, "转移成功");
				
				// An empty result intent; the caller only sees RESULT_OK.
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
				
			} while (false);
		}
	}
	
	private class OrderCardAdapter extends BaseListAdapter<CardItem>
	{

		public OrderCardAdapter(List<CardItem> items, Context context)
		{
			super(items, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if(convertView == null)
			{
				convertView = LayoutInflater.from(context)
										.inflate(R.layout.item_send_order, parent, false);
				holder = new ViewHolder();
				holder.passwordEdit = (EditText)convertView.findViewById(R.id.et_password);
				holder.numberEdit = (EditText)convertView.findViewById(R.id.et_number);
				holder.numberLayout = (LinearLayout)convertView.findViewById(R.id.ll_number);
				holder.passwordLayout = (LinearLayout)convertView.findViewById(R.id.ll_password);
				convertView.setTag(holder);
			}
			
			holder = (ViewHolder)convertView.getTag();
			final CardItem card = list.get(position);
			
			// The last watcher is kept in the EditText's tag. Removing it before setText stops a
			// recycled row from writing this card's text into the card it showed before.
			holder.numberEdit.removeTextChangedListener((TextWatcher)holder.numberEdit.getTag());
			holder.numberEdit.setText(card.number);
			TextWatcher temp = new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {}
				@Override
				public void afterTextChanged(Editable s)
				{
					// Values are trimmed before they are stored, so surrounding spaces never reach
					// the request.
					card.number = s.toString().trim();
				}
			};
			holder.numberEdit.addTextChangedListener(temp);
			holder.numberEdit.setTag(temp);
			
			// Only cardType 1 shows a password field; other cards keep an empty password.
			if (card.cardType == 1)
			{
				holder.passwordLayout.setVisibility(View.VISIBLE);
				holder.passwordEdit.removeTextChangedListener((TextWatcher)holder.passwordEdit.getTag());
				holder.passwordEdit.setText(card.password);
				temp = new TextWatcher()
				{
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					@Override
					public void afterTextChanged(Editable s)
					{
						card.password = s.toString().trim();
					}
				};
				holder.passwordEdit.addTextChangedListener(temp);
				holder.passwordEdit.setTag(temp);
			}
			else
			{
				holder.passwordLayout.setVisibility(View.GONE);
			}

			return convertView;
		}
		
		private class ViewHolder
		{
			private EditText numberEdit;
			private EditText passwordEdit;
			private LinearLayout numberLayout;
			private LinearLayout passwordLayout;
		}
	}
	
	private class CardItem implements ResponseObject
	{
		public String number = "";
		public String id = "";
		public String password = "";
		/**
		 * Copied from card_type_extra in onCreate.
		 */
		public int cardType = 0;
		
		public CardItem(String id)
		{
			this.id = id;
		}
	}
}
