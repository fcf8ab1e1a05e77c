/*
 * Shows the points recharge screen and carries a payment from the price list through WeChat to the
 * server. A worker thread fetches the prices and posts them to myHandler, which fills the list
 * with one row per sale. A tap needs a logged-in user; another worker places the order and posts
 * it back, and the handler passes its PayReq to the WeChat SDK. WeChat's result reaches onResp
 * through handleIntent, from onCreate or onNewIntent. Only a successful pay result for a pending
 * order starts the third worker, which asks the server to add the points; the handler then saves
 * and shows the new total. The pending order lives in static fields, so a new instance of the
 * screen can still settle it.
 */
package com.renvonor.zeroenglish.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.bean.ChangePointBean;
import com.renvonor.zeroenglish.bean.PayInfoBean;
import com.renvonor.zeroenglish.bean.PriceInfoBean;
import com.renvonor.zeroenglish.bean.SaleBean;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.more.LoginActivity;
import com.renvonor.zeroenglish.net.LoadDataManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * 积分充值：价格从服务器获取，选择后向微信下单；微信返回支付成功后才在服务器上增加积分。
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/** 已向微信下单、等待结果的订单（微信的结果会新开一个界面送达） */
	private static String payOrderNumber;
	/**
	 * Recorded together with payOrderNumber when an order succeeds, and sent with it in the
	 * add-points request.
	 */
	private static int payAmount;
	private static int payPoints;

	/**
	 * Created in onCreate before any intent is handled; onNewIntent and the order step both use
	 * it.
	 */
	private IWXAPI api;
	private LoadDataManager loadManager;
	private TextView pointsTv;
	/**
	 * Replaced as a whole when prices arrive; its order matches the adapter's rows, so a row
	 * position indexes it directly.
	 */
	private ArrayList<SaleBean> saleList = new ArrayList<SaleBean>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		setTopbarTitle("积分充值");
		loadManager = LoadDataManager.getInstance(this);
		pointsTv = (TextView) findViewById(R.id.recharge_points_tv);
		Bundle extras = getIntent().getExtras();
		// The tip appears only when points_tip is present; a missing points_tip_value adds an
		// empty string.
		if (extras != null && extras.getString("points_tip") != null) {
			TextView tipTv = (TextView) findViewById(R.id.recharge_tip_tv);
			tipTv.setText(extras.getString("points_tip") + extras.getString("points_tip_value", "") + "积分");
			tipTv.setVisibility(View.VISIBLE);
		}
		ListView listView = (ListView) findViewById(R.id.recharge_listview);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are added in saleList order, so position 0 is the first sale.
				pay(saleList.get(position));
			}
		});
		// Shows the locally saved points at once, before any server reply.
		refreshPoints();
		api = WXAPIFactory.createWXAPI(this, null);
		// When WeChat starts this screen with a pay result, the SDK dispatches it to onResp; a
		// plain launch intent leads to no callback.
		api.handleIntent(getIntent(), this);
		new Thread() {
			public void run() {
				// A null reply is still posted; the handler reports it as a timeout.
				myHandler.obtainMessage(1, loadManager.getPriceInfoBean()).sendToTarget();
			}
		}.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent, not the one the screen was created with.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private static int getSalePoints(SaleBean sale) {
		// Points are the price times the sale factor, rounded to nearest: a price of 6 with a
		// factor of 10 gives 60, and 9.95 would give round(59.7) = 60.
		return (int) Math.round(sale.getPrice() * sale.getSale());
	}

	private void refreshPoints() {
		pointsTv.setText("当前积分：" + PrefUtil.getPoints(this));
	}

	private void pay(final SaleBean sale) {
		// Without a saved username no order is placed; the login screen opens instead with
		// from_download set.
		if (PrefUtil.getUsername(this) == null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("from_download", true);
			gotoActivity(bundle, LoginActivity.class, true);
			return;
		}
		showProgressDialog("下单中，请稍候...");
		// Computed once on the main thread, so the order request and the stored payPoints use the
		// same value.
		final int points = getSalePoints(sale);
		new Thread() {
			public void run() {
				PayInfoBean bean = loadManager.getPayInfoBean_wx(sale.getPrice(), points);
				// The order call counts code 1 as success, unlike the price and points replies,
				// which use 0. The pending fields are set only then.
				if (bean != null && bean.getCode() == 1) {
					payOrderNumber = bean.getOrderNumber();
					payAmount = sale.getPrice();
					payPoints = points;
				}
				// Posted even when null or failed, so the handler can close the progress dialog
				// and show the reason.
				myHandler.obtainMessage(2, bean).sendToTarget();
			}
		}.start();
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including the price reply, for which no dialog was shown.
			stopProgressDialog();
			switch (msg.what) {
			case 1: // 价格
				PriceInfoBean priceBean = (PriceInfoBean) msg.obj;
				// A missing list counts as a failure as well, so the rows are not cleared.
				if (priceBean == null || priceBean.getCode() != 0 || priceBean.getSaleList() == null) {
					showToast("连接超时");
					break;
				}
				saleList = priceBean.getSaleList();
				adapter.clear();
				for (SaleBean sale : saleList) {
					// For example, a sale priced 6 that gives 60 points shows as "6 元 = 60 积分".
					adapter.add(sale.getPrice() + " 元 = " + getSalePoints(sale) + " 积分");
				}
				break;
			case 2: // 下单
				PayInfoBean payBean = (PayInfoBean) msg.obj;
				if (payBean == null || payBean.getCode() != 1) {
					showToast(payBean == null ? "连接超时" : payBean.getMsg());
				} else {
					// The app id comes from the order reply and is registered before the request
					// is sent.
					api.registerApp(payBean.getPayReq().appId);
					// sendReq returns false when the request cannot be handed to WeChat; the order
					// stays pending.
					if (!api.sendReq(payBean.getPayReq())) {
						showToast("请先安装微信");
					}
				}
				break;
			case 3: // 增加积分
				ChangePointBean pointBean = (ChangePointBean) msg.obj;
				if (pointBean != null && pointBean.getCode() == 0) {
					// Saves the total that the server returns as the local balance rather than
					// adding payPoints locally.
					PrefUtil.savePoints(mContext, pointBean.getCountPoints());
					refreshPoints();
					showToast("充值成功");
				} else {
					showToast("积分增加失败，请联系客服");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Requests started from WeChat are ignored; only responses are handled.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	/** 微信返回的支付结果，成功时在服务器上增加积分 */
	@Override
	public void onResp(BaseResp resp) {
		// Responses other than payment, such as sharing results, are dropped here.
		if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return;
		}
		// A null order number means no order is pending in this process, for example after a
		// result was already used.
		if (resp.errCode != BaseResp.ErrCode.ERR_OK || payOrderNumber == null) {
			showToast("支付未完成");
			return;
		}
		final String orderNumber = payOrderNumber;
		// Cleared before the worker starts, so a second success result for the same order adds no
		// points.
		payOrderNumber = null;
		new Thread() {
			public void run() {
				// payAmount and payPoints are read inside the worker, from the static fields set
				// when the order succeeded.
				myHandler.obtainMessage(3, loadManager.getAddPointBean("02", orderNumber, payAmount, payPoints))
						.sendToTarget();
			}
		}.start();
	}
}
