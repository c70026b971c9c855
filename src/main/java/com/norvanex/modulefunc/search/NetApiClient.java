/*
 * Wraps the module's calls to its backend and to outside pages over OkHttp. Each method fires one
 * asynchronous request and reports through a RequestCallback whose result type differs by method.
 * Most calls share one lazily built client whose interceptor adds language, app version and
 * package headers. Account, VIP, upload and search calls build their own clients with 5-second
 * timeouts, and those clients carry none of these headers. Replies are screened by substring
 * checks before Gson or org.json parsing, and many results are also written into BrowserSettings,
 * SettingsStore, SharedPrefs, the application object or EventBus.
 */
package com.norvanex.modulefunc.search;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.example.moduledatabase.dao.MySptDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.beans.HostFromNetBean;
import com.norvanex.modulebase.beans.UpdateBean;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.SearchSuggest;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.events.BaiDuYunSearchBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.beans.CrxNet;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulenetrequest.R;
import com.norvanex.modulenetrequest.model.JSAllSimpleFromNetBean;
import com.norvanex.modulenetrequest.model.NewBean;
import com.norvanex.modulenetrequest.model.SearchEnigneBean;
import com.norvanex.modulenetrequest.model.SettleBean;
import com.norvanex.modulenetrequest.model.ShareImgBean;
import com.norvanex.modulenetrequest.model.WhiteXiuTanBean;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Used as a process-wide singleton through getInstance, but the constructor is public, so direct
 * construction yields another object with its own shared client and the same interceptor.
 */
public class NetApiClient {

	/**
	 * Client for every method that does not build its own; only requests sent through it carry the
	 * language, version and package headers.
	 */
	private OkHttpClient httpClient;

	/**
	 * Static slot read and written by getInstance and clearInstance; the next getInstance after a
	 * clear builds a fresh object and client.
	 */
	static NetApiClient instance;

	/**
	 * Substring fragments that isVideoSiteUrl matches to drop search results; the array is public
	 * and mutable, so changes made elsewhere affect both search methods.
	 */
	public String[] videoSiteHosts = {"iqiyi", "youku", "v.qq.com"};

	/**
	 * The onSuccess argument varies by method: a String, a list, a bean, an Integer status or
	 * null, so callers must cast to match the method they called. Callbacks run on OkHttp
	 * dispatcher threads or on the GeekThreadPools pool, not on the caller's thread.
	 */
	public interface RequestCallback {
		void onSuccess(Object result);

		void onError();
	}

	/**
	 * Builds the shared client with a single interceptor that stamps three headers onto each
	 * outgoing request.
	 */
	public NetApiClient() {
		// httpClient is an instance field, so on a new object this test always passes and each
		// constructed instance gets its own client.
		if (httpClient == null) {
			httpClient = new OkHttpClient.Builder()
					.addInterceptor(new Interceptor() {
						@Override
						public Response intercept(Chain chain) throws IOException {
							// Fallback value, used only if reading the default locale throws.
							String lan = "zh";
							try {
								lan = Locale.getDefault().getLanguage();
							} catch (Exception e) {
							}
							// Both stay empty strings if the package lookup fails, and the headers
							// are still sent with those empty values.
							String pkName = "";
							String ap = "";
							try {
								PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
								pkName = BaseApplication.getInstance().getPackageName();
								PackageInfo packageInfo = packageManager.getPackageInfo(pkName, 0);
								ap = packageInfo.versionName;
							} catch (Exception e) {
							}
							// The values are read on every intercept rather than once at build
							// time, so a later locale change shows up on the next request.
							Request request = chain.request().newBuilder()
									.addHeader("YJLANGUAGE", lan)
									.addHeader("YUJIANVERSION", ap)
									.addHeader("YUJIANPACK", pkName)
									.build();
							return chain.proceed(request);
						}
					})
					.build();
		}
	}


	/**
	 * Synchronized so that concurrent first calls cannot create two instances; the instance is
	 * created lazily on first use.
	 */
	public static synchronized NetApiClient getInstance() {
		if (instance == null) {
			instance = new NetApiClient();
		}
		return instance;
	}

	/**
	 * Instance method that resets the static slot; the current object stays usable by any code
	 * still holding a reference to it.
	 */
	public void clearInstance() {
		instance = null;
	}

	/**
	 * Reachability probe that returns without sending a request when the device reports no
	 * network.
	 */
	public void probeNetwork(Context mContext) {
		if (!DeviceUtils.isNetworkAvailable(mContext)) {
			return;
		}
		// One-second connect and read limits make a slow or blocked route count as a failure
		// quickly.
		OkHttpClient client = new OkHttpClient().newBuilder()
				.connectTimeout(1, TimeUnit.SECONDS)
				.readTimeout(1, TimeUnit.SECONDS)
				.build();
		Request request = new Request.Builder()
				.url("http://www.google.com")
				.build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Only the failure path touches the flag; a successful probe just closes the
				// response and does not set the flag back to false here.
				BrowserSettings.getInstance().setNetworkUnavailable(true);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					response.close();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Posts the account and expects a JSON body mentioning validity; on a match the img field is
	 * passed to the callback as a String.
	 */
	public void fetchCaptcha(String acount, RequestCallback callback) {
		RequestBody body = new FormBody.Builder()
				.add("ac", acount).build();
		Request request = new Request.Builder()
				.url(ApiUrls.captchaUrl())
				.post(body)
				.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onError();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String text = response.body().string();
				// Three screens come before parsing: a non-empty body, a validity substring and a
				// status other than 404, so a 500 reply whose text matches still gets parsed.
				if (!TextUtils.isEmpty(text) && text.contains("validity") && response.code() != 404) {
					try {
						JSONObject jsonObject = new JSONObject(text);
						String img = jsonObject.getString("img");
						callback.onSuccess(img);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					callback.onError();
				}
				response.close();
			}
		});
	}


	/**
	 * Password login; on status 0 the returned cookie is persisted, and then onSuccess receives
	 * the raw response text.
	 */
	public void loginByPassword(String password, String acount, RequestCallback callback) {
		RequestBody body = new FormBody.Builder()
				.add("phone", acount)
				.add("password", password).build();
		Request request = new Request.Builder()
				.url(ApiUrls.passwordLoginUrl())
				.post(body)
				.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onError();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String text = response.body().string();

				if (!TextUtils.isEmpty(text) && text.contains("status") && response.code() != 404) {
					// Text that contains status but does not start with a brace passes the outer
					// check and skips both branches here, so no callback fires and only the
					// response is closed.
					if (!TextUtils.isEmpty(text)&&text.startsWith("{")) {
						try {
							JSONObject jsonObject = new JSONObject(text);
							int status = jsonObject.getInt("status");
							if (status == 0) {
								// The cookie is stored before the callback runs, so it is already
								// saved when onSuccess executes.
								SharedPrefs.saveCookie(jsonObject.getString("cookie"));
								callback.onSuccess(text);
							} else {
								callback.onError();
							}
						} catch (Exception e) {
							e.printStackTrace();
							callback.onError();
						}
					}
				} else {
					callback.onError();
				}
				response.close();
			}
		});
	}

	/**
	 * Confirms an SMS code tied to a key. The sign field is md5 of the key followed by md5 of the
	 * account: key k with account a gives md5(k + md5(a)).
	 */
	public void verifyPhoneCode(String key, String acount, String code, RequestCallback callback) {
		RequestBody body = new FormBody.Builder()
				.add("phone", acount)
				.add("key", key)
				.add("code", code)
				.add("sign", Md5Utils.md5(key + Md5Utils.md5(acount))).build();
		// Dedicated client with 5-second limits, so this request carries none of the shared
		// interceptor headers.
		OkHttpClient client = new OkHttpClient().newBuilder()
				.connectTimeout(5, TimeUnit.SECONDS)
				.readTimeout(5, TimeUnit.SECONDS)
				.build();
		Request request = new Request.Builder()
				.url(ApiUrls.verifyPhoneCodeUrl())
				.post(body)
				.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onError();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String text = response.body().string();

				if (!TextUtils.isEmpty(text) && text.contains("status") && response.code() != 404) {
					if (!TextUtils.isEmpty(text)&&text.startsWith("{")) {
						try {
							JSONObject jsonObject = new JSONObject(text);
							int status = jsonObject.getInt("status");
							// Read before status is checked, so a body without detail throws into
							// the catch below, where no callback is invoked.
							String detail = jsonObject.getString("detail");
							// Status 0 stores the cookie and status 1 does not, but both report
							// success with the Integer status so the caller can tell them apart;
							// any other status is an error.
							if (status == 0) {
								SharedPrefs.saveCookie(jsonObject.getString("cookie"));
								callback.onSuccess(status);
							} else if (status == 1) {
								callback.onSuccess(status);
							} else {
								callback.onError();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					callback.onError();
				}
				response.close();
			}
		});
	}

	/**
	 * Same flow as password login, with sign = md5(code + md5(account)); on status 0 the cookie is
	 * saved and the raw text is returned.
	 */
	public void loginByPhoneCode(String acount, String code, RequestCallback callback) {
		RequestBody body = new FormBody.Builder()
				.add("phone", acount)
				.add("code", code)
				.add("sign", Md5Utils.md5(code + Md5Utils.md5(acount))).build();
		OkHttpClient client = new OkHttpClient().newBuilder()
				.connectTimeout(5, TimeUnit.SECONDS)
				.readTimeout(5, TimeUnit.SECONDS)
				.build();
		Request request = new Request.Builder()
				.url(ApiUrls.phoneCodeLoginUrl())
				.post(body)
				.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onError();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String text = response.body().string();

				if (!TextUtils.isEmpty(text) && text.contains("status") && response.code() != 404) {
					if (!TextUtils.isEmpty(text)&&text.startsWith("{")) {
						try {
							JSONObject jsonObject = new JSONObject(text);
							int status = jsonObject.getInt("status");
							if (status == 0) {
								SharedPrefs.saveCookie(jsonObject.getString("cookie"));
								callback.onSuccess(text);
							} else {
								callback.onError();
							}
						} catch (Exception e) {
							// Parse failures here are only logged, so the callback is never
							// invoked for them.
							e.printStackTrace();
						}
					}
				} else {
					callback.onError();
				}
				response.close();
			}
		});
	}

	/**
	 * Registers with the account string used as both nickname and tel; status 0 stores the cookie
	 * and returns the raw text.
	 */
	public void registerAccount(String password, String acount, RequestCallback callback) {
		RequestBody body = new FormBody.Builder()
				.add("nickname", acount)
				.add("password", password)
				.add("tel", acount).build();
		OkHttpClient client = new OkHttpClient().newBuilder()
				.connectTimeout(5, TimeUnit.SECONDS)
				.readTimeout(5, TimeUnit.SECONDS)
				.build();
		Request request = new Request.Builder()
				.url(ApiUrls.registerUrl())
				.post(body)
				.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onError();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String text = response.body().string();

				if (!TextUtils.isEmpty(text) && text.contains("status") && response.code() != 404) {
					if (!TextUtils.isEmpty(text)&&text.startsWith("{")) {
						try {
							JSONObject jsonObject = new JSONObject(text);
							int status = jsonObject.getInt("status");
							if (status == 0) {
								SharedPrefs.saveCookie(jsonObject.getString("cookie"));
								callback.onSuccess(text);
							} else {
								callback.onError();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					callback.onError();
				}
				response.close();
			}
		});
	}

	/**
	 * Requests the white-list URL and discards the body; the callback argument is not invoked on
	 * either path.
	 */
	public void pingServer(RequestCallback callback) {
		Request request = new Request.Builder()
				.url(ApiUrls.whiteListUrl())
				.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseStr = response.body().string();
				response.close();
			}
		});
	}

	/**
	 * Downloads the engine list and parses it off the network thread; the raw JSON is cached only
	 * when it yields at least one engine.
	 */
	public void fetchSearchEngines(RequestCallback callback) {
		Request request = new Request.Builder()
				.url(ApiUrls.searchEnginesUrl())
				.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseStr = response.body().string();
				// The body is read into responseStr before dispatch, so closing the response right
				// after scheduling does not affect the parse.
				GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
					@Override
					public void run() {
						try {
							JsonParser parser = new JsonParser();
							// The body must be a JSON array; an object or malformed text throws
							// and is only logged, with no callback.
							JsonArray Jarray = parser.parse(responseStr).getAsJsonArray();
							Gson gson = new Gson();
							ArrayList<SearchEnigneBean> xNews = new ArrayList<>();
							for (int i = 0; i < Jarray.size(); i++) {
								SearchEnigneBean appBean = gson.fromJson(Jarray.get(i), SearchEnigneBean.class);
								xNews.add(appBean);
							}
							// onSuccess fires even for an empty list, and it fires before the
							// cache write; an empty array leaves the previous enginecache value
							// untouched.
							callback.onSuccess(xNews);
							if (xNews.size() > 0) {
								SettingsStore.init(BaseApplication.getInstance());
								SettingsStore.saveString("enginecache", responseStr);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				response.close();
			}
		});
	}

	/**
	 * Fetches a page with a desktop browser user agent and passes the body text through unchanged,
	 * whatever the status code; a network failure produces no callback.
	 */
	public void fetchWithDesktopUserAgent(RequestCallback callback) {
		OkHttpClient client = httpClient;
		// removeHeader on a fresh builder has nothing to remove, so addHeader sets the only
		// User-Agent, and the interceptor leaves that header alone.
		Request request = new Request.Builder().
				url(ApiUrls.desktopPageUrl())
				.removeHeader("User-Agent")
				.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
				.get()
				.build();
		Call call1 = client.newCall(request);
		call1.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseStr = response.body().string();
				callback.onSuccess(responseStr);
			}
		});
	}

	/**
	 * Same desktop-agent fetch against the page-source URL, with the body passed through on any
	 * status.
	 */
	public void fetchPageSource(RequestCallback callback) {
		OkHttpClient client = httpClient;
		Request request = new Request.Builder().
				url(ApiUrls.pageSourceUrl())
				.removeHeader("User-Agent")
				.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
				.get()
				.build();
		Call call1 = client.newCall(request);
		call1.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseStr = response.body().string();
				callback.onSuccess(responseStr);
			}
		});
	}

	/**
	 * Reports null instead of calling onError, both on a network failure and when the body does
	 * not parse as CrxNet, so callers must null-check the result.
	 */
	public void fetchCrxNet(RequestCallback callback) {
		OkHttpClient client = httpClient;
		Request request = new Request.Builder().
				url(ApiUrls.crxUrl())
				.get()
				.build();
		Call call1 = client.newCall(request);
		call1.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onSuccess(null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String mResponseStr = response.body().string();
					// Uses the Gson instance held by BrowserSettings rather than creating a new
					// one.
					CrxNet crxNet = BrowserSettings.getInstance().getGson().fromJson(mResponseStr, CrxNet.class);
					callback.onSuccess(crxNet);
				} catch (Exception e) {
					e.printStackTrace();
					callback.onSuccess(null);
				}
				response.close();
			}
		});
	}


	/**
	 * Returns the raw script-list body on any status code, while network failures go to onError.
	 */
	public void fetchRawText(RequestCallback callback) {
		OkHttpClient client = httpClient;
		Request request = new Request.Builder().
				url(ApiUrls.jsListUrl())
				.get()
				.build();
		Call call1 = client.newCall(request);
		call1.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onError();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String text = response.body().string();
				callback.onSuccess(text);
				response.close();
			}
		});
	}

	public void fetchTempApiScript(RequestCallback callback) {
		OkHttpClient client = httpClient;
		// The millisecond timestamp in the query makes each URL unique, so a cached copy of an
		// earlier reply is not reused.
		Request request = new Request.Builder().
				url(ApiUrls.tempApiScriptUrl()+"?t="+System.currentTimeMillis())
				.get()
				.build();
		Call call1 = client.newCall(request);
		call1.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onSuccess(null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String text = response.body().string();
					Log.e("youhou",text);
					// The body is installed as the user script only when it contains the
					// window.tempApi marker; any other body, such as an error page, is ignored.
					if (text.contains("window.tempApi")) {
						com.norvanex.modulefunc.activitys.BaseApplication.getInstance().setUserScript(text, true);
					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				// onSuccess(null) acts as a completion signal and fires on every outcome,
				// including when nothing was installed.
				callback.onSuccess(null);
				response.close();
			}
		});
	}

	/**
	 * Same cache-busting fetch for the extension script: only a body containing window.chrome is
	 * stored through setCrxScript, and the callback always receives null.
	 */
	public void fetchChromeScript(RequestCallback callback) {
		OkHttpClient client = httpClient;
		Request request = new Request.Builder().
				url(ApiUrls.chromeScriptUrl()+"?t="+System.currentTimeMillis())
				.get()
				.build();
		Call call1 = client.newCall(request);
		call1.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onSuccess(null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String text = response.body().string();
					if (text.contains("window.chrome")) {
						com.norvanex.modulefunc.activitys.BaseApplication.getInstance().setCrxScript(text, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				callback.onSuccess(null);
				response.close();
			}
		});

	}



	/**
	 * Returns the notices as a NewBean list unless the body equals the text stored under
	 * RESIDEME_NOTICE; in that case no callback fires, and this method does not update the stored
	 * value.
	 */
	public void fetchNotices(RequestCallback callback) {
		Request request = new Request.Builder()
				.url(ApiUrls.noticesUrl())
				.get().build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onError();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String str = response.body().string();
				// A body without title, a 404 or an unchanged notice falls through with no
				// callback; only a parse error after passing these checks reaches onError.
				if (!TextUtils.isEmpty(str) && str.contains("title") && response.code() != 404
						&& !TextUtils.equals(SettingsStore.getString("RESIDEME_NOTICE", ""), str)) {
					ArrayList<NewBean> newBean_list = new ArrayList<>();
					try {
						JsonParser parser = new JsonParser();
						JsonArray Jarray = parser.parse(str).getAsJsonArray();
						Gson gson = new Gson();
						for (JsonElement user : Jarray) {
							NewBean appBean = gson.fromJson(user, NewBean.class);
							newBean_list.add(appBean);
						}
						callback.onSuccess(newBean_list);
					} catch (Exception e) {
						callback.onError();
					}
				}
				response.close();
			}
		});
	}

	/**
	 * Does nothing when the user bean is null. Otherwise it posts the user's key as cookie and
	 * reads the overdue field as a count of seconds, compared against the current time divided by
	 * 1000.
	 */
	public void checkVipStatus(RequestCallback callback, UserMsgBean mySysCoreBean) {
		if (mySysCoreBean != null) {
			RequestBody body = new FormBody.Builder()
					.add("cookie", mySysCoreBean.getMkey()).build();
			OkHttpClient callClient = new OkHttpClient().newBuilder()
					.connectTimeout(5, TimeUnit.SECONDS)
					.readTimeout(5, TimeUnit.SECONDS).build();
			Request request = new Request.Builder()
					.url(ApiUrls.vipStatusUrl() + System.currentTimeMillis())
					.post(body)
					.build();
			Call call = callClient.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					String text = response.body().string();
					GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(text) && text.contains("validity")) {
								try {
									JSONObject jsonObject = new JSONObject(text);
									String overdueTimeStr = jsonObject.getString("overdue");
									String cookie = jsonObject.getString("cookie");
									// Integer.parseInt throws on non-numeric or out-of-int text,
									// which sends control to the catch that resets the overdue
									// time to 0.
									int overdueTime = Integer.parseInt(overdueTimeStr);
									BrowserSettings.getInstance().setOverdueTime(overdueTime);
									// Success is reported before the VIP flags below are written,
									// so a callback that reads them right away may still see the
									// old values.
									callback.onSuccess(overdueTimeStr);
									// Compares in seconds: with overdue 100 and now 200 this
									// branch is empty and no flags change. The value 8023 is
									// excluded from the expiry test, so it always takes the grant
									// path.
									if (overdueTime < System.currentTimeMillis() / 1000 && overdueTime != 8023) {
									} else {
										// The grant runs at most once per stored state: after
										// vipused is set, later checks take the empty branch.
										if (SettingsStore.hasVipFlag() || SettingsStore.getBoolean("vipused", false)) {
											//已会员权益
										} else {
											//首次获取到权益
											SettingsStore.putBoolean("vipused", true);
											SettingsStore.setVipEnabled(true);
											SettingsStore.putBoolean(SettingsStore.vipKey, false);
											// Sticky post, so a subscriber that registers later
											// still receives the grid update.
											EventBus.getDefault().postSticky(new UpdateGridFirstEvent());
										}
									}
									// The cookie is refreshed for every successfully parsed reply,
									// whether expired or not.
									SharedPrefs.updateCookie(cookie);
								} catch (Exception e) {
									BrowserSettings.getInstance().setOverdueTime(0);
									callback.onSuccess(null);
								}
							} else if (response.code() > 300) {
								callback.onSuccess(null);
							} else {
								callback.onError();
								BrowserSettings.getInstance().setOverdueTime(0);
							}
						}
					});
					response.close();
				}
			});
		}
	}

	/**
	 * Appends the version code directly to the update URL; only a non-404 body containing loadok
	 * is parsed, and any other body or a network failure yields no callback.
	 */
	public void fetchUpdateInfo(int versionCode, RequestCallback callback) {
		Request request = new Request.Builder()
				.url(ApiUrls.updateInfoUrl() + versionCode).build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseStr = response.body().string();
				if (!TextUtils.isEmpty(responseStr) && responseStr.contains("loadok") && response.code() != 404) {
					try {
						JsonParser parser = new JsonParser();
						JsonObject Jarray = parser.parse(responseStr).getAsJsonObject();
						Gson gson = new Gson();
						UpdateBean newbean = gson.fromJson(Jarray, UpdateBean.class);
						callback.onSuccess(newbean);
					} catch (Exception e) {
						callback.onError();
					}
				}
				response.close();
			}
		});
	}

	/**
	 * Cloud-search engine list; a reply that contains fail, is empty or is a 404 produces no
	 * callback, and neither does a network failure.
	 */
	public void fetchCloudSearchEngines(RequestCallback callback) {
		Request request = new Request.Builder()
				.url(ApiUrls.cloudSearchUrl())
				.get()
				.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseStr = response.body().string();
				if (!TextUtils.isEmpty(responseStr) && !responseStr.contains("fail") && response.code() != 404) {
					try {
					ArrayList<BaiDuYunSearchBean> mBaiduSoso_list = new ArrayList<>();
					JsonParser parser = new JsonParser();
					JsonArray Jarray = parser.parse(responseStr).getAsJsonArray();
					Gson gson = new Gson();
					for (JsonElement user : Jarray) {
						BaiDuYunSearchBean mSosoBean = gson.fromJson(user, BaiDuYunSearchBean.class);
						mBaiduSoso_list.add(mSosoBean);
					}
					// An empty array is replaced by a single built-in engine, so a successful
					// parse never hands the caller an empty list.
					if (mBaiduSoso_list.size() == 0) {
						mBaiduSoso_list.add(new BaiDuYunSearchBean("大力盘", "https://www.dalipan.com/#/main/search?kw=%s"));
					}
					callback.onSuccess(mBaiduSoso_list);
					} catch (Exception e) {
						callback.onError();
					}
				}
				response.close();
			}
		});
	}


	/**
	 * A _type of 0 marks a quiet call: network and parse failures are swallowed, and a rejected
	 * reply posts a sticky GETADBLOCKMSG event with payload 1 instead of calling onError. Any
	 * other _type reports every failure through onError.
	 */
	public void fetchAdblockHosts(Context context, int _type, RequestCallback callback) {
		Request request = new Request.Builder()
				.url(ApiUrls.adblockHostsUrl())
				.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (_type != 0) callback.onError();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseStr = response.body().string();
				if (!TextUtils.isEmpty(responseStr) && !responseStr.contains("fail") && response.code() != 404) {
					ArrayList<HostFromNetBean> mAdblock_list = new ArrayList<>();
					try {
						JsonParser parser = new JsonParser();
						JsonArray Jarray = parser.parse(responseStr).getAsJsonArray();
						Gson gson = new Gson();
						for (JsonElement user : Jarray) {
							HostFromNetBean appBean = gson.fromJson(user, HostFromNetBean.class);
							mAdblock_list.add(appBean);
						}
						callback.onSuccess(mAdblock_list);
					} catch (Exception e) {
						if (_type != 0) callback.onError();
					}
				} else {
					if (_type == 0) {
						EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.GETADBLOCKMSG, "1"));
					} else {
						callback.onError();
					}
				}
				response.close();
			}
		});
	}

	/**
	 * Returns share images as a list; a rejected body or any parse error goes to onError, while a
	 * network failure produces no callback.
	 */
	public void fetchShareImages(RequestCallback callback) {
		Request request = new Request.Builder()
				.url(ApiUrls.shareImagesUrl())
				.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String responseStr = response.body().string();
					if (!TextUtils.isEmpty(responseStr) && !responseStr.contains("fail") && response.code() != 404) {
						List<ShareImgBean> mdownlist = new ArrayList<>();
						JsonParser parser = new JsonParser();
						JsonArray Jarray = parser.parse(responseStr).getAsJsonArray();
						Gson gson = new Gson();
						for (JsonElement user : Jarray) {
							ShareImgBean appBean = gson.fromJson(user, ShareImgBean.class);
							mdownlist.add(appBean);
						}
						callback.onSuccess(mdownlist);
					} else {
						callback.onError();
					}
				} catch (Exception e) {
					callback.onError();
					e.printStackTrace();
				}
				response.close();
			}
		});
	}

	/**
	 * Splits the white list: entries of type 0 are returned to the caller, and every other entry
	 * adds its host to a comma-joined string stored as the sniff white list.
	 */
	public void fetchWhiteList(Context context, RequestCallback callback) {
		Request request = new Request.Builder()
				.url(ApiUrls.whiteListUrl())
				.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseStr = response.body().string();
				GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
					@Override
					public void run() {
						try {
							// response.code() is read inside the pool task after the response was
							// closed; the status is held on the Response object, so it stays
							// readable.
							if (!TextUtils.isEmpty(responseStr) && !responseStr.contains("fail") && response.code() != 404) {
								List<WhiteXiuTanBean> mdownlist = new ArrayList<>();
								JsonParser parser = new JsonParser();
								JsonArray Jarray = parser.parse(responseStr).getAsJsonArray();
								StringBuffer stringBuffer = new StringBuffer();
								Gson gson = new Gson();
								for (JsonElement user : Jarray) {
									WhiteXiuTanBean appBean = gson.fromJson(user, WhiteXiuTanBean.class);
									if (TextUtils.equals(appBean.getType(), "0")) {
										mdownlist.add(appBean);
									} else {
										// Each host is followed by a comma, so hosts a and b
										// produce a,b, with a trailing comma, and no such entries
										// produce an empty string.
										stringBuffer.append(appBean.getHost());
										stringBuffer.append(",");
									}
								}
								// The sniff list is replaced even when it is empty, and this
								// happens before the caller receives the type-0 list.
								com.norvanex.modulefunc.activitys.BaseApplication.getInstance().setSniffWhite(stringBuffer.toString());
								callback.onSuccess(mdownlist);
							} else {
								callback.onError();
							}
						} catch (Exception e) {
							callback.onError();
							e.printStackTrace();
						}

					}
				});
				response.close();
			}
		});
	}

	/**
	 * Reachability check for any URL: only a status below 300 triggers onSuccess with an empty
	 * string, and other statuses or network failures produce no callback.
	 */
	public void probeUrl(String url, RequestCallback callback) {
		Request request = new Request.Builder()
				.url(url)
				.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					int code = response.code();
					if (code < 300) {
						callback.onSuccess("");
					}
				} catch (Exception e) {
					callback.onError();
					e.printStackTrace();
				}
				response.close();
			}
		});
	}

	/**
	 * Scrapes the mobile web search page for the keyword and returns a filtered result list; the
	 * list is created per call and filled only inside the response handler.
	 */
	public void searchBaidu(String keyword, int page, RequestCallback callback) {
		String userAgentString = "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)";
		ArrayList<YjSearchResultBean> mResultLists_baidu = new ArrayList();
		// Own client with 5-second limits, so the shared interceptor headers are not sent.
		OkHttpClient client = new OkHttpClient().newBuilder()
				.connectTimeout(5, TimeUnit.SECONDS)
				.readTimeout(5, TimeUnit.SECONDS)
				.build();
		Request request = null;
		// The query is the keyword plus a fixed suffix, UTF-8 encoded. The page number gets a
		// literal 0 appended, so page 2 sends pn=20 and page 0 sends pn=00.
		try {
			// User agent: the fixed mobile string when the browser has no custom agent, otherwise
			// the custom agent with the same search-app suffix appended.
			request = new Request.Builder()
					.removeHeader("User-Agent")
					.addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? userAgentString : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
					.url("https://m.baidu.com/s?&wd=" + URLEncoder.encode(keyword + " +在线看 +影院 " + "-爱奇艺 -优酷 -百度", "utf-8") + "&pn=" + page + "0").build();
		} catch (UnsupportedEncodingException ex) {
			// Fallback that builds the same URL without encoding; it is reached only if UTF-8 is
			// reported as unsupported.
			request = new Request.Builder()
					.removeHeader("User-Agent")
					.addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? userAgentString : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
					.url("https://m.baidu.com/s?&wd=" + keyword + " +在线看 +影院 " + "-爱奇艺 -优酷 -百度&pn=" + page + "0").build();
			ex.printStackTrace();
		}
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String htmlStr = response.body().string();
					// A body containing the verification marker skips parsing, but onSuccess still
					// fires below with the empty list.
					if (!TextUtils.isEmpty(htmlStr) && !htmlStr.contains("百度验证")) {
						Document doc = Jsoup.parse(htmlStr);
						Elements searchItem = doc.select(".result");
						for (int i = 0; i < searchItem.size(); i++) {
							YjSearchResultBean msgBean = new YjSearchResultBean();
							try {
								// Each result holds its target URL in the mu field of the JSON in
								// its data-log attribute; an item without it throws and is skipped
								// by the empty catch.
								JSONObject jsonObjectR = new JSONObject(searchItem.get(i).attr("data-log"));
								String url = jsonObjectR.getString("mu");
								msgBean.setUrl(url);
								// Results whose URL contains any videoSiteHosts fragment are
								// dropped before the title is extracted.
								if (isVideoSiteUrl(msgBean.getUrl())) {
									continue;
								}
								// The title gets a fixed warning prefix; a missing .c-title-text
								// element makes get(0) throw, which drops the item.
								msgBean.setTitle("【版权未知，谨慎浏览】" + searchItem.get(i).select(".c-title-text").get(0).text());
								String introduction;
								// The introduction prefers the .c-line-clamp3 text and falls back
								// to the whole section text when that is empty.
								if (TextUtils.isEmpty(searchItem.get(i).select(".c-line-clamp3").text())) {
									introduction = searchItem.get(i).select("section").text();
								} else {
									introduction = searchItem.get(i).select(".c-line-clamp3").text();
								}
								msgBean.setIntroduction(introduction);
								if (!TextUtils.isEmpty(msgBean.getUrl())) {
									// Only titles containing the same fixed term that was appended
									// to the query are kept.
									if (msgBean.getTitle().contains("影院")) {
										mResultLists_baidu.add(msgBean);
									}
								}
							} catch (Exception e) {

							}
						}
					} else {
						Log.e("msg", "网络异常");
					}
					// Reached on both the parsed path and the verification path; an exception
					// while reading the body skips this line, so no callback fires.
					callback.onSuccess(mResultLists_baidu);
				} catch (Exception e) {
					e.printStackTrace();
				}
				response.close();
			}
		});
	}


	/**
	 * Same request and parsing as searchBaidu, but it keeps every result that has a URL, skips the
	 * title-term filter and fills image, icon and footer fields.
	 */
	public void searchBaiduWithImages(String keyword, int page, RequestCallback callback) {
		String userAgentString = "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)";
		ArrayList<YjSearchResultBean> mResultLists_baidu = new ArrayList();
		OkHttpClient client = new OkHttpClient().newBuilder()
				.connectTimeout(5, TimeUnit.SECONDS)
				.readTimeout(5, TimeUnit.SECONDS)
				.build();
		Request request = null;
		try {
			request = new Request.Builder()
					.removeHeader("User-Agent")
					.addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? userAgentString : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
					.url("https://m.baidu.com/s?&wd=" + URLEncoder.encode(keyword + " +在线看 +影院 " + "-爱奇艺 -优酷 -百度", "utf-8") + "&pn=" + page + "0").build();
		} catch (UnsupportedEncodingException ex) {
			request = new Request.Builder()
					.removeHeader("User-Agent")
					.addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? userAgentString : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
					.url("https://m.baidu.com/s?&wd=" + keyword + " +在线看 +影院 " + "-爱奇艺 -优酷 -百度&pn=" + page + "0").build();
			ex.printStackTrace();
		}
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String htmlStr = response.body().string();
					if (!TextUtils.isEmpty(htmlStr) && !htmlStr.contains("百度验证")) {
						Document doc = Jsoup.parse(htmlStr);
						Elements searchItem = doc.select(".result");
						for (int i = 0; i < searchItem.size(); i++) {
							YjSearchResultBean msgBean = new YjSearchResultBean();
							try {
								JSONObject jsonObjectR = new JSONObject(searchItem.get(i).attr("data-log"));
								String url = jsonObjectR.getString("mu");
								msgBean.setUrl(url);
								if (isVideoSiteUrl(msgBean.getUrl())) {
									continue;
								}
								msgBean.setTitle("【版权未知，谨慎浏览】" + searchItem.get(i).select(".c-title-text").get(0).text());
								String introduction;
								if (TextUtils.isEmpty(searchItem.get(i).select(".c-line-clamp3").text())) {
									introduction = searchItem.get(i).select("section").text();
								} else {
									introduction = searchItem.get(i).select(".c-line-clamp3").text();
								}
								msgBean.setIntroduction(introduction);

								try {
									// Takes the first img src in the item; Jsoup returns an empty
									// string when no such attribute exists.
									msgBean.setImgurl(searchItem.get(i).select("img").attr("src"));
								} catch (Exception e) {
									e.printStackTrace();
								}

								try {
									// The icon is taken as /favicon.ico on the URL's origin; if
									// UrlUtils throws, the icon stays unset.
									msgBean.setIcon(UrlUtils.getOrigin(msgBean.getUrl()) + "/favicon.ico");
								} catch (Exception e) {
								}
								try {
									// The footer joins a string resource with the first
									// .c-line-clamp1 text; a missing element skips only the
									// footer, not the item.
									msgBean.setBottom(BaseApplication.getInstance().getString(R.string.see_pre_copyright_1) +
											searchItem.get(i).select(".c-line-clamp1").get(0).text());
								} catch (Exception e) {
								}


								// Unlike searchBaidu, the title is not checked here, only the URL.
								if (!TextUtils.isEmpty(msgBean.getUrl())) {
									mResultLists_baidu.add(msgBean);
								}
							} catch (Exception e) {

							}
						}
					} else {
						Log.e("msg", "网络异常");
					}
					callback.onSuccess(mResultLists_baidu);
				} catch (Exception e) {
					e.printStackTrace();
				}
				response.close();
			}
		});
	}

	/**
	 * Plain substring test over videoSiteHosts, so a fragment anywhere in the URL, including its
	 * path or query, counts as a match.
	 */
	private boolean isVideoSiteUrl(String url) {
		for (int i = 0; i < videoSiteHosts.length; i++) {
			if (url.contains(videoSiteHosts[i]))
				return true;
		}
		return false;
	}

	/**
	 * Reconciles locally stored scripts with the server list and injects the enabled ones through
	 * BrowserSettings.addJs; the database read and the parsing run on the GeekThreadPools pool.
	 */
	public void syncJsScripts(Context context, RequestCallback callback) {
		String userAgentString = "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)";
		// Same user-agent rule as the search methods, with the language query taken from
		// DeviceUtils.
		Request request = new Request.Builder()
				.removeHeader("User-Agent")
				.addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? userAgentString : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
				.url(ApiUrls.jsListUrl() + "?language=" + DeviceUtils.getLanguage())
				.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseStr = response.body().string();
				GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
					@Override
					public void run() {
						try {
							ArrayList<MySptBean> jsCodeBeans = MySptDao.getAll();
							List<JSAllSimpleFromNetBean> mJScode_list = new ArrayList<>();
							ScriptBeanList listUtils = new ScriptBeanList(jsCodeBeans);
							// Fallback when the server list is unusable (an empty body or one
							// without md5): every local script not in state 1 is injected as
							// stored, and the task returns.
							if (TextUtils.isEmpty(responseStr) || !responseStr.contains("md5")) {
								for (int i = 0; i < jsCodeBeans.size(); i++) {
									if (jsCodeBeans.get(i) != null && TextUtils.equals(jsCodeBeans.get(i).getState(), "1")) {
										continue;
									}
									BrowserSettings.getInstance().addJs(jsCodeBeans.get(i).getScript());
								}
								return;
							}
							try {
								//细致的修改js代码
								JsonParser parser = new JsonParser();
								JsonArray Jarray = parser.parse(responseStr).getAsJsonArray();
								Gson gson = new Gson();
								for (JsonElement user : Jarray) {
									JSAllSimpleFromNetBean appBean = gson.fromJson(user, JSAllSimpleFromNetBean.class);
									// The local script for this server id, or null when none is
									// stored.
									MySptBean byUid = listUtils.takeById(appBean.getId());
									// A matching md5 means the stored copy is current: scripts in
									// state 1 stay off, and the others are injected from the
									// database without a download.
									if (byUid != null && TextUtils.equals(byUid.getMd5(), appBean.getMd5())) {
										if (TextUtils.equals(byUid.getState(), "1")) {
											//已关闭
											continue;
										}
										//没变，直接用
										BrowserSettings.getInstance().addJs(byUid.getScript());
									} else {
										// scripts not stored locally are only fetched when both server flags are "0"
										if (byUid == null && (!appBean.getJsdefault().equals("0")
												|| !appBean.getJseffective().equals("0"))) {
											continue;
										}
										//不一样，或者新增的拉过来，但默认状态不同步
										NetApiClient.getInstance().fetchJsScript(appBean.getId(), new RequestCallback() {
											@Override
											public void onSuccess(Object obj) {
												// fetchJsScript calls back on an OkHttp thread, so
												// the check, inject and upsert are moved onto the
												// pool.
												GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
													@Override
													public void run() {
														try {
															JSFromNetBean mJScode_list = (JSFromNetBean) obj;
															// The local state is checked again when the download
															// arrives; a stored state 1 drops the update
															// entirely, so it is neither injected nor saved.
															if (byUid != null && TextUtils.equals(byUid.getState(), "1")) {
																//已关闭
															} else {
																// For an already stored script, the user's state
																// replaces the server's jsdefault before injecting
																// and upserting, so a download never changes the
																// user's on/off choice.
																if (byUid != null) {
																	//不同步网络状态
																	mJScode_list.setJsdefault(byUid.getState());
																}
																BrowserSettings.getInstance().addJs(mJScode_list);
																MySptDao.upsertFromNet(mJScode_list);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
											}

											@Override
											public void onError() {

											}
										});
									}
								}
								// Runs right after the loop, without waiting for the downloads
								// started above to finish.
								listUtils.syncScripts(context, mJScode_list);
							} catch (Exception e) {
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				response.close();
			}
		});
	}


	public void checkServiceUrl() {
		// The URL is read once at call time, and every failure path reports that value.
		String serverUrl = ApiUrls.serviceUrl();
		Request request = new Request.Builder()
				.url(ApiUrls.serviceUrl() + "?t=" + System.currentTimeMillis())
				.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ApiUrls.reportServiceFailure(serverUrl);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String responseStr = response.body().string();
					// The service counts as healthy only when the body has a state field equal to
					// 0; a missing field, a non-zero state, a parse error or a network failure all
					// report the URL.
					if (!TextUtils.isEmpty(responseStr) && responseStr.contains("state")) {
						JSONObject jsonObject = new JSONObject(responseStr);
						int state = jsonObject.getInt("state");
						if (state != 0) {
							ApiUrls.reportServiceFailure(serverUrl);
						}
					} else {
						ApiUrls.reportServiceFailure(serverUrl);
					}
				} catch (Exception e) {
					ApiUrls.reportServiceFailure(serverUrl);
					e.printStackTrace();
				}
				response.close();
			}
		});
	}

	/**
	 * Downloads one script by id, appending the id and then the language, so id 12 yields the base
	 * URL followed by 12&language= and the device language. Only a body containing jsname is
	 * parsed; any other outcome, network failure included, produces no callback.
	 */
	public void fetchJsScript(int tempId, RequestCallback callback) {
		String userAgentString = "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)";
		Request request = new Request.Builder()
				.removeHeader("User-Agent")
				.addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? userAgentString : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
				.url(ApiUrls.jsScriptUrl() + tempId + "&language=" + DeviceUtils.getLanguage())
				.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String responseStr = response.body().string();
					if (!TextUtils.isEmpty(responseStr) && responseStr.contains("jsname")) {
						try {
							JsonParser parser = new JsonParser();
							JsonObject Jarray = parser.parse(responseStr).getAsJsonObject();
							Gson gson = new Gson();
							JSFromNetBean newbean = gson.fromJson(Jarray, JSFromNetBean.class);
							callback.onSuccess(newbean);
						} catch (Exception e1) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				response.close();
			}
		});
	}

	/**
	 * Loads the settle configuration, publishes it to BrowserSettings, starts the config download
	 * and seeds search suggestions, all before onSuccess. A parse failure, a reply without ok, a
	 * 404 or a network failure reaches onError.
	 */
	public void fetchSettleInfo(Context context, RequestCallback callback) {
		Request request = new Request.Builder()
				.url(ApiUrls.settleUrl())
				.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onError();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseStr = response.body().string();

				if (!TextUtils.isEmpty(responseStr) && responseStr.contains("ok") && response.code() != 404) {
					try {
						JsonParser parser = new JsonParser();
						JsonObject Jarray = parser.parse(responseStr).getAsJsonObject();
						Gson gson = new Gson();
						SettleBean settleBean = gson.fromJson(Jarray, SettleBean.class);
						BrowserSettings.getInstance().setSettleBean(settleBean);
						// Fire and forget: the config request completes on its own, and onSuccess
						// below does not wait for it.
						fetchAndStoreConfig(settleBean.getConfigUrl());
						SearchSuggest.init(context, settleBean.getSuggestData());
						callback.onSuccess(settleBean);
					} catch (Exception e) {
						callback.onError();
					}
				} else {
					callback.onError();
				}
				response.close();
			}
		});
	}

	/**
	 * Replaces the BrowserSettings list with the parsed body whenever the body is non-empty,
	 * regardless of status code; failures are silent.
	 */
	public void fetchAndStoreConfig(String url) {
		Request request = new Request.Builder()
				.url(url)
				.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseStr = response.body().string();
				if (!TextUtils.isEmpty(responseStr)) {
					BrowserSettings.getInstance().setJiexiList(UrlUtils.parseJiexiList(responseStr));
				}
				response.close();
			}
		});
	}


	/**
	 * userMsgBean must be non-null because its key is read while building the body; only a reply
	 * containing success is reported, and other replies give no callback.
	 */
	public void uploadData(String strData, RequestCallback callback, UserMsgBean userMsgBean) {
		RequestBody uploadData = new FormBody.Builder()
				.add("data", strData)
				.add("cookie", userMsgBean.getMkey()).build();
		OkHttpClient callClient = new OkHttpClient().newBuilder()
				.connectTimeout(5, TimeUnit.SECONDS)
				.readTimeout(5, TimeUnit.SECONDS).build();
		Request request = new Request.Builder()
				.url(ApiUrls.uploadDataUrl())
				.post(uploadData)
				.build();
		Call call = callClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onError();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String text = response.body().string();
				if (!TextUtils.isEmpty(text) && text.contains("success")) {
					callback.onSuccess(text);
				}
				response.close();
			}
		});
	}

	/**
	 * Sends feedback under the user's key; a reply containing success gives onSuccess(null), other
	 * replies give nothing, and a network failure calls onError.
	 */
	public void sendFeedback(RequestCallback callback, String feedContent, UserMsgBean userMsgBean) {
		RequestBody uploadFeedBody = new FormBody.Builder()
				.add("key", userMsgBean.getMkey())
				.add("content", feedContent).build();
		OkHttpClient callClient = new OkHttpClient().newBuilder()
				.connectTimeout(5, TimeUnit.SECONDS)
				.readTimeout(5, TimeUnit.SECONDS).build();
		Request request = new Request.Builder()
				.url(ApiUrls.feedbackUrl())
				.post(uploadFeedBody)
				.build();
		Call call = callClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onError();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String text = response.body().string();
				if (!TextUtils.isEmpty(text) && text.contains("success")) {
					callback.onSuccess(null);
				}
				response.close();
			}
		});
	}

	/**
	 * The timestamp field makes each post body distinct. An empty body is reported as an empty
	 * list, a non-empty one is parsed with Gson, and a parse error goes to onError.
	 */
	public void fetchLauncherIcons(RequestCallback callback, UserMsgBean userMsgBean) {
		RequestBody body = new FormBody.Builder()
				.add("key", userMsgBean.getMkey())
				.add("t", System.currentTimeMillis() + "").build();
		OkHttpClient callClient = new OkHttpClient().newBuilder()
				.connectTimeout(5, TimeUnit.SECONDS)
				.readTimeout(5, TimeUnit.SECONDS).build();
		Request request = new Request.Builder()
				.url(ApiUrls.launcherIconsUrl())
				.post(body)
				.build();
		Call call = callClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onError();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String text = response.body().string();
				if (!TextUtils.isEmpty(text)) {
					try {
						// The TypeToken keeps the generic element type, so Gson builds
						// LauncherIconBean items rather than plain maps.
						ArrayList<LauncherIconBean> tempData = new Gson().fromJson(text, new TypeToken<ArrayList<LauncherIconBean>>() {
						}.getType());
						callback.onSuccess(tempData);
					} catch (Exception e) {
						callback.onError();
					}
				} else {
					callback.onSuccess(new ArrayList<LauncherIconBean>());
				}
				response.close();
			}
		});
	}

	/**
	 * Requests an SMS code; any non-empty reply that is not a 404 is passed on as raw text, and a
	 * network failure gives no callback.
	 */
	public void sendSmsCode(String acount, RequestCallback callback) {
		RequestBody body = new FormBody.Builder()
				.add("phone", acount).build();
		OkHttpClient client = new OkHttpClient().newBuilder()
				.connectTimeout(5, TimeUnit.SECONDS)
				.readTimeout(5, TimeUnit.SECONDS)
				.build();
		Request request = new Request.Builder()
				.url(ApiUrls.sendSmsUrl())
				.post(body)
				.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String text = response.body().string();

				if (!TextUtils.isEmpty(text) && response.code() != 404) {
					callback.onSuccess(text);
				} else {
					callback.onError();
				}
				response.close();
			}
		});
	}


	/**
	 * Checks a code and returns the sign field when it is non-empty and not -1; an empty or -1
	 * sign calls onError, while a malformed body is only logged.
	 */
	public void verifyCodeForSign(String acount, String code, RequestCallback callback) {
		RequestBody body = new FormBody.Builder()
				.add("phone", acount)
				.add("code", code).build();
		OkHttpClient client = new OkHttpClient().newBuilder()
				.connectTimeout(5, TimeUnit.SECONDS)
				.readTimeout(5, TimeUnit.SECONDS)
				.build();
		Request request = new Request.Builder()
				.url(ApiUrls.verifyCodeUrl())
				.post(body)
				.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String text = response.body().string();

				if (!TextUtils.isEmpty(text) && text.contains("sign") && response.code() != 404) {
					try {
						JSONObject jsonObject = new JSONObject(text);
						String sign = jsonObject.getString("sign");
						if(!TextUtils.isEmpty(sign)&&!TextUtils.equals(sign,"-1")) {
							callback.onSuccess(sign);
						}else {
							callback.onError();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					callback.onError();
				}
				response.close();
			}
		});
	}
}
