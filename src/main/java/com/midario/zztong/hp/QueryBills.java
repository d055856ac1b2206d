/*
 * Shows a paged list of successful payments between two chosen dates, five per page. onCreate
 * builds a list header holding the date rows, the query button and the totals, and a footer
 * holding first, previous, next and last buttons, then queries today at once. Every query goes
 * through doNet, which clears the list, checks the dates and posts a request for pageNo.
 * netResponse rebuilds bills from the reply, takes pageNo and totalPages from it and sets the
 * paging buttons, and the handler then refreshes the list and closes the progress dialog. One date
 * dialog serves both date rows, and isDatePickerDialog4StartDate records which row opened it.
 */
package com.midario.zztong.hp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.midario.framework.ClientEngine;
import com.midario.framework.HPLog;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.SecureManager;
import com.midario.framework.utils.DateUtils;
import com.midario.vendor99.R;
import com.midario.zztong.hp.adapter.QueryBillsAdapter;
import com.midario.zztong.hp.bean.Bill;
import com.midario.zztong.hp.utils.AccountUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import se.krka.kahlua.vm.LuaTable;

/**
 * 交易查询功能
 */
public class QueryBills extends ZZTong implements View.OnClickListener, DialogInterface.OnClickListener {

	/**交易记录*/
	private List<Bill> bills;
	private ListView queryBillsListView;
	private LinearLayout queryBillsListViewFooterView;
	/**
	 * Created together with bills on the first successful reply, so it is null until then; doNet
	 * touches it only when bills is non-null.
	 */
	private QueryBillsAdapter queryBillsAdapter;
	private TextView tvPageInfo;
	private Button btnIndex;
	private Button btnEnd;
	private Button btnLast;
	private Button btnNext;
	
	/**
	 * startDate is always midnight of its day and endDate the last millisecond of its day, so a
	 * range covers both whole days.
	 */
	private Date startDate;
	private Date endDate;
	private TextView startDateShowTextView;
	private TextView endDateShowTextView;
	
	private DatePicker datePicker;
	private AlertDialog datePickerDialog;
	//用于判断是否是点击"开始时间"控件的标志
	private boolean isDatePickerDialog4StartDate = false;
	
	// 查询的流水记录金额总数
	private TextView tvAmounts;

	// 查询的流水记录数
	private TextView tvItems;
	
	private TextView title;
	
	public static final String billvalue = "bill";
	
	private QueryBills context;

	@Override
	protected boolean isShownTopBar() {
		return true;
	}
	
	@Override
	protected boolean isShownTabs() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.querybills_zzt);
		super.onCreate(savedInstanceState);
		hightTab(TABPOS.RIGHT);
		this.context = this;
		datePicker = new DatePicker(this);
		//设置DatePickerDialog，其功能：查询日期
		datePickerDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.select_date)
		.setView(datePicker)
		.setPositiveButton(R.string.ok, this)
		.setNegativeButton(R.string.cancel, this)
		.create();
		
		findViewById(R.id.left_bar).setOnClickListener(this);
		
		//标题栏
		title = (TextView)findViewById(R.id.title);
		title.setText(getString(R.string.querybills_title));

		// 所有查询结果的汇总
		queryBillsListView = (ListView) this.findViewById(R.id.queryBillsListView);
		LayoutInflater inflater = LayoutInflater.from(this);
        //分页控件
		queryBillsListViewFooterView = (LinearLayout) inflater.inflate(R.layout.more_item, null);
		tvPageInfo = (TextView)queryBillsListViewFooterView.findViewById(R.id.tvPageInfo);
		btnIndex = (Button)queryBillsListViewFooterView.findViewById(R.id.btnIndex);;
		btnEnd = (Button)queryBillsListViewFooterView.findViewById(R.id.btnEnd);;
		btnLast = (Button)queryBillsListViewFooterView.findViewById(R.id.btnLast);;
		btnNext = (Button)queryBillsListViewFooterView.findViewById(R.id.btnNext);;
		btnIndex.setOnClickListener(this);
		btnEnd.setOnClickListener(this);
		btnLast.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		queryBillsListView.addFooterView(queryBillsListViewFooterView);
		
		//添加日期查询控件，点击开始时间或者结束时间，彈出datePickerDialog
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.querybillspath_zzt, null);
		Button button = (Button)layout.findViewById(R.id.queryButton);
		button.setOnClickListener(this);
		TableRow row = (TableRow) layout.findViewById(R.id.startDateRow);
		row.setOnClickListener(this);
		row = (TableRow) layout.findViewById(R.id.endDateRow);
		row.setOnClickListener(this);
		
		//设置默认初始时间
		Date date = new Date();
		// Formatting to yyyyMMdd and parsing back drops the time of day, so date becomes today at
		// 00:00:00.
		String dateString = DateUtils.formatDateToString(date, "yyyyMMdd");
		date = DateUtils.formatStringToDate(dateString, "yyyyMMdd");

		startDateShowTextView = (TextView) layout.findViewById(R.id.startDateShowTextView);
        endDateShowTextView = (TextView) layout.findViewById(R.id.endDateShowTextView);
        
        startDateShowTextView.setText(DateUtils.formatDateToString(date, "yyyy-MM-dd"));
        startDate = date;
        
		endDateShowTextView.setText(DateUtils.formatDateToString(date, "yyyy-MM-dd"));
		// Adds 86,400,000 ms and takes one off, so 00:00:00.000 becomes 23:59:59.999 of the same
		// day.
		endDate = new Date(date.getTime() + 1000*60*60*24 - 1);
		
		// Header and footer are both in place before any adapter exists; the real adapter is set
		// only in netResponse on the first successful reply.
		this.queryBillsListView.addHeaderView(layout);
		this.queryBillsListView.setAdapter(null);
		tvAmounts = (TextView) layout.findViewById(R.id.tvAmounts);
		tvAmounts.setText("");
		
		tvItems = (TextView) layout.findViewById(R.id.tvItems);
		tvItems.setText("");
		
		// a payment row opens its receipt
		queryBillsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position also counts the header and footer rows, whose items are not Bill
				// objects, so the instanceof check keeps taps on them from opening a receipt.
				Object bill = parent.getItemAtPosition(position);
				if (bill instanceof Bill) {
					Hashtable<String, Object> params = new Hashtable<String, Object>();
					params.put(billvalue, bill);
					params.put(ACTION, Action_QueryBills);
					startActivity(QueryBills.this, TransferSuccessed.class, params);
				}
			}
		});
		// Runs the first query for today, page 1.
		doNet();
	}
    /**
     * pageNo is overwritten with the server's value on each successful reply, and totalPages stays
     * -1 until the first reply sets it.
     */
    private Double pageNo=1.0;
    private Double totalPages=-1.0;
	
    /**
     * The int parameter hides the field. The range goes out to the second via yyyyMMddHHmmss, so
     * an endDate of 23:59:59.999 is sent as 235959, and the account name passes through
     * SecureManager's des call first.
     */
    private void sendQueryRequest(int pageNo) {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("status", "0");
		parameters.put("startDate", DateUtils.formatDateToString(startDate, "yyyyMMddHHmmss"));
		parameters.put("endDate", DateUtils.formatDateToString(endDate, "yyyyMMddHHmmss"));
		parameters.put("pageSize", "5");
		parameters.put("pageNo", pageNo+"");
		parameters.put("account", SecureManager.getInstance().des(AccountUtils.getAccountName(), 1, null));
		parameters.put("channel", ClientEngine.CHANNEL);
		parameters.put("hisFlag", "1");
		parameters.put("appCode", "mspay");
		doPost(this, "queryPaymentsList4YHBApp.do", parameters);
	}

	@Override
	public boolean netResponse(String actionName, Hashtable<String, Object> data, boolean showAlert) {
		// When the base class's netResponse returns true, the reply is not parsed here and true is
		// passed on.
		if (super.netResponse(actionName, data, showAlert))
			return true;

		byte [] byteResult = (byte[]) data.get("respData");
		LuaTable responseTable = LuaTableUtil.stringToLuaTable(byteResult, isDataCompiled);
		Double responseCode = (Double) responseTable.rawget("responseCode");
		String errMessage;
		// An absent responseCode marks success; any responseCode at all leads to the branch that
		// shows errMessage as a toast and returns true.
		if (responseCode == null) {
			totalPages = (Double) responseTable.rawget("totalPages");
			pageNo = (Double) responseTable.rawget("pageNo");
			
			LuaTable billTable;
			Bill bill;
			if(bills == null) { // 如果为空才需要初始化
				bills = new ArrayList<Bill>(5);
				queryBillsAdapter = new QueryBillsAdapter(this, bills);
				queryBillsListView.setAdapter(queryBillsAdapter);
			} else{ //换页时需要清除list
				bills.clear();
			}
			
			// Rows sit at integer keys from 1 upward; the loop stops at the first missing key or
			// at a row whose first column, the serial number, is empty.
			for (int i = 1; responseTable.rawget(i) != null; i++) {
				billTable = (LuaTable) responseTable.rawget(i);//通过索引返回数据 从1开始
				String pstrSerialNo = (String) billTable.rawget(1);//流水号
				if(TextUtils.isEmpty(pstrSerialNo)){
					break;
				}
				bill = generateBill(billTable);
				bills.add(bill);
			}
			// Told at once, so a layout before queryBillsSuccessHandler runs sees the new rows.
			queryBillsAdapter.notifyDataSetChanged();
			// 记录数为0时显示对话框“无数据”，首页时隐藏分页控件
			if(bills.size() == 0) {
				showAlertDialog(this, R.string.tip, R.string.no_data);
				// On page 1 with no rows the footer is hidden; on a later page it stays, so the
				// user can still page back.
				if(pageNo<2){
					queryBillsListViewFooterView.setVisibility(View.GONE);
				}
				return false;
			}
			// For example, pageNo 2.0 and totalPages 7.0 show 第2页  共7页.
			tvPageInfo.setText("第"+pageNo.intValue()+"页"+"  共"+totalPages.intValue()+"页");
			// The message is handled later on the main thread, after netResponse has returned.
			this.queryBillsSuccessHandler.
				sendMessage(this.queryBillsSuccessHandler.obtainMessage());

			queryBillsListViewFooterView.setVisibility(View.VISIBLE);
			//回到首页不能点上页
			if(pageNo==1){
				btnLast.setEnabled(false);
			}else{
				btnLast.setEnabled(true);
			}
			//末页不能点下页
			if(pageNo.doubleValue()==totalPages.doubleValue()){
				btnNext.setEnabled(false);
			}else{
				btnNext.setEnabled(true);
			}
		} else {
			errMessage = (String) responseTable.rawget("errMessage");
			HPLog.e("netResponse", "errMsg:" + errMessage);
			ClientEngine.getInstance().showToast(errMessage);
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Reads columns 1, 2, 3, 6 and 7 of the row (serial, time, amount, card and terminal number);
	 * 4 and 5 are not read. Every bill gets status 1 and TRANS, and its merchant code and shop
	 * name come from AccountUtils, not from the row.
	 */
	private Bill generateBill(LuaTable billTable) {
		Bill bill = null;
		String serialNo = null;//流水号
		String postDate = null;//交易时间
		String amount = null;
		String cardNum = null;//卡号
		String pstrResult = null;//终端号
		
		serialNo = (String) billTable.rawget(1);
		postDate = (String) billTable.rawget(2);
		amount = (String) billTable.rawget(3);
		cardNum = (String) billTable.rawget(6);
		pstrResult = (String) billTable.rawget(7);
		bill =new Bill();
		bill.setStatus(1);//交易成功
		bill.setAppcode(Bill.APPCODE.TRANS);
		bill.setMerchantCode(AccountUtils.getMerchantCode());
		bill.setShopName(AccountUtils.getShopName());
		bill.setTransSN(serialNo);
		bill.setTransTime(postDate);
		// The amount string is kept as a double in total and as whole cents in amount: "12.34"
		// gives 12.34 and 1234. A null or non-numeric amount makes Double.parseDouble throw.
		bill.setTotal(Double.parseDouble(amount));
		bill.setAmount(Math.round(Double.parseDouble(amount) * 100));
		bill.setCardNoOut(cardNum);
		bill.setTerminalNo(pstrResult);
		
		

		return bill;
	}

	/**
	 * Created on the main thread along with the activity, so its messages run there; it redraws
	 * the list, shows it and closes the progress dialog.
	 */
	private Handler queryBillsSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			queryBillsAdapter.notifyDataSetChanged();
			queryBillsListView.setVisibility(View.VISIBLE);

			closeProgressDialog();

		}
	};

	@Override
	public void onClick(View v) {
		// The base onClick runs first for every view.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.startDateRow:
				// The flag is set before the dialog opens and is read when OK is pressed.
				isDatePickerDialog4StartDate = true;
				datePickerDialog.show();
				break;

			case R.id.btnIndex:
				pageNo = 1.0;
				doNet();
				break;
			
			case R.id.btnLast:
				// Previous and next move one page from the page the last reply reported;
				// netResponse disables them at the first and last page.
				pageNo--;
				doNet();
				break;
				
			case R.id.btnNext:
				pageNo++;
				doNet();
				break;
			case R.id.btnEnd:
				// Jumps to the page count taken from the last reply.
				pageNo = totalPages;
				doNet();
				break;
			case R.id.endDateRow:
				isDatePickerDialog4StartDate = false;
				datePickerDialog.show();
				break;
				
			case R.id.queryButton:
				// A new search always starts again from page 1.
				pageNo = 1.0;
				doNet();
				break;
				
			case R.id.left_bar:	
				goBack();
				break;
				
		}
	}
	
	private void doNet(){
		//清空列表
		if(bills != null) {
			// Clearing before the date checks means the old rows disappear even when the dates are
			// rejected.
			bills.clear();
			queryBillsAdapter.notifyDataSetChanged();
		}
			
		if (startDate == null) {
			showAlertDialog(this, R.string.tip, R.string.select_start_date_tip);
			return;
		} 
		if (endDate == null) {
			showAlertDialog(this, R.string.tip, R.string.select_end_date_tip);
			return;
		} 
		// Equal days pass, because endDate lies at the end of its day.
		if(startDate.after(endDate)) {		//日期判断
			showAlertDialog(this, R.string.tip, R.string.select_date_tip);
			return;
		}
		
		// intValue drops the fraction, so 3.0 is sent as 3.
		sendQueryRequest(pageNo.intValue());
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only OK is handled, and Cancel leaves both dates as they were. A picked date is shown
		// and stored but not queried until the query button is pressed.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Calendar calendar = Calendar.getInstance();
				// clear() zeroes every field, so the result is 00:00:00.000 of the picked day in
				// the default time zone.
				calendar.clear();
				calendar.set(Calendar.YEAR, datePicker.getYear());
				calendar.set(Calendar.MONTH, datePicker.getMonth());
				calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
				if(isDatePickerDialog4StartDate) {
					startDateShowTextView.setText(DateUtils.formatDateToString(calendar.getTime(), "yyyy-MM-dd"));
					this.startDate = calendar.getTime();
				} else {
					endDateShowTextView.setText(DateUtils.formatDateToString(calendar.getTime(), "yyyy-MM-dd"));
					// Same end-of-day step as in onCreate: midnight plus one day minus one
					// millisecond.
					this.endDate = new Date(calendar.getTimeInMillis() + 1000*60*60*24 - 1);
				}
				break;
		}
	}

}
