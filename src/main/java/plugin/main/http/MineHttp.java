/*
 * Builds the web page addresses the app opens for the signed-in user and sends account-related API
 * requests whose results are reported through EventBus. Page builders put a path and query string
 * into a base address, add the user id and token from LoginControl, and log the result with the
 * token masked by hideToken. Most request methods check connectivity first, send through one
 * static AsyncHttpClient, parse the body with fastjson into an event class and post it. In most of
 * them, an HTTP failure, an unparsable body or no network posts a default-constructed event
 * instead. Callers share one lazily created instance from getInstance.
 */
package plugin.main.http;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import cn.sibu.kgbase.KgHttp;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import core.chat.control.LoginControl;
import core.chat.log.L;
import core.chat.utils.ABPrefsUtil;
import core.chat.utils.netstate.XQNetWorkUtil;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

import plugin.main.bean.FastBaseMessageEvent;
import plugin.main.bean.MyQuickBaseResponse;
import plugin.main.bean.TodayResponse;
import plugin.main.event.CheckWalletEvent;
import plugin.main.event.FastEditImgurlSexEvent;
import plugin.main.event.FastFeebackEvent;
import plugin.main.event.FastNewQueryOrdersEvent;
import plugin.main.event.FastQueryBuyInfoEvent;
import plugin.main.event.FastQuerySellerInfoEvent;

public class MineHttp {

	/**
	 * The log tag is the runtime class name, and it is stored per instance rather than shared.
	 */
	private String TAG = this.getClass().getName();
	/**
	 * Read once when the class is initialized, so a later change to what KgHttp returns does not
	 * reach these fields or the patterns built from them.
	 */
	private static String onlineurl = KgHttp.getKuaigouAPI();// 地址
	public static final String nethead_url = KgHttp.getKuaigouWebAPI();// 网页地址
	/**
	 * The pattern's single %s takes a page path plus its query string, which lands directly after
	 * nethead_url, e.g. "user/index?buyer_bid=..." appended to the web base.
	 */
	private static String sellerManager = nethead_url + "%s"; // 网页接口
	/**
	 * Request methods format one of the endpoint paths below into this pattern to get the full API
	 * address.
	 */
	private static String httpUrl = onlineurl + "%s"; // 接口拼接
	/**
	 * One static client serves every request in this class, so all callers share its headers and
	 * settings.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	private static String feedback_fast = "quick/sys/feedBack";// 意见反馈
	private static String edit_fast = "quick/userinfo/queryUserBasicInfo";// 查询买家个人信息
	private static String icon_fast = "quick/userinfo/updateUserBasicInfo";// 修改头像昵称性别
	private static String queryTodayNum = "/quick/mobile/queryTodayNum";// 查询收入情况
	private static String check_walletmioney = "morder/wallet/openWallet";// 检查钱包余额
	private static String queryorders_fast = "quick/mobile/countOrderNum";// 查询待付款、待发货、待收货订单数
	private static String manageweb_fast = "saller/distributor";// 我的合伙人
	/**
	 * The wallet page has its own absolute host in this pattern; only getWithDrawUrl uses it,
	 * filling %s with withdraw plus the query.
	 */
	private static String qianbao = "https://wallet.example/%s";
	private static String withdraw = "user/login";// 快购钱包
	private static String edituserinfo_fast = "quick/web/customerEdit";// 编辑用户信息
	private static String querysellinfo_fast = "quick/queryWebSellerInfo";// 查询卖家信息
	private static String kefu_info = "quick/web/threeCustomer";// 客服信息

	/**
	 * These four are web page paths formatted into sellerManager, not API endpoints.
	 */
	private static String openstore = "shop/open-explain";// 开店说明
	private static String security = "user/security";// 安全中心
	private static String buyer = "user/index";// 买家页面
	private static String seller = "saller/index";// 卖家页面

	// 日志里不输出 token
	private static String hideToken(String text, String token) {
		// A null or empty token returns the text unchanged; the empty check matters because
		// String.replace with an empty target would insert the mask between every character.
		if (text == null || token == null || token.isEmpty()) {
			return text;
		}
		// Every occurrence is masked, e.g. "...&token=ab12&type=android" with token "ab12" becomes
		// "...&token=***&type=android".
		return text.replace(token, "***");
	}

	/**
	 * Same query layout as getBuyerUrl but for the seller page, and unlike the other builders it
	 * writes no log line.
	 */
	public String getSellerUrl() {
		String url = String.format(
				sellerManager,
				seller + "?buyer_bid=" + LoginControl.getUserId() + "&token="
						+ LoginControl.getToken() + "&type=android");
		
		return url;
	}

	public String getBuyerUrl() {
		// Values are concatenated without URL encoding, so the returned address carries the raw
		// token and only the log line masks it.
		String url = String.format(sellerManager, buyer + "?buyer_bid="
				+ LoginControl.getUserId() + "&token=" + LoginControl.getToken() + "&type=android");
		L.e(TAG,"我的页面Path = " + hideToken(url, LoginControl.getToken()));
		
		return url;
	}

	/**
	 * The security page takes the user id as bid, not buyer_bid, and a type value that differs
	 * from the android pages.
	 */
	public String getSecurityUrl() {
		String url = String.format(sellerManager, security + "?bid="
				+ LoginControl.getUserId() + "&token="
				+ LoginControl.getToken() + "&type=SJKG");
		L.e(TAG,"账户安全path==" + hideToken(url, LoginControl.getToken()));
		return url;
	}

	/**
	 * The token comes first in this query; each parameter is named, so the order only changes how
	 * the URL reads.
	 */
	public String getOpenStore() {
		String url = String.format(sellerManager, openstore + "?token="
				+ LoginControl.getToken() + "&buyer_bid="
				+ LoginControl.getUserId() + "&type=android");
		L.e(TAG,"开店path==" + hideToken(url, LoginControl.getToken()));
		return url;
	}

	/**
	 * Built from qianbao instead of sellerManager, so the result does not depend on the web base
	 * address.
	 */
	public String getWithDrawUrl() {
		String uri = String.format(qianbao, withdraw + "?buyer_bid="
				+ LoginControl.getUserId() + "&token=" + LoginControl.getToken() + "&type=SBKG");
		L.e(TAG,"快购钱包path==" + hideToken(uri, LoginControl.getToken()));

		return uri;
	}

	/**
	 * The caller's type is appended without encoding, so a value containing & or = would add or
	 * split query parameters.
	 */
	public String manageWeb(String type) {
		String uri = String.format(sellerManager, manageweb_fast
				+ "?buyer_bid=" + LoginControl.getUserId() + "&token="
				+ LoginControl.getToken() + "&type=" + type);
		L.e(TAG,"我的合伙人path==" + hideToken(uri, LoginControl.getToken()));
		return uri;
	}

	// 首页地址
	public String locationFailUrl() {
		String uri = nethead_url
				+ "index/index?ownLongitude=113.24541413461382&ownLatitude=23.39418528946094";
		L.e(TAG,"定位失败后的首页路径path==" + uri);
		return uri;
	}

	/**
	 * Arguments fill the five %s in order: longitude, latitude, user id, token, then the user id
	 * again as uid. The coordinates are inserted exactly as the caller formats them.
	 */
	public String locationIsLoginUrl(String lontitude, String latitude) {
		String uri = String
				.format(nethead_url
						+ "index/index?s=index&type=android&ownLongitude=%s&ownLatitude=%s&buyer_bid=%s&token=%s&uid=%s",
						lontitude, latitude, LoginControl.getUserId(),
						LoginControl.getToken(), LoginControl.getUserId());
		L.e(TAG,"已登录的首页路径path==" + hideToken(uri, LoginControl.getToken()));
		return uri;
	}

	/**
	 * Signed-out variant: only the two coordinates are filled in, with no type, user id or token.
	 */
	public String locationIsNotLoginUrl(String lontitude, String latitude) {
		String uri = String.format(nethead_url
				+ "index/index?s=index&ownLongitude=%s&ownLatitude=%s",
				lontitude, latitude);
		L.e(TAG,"未登录的首页路径path==" + uri);
		return uri;
	}

	/**
	 * Returns a fixed order-list address with no login data added.
	 */
	public String getClassifyUrl() {
		String uri = nethead_url + "user/orderlist?cid=6&page=1&type=android";
		L.e(TAG,"订单地址path==" + uri);
		return uri;
	}

	/**
	 * Built by concatenation instead of String.format, with type first and then the user id and
	 * token.
	 */
	public String getShopCartUrl() {
		String uri = nethead_url + "flow/cart?type=android&buyer_bid="
				+ LoginControl.getUserId() + "&token="
				+ LoginControl.getToken();
		L.e(TAG,"购物车地址path==" + hideToken(uri, LoginControl.getToken()));
		return uri;
	}

	// 查询客服信息
	public void getKeFuInfo(final Context context) {
		if (XQNetWorkUtil.isNetworkConnected(context)) {
			RequestParams params = new RequestParams();
			String uri = String.format(httpUrl, kefu_info);
			L.e(TAG,"客服信息path==" + uri);
			client.get(uri, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String s) {
					L.e(TAG,"客服信息success " + s);
					try {
						MyQuickBaseResponse quickBaseResponse = JSON.parseObject(
								s, MyQuickBaseResponse.class);
						// A plain post reaches only subscribers registered at this moment; the
						// empty fallbacks are sticky, so they also reach subscribers that register
						// later.
						EventBus.getDefault().post(quickBaseResponse);
					} catch (Exception e) {
						e.printStackTrace();
						EventBus.getDefault().postSticky(new MyQuickBaseResponse());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					L.e(TAG,"客服信息fail arg0" + statusCode);
					EventBus.getDefault()
							.postSticky(new MyQuickBaseResponse());
				}
			});
		} else {
			Toast.makeText(context, "亲，网络请求失败，请检查网络连接之后再试", Toast.LENGTH_SHORT)
					.show();
			EventBus.getDefault().postSticky(new MyQuickBaseResponse());
		}
	}

	/** 查询卖家信息 */
	public void fastQuerySellerInfo(final String uid, final Context context) {
		if (XQNetWorkUtil.isNetworkAvailable(context)) {
			RequestParams params = new RequestParams();
			String uri = String.format(httpUrl, querysellinfo_fast);
			params.add("uid", uid);
			L.e(TAG,"查询卖家信息path==" + uri + "?" + params);
			// Adds the User-Agent header to the shared client before sending; AsyncHttpClient
			// keeps client headers for all later requests, so methods that skip this call also
			// send it once it has run.
			checkClient(client, context);
			// Passing the context lets AsyncHttpClient file the request under it, so requests can
			// be cancelled per context.
			client.get(context, uri, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String s) {
					L.e(TAG,"查询卖家信息s=" + s);
					try {
						FastQuerySellerInfoEvent fastQuerySellerInfoEvent = JSON
								.parseObject(s,
										FastQuerySellerInfoEvent.class);
						// The sticky post keeps this as the latest event of its type, so a screen
						// that registers after the answer arrives still receives it.
						EventBus.getDefault().postSticky(
								fastQuerySellerInfoEvent);
						L.e(TAG,"查询卖家信息--解析成功"
								+ fastQuerySellerInfoEvent.toString());
					} catch (Exception e) {
						e.printStackTrace();
						EventBus.getDefault().postSticky(
								new FastQuerySellerInfoEvent());
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					L.e(TAG,"查询卖家信息--联网失败arg0" + statusCode);
					EventBus.getDefault().postSticky(
							new FastQuerySellerInfoEvent());
				}
			});
		} else {
			Toast.makeText(context, "亲，网络请求失败，请检查网络连接之后再试", Toast.LENGTH_SHORT)
					.show();
			L.e(TAG,"查询卖家信息--没有网络");
			EventBus.getDefault().postSticky(new FastQuerySellerInfoEvent());
		}

	}

	/** 编辑用户信息 */
	public void fastEditUserInfo(final String uid, final String nickname,
			final String introduce, final String sex, final Context context) {
		if (XQNetWorkUtil.isNetworkAvailable(context)) {
			RequestParams params = new RequestParams();
			String uri = String.format(httpUrl, edituserinfo_fast);
			params.add("token", LoginControl.getToken());
			params.add("uid", uid);
			params.add("nickname", nickname);
			params.add("introduce", introduce);
			params.add("sex", sex);
			L.e(TAG,"编辑用户信息path==" + hideToken(uri + "?" + params.toString(), LoginControl.getToken()));
			checkClient(client, context);
			client.post(context, uri, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String s) {
					L.e(TAG,"编辑用户信息s=" + s);
					try {
						FastBaseMessageEvent fastBaseMessageEvent = JSON
								.parseObject(s,
										FastBaseMessageEvent.class);
						EventBus.getDefault().postSticky(
								fastBaseMessageEvent);
						L.e(TAG,"编辑用户信息--解析成功"
								+ fastBaseMessageEvent.toString());
					} catch (Exception e) {
						e.printStackTrace();
						EventBus.getDefault().postSticky(
								new FastBaseMessageEvent());
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					L.e(TAG,"编辑用户信息--联网失败arg0" + statusCode);
					EventBus.getDefault().postSticky(
							new FastBaseMessageEvent());
				}
			});
		} else {
			L.e(TAG,"编辑用户信息--没有网络");
			Toast.makeText(context, "亲，网络请求失败，请检查网络连接之后再试", Toast.LENGTH_SHORT)
					.show();
			EventBus.getDefault().postSticky(new FastBaseMessageEvent());
		}

	}

	/** 意见反馈 */
	public void fastFeeback(final String content, final Context context) {
		if (XQNetWorkUtil.isNetworkAvailable(context)) {
			RequestParams params = new RequestParams();
			String uri = String.format(httpUrl, feedback_fast);
			params.add("bid", LoginControl.getUserId());
			params.add("content", content);
			params.add("token", LoginControl.getToken());
			L.e(TAG,"意见反馈path==" + hideToken(uri + "?" + params, LoginControl.getToken()));
			checkClient(client, context);
			client.post(context, uri, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String s) {
					L.e(TAG,"意见反馈s=" + s);
					try {
						FastFeebackEvent fastFeebackEvent = JSON.parseObject(
								s, FastFeebackEvent.class);
						EventBus.getDefault().postSticky(fastFeebackEvent);
						L.e(TAG,"意见反馈--解析成功"
								+ fastFeebackEvent.toString());
					} catch (Exception e) {
						e.printStackTrace();
						EventBus.getDefault().postSticky(
								new FastFeebackEvent());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					L.e(TAG,"意见反馈--联网失败arg0" + statusCode);
					EventBus.getDefault().postSticky(new FastFeebackEvent());
				}
			});
		} else {
			Toast.makeText(context, "亲，网络请求失败，请检查网络连接之后再试", Toast.LENGTH_SHORT)
					.show();
			EventBus.getDefault().postSticky(new FastFeebackEvent());
		}

	}

	/** 查询买家用户个人信息 */
	public void fastQueryBuyInfo(final Context context) {
		if (XQNetWorkUtil.isNetworkAvailable(context)) {
			RequestParams params = new RequestParams();
			String uri = String.format(httpUrl, edit_fast);
			params.add("bid", LoginControl.getUserId());
			params.add("token", LoginControl.getToken());
			L.e(TAG,"查询买家用户个人信息path==" + hideToken(uri + "?" + params, LoginControl.getToken()));
			client.post(context, uri, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String s) {
					L.e(TAG,"查询买家用户个人信息s=" + s);
					try {
						FastQueryBuyInfoEvent fastQueryBuyInfoEvent = JSON
								.parseObject(s,
										FastQueryBuyInfoEvent.class);
						EventBus.getDefault().postSticky(
								fastQueryBuyInfoEvent);
						// The image URL is saved only after the parsed event has been posted, and
						// only when the answer holds the nested response.
						if (fastQueryBuyInfoEvent.QuickBaseResponse != null) {
							ABPrefsUtil.getPrefsUtil("plugin.main").putString("userImage", fastQueryBuyInfoEvent.QuickBaseResponse.imgUrl).commit();
						}
						
						L.e(TAG,"查询买家用户个人信息="
								+ fastQueryBuyInfoEvent.toString());
					} catch (Exception e) {
						e.printStackTrace();
						EventBus.getDefault().postSticky(
								new FastQueryBuyInfoEvent());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String s,
						Throwable throwable) {
					// headers is an array, so the concatenation logs its identity string rather
					// than the header values.
					L.e(TAG,"查询买家用户个人信息arg0" + statusCode + "     arg1" + headers
							+ "    s" + s);
					EventBus.getDefault().postSticky(
							new FastQueryBuyInfoEvent());
				}
			});
		} else {
			Toast.makeText(context, "亲，网络请求失败，请检查网络连接之后再试", Toast.LENGTH_SHORT)
					.show();
			EventBus.getDefault().postSticky(new FastQueryBuyInfoEvent());
		}

	}

	/** 修改头像、昵称、性别 */
	public void fastEditImgurlSex(final String imgUrl, final String nickName,
			final String sex, final Context context) {
		if (XQNetWorkUtil.isNetworkAvailable(context)) {
			RequestParams params = new RequestParams();
			String uri = String.format(httpUrl, icon_fast);
			params.add("bid", LoginControl.getUserId());
			params.add("imgUrl", imgUrl);
			params.add("nickName", nickName);
			params.add("sex", sex);
			params.add("token", LoginControl.getToken());
			L.e(TAG,"修改头像昵称性别path==" + hideToken(uri + "?" + params, LoginControl.getToken()));
			checkClient(client, context);
			client.post(context, uri, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String s) {
					try {
						FastEditImgurlSexEvent fastEditImgurlSexEvent = JSON
								.parseObject(s,
										FastEditImgurlSexEvent.class);
						EventBus.getDefault().postSticky(
								fastEditImgurlSexEvent);
						L.e(TAG,"修改头像昵称性别="
								+ fastEditImgurlSexEvent.toString());
					} catch (Exception e) {
						e.printStackTrace();
						EventBus.getDefault().postSticky(
								new FastEditImgurlSexEvent());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String s,
						Throwable throwable) {
					L.e(TAG,"修改头像昵称性别arg0" + statusCode + "     arg1" + headers
							+ "    s" + s);
					EventBus.getDefault().postSticky(
							new FastEditImgurlSexEvent());
				}
			});
		} else {
			Toast.makeText(context, "亲，网络请求失败，请检查网络连接之后再试", Toast.LENGTH_SHORT)
					.show();
			EventBus.getDefault().postSticky(new FastEditImgurlSexEvent());
		}

	}

	/**
	 * Adds the User-Agent header built by getUserAgentDate to the client passed in. The context
	 * must be an Activity, because getUserAgentDate casts it.
	 */
	public void checkClient(AsyncHttpClient client, Context context) {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		client.addHeader("User-Agent", getUserAgentDate(context));
	}

	/**
	 * Builds the User-Agent value from a fixed leading segment, the app version name, a fixed
	 * version literal, the device model, the Android release and the display size. Example:
	 * version name 2.0 on model X running Android 9 with a 1080 by 1920 display gives
	 * leading/2.0/1.1.1(X;9;1080*1920).
	 */
	public static String getUserAgentDate(Context context) {
		// user-agent 字段 -- 添加常规包头。
		String versionname = null;
		PackageManager pm = context.getPackageManager();
		String appVersion = "1.1.1";
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			// If the package lookup fails, versionname stays null and the header contains the text
			// null in its place.
			versionname = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String phoneModel = Build.MODEL;
		String OS_VERSION = Build.VERSION.RELEASE;
		// The cast requires an Activity context; an application or service context throws
		// ClassCastException here.
		WindowManager manage = ((Activity) context).getWindowManager();
		Display display = manage.getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();
		// Width is written before height, joined by an asterisk, and appVersion is reused to hold
		// the whole result.
		appVersion = "acme/" + versionname + "/" + appVersion + "("
				+ phoneModel + ";" + OS_VERSION + ";" + width + "*" + height
				+ ")";
		return appVersion;
	}

	/**
	 * Fetches income figures for the bid and token the caller supplies, rather than reading
	 * LoginControl. It skips the connectivity check and checkClient and posts ordinary, non-sticky
	 * TodayResponse events. On HTTP failure it only logs, so no event is posted in that case.
	 */
	public void queryTodayNum(final Context context, String bid, String token) {
		RequestParams params = new RequestParams();
		params.add("bid", bid);
		params.add("token", token);
		String uri = String.format(httpUrl, queryTodayNum);
		L.e(TAG,"查询收入情况path==" + hideToken(uri + "?" + params, token));
		client.get(context, uri, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String s) {
				try {
					TodayResponse todayResponse = JSON.parseObject(
							s, TodayResponse.class);
					// toString runs before the post, so a null parse result fails here and the
					// catch posts an empty TodayResponse instead.
					L.e(TAG,"查询收入情况=" + todayResponse.toString());
					EventBus.getDefault().post(todayResponse);
				} catch (Exception e) {
					e.printStackTrace();
					EventBus.getDefault().post(new TodayResponse());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				L.e(TAG,"查询收入情况onFailure=" + statusCode);
			}
		});
	}

	/**
	 * 检查钱包余额
	 * 
	 * @param type
	 *            原样带回到 CheckWalletEvent
	 * */
	public void check_walletmoney(Context context, final String type) {
		// Every outcome posts a sticky CheckWalletEvent carrying the caller's type, so subscribers
		// receive back the value they passed. The no-network branch shows no toast.
		if (XQNetWorkUtil.isNetworkAvailable(context)) {
			RequestParams params = new RequestParams();
			String uri = String.format(httpUrl, check_walletmioney);
			params.add("token", LoginControl.getToken());
			params.add("uid", LoginControl.getUserId());
			L.e(TAG,"检查钱包余额path==" + hideToken(uri + "?" + params, LoginControl.getToken()));
			client.get(context, uri, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String s) {
					L.e(TAG,"检查钱包余额--s=" + s);
					try {
						CheckWalletEvent checkWalletEvent = JSON.parseObject(
								s, CheckWalletEvent.class);
						// type is assigned after parsing, so it overwrites any value parsing
						// placed in that field.
						checkWalletEvent.type = type;
						EventBus.getDefault().postSticky(checkWalletEvent);
						L.e(TAG,"检查钱包余额--解析成功"
								+ checkWalletEvent.toString());
					} catch (Exception e) {
						e.printStackTrace();
						CheckWalletEvent checkWalletEvent = new CheckWalletEvent();
						checkWalletEvent.type = type;
						EventBus.getDefault().postSticky(checkWalletEvent);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String s,
						Throwable throwable) {
					L.e(TAG,"检查钱包余额arg0" + statusCode + "     arg1" + headers
							+ "    s" + s);
					CheckWalletEvent checkWalletEvent = new CheckWalletEvent();
					checkWalletEvent.type = type;
					EventBus.getDefault().postSticky(checkWalletEvent);
				}
			});
		} else {
			CheckWalletEvent checkWalletEvent = new CheckWalletEvent();
			checkWalletEvent.type = type;
			EventBus.getDefault().postSticky(checkWalletEvent);
		}

	}

	/** 查询待付款、待发货、待收货订单数(new) */
	public void fastNewQueryOrders(final Context context) {
		if (XQNetWorkUtil.isNetworkAvailable(context)) {
			RequestParams params = new RequestParams();
			String uri = String.format(httpUrl, queryorders_fast);
			params.add("bid", LoginControl.getUserId());
			params.add("token", LoginControl.getToken());
			L.e(TAG,"查询待付款、待发货、待收货订单数path==" + hideToken(uri + "?"
					+ params.toString(), LoginControl.getToken()));
			client.post(context, uri, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String s) {
					L.e(TAG,"查询待付款、待发货、待收货订单数(new)s=" + s);
					try {
						FastNewQueryOrdersEvent fastNewQueryOrdersEvent = JSON
								.parseObject(s,
										FastNewQueryOrdersEvent.class);
						EventBus.getDefault().postSticky(
								fastNewQueryOrdersEvent);
						L.e(TAG,"查询待付款、待发货、待收货订单数(new)="
								+ fastNewQueryOrdersEvent.toString());
					} catch (Exception e) {
						e.printStackTrace();
						EventBus.getDefault().postSticky(
								new FastNewQueryOrdersEvent());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String s,
						Throwable throwable) {
					L.e(TAG,"查询待付款、待发货、待收货订单数(new)arg0" + statusCode + "arg1"
							+ headers + "s" + s);
					EventBus.getDefault().postSticky(
							new FastNewQueryOrdersEvent());
				}
			});
		} else {
			Toast.makeText(context, "亲，网络请求失败，请检查网络连接之后再试", Toast.LENGTH_SHORT)
					.show();
			EventBus.getDefault().postSticky(new FastNewQueryOrdersEvent());
		}
	}

	/**
	 * Lazily creates the shared instance; synchronized makes concurrent first calls return the
	 * same object, and both branches return the field.
	 */
	public static synchronized MineHttp getInstance() {
		if (mineHttp == null) {
			mineHttp = new MineHttp();
			return mineHttp;
		} else {
			return mineHttp;
		}
	}

	/**
	 * Holds the instance created by getInstance. Declaring it after the method is allowed, because
	 * static fields can be used in methods regardless of declaration order.
	 */
	private static MineHttp mineHttp = null;

}
