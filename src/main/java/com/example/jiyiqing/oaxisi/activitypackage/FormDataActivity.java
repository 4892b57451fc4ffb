/*
 * Loads hourly readings for one indoor device or for a city and shows them as five charts,
 * choosing the source from the title, id and type extras. onCreate reads the extras, and init
 * wires the views, builds the five label rows and starts a background request. getMeusList posts
 * the device id with today's midnight, while getCityList puts the city name in the query. Each
 * worker thread stores its client in urlclient and posts a what code of 0 to 3 to aciHandler or
 * cityHandler, which read the reply on the main thread, refill the value lists and their time
 * lists, and pass them to a new FormDataAdatper through initList. Picking another device or city
 * returns through onActivityResult and repeats the same request path.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.listalladapterpackage.FormDataAdatper;
import com.example.jiyiqing.oaxisi.staticpackage.MyApplication;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormDataActivity extends Activity {
	/**
	 * Written by each worker thread before it posts its message and read by the handlers through
	 * getInput, so a handler reads whichever client was stored last.
	 */
	private UrLClient urlclient;//网络连接
	private Json JsonGet = new Json();//解析json
	private ProgressDialog dialog;//提示框
	private ListView formDataList;

	/**
	 * Five label rows, one per chart, built by initData and given to every adapter initList
	 * creates.
	 */
	private ArrayList<HashMap<String, Object>> formArr;
	private FormDataAdatper fda;
	private TextView cityText;	//城市
	private TextView changeCityText;	//更换城市
	private Button backBtn;
	private String newprostr;//地址——省
	private String newcitystr;//地址——市
	private String intentString;//title
	private String currentDate;//当前时间
	private String lastDate;//某天0时刻时间
	/**
	 * Device id; an empty string selects city data, the nameArr1 label set and the city request.
	 */
	private String snid;
	/**
	 * The value inroomchange makes the change link open the device picker instead of the city
	 * picker and always loads device data.
	 */
	private String type;//跳入类型
	public ArrayList<HashMap<String, Object>> detailArr;//集合
	/**
	 * Labels for device data, used when snid is not empty; nameArr1 and unitArr1 below are the
	 * city-data labels in the same slot order.
	 */
	private String[] nameArr = {"pm2.5 小时浓度变化","温度 小时浓度变化","TVOC 小时浓度变化","湿度 小时浓度变化","CO2 小时浓度变化"};
	private String[] unitArr = {"单位：ug/m3","单位：℃","单位：mg/m3","单位：%","单位：PPM"};
	private String[] nameArr1 = {"pm2.5 小时浓度变化","温度 小时浓度变化","PM10 小时浓度变化","湿度 小时浓度变化","AQI 小时浓度变化"};
	private String[] unitArr1 = {"单位：ug/m3","单位：℃","单位：ug/m3","单位：%","单位："};
	private int[] imageArr = {R.drawable.form,R.drawable.form,R.drawable.form,R.drawable.form,R.drawable.form};

	/**
	 * Runs on the main thread for getCityList results: what 0 means a reply was read, 1 failed, 2
	 * error and 3 an exception in the worker, and only 2 and 3 show a toast.
	 */
	Handler cityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://访问success
				if (dialog != null) {
					dialog.dismiss();
				}
				// A null body skips all parsing, so the adapter and lists from the last load stay
				// on screen.
				String httpstr = urlclient.getInput();//获取json串
				if (httpstr != null) {
					String[] datakey = { "success", "data" };
					String[] dataArr = JsonGet.getJSON(httpstr, datakey);
					// Only a success flag of "1" rebuilds the lists; any other flag falls through
					// to the temperature step and initList with the lists from the previous load.
					if (dataArr[0].equals("1")) {
						String[] detailkey = {"city", "data_type", "value", "update_date","input_date"};
						// Old lists are emptied before new ones are made, so an adapter built
						// earlier, which was given the old objects, now holds empty lists; here
						// the time lists are only cleared and reused.
						if (detailArr != null) {
							detailArr.clear();
						}
						detailArr = new ArrayList<HashMap<String, Object>>();
						if (tempArr != null) {
							tempArr.clear();
							temptimeArr.clear();
						}
						tempArr = new ArrayList<Integer>();
						if (humidityArr != null) {
							humidityArr.clear();
							humiditytimeArr.clear();
						}
						humidityArr = new ArrayList<Integer>();
						if (pmArr != null) {
							pmArr.clear();
							pmtimeArr.clear();
						}
						pmArr = new ArrayList<Float>();
						if (co2Arr != null) {
							co2Arr.clear();
							co2timeArr.clear();
						}
						co2Arr = new ArrayList<Float>();
						if (vocArr != null) {
							vocArr.clear();
							voctimeArr.clear();
						}
						vocArr = new ArrayList<Float>();

						// The rows are read again below from dataArr[1]; detailArr serves for the
						// empty check and the log line.
						detailArr = JsonGet.getJSONArraytitle(detailArr,httpstr, detailkey, "data");
						// An empty data set still calls initList so the charts show empty; the
						// return skips the rest of handleMessage, and the dialog was already
						// dismissed at the top of this case.
						if (detailArr.size() == 0) {
							initList();
							return;
						} else {
							try {
								JSONArray jsonArray = new JSONArray(dataArr[1]);
								int arrLength = 0;
								// Caps the rows read at 60. A response of 75 entries gives
								// arrLength 60, and entries 60 to 74 are skipped.
								if (jsonArray.length() > 60) {
									arrLength = 60;
								} else {
									arrLength = jsonArray.length();
								}
								// Walks the first arrLength entries backwards, so index 0 of the
								// response is added last. Only the first 60 entries are read. Each
								// per-type list keeps the reverse order, and its time list gets
								// one entry per value, in step with it.
								for (int i = arrLength - 1; i >= 0; i--) {
									JSONObject jsonItem = (JSONObject) jsonArray.opt(i);
									HashMap<String, Object> map = new HashMap<String, Object>();
									// A key missing from an entry is stored as an empty string
									// instead of failing the whole entry, and an entry with no
									// data_type matches none of the branches below.
									for (int j = 0; j < detailkey.length; j++) {
										try {
											map.put(detailkey[j],
													jsonItem.getString(detailkey[j]));
										} catch (Exception e) {
											map.put(detailkey[j], "");
										}
									}
									// An entry without a value is left out of the lists.
									if (map.get("value").equals("")) {
										continue;
									}
									// The city response uses the type codes tmp, hum, pm25, pm10
									// and aqi. Their values go into the lists named for the room
									// sensors in the same slot order, so pm10 goes into vocArr and
									// aqi into co2Arr, matching nameArr1 and unitArr1.
									if (map.get("data_type").equals("tmp")) {
										// Temperature is rounded half up to a whole number, so
										// 21.5 becomes 22 and -0.5 becomes -1; humidity below is
										// rounded the same way.
										String temp = new BigDecimal(map.get("value").toString()).setScale(0,
												BigDecimal.ROUND_HALF_UP).toString();
										tempArr.add(Integer.valueOf(temp));

										//时间
										String time = StaticData.GTMToLocal(map.get("input_date").toString());
										temptimeArr.add(time);
									}else if(map.get("data_type").equals("hum")){
										String hump = new BigDecimal(map.get("value").toString()).setScale(0,
												BigDecimal.ROUND_HALF_UP).toString();
										humidityArr.add(Integer.valueOf(hump));

										//时间
										String time = StaticData.GTMToLocal(map.get("input_date").toString());
										humiditytimeArr.add(time);
									}else if (map.get("data_type").equals("pm25")) {
										// Values stored as floats are kept unrounded.
										pmArr.add(Float.valueOf(map.get("value").toString()));

										//时间
										String time = StaticData.GTMToLocal(map.get("input_date").toString());
										pmtimeArr.add(time);
									} else if (map.get("data_type").equals("aqi")) {
										co2Arr.add(Float.valueOf(map.get("value").toString()));

										//时间
										String time = StaticData.GTMToLocal(map.get("input_date").toString());
										co2timeArr.add(time);
									} else if (map.get("data_type").equals("pm10")) {
										vocArr.add(Float.valueOf(map.get("value").toString()));

										//时间
										String time = StaticData.GTMToLocal(map.get("input_date").toString());
										voctimeArr.add(time);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
					//温度有负数，做相应转换
					if (!tempArr.isEmpty()) {
						MinPri = Collections.min(tempArr);
						if(MinPri < 0){
							int nowMinPri =MinPri;
							for(int i = 0 ;i<tempArr.size();i++){
								tempArr.set(i,tempArr.get(i)+nowMinPri);
							}
						}
					}
					Log.e("tempArr", tempArr.toString()+tempArr.size());
					Log.e("humidityArr", humidityArr.toString()+humidityArr.size());
					Log.e("pmArr", pmArr.toString()+pmArr.size());
					Log.e("aqiArr", co2Arr.toString()+co2Arr.size());
					Log.e("vocArr", vocArr.toString()+vocArr.size());
					Log.e("detailArr", detailArr.size()+"");
					// A new adapter is built on each load because the lists were replaced with new
					// objects above and the old adapter still points at the old ones.
					initList();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case 1://访问failed
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case 2://访问error
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(FormDataActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(FormDataActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			 // Runs after every what code, including unknown ones, so the dialog is closed
			 // whatever the outcome.
			 if (dialog != null) {
				 dialog.dismiss();
			 }
			super.handleMessage(msg);
		}
	};
	/**
	 * 五个对应集合
	 */
	public ArrayList<Integer> tempArr = new ArrayList<Integer>();
	public ArrayList<Integer> humidityArr = new ArrayList<Integer>();
	public ArrayList<Float> pmArr = new ArrayList<Float>();
	public ArrayList<Float> co2Arr = new ArrayList<Float>();
	public ArrayList<Float> vocArr = new ArrayList<Float>();
	//时间
	public ArrayList<String> temptimeArr = new ArrayList<String>();	//tmp温度
	public ArrayList<String> humiditytimeArr = new ArrayList<String>();	//hum湿度
	public ArrayList<String> pmtimeArr = new ArrayList<String>();	//pm25
	public ArrayList<String> co2timeArr = new ArrayList<String>();	//aqi
	public ArrayList<String> voctimeArr = new ArrayList<String>();	//pm10
	/**
	 * Smallest temperature of the last load that had temperatures, passed to the adapter; zero
	 * until such a load sets it.
	 */
	private int MinPri = 0;

	/**
	 * 消息传递
	 */
	Handler aciHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				String httpstr = urlclient.getInput();// 得到url对的数据
				// A body of exactly [] is handled like no body: nothing is parsed and the adapter
				// is left as it was.
				if (httpstr != null && !httpstr.equals("[]")) {
					String[] datakey = { "success", "data" };
					String[] dataArr = JsonGet.getJSON(httpstr, datakey);
					if (dataArr[0].equals("1")) {
						String[] detailkey = { "data_type", "value", "date" };
						if (detailArr != null) {
							detailArr.clear();
						}
						detailArr = new ArrayList<HashMap<String, Object>>();
						if (tempArr != null) {
							tempArr.clear();
							temptimeArr.clear();
						}
						// Unlike the city path, each time list is also replaced with a new object
						// after being cleared.
						tempArr = new ArrayList<Integer>();
						temptimeArr = new ArrayList<String>();
						if (humidityArr != null) {
							humidityArr.clear();
							humiditytimeArr.clear();
						}
						humidityArr = new ArrayList<Integer>();
						humiditytimeArr = new ArrayList<String>();
						if (pmArr != null) {
							pmArr.clear();
							pmtimeArr.clear();
						}
						pmArr = new ArrayList<Float>();
						pmtimeArr = new ArrayList<String>();
						if (co2Arr != null) {
							co2Arr.clear();
							co2timeArr.clear();
						}
						co2Arr = new ArrayList<Float>();
						co2timeArr = new ArrayList<String>();
						if (vocArr != null) {
							vocArr.clear();
							voctimeArr.clear();
						}
						vocArr = new ArrayList<Float>();
						voctimeArr = new ArrayList<String>();

						// This call is given datakey rather than the entry fields; its result is
						// used only for the empty check and the log line.
						detailArr = JsonGet.getJSONArraytitle(detailArr,
								httpstr, datakey, "data");

						if (detailArr.size() == 0) {
							// An empty data set returns without initList, so the previous adapter
							// stays, now holding the emptied lists.
							return;
						} else {
							try {
								JSONArray jsonArray = new JSONArray(dataArr[1]);
								int arrLength = 0;
								// Same 60-entry cap and backward walk as the city reply; device
								// entries carry their time under date and use the type codes temp,
								// humidity, pm2.5, co2 and tvoc, matching nameArr and unitArr.
								if (jsonArray.length() > 60) {
									arrLength = 60;
								} else {
									arrLength = jsonArray.length();
								}
								for (int i = arrLength - 1; i >= 0; i--) {
									JSONObject jsonItem = (JSONObject) jsonArray
											.opt(i);
									HashMap<String, Object> map = new HashMap<String, Object>();
									for (int j = 0; j < detailkey.length; j++) {
										try {
											map.put(detailkey[j],
													jsonItem.getString(detailkey[j]));
										} catch (Exception e) {
											map.put(detailkey[j], "");
										}
									}
									if (map.get("value").equals("")) {
										continue;
									}

									if (map.get("data_type").equals("temp")) {
										String temp = new BigDecimal(
												map.get("value").toString())
												.setScale(
														0,
														BigDecimal.ROUND_HALF_UP)
												.toString();

										String time = StaticData.GTMToLocal(map.get("date").toString());
										temptimeArr.add(time);

										tempArr.add(Integer.valueOf(temp));
									} else if (map.get("data_type").equals(
											"humidity")) {
										String hump = new BigDecimal(
												map.get("value").toString())
												.setScale(
														0,
														BigDecimal.ROUND_HALF_UP)
												.toString();
										humidityArr.add(Integer.valueOf(hump));

										String time = StaticData.GTMToLocal(map.get("date").toString());
										humiditytimeArr.add(time);

									} else if (map.get("data_type").equals(
											"pm2.5")) {
										pmArr.add(Float.valueOf(map.get("value")
												.toString()));
										String time = StaticData.GTMToLocal(map.get("date").toString());
										pmtimeArr.add(time);

									} else if (map.get("data_type").equals(
											"co2")) {
										co2Arr.add(Float.valueOf(map
												.get("value").toString()));
										String time = StaticData.GTMToLocal(map.get("date").toString());
										co2timeArr.add(time);

									} else if (map.get("data_type").equals(
											"tvoc")) {
										vocArr.add(Float.valueOf(map
												.get("value").toString()));
										String time = StaticData.GTMToLocal(map.get("date").toString());
										voctimeArr.add(time);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
					// Same negative-temperature shift and MinPri rule as in cityHandler.
					if (!tempArr.isEmpty()) {
						MinPri = Collections.min(tempArr);
						if(MinPri < 0){
							int nowMinPri =MinPri;
							for(int i = 0 ;i<tempArr.size();i++){
								tempArr.set(i,tempArr.get(i)+nowMinPri);
							}
						}
					}
					Log.e("tempArr",
							tempArr.toString() + tempArr.size());
					Log.e("humidityArr",
							humidityArr.toString() + humidityArr.size());
					Log.e("pmArr", pmArr.toString() + pmArr.size());
					Log.e("aqiArr", co2Arr.toString() + co2Arr.size());
					Log.e("vocArr", vocArr.toString() + vocArr.size());
					Log.e("detailArr", detailArr.size() + "");

					initList();
					dialog.dismiss();
				}
				break;
			case 1:// 访问失败
				dialog.dismiss();
				break;
			case 2:// 访问失败
				dialog.dismiss();
				Toast.makeText(FormDataActivity.this, "网络不给力",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:// 访问失败
				dialog.dismiss();
				Toast.makeText(FormDataActivity.this, "网络不给力",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_data);
		Intent intent = getIntent();
		intentString = intent.getStringExtra("title");
		snid = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		MyApplication.addActivity(FormDataActivity.this);
		init();
	}


	/**
	 * 自定义方法（初始化方法）
	 */
	private void init() {
		backBtn = (Button) findViewById(R.id.backBtn);
		StaticData.buttonnowscale(backBtn, 128,88);
		backBtn.setOnClickListener(new backBtnOnClick());
		cityText = (TextView) findViewById(R.id.cityText);
		changeCityText = (TextView) findViewById(R.id.changeCityText);
		cityText.setText(intentString);
		formDataList = (ListView) findViewById(R.id.formDataList);
		
		changeCityText.setOnClickListener(new changeCityclick());
		
		// formArr is built before the request starts so it is ready whenever a handler calls
		// initList.
		initData();
		
		dialog = ProgressDialog.show(FormDataActivity.this, "", "请稍后...",
				true);
		// 判断跳入参数
		if (type.equals("inroomchange")) {
			changeCityText.setVisibility(View.VISIBLE);
			getMeusList(UrlVO.readInfo_Url + "/hours");
		} else {
			if (snid.equals("")) {
				String citystr = UrlVO.getShareData("cityname",this);
				// A trailing 市 is dropped from the saved city name before it goes into the query,
				// so a name ending in 市 is sent without that last character.
				if (citystr.endsWith("市")) {
					citystr = citystr.substring(0, citystr.length() - 1);
				}
				getCityList(UrlVO.readcityInfo_Url + "?city=" + citystr);

			} else {
				changeCityText.setVisibility(View.INVISIBLE);
				getMeusList(UrlVO.readInfo_Url + "/hours");
			}
		}
	}

	/**
	 * Builds a new adapter over the current list objects and MinPri; call it only after a handler
	 * has refilled the lists.
	 */
	private void initList(){
		fda = new FormDataAdatper(FormDataActivity.this, formArr, tempArr,humidityArr,pmArr,co2Arr,vocArr,temptimeArr,humiditytimeArr,pmtimeArr,co2timeArr,voctimeArr,MinPri,snid);
		formDataList.setAdapter(fda);
	}
	
	/**
	 * Fills formArr with five label maps; the label set depends on snid at the time of the call,
	 * and the image is the same in both cases.
	 */
	private void initData() {
		formArr = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 5; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (!snid.equals("")) {
				map.put("name", nameArr[i]);
				map.put("unit", unitArr[i]);
				map.put("image", imageArr[i]);
			}else {
				map.put("name", nameArr1[i]);
				map.put("unit", unitArr1[i]);
				map.put("image", imageArr[i]);
			}
			formArr.add(map);
		}
	}

	/**
	 * Fetches url on a new thread through a cookie-sending client and reports the outcome to
	 * cityHandler as what 0 to 3.
	 */
	private void getCityList(final String url) {
		new Thread() {
			public void run() {
				Message msg = cityHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					String type = urlclient.getSendCookiesData(url,
							FormDataActivity.this);
					// Message.what starts at 0, so a result string other than the three checked is
					// handled as success; any exception, including one from a null result, becomes
					// what 3.
					if (type.equals("success")) {
						msg.what = 0;
					} else if (type.equals("failed")) {
						msg.what = 1;
					} else if (type.equals("error")) {
						msg.what = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 3;
				}
				cityHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Posts equip_id and end_date on a new thread and reports to aciHandler with the same what
	 * codes getCityList uses.
	 */
	private void getMeusList(final String url) {
		new Thread() {
			public void run() {
				Message msg = aciHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					currentDate = sdf.format(date);
					// end_date is midnight at the start of today: the formatted time is split at
					// its space and its date part gets 00:00:00 appended.
					lastDate = currentDate.split(" ")[0] + " 00:00:00";
					params.add(new BasicNameValuePair("equip_id", snid));
					params.add(new BasicNameValuePair("end_date", lastDate));
					String type = urlclient.postFormsendCookiesData(url,
							params, FormDataActivity.this);
					if (type.equals("success")) {
						msg.what = 0;
					} else if (type.equals("failed")) {
						msg.what = 1;
					} else if (type.equals("error")) {
						msg.what = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 3;
				}
				aciHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Empties and drops the five value lists and the adapter, then swaps in the empty layout
	 * before the superclass call; the time lists are left as they are.
	 */
	@Override
	protected void onDestroy() {
		if (tempArr != null) {
			tempArr.clear();
			tempArr = null;
		}
		if (humidityArr != null) {
			humidityArr.clear();
			humidityArr = null;
		}
		if (pmArr != null) {
			pmArr.clear();
			pmArr = null;
		}
		if (co2Arr != null) {
			co2Arr.clear();
			co2Arr = null;
		}
		if (vocArr != null) {
			vocArr.clear();
			vocArr = null;
		}
		if (fda != null) {
			fda = null;
		}
		if (formDataList != null) {
			formDataList = null;
		}
		this.setContentView(R.layout.empty);
		System.gc();
		super.onDestroy();
	}
	
	public class backBtnOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}
	
	/**
	 * Opens the device picker for inroomchange and the city picker otherwise, both under request
	 * code 0, which onActivityResult checks.
	 */
	private class changeCityclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (type.equals("inroomchange")) {
				Intent i = new Intent(FormDataActivity.this, ChangeSnListActivity.class);
				startActivityForResult(i, 0);
			} else {
				Intent i = new Intent(FormDataActivity.this, CityActivity.class);
				i.putExtra("intype", "change");
				startActivityForResult(i, 0);
			}
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			if (type.equals("inroomchange")) {
				// The chosen device replaces snid, is saved as nowsndevice and reloaded; formArr
				// is not rebuilt, so the labels stay as initData set them.
				snid = data.getStringExtra("snid");
				intentString = data.getStringExtra("snname");
				cityText.setText(intentString);
				
				UrlVO.saveShareData("nowsndevice", snid,this);
				
				dialog = ProgressDialog.show(FormDataActivity.this, "", "请稍后...", true);
				getMeusList(UrlVO.readInfo_Url + "/hours");
			} else {
				newprostr = data.getStringExtra("province");
				newcitystr = data.getStringExtra("city");
				cityText.setText(newcitystr);
				
				// The chosen city is saved under cityname and read back below to build the
				// request.
				UrlVO.saveShareData("cityname", newcitystr,this);
				
				dialog = ProgressDialog.show(FormDataActivity.this, "", "请稍后...", true);
				// With a device id set, the new city is only shown and saved, while the device
				// data is reloaded and the change link hidden.
				if (!snid.equals("")) {
					changeCityText.setVisibility(View.INVISIBLE);
					getMeusList(UrlVO.readInfo_Url + "/hours");
				}else {
					String citystr = UrlVO.getShareData("cityname", this);
					if (citystr.endsWith("市")) {
						citystr = citystr.substring(0, citystr.length() -1);
					}
					getCityList(UrlVO.readcityInfo_Url + "?city=" + citystr);
				}
			}
		}
	}
}
