/*
 * Shows a searchable, letter-indexed city picker. setUI first reads the bundled raw resource into
 * cityallstr. It then passes that text to Json.getCitylistJson and turns the result into
 * SourceDateList, where each entry carries a pinyin-derived initial letter and the list is sorted
 * with PinyinComparator. The same setUI call hooks the side letter bar, the search box and row
 * taps to that list. A tap either returns city and province to the caller or saves the city and
 * opens HomeMainAcitivity, depending on the "intype" extra. Leaving by the back key or the back
 * button finishes with RESULT_CANCELED.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.listalladapterpackage.CityAdapter;
import com.example.jiyiqing.oaxisi.popwindowpackage.WarnPopWindow;
import com.example.jiyiqing.oaxisi.staticpackage.CharacterParser;
import com.example.jiyiqing.oaxisi.staticpackage.MyApplication;
import com.example.jiyiqing.oaxisi.staticpackage.PinyinComparator;
import com.example.jiyiqing.oaxisi.staticpackage.SideletterBar;
import com.example.jiyiqing.oaxisi.staticpackage.SortModel;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityActivity extends Activity {
    private UrLClient urlclient;
    private Json jsonGet = new Json();
    private LinearLayout searchcontent;
    private ImageView searchicon;
    private EditText searchTxt;
    private String intype;
    private Button backBtn;
    private SideletterBar cityletterbar;
    private String cityallstr;
    private ListView advicelist;
    private WarnPopWindow alertpop;
    /**
     * Raw entries from getCitylistJson; filledData copies them into new SortModel objects, so this
     * list is never shown or sorted itself.
     */
    private ArrayList<SortModel> list = new ArrayList<>();
    private CityAdapter cityAdapter;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Full sorted list behind the adapter while the search box is empty; row positions index into
     * it in that state.
     */
    private List<SortModel> SourceDateList;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    /**
     * 搜索出来的过滤后数据
     */
    List<SortModel> filterDateList;
    /**
     * The back key is handled on ACTION_DOWN only: it cancels, finishes and consumes the event.
     * The case then falls into default's break. Any other key, or a back-key ACTION_UP, goes to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Intent i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    CityActivity.this.setResult(RESULT_CANCELED, i);
                    finish();
                    result = true;
                }
            default:
                break;
        }
        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        MyApplication.addActivity(this);
        // onItemClick compares this with "edit"; any other value takes the branch that opens the
        // home screen.
        intype=getIntent().getStringExtra("intype");
        backBtn = (Button) findViewById(R.id.backBtn);
        StaticData.buttonnowscale(backBtn,128,88);
        backBtn.setOnClickListener(new backBtnOnClick());
        setUI();
    }
    private void setUI(){
        searchcontent = (LinearLayout) findViewById(R.id.searchcontent);
        searchicon = (ImageView) findViewById(R.id.searchicon);
        searchTxt = (EditText) findViewById(R.id.searchTxt);
        StaticData.linearlayoutnowscale(searchcontent,710,80);
        StaticData.imageviewnowscale(searchicon,36,36);
        // This must run before getCitylistJson below, which parses cityallstr. If the raw read
        // fails, cityallstr stays null.
        readFromRaw();
        advicelist = (ListView) findViewById(R.id.advicelist);
        cityletterbar = (SideletterBar) findViewById(R.id.cityletterbar);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        cityletterbar.setOnTouchingLetterChangedListener(new SideletterBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = cityAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    advicelist.setSelection(position);
                }
            }
        });
        searchTxt.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter key: hide the keyboard and drop focus from the search box
                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    searchTxt.clearFocus();
                    backBtn.setFocusable(true);
                    // Once the keyboard is closed, an empty box is given wrap-content width with
                    // weight 0; a box that still holds a query keeps its current layout.
                    if(searchTxt.getText().toString().trim().equals("")){
                        searchTxt.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));

                    }
                    // Every Enter event is consumed, both its down and up actions; other keys
                    // return false so the EditText still handles them.
                    return true;
                }
                return false;
            }
        });
        //根据输入框输入值的改变来过滤搜索
        searchTxt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
            }

        });
        // cityallstr is passed as readFromRaw left it. initmyattentionlist must run here because
        // the letter-bar and filter callbacks both use cityAdapter, which it creates.
        list = jsonGet.getCitylistJson(list, cityallstr);
        initmyattentionlist();
        advicelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With an empty query, positions map to SourceDateList, otherwise to
                // filterDateList. For example, a query leaving two matches makes position 1 the
                // second match. This holds only while the adapter shows the list filterData last
                // built for the current text.
                if(intype.equals("edit")){
                    Intent i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    CityActivity.this.setResult(RESULT_OK, i);
                    if(searchTxt.getText().toString().trim().equals("")){
                        i.putExtra("city",SourceDateList.get(position).getCity());
                        i.putExtra("province",SourceDateList.get(position).getProvince());
                    }else{
                        i.putExtra("city",filterDateList.get(position).getCity());
                        i.putExtra("province",filterDateList.get(position).getProvince());
                    }
                    finish();
                }else {
                    Intent i = new Intent(CityActivity.this,HomeMainAcitivity.class);
                    // If a HomeMainAcitivity is already in the task, CLEAR_TOP removes the
                    // activities above it instead of stacking a new one on top.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if(searchTxt.getText().toString().trim().equals("")){
                        i.putExtra("city",SourceDateList.get(position).getCity());
                        i.putExtra("province",SourceDateList.get(position).getProvince());
                        // Stores the chosen city under the "cityname" key; the edit branch stores
                        // nothing and only returns extras.
                        UrlVO.saveShareData("cityname", SourceDateList.get(position).getCity(), CityActivity.this);
                    }else{
                        i.putExtra("city",filterDateList.get(position).getCity());
                        i.putExtra("province",filterDateList.get(position).getProvince());
                        UrlVO.saveShareData("cityname", filterDateList.get(position).getCity(), CityActivity.this);
                    }
                    startActivity(i);
                    finish();
                }
            }
        });
    }
    //从raw中读取城市列表字符串
    private void readFromRaw(){
        try {
            // Any failure, such as an I/O error, is printed and swallowed, so cityallstr stays as
            // it was (null on first use).
            InputStream is=getResources().openRawResource(R.raw.cityandprovince);
            String text= readTextFromSDcard(is);
            cityallstr=text;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the whole stream line by line with InputStreamReader's default charset and appends
     * "\n" after every line. Input "a\nb" therefore yields "a\nb\n", always ending with a newline.
     */
    private String readTextFromSDcard(InputStream is) throws Exception
    {
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer("");
        String str;
        while((str=bufferedReader.readLine())!=null)
        {
            buffer.append(str);
            buffer.append("\n");
        }
        bufferedReader.close();
        return buffer.toString();
    }

    /**
     * The adapter is built from the already sorted list; filterData later swaps data through
     * updateListView instead of building a new adapter.
     */
    private void initmyattentionlist() {
        // 排序
        SourceDateList = filledData(list);
        Collections.sort(SourceDateList, pinyinComparator);
        cityAdapter = new CityAdapter(this,SourceDateList);
        advicelist.setAdapter(cityAdapter);
    }
    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(ArrayList<SortModel> data) {
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for (int i = 0; i < data.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setCity(data.get(i).getCity());
            sortModel.setProvince(data.get(i).getProvince());
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(data.get(i).getCity());
            if(pinyin.equals("")){
                sortModel.setSortLetters("#");
            }else {
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }
    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr){
        filterDateList = new ArrayList<>();
        if(TextUtils.isEmpty(filterStr)){
            filterDateList = SourceDateList;
        }else{
            filterDateList.clear();
            for(SortModel sortModel : SourceDateList){
                String name = sortModel.getCity();
                if(name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)){
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter shows whatever list is passed here, and onItemClick relies on that to pick
        // filterDateList or SourceDateList by position.
        cityAdapter.updateListView(filterDateList);
    }

    @Override
    protected void onDestroy() {
        // Replaces the content view with the empty layout before teardown, then calls System.gc(),
        // which the runtime is free to ignore.
        setContentView(R.layout.empty);
        System.gc();
        super.onDestroy();
    }


    /**
     * Same result as the back key: RESULT_CANCELED with no extras, then finish.
     */
    private class backBtnOnClick implements View.OnClickListener{
        public void onClick(View view) {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            CityActivity.this.setResult(RESULT_CANCELED, i);
            finish();
        }
    }

}
