/*
 * Lists the sensors bound to one device and lets the user bind new ones by scanning a code or
 * unbind one with a long press. The starting sensor ids come in as a JSON array string through the
 * launch intent, and getinfo posts them to fetch names for the list. Every network call runs on a
 * new thread, fills a Message whose obj is that call's UrLClient, and sends it to a Handler that
 * reacts on the main thread. Binding runs three chained requests: bindsntoper, bindsntodevice,
 * then setnotetosn. Unbinding runs two: deletedevicebind, then deletedeviceforper. After a bind or
 * unbind, snliststr is updated so the next reload reflects the change.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.listalladapterpackage.SnListAdatper;
import com.example.jiyiqing.oaxisi.popwindowpackage.WarnPopWindow;
import com.example.jiyiqing.oaxisi.staticpackage.CustomLengthFilter;
import com.example.jiyiqing.oaxisi.staticpackage.MyApplication;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.ErrorReport;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnListActivity extends Activity {

	private Button backBtn;
	private TextView addBtn;
	private SnDeletePopWindow deletepop;
	private ListView snList;
	/**
	 * Rows shown in the list; each map holds "id" (the equipment id) and "name" (a fixed prefix
	 * plus the note or equipment name), and the list positions match the adapter rows.
	 */
	private ArrayList<HashMap<String, Object>> snNameArr;
	private WarnPopWindow alertpop;
	private DeviceInfoPopWindows devicepop;
	private SnListAdatper sla;
	/**
	 * The scanned equipment info JSON from ScanActivity; the info popup and every binding request
	 * read equipment_id and manufacture_date from it.
	 */
	private String snstr;
	/**
	 * JSON array text of the sensor ids bound to this device, first taken from the intent, then
	 * edited when a sensor is added or removed.
	 */
	private String snliststr;
	private JSONArray jsonarr;
	private String deviceid;
	private String devicename;
	private Json jsonGet = new Json();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the scan started by addBtnOnClick; a cancelled scan (any result other
		// than RESULT_OK) is ignored.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// Only scans whose equipment_type is "sensor" open the binding popup; any other type
			// shows a warning that sends the user to the device screen instead.
			if (jsonGet.getReturnValue(data.getStringExtra("infostr"), "equipment_type").equals("sensor")) {
				snstr = data.getStringExtra("infostr");
				// Dismissing the old popup before making a new one keeps only one info window on
				// screen when the user scans twice.
				if (devicepop != null) {
					devicepop.dismiss();
				}
				// The popup shows itself in its constructor, so snstr must be set first, as on the
				// line above, because the constructor reads it.
				devicepop = new DeviceInfoPopWindows(SnListActivity.this, backBtn);
			} else {
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new WarnPopWindow(this, backBtn, "请至设备界面添加设备", false);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sn_list);
		MyApplication.addActivity(this);
		Intent intent = getIntent();
		// Missing extras leave these fields null; getinfo then posts an empty id list, as the
		// parse of snliststr fails and is ignored.
		snliststr = intent.getStringExtra("snliststr");
		deviceid = intent.getStringExtra("deviceid");
		devicename = intent.getStringExtra("devicename");
		init();
	}

	private void init() {
		backBtn = (Button) findViewById(R.id.backBtn);
		StaticData.buttonnowscale(backBtn, 128, 88);
		backBtn.setOnClickListener(new backBtnOnClick());
		snList = (ListView) findViewById(R.id.snlist);
		addBtn = (TextView) findViewById(R.id.addBtn);
		StaticData.textviewnowscale(addBtn, 120, 88);
		addBtn.setOnClickListener(new addBtnOnClick());
		initData();
	}

	// 扫码添加传感器
	public class addBtnOnClick implements OnClickListener {

		/**
		 * Opens the scanner for a result; the reply comes back through onActivityResult with
		 * request code 0.
		 */
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(SnListActivity.this, ScanActivity.class);
			startActivityForResult(intent, 0);
		}

	}

	/**
	 * Each reload builds a new adapter over the current snNameArr, so the adapter and the click
	 * handlers below always index the same list.
	 */
	private void initList() {
		sla = new SnListAdatper(this, snNameArr, "data");
		snList.setAdapter(sla);
		snList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SnListActivity.this, FormDataActivity.class);
				// Position maps straight into snNameArr, so the detail screen gets the row's
				// display name and equipment id, with the type fixed to "inroom".
				intent.putExtra("title", snNameArr.get(position).get("name").toString());
				intent.putExtra("id", snNameArr.get(position).get("id").toString());
				intent.putExtra("type", "inroom");
				startActivity(intent);
			}
		});
		snList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes any earlier delete popup before opening one for the newly long-pressed
				// row; returning true keeps the plain click from firing too.
				if (deletepop != null) {
					deletepop.dismiss();
				}
				// The popup is anchored to the row's entry in the adapter's sntxtlist and keeps
				// the position so the later requests know which sensor to unbind.
				deletepop = new SnDeletePopWindow(SnListActivity.this, sla.sntxtlist.get(position), position);
				return true;
			}
		});
	}

	// 初始化数据
	private void initData() {
		getinfo(UrlVO.getdevice_Url);
	}

	/**
	 * Posts the current id list to url on a worker thread; the outcome reaches deviceHandler as
	 * what 0 (post said "success") or 1 (any other result or any exception).
	 */
	private void getinfo(final String url) {
		new Thread() {
			public void run() {
				Message msg = deviceHandler.obtainMessage();
				try {
					// Every request here builds its own UrLClient and hands it to the handler in
					// msg.obj, so the handler reads getInput() and wrongstr of that request.
					UrLClient urlclient = new UrLClient();
					msg.obj = urlclient;
					JSONObject jsonall = new JSONObject();
					try {
						// Stores the parsed array in the jsonarr field; it is sent as the
						// "equip_id" value below.
						jsonarr = new JSONArray(snliststr);
					} catch (Exception e) {
					}
					jsonall.put("equip_id", jsonarr);
					// A post result other than "success" takes the failure branch, which toasts
					// wrongstr.
					if (urlclient.postsendCookiesData(url, jsonall, SnListActivity.this).equals("success")) {
						msg.what = 0;
					} else {
						msg.what = 1;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					msg.what = 1;
				}
				deviceHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Built during activity construction on the main thread, so the no-argument Handler binds to
	 * the main looper, and list and popup changes here run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler deviceHandler = new Handler() {
		public void handleMessage(Message msg) {
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				// A null or empty body on a successful post falls through with no UI change.
				if (httpstr != null && !httpstr.equals("")) {
					// The server signals success with "1"; the rows come from the "data" array,
					// reading equipment_id, equipment_name and ps from each element.
					if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
						String[] datakey = { "equipment_id", "equipment_name", "ps" };
						ArrayList<HashMap<String, Object>> dataarr = new ArrayList<HashMap<String, Object>>();
						dataarr = jsonGet.getJSONArraytitle(dataarr, httpstr, datakey, "data");
						// The old list is emptied before being replaced, so the adapter still
						// holding it sees no stale rows.
						if (snNameArr != null) {
							snNameArr.clear();
						}
						snNameArr = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < dataarr.size(); i++) {
							HashMap<String, Object> snmap = new HashMap<String, Object>();
							snmap.put("id", dataarr.get(i).get("equipment_id").toString());
							// An empty ps falls back to equipment_name; for example ps "" with
							// equipment_name "X" gives the prefix plus "X", while ps "Y" gives the
							// prefix plus "Y".
							if (dataarr.get(i).get("ps").toString().equals("")) {
								snmap.put("name", "传感器：" + dataarr.get(i).get("equipment_name").toString());
							} else {
								snmap.put("name", "传感器：" + dataarr.get(i).get("ps").toString());
							}
							snNameArr.add(snmap);
						}
						initList();
					} else {
						if (alertpop != null) {
							alertpop.dismiss();
						}
						// Shows the text ErrorReport gives for the response's "code" in a warning
						// popup that replaces any earlier one.
						alertpop = new WarnPopWindow(SnListActivity.this, backBtn, ErrorReport.ErrorReportStr(jsonGet
								.getReturnValue(httpstr, "code")), false);
					}
				}
				break;
			case 1:
				// wrongstr is read from the same UrLClient that made the failed request.
				Toast.makeText(SnListActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 信息窗口
	public class DeviceInfoPopWindows extends PopupWindow {
		/**
		 * A full-screen popup showing the scanned sensor's id and production month, fixed to this
		 * activity's device; confirming starts the bind chain.
		 */
		private LinearLayout devicePWBg;
		// 名称
		private TextView snKeyText;
		// 内容
		private TextView snValueText;
		// 名称
		private TextView cgqKeyText;
		// 内容
		private TextView cgqValueText;
		// 名称
		private TextView productionDataKeyText;
		// 内容
		private TextView productionDataValueText;
		// 质保名称
		private TextView warrantyDateNameText;
		// 开始时间
		private TextView beginDateText;
		// 名称
		private TextView chooseDeviceText;
		// 选择设备
		private TextView deviceListText;
		// 备注名称
		private TextView noteNameText;
		// 备注
		private EditText noteValueText;
		// 取消
		private Button cancelBtn;
		// 确认绑定
		private Button doBindingBtn;
		/**
		 * The single-element id array built in bindsntoper and sent again by bindsntodevice, so
		 * those two requests must run in that order.
		 */
		private JSONArray snnamearr;

		/**
		 * The window is shown before its views are looked up, so all text is filled after it is on
		 * screen.
		 */
		public DeviceInfoPopWindows(Context mContext, View parent) {
			super(parent);
			View view = View.inflate(mContext, R.layout.device_info_pop_window, null);
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(false);
			setContentView(view);
			showAsDropDown(parent);
			update();

			devicePWBg = (LinearLayout) view.findViewById(R.id.devicePWBg);
			StaticData.linearlayoutnowscale(devicePWBg, 0, 700);
			snKeyText = (TextView) view.findViewById(R.id.snKeyText);
			snValueText = (TextView) view.findViewById(R.id.snValueText);
			cgqKeyText = (TextView) view.findViewById(R.id.cgqKeyText);
			cgqValueText = (TextView) view.findViewById(R.id.cgqValueText);
			productionDataKeyText = (TextView) view.findViewById(R.id.productionDataKeyText);
			productionDataValueText = (TextView) view.findViewById(R.id.productionDataValueText);

			warrantyDateNameText = (TextView) view.findViewById(R.id.warrantyDateNameText);
			beginDateText = (TextView) view.findViewById(R.id.beginDateText);

			chooseDeviceText = (TextView) view.findViewById(R.id.chooseDeviceText);
			deviceListText = (TextView) view.findViewById(R.id.deviceListText);
			StaticData.textviewnowscale(deviceListText, 0, 60);
			noteNameText = (TextView) view.findViewById(R.id.noteNameText);
			noteValueText = (EditText) view.findViewById(R.id.noteValueText);
			StaticData.editTextnowscale(noteValueText, 0, 60);
			InputFilter[] filters = { new CustomLengthFilter(20) };
			noteValueText.setFilters(filters);
			cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
			StaticData.buttonnowscale(cancelBtn, 260, 100);

			// The id comes from snstr, which onActivityResult set before this constructor ran.
			snValueText.setText(jsonGet.getReturnValue(snstr, "equipment_id"));

			// Keeps only the year and month: a value like "aaaa-bb-ccTxx" splits on "T" to
			// "aaaa-bb-cc", then on "-" into three parts, and shows "aaaa-bb".
			String[] date = jsonGet.getReturnValue(snstr, "manufacture_date").split("T")[0].split("-");
			productionDataValueText.setText(date[0] + "-" + date[1]);

			// The target device is the deviceid passed to this activity and is shown disabled, so
			// the user cannot pick another.
			deviceListText.setText(deviceid);
			deviceListText.setClickable(false);
			deviceListText.setEnabled(false);

			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DeviceInfoPopWindows.this.dismiss();
				}
			});

			doBindingBtn = (Button) view.findViewById(R.id.doBindingBtn);
			StaticData.buttonnowscale(doBindingBtn, 260, 100);
			doBindingBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A blank note (after trimming) blocks binding with a toast; otherwise the
					// popup closes and the first request starts.
					if (noteValueText.getText().toString().trim().equals("")) {
						Toast.makeText(SnListActivity.this, "请输入设备备注名称", Toast.LENGTH_SHORT).show();
					} else {
						DeviceInfoPopWindows.this.dismiss();
						// First step of the chain; its handler starts bindsntodevice only when the
						// server reports success.
						bindsntoper(UrlVO.binddevice_Url);
					}
				}
			});
		}

		/**
		 * Last bind step; sends the trimmed note as "ps" for the scanned equipment id, and
		 * noteHandle reports the result.
		 */
		private void setnotetosn(final String url) {
			new Thread() {
				public void run() {
					Message msg = noteHandle.obtainMessage();
					try {
						UrLClient urlclient = new UrLClient();
						msg.obj = urlclient;
						JSONObject jsonall = new JSONObject();
						// noteValueText is read on this worker thread, after the popup was
						// dismissed, since the note text is only read at this point.
						jsonall.put("equip_id", jsonGet.getReturnValue(snstr, "equipment_id"));
						jsonall.put("ps", noteValueText.getText().toString().trim());
						if (urlclient.postsendCookiesData(url, jsonall, SnListActivity.this).equals("success")) {
							msg.what = 0;
						} else {
							msg.what = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 1;
					}
					noteHandle.sendMessage(msg);
				}
			}.start();
		}

		@SuppressLint("HandlerLeak")
		Handler noteHandle = new Handler() {
			public void handleMessage(Message msg) {
				UrLClient urlclient = (UrLClient) msg.obj;
				switch (msg.what) {
				case 0:
					String httpstr = urlclient.getInput();
					if (httpstr != null && !httpstr.equals("")) {
						// On success the scanned id is appended to snliststr and the list reloads
						// through initData; if snliststr does not parse, the list becomes a fresh
						// empty array before toString.
						if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
							Toast.makeText(SnListActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
							JSONArray newsnarr = new JSONArray();
							try {
								newsnarr = new JSONArray(snliststr);
								newsnarr.put(jsonGet.getReturnValue(snstr, "equipment_id"));
							} catch (Exception e) {
							}
							snliststr = newsnarr.toString();
							initData();
						} else {
							if (alertpop != null) {
								alertpop.dismiss();
							}
							alertpop = new WarnPopWindow(SnListActivity.this, backBtn, ErrorReport
									.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
						}
					}
					break;
				case 1:
					Toast.makeText(SnListActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Second-to-last request's predecessor: posts the scanned id as a one-element array under
		 * "equip_id" and fills snnamearr for the next step.
		 */
		private void bindsntoper(final String url) {
			new Thread() {
				public void run() {
					Message msg = bindsnHandle.obtainMessage();
					try {
						UrLClient urlclient = new UrLClient();
						msg.obj = urlclient;
						JSONObject jsonall = new JSONObject();
						try {
							snnamearr = new JSONArray();
							snnamearr.put(jsonGet.getReturnValue(snstr, "equipment_id"));
						} catch (Exception e) {
						}
						jsonall.put("equip_id", snnamearr);
						if (urlclient.postsendCookiesData(url, jsonall, SnListActivity.this).equals("success")) {
							msg.what = 0;
						} else {
							msg.what = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 1;
					}
					bindsnHandle.sendMessage(msg);
				}
			}.start();
		}

		@SuppressLint("HandlerLeak")
		Handler bindsnHandle = new Handler() {
			public void handleMessage(Message msg) {
				UrLClient urlclient = (UrLClient) msg.obj;
				switch (msg.what) {
				case 0:
					String httpstr = urlclient.getInput();
					if (httpstr != null && !httpstr.equals("")) {
						// Only a "1" success moves on to bindsntodevice; any other value ends the
						// chain with the error popup.
						if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
							bindsntodevice(UrlVO.bindsn_Url);
						} else {
							if (alertpop != null) {
								alertpop.dismiss();
							}
							alertpop = new WarnPopWindow(SnListActivity.this, backBtn, ErrorReport
									.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
						}
					}
					break;
				case 1:
					Toast.makeText(SnListActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Links the sensor to the device, posting deviceid as "equip_id" and the snnamearr built
		 * by bindsntoper as "binding_equip_id".
		 */
		private void bindsntodevice(final String url) {
			new Thread() {
				public void run() {
					Message msg = bindsntodeviceHandle.obtainMessage();
					try {
						UrLClient urlclient = new UrLClient();
						msg.obj = urlclient;
						JSONObject jsonall = new JSONObject();
						jsonall.put("equip_id", deviceid);
						jsonall.put("binding_equip_id", snnamearr);
						if (urlclient.postsendCookiesData(url, jsonall, SnListActivity.this).equals("success")) {
							msg.what = 0;
						} else {
							msg.what = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 1;
					}
					bindsntodeviceHandle.sendMessage(msg);
				}
			}.start();
		}

		@SuppressLint("HandlerLeak")
		Handler bindsntodeviceHandle = new Handler() {
			public void handleMessage(Message msg) {
				UrLClient urlclient = (UrLClient) msg.obj;
				switch (msg.what) {
				case 0:
					String httpstr = urlclient.getInput();
					if (httpstr != null && !httpstr.equals("")) {
						if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
							// A non-blank note adds one more request, setnotetosn, which does the
							// list update itself; a blank note does that update here right away.
							if (!noteValueText.getText().toString().trim().equals("")) {
								setnotetosn(UrlVO.sendnote_Url);
							} else {
								Toast.makeText(SnListActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
								JSONArray newsnarr = new JSONArray();
								try {
									newsnarr = new JSONArray(snliststr);
									newsnarr.put(jsonGet.getReturnValue(snstr, "equipment_id"));
								} catch (Exception e) {
								}
								snliststr = newsnarr.toString();
								initData();
							}
						} else {
							if (alertpop != null) {
								alertpop.dismiss();
							}
							alertpop = new WarnPopWindow(SnListActivity.this, backBtn, ErrorReport
									.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
						}
					}
					break;
				case 1:
					Toast.makeText(SnListActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Closes the screen; it does not return a result to the caller.
	 */
	public class backBtnOnClick implements OnClickListener {
		public void onClick(View view) {
			finish();
		}
	}

	/**
	 * A full-screen popup with one delete button; tapping anywhere else on its view only closes
	 * it.
	 */
	public class SnDeletePopWindow extends PopupWindow {
		private Button devivedeletebtn;
		private JSONArray devicearr;
		/**
		 * Index into snNameArr of the row being unbound, used by both unbind requests and the
		 * final removal.
		 */
		private int nowpos;

		public SnDeletePopWindow(Context mContext, View parent, int pos) {
			super(parent);
			View view = View.inflate(mContext, R.layout.deletepop_window, null);
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(false);
			setContentView(view);
			showAsDropDown(parent);
			update();
			devivedeletebtn = (Button) view.findViewById(R.id.devivedeletebtn);
			StaticData.buttonnowscale(devivedeletebtn, 160, 76);
			// nowpos is stored before the button can be tapped, since the unbind requests read it.
			nowpos = pos;
			devivedeletebtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SnDeletePopWindow.this.dismiss();
					deletedevicebind(UrlVO.unbindsn_Url);
				}
			});
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SnDeletePopWindow.this.dismiss();
				}
			});
		}

		/**
		 * First unbind step; posts deviceid as "equip_id" with the row's id, and deletesnHandle
		 * starts deletedeviceforper only on success.
		 */
		private void deletedevicebind(final String url) {
			new Thread() {
				public void run() {
					Message msg = deletesnHandle.obtainMessage();
					try {
						UrLClient urlclient = new UrLClient();
						msg.obj = urlclient;
						JSONObject jsonall = new JSONObject();
						jsonall.put("equip_id", deviceid);
						// binding_equip_id takes the row's id from snNameArr.
						jsonall.put("binding_equip_id", snNameArr.get(nowpos).get("id").toString());
						if (urlclient.postsendCookiesData(url, jsonall, SnListActivity.this).equals("success")) {
							msg.what = 0;
						} else {
							msg.what = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 1;
					}
					deletesnHandle.sendMessage(msg);
				}
			}.start();
		}

		@SuppressLint("HandlerLeak")
		Handler deletesnHandle = new Handler() {
			public void handleMessage(Message msg) {
				UrLClient urlclient = (UrLClient) msg.obj;
				switch (msg.what) {
				case 0:
					String httpstr = urlclient.getInput();
					if (httpstr != null && !httpstr.equals("")) {
						if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
							deletedeviceforper(UrlVO.unbinddevice_Url);
						} else {
							if (alertpop != null) {
								alertpop.dismiss();
							}
							alertpop = new WarnPopWindow(SnListActivity.this, backBtn, ErrorReport
									.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
						}
					}
					break;
				case 1:
					Toast.makeText(SnListActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Second unbind step; posts the row's id as a one-element array under "equip_id", and
		 * deletesnanddeviceHandle updates the screen.
		 */
		private void deletedeviceforper(final String url) {
			new Thread() {
				public void run() {
					Message msg = deletesnanddeviceHandle.obtainMessage();
					try {
						UrLClient urlclient = new UrLClient();
						msg.obj = urlclient;
						JSONObject jsonall = new JSONObject();
						try {
							devicearr = new JSONArray();
							devicearr.put(snNameArr.get(nowpos).get("id").toString());
						} catch (Exception e) {
						}
						jsonall.put("equip_id", devicearr);
						if (urlclient.postsendCookiesData(url, jsonall, SnListActivity.this).equals("success")) {
							msg.what = 0;
						} else {
							msg.what = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 1;
					}
					deletesnanddeviceHandle.sendMessage(msg);
				}
			}.start();
		}

		@SuppressLint("HandlerLeak")
		Handler deletesnanddeviceHandle = new Handler() {
			public void handleMessage(Message msg) {
				UrLClient urlclient = (UrLClient) msg.obj;
				switch (msg.what) {
				case 0:
					String httpstr = urlclient.getInput();
					if (httpstr != null && !httpstr.equals("")) {
						if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
							Toast.makeText(SnListActivity.this, "删除传感器成功", Toast.LENGTH_SHORT).show();
							// If the removed sensor is the one stored under "nowsndevice", that
							// stored value is cleared.
							if (snNameArr.get(nowpos).get("id").toString()
									.equals(UrlVO.getShareData("nowsndevice", SnListActivity.this))) {
								UrlVO.clearShareData("nowsndevice", SnListActivity.this);
							}
							// The deleted id leaves snliststr too, so a later add does not reload it.
							try {
								JSONArray newsnarr = new JSONArray(snliststr);
								// Walks from the end so removing an entry does not shift indices
								// still to be checked; for example ["a","b","a"] without "a": i=2
								// removes to ["a","b"], i=1 keeps "b", i=0 removes, leaving ["b"].
								for (int i = newsnarr.length() - 1; i >= 0; i--) {
									if (newsnarr.getString(i).equals(snNameArr.get(nowpos).get("id").toString())) {
										newsnarr.remove(i);
									}
								}
								snliststr = newsnarr.toString();
							} catch (Exception e) {
							}
							// The row leaves the list only after the id was read above, so the
							// nowpos lookups before this point still hit the deleted sensor.
							snNameArr.remove(nowpos);
							sla.notifyDataSetChanged();
						} else {
							if (alertpop != null) {
								alertpop.dismiss();
							}
							alertpop = new WarnPopWindow(SnListActivity.this, backBtn, ErrorReport
									.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
						}
					}
					break;
				case 1:
					Toast.makeText(SnListActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	@Override
	protected void onDestroy() {
		// Swaps in the empty layout and asks for garbage collection before the framework's own
		// teardown.
		setContentView(R.layout.empty);
		System.gc();
		super.onDestroy();
	}
}
