/*
 * Drives CityActivity through Robolectric in its two modes. In the mode reached from the home
 * screen, picking a city stores it under "cityname" and reopens HomeMainAcitivity. In "edit" mode
 * the screen lists every city in the raw cityandprovince resource, grouped by sort letter, filters
 * on typed text and hands the pick back as a result. Other tests cover the side letter bar's
 * scrolling and the CharacterParser and PinyinComparator helpers the list is built with. Login,
 * the stub server and launching come from AppTestBase; home-screen checks reuse HomeDataTest's
 * helpers.
 */
package com.example.jiyiqing.oaxisi;

import static com.example.jiyiqing.oaxisi.HomeDataTest.rows;
import static com.example.jiyiqing.oaxisi.HomeDataTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.jiyiqing.oaxisi.activitypackage.CityActivity;
import com.example.jiyiqing.oaxisi.activitypackage.HomeMainAcitivity;
import com.example.jiyiqing.oaxisi.staticpackage.CharacterParser;
import com.example.jiyiqing.oaxisi.staticpackage.PinyinComparator;
import com.example.jiyiqing.oaxisi.staticpackage.SortModel;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CityTest extends AppTestBase {

    /**
     * The "intype" extra picks the mode; the home-screen mode is reached through home's click
     * instead of this helper.
     */
    private static CityActivity city(String intype) {
        return launch(CityActivity.class, new Intent(RuntimeEnvironment.getApplication(), CityActivity.class).putExtra("intype", intype));
    }

    /**
     * Reads the adapter's items, not the laid-out rows, so the result holds every entry the
     * current filter keeps, including ones that are off screen.
     */
    private static List<SortModel> shown(Activity city) {
        ListAdapter adapter = ((ListView) city.findViewById(R.id.advicelist)).getAdapter();
        List<SortModel> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add((SortModel) adapter.getItem(i));
        }
        return out;
    }

    /**
     * Returns null when no entry has that name, which would show up as "null" inside the joined
     * string asserted below.
     */
    private static String letterOf(List<SortModel> cities, String name) {
        for (SortModel model : cities) {
            if (model.getCity().equals(name)) {
                return model.getSortLetters();
            }
        }
        return null;
    }

    @Test
    public void pickingACityInChangeModeReopensHomeWithThatCity() throws Exception {
        login();
        HomeMainAcitivity home = HomeDataTest.home(null);
        home.findViewById(R.id.cityNameText).performClick();
        // next fails unless home's click started CityActivity, then launches it with home's own
        // intent and extras.
        CityActivity city = next(home, CityActivity.class);
        ((EditText) city.findViewById(R.id.searchTxt)).setText("hangzhou");
        // setText runs the filter at once, so the first adapter item can be checked without
        // waiting.
        ListView list = city.findViewById(R.id.advicelist);
        assertEquals("杭州市", ((SortModel) list.getAdapter().getItem(0)).getCity());
        // In this mode a click saves the city, starts home again and finishes, as the next three
        // assertions check.
        shadowOf(list).performItemClick(0);
        assertEquals("杭州市", UrlVO.getShareData("cityname", app));
        Intent again = shadowOf(city).getNextStartedActivity();
        assertEquals(HomeMainAcitivity.class.getName(), again.getComponent().getClassName());
        assertTrue(city.isFinishing());

        // The new home screen shows the stored city, and its air grid holds the stub server's
        // readings for that city.
        home = HomeDataTest.home(again);
        assertEquals("杭州市", text(home, R.id.cityNameText));
        assertEquals("温度 27, 湿度 72, PM2.5 44, PM10 67, AQI 61",
                rows(home.findViewById(R.id.cityairGrid), R.id.cityairtitleTxt, R.id.cityairTxt));
    }

    @Test
    public void editModeListsEveryCityByLetterFiltersAndReturnsThePick() throws Exception {
        // Builds the expected names from the resource: an array of provinces, each with a "city"
        // array. The "\\A" delimiter makes Scanner read the whole stream as one token.
        List<String> all = new ArrayList<>();
        try (InputStream in = app.getResources().openRawResource(R.raw.cityandprovince)) {
            JSONArray provinces = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < provinces.length(); i++) {
                JSONArray cities = provinces.getJSONObject(i).getJSONArray("city");
                for (int j = 0; j < cities.length(); j++) {
                    all.add(cities.getString(j));
                }
            }
        }
        CityActivity city = city("edit");
        ListView list = city.findViewById(R.id.advicelist);
        List<SortModel> shown = shown(city);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < shown.size(); i++) {
            names.add(shown.get(i).getCity());
            // Each sort letter must be no smaller than the one before; i == 0 skips the first
            // entry.
            assertTrue(i == 0 || shown.get(i - 1).getSortLetters().compareTo(shown.get(i).getSortLetters()) <= 0);
        }
        // Sorting both lists makes order irrelevant, while a missing or repeated city still fails
        // the check.
        Collections.sort(all);
        Collections.sort(names);
        assertEquals(all, names);
        assertEquals("A B C C X", letterOf(shown, "鞍山市") + " " + letterOf(shown, "北京市") + " "
                + letterOf(shown, "长沙市") + " " + letterOf(shown, "重庆市") + " " + letterOf(shown, "厦门市"));
        // A null convertView builds fresh rows. The first row of a letter group shows its letter,
        // and the next row, also under A here, hides it.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("A", text(first, R.id.catalog));
        assertEquals(View.GONE, second.findViewById(R.id.catalog).getVisibility());

        EditText search = city.findViewById(R.id.searchTxt);
        // Typing one prefix at a time refilters at each step, as keystrokes would; after "hang"
        // one city is left.
        for (String typed : new String[]{"h", "ha", "han", "hang"}) {
            search.setText(typed);
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("杭州市", ((SortModel) list.getAdapter().getItem(0)).getCity());
        search.setText("");
        // Clearing the text brings back the full list.
        assertEquals(all.size(), list.getAdapter().getCount());
        // The filter also matches a Chinese character inside names. Both counts must equal the
        // number of names that contain it, so nothing else gets through.
        search.setText("州");
        long withZhou = all.stream().filter(name -> name.contains("州")).count();
        assertEquals(withZhou, shown(city).stream().filter(model -> model.getCity().contains("州")).count());
        assertEquals(withZhou, list.getAdapter().getCount());

        search.setText("杭州");
        // In edit mode a click sets RESULT_OK with province and city extras and finishes, instead
        // of starting home.
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        assertEquals("浙江省 杭州市", shadowOf(city).getResultIntent().getStringExtra("province") + " "
                + shadowOf(city).getResultIntent().getStringExtra("city"));
        assertTrue(city.isFinishing());
    }

    @Test
    public void sideLetterBarJumpsToTheFirstCityOfTheTouchedLetter() {
        CityActivity city = city("edit");
        View bar = city.findViewById(R.id.cityletterbar);
        ListView list = city.findViewById(R.id.advicelist);
        List<SortModel> shown = shown(city);
        // touch computes y from the height, so the bar must already be laid out.
        assertTrue(bar.getHeight() > 0);
        touch(bar, MotionEvent.ACTION_DOWN, 'H');
        assertEquals(firstOf(shown, "H"), list.getFirstVisiblePosition());
        touch(bar, MotionEvent.ACTION_MOVE, 'M');
        assertEquals(firstOf(shown, "M"), list.getFirstVisiblePosition());
        // Touching letters that have no city leaves the list at the M position.
        touch(bar, MotionEvent.ACTION_MOVE, 'I');
        touch(bar, MotionEvent.ACTION_UP, 'I');
        touch(bar, MotionEvent.ACTION_DOWN, '#');
        assertEquals(firstOf(shown, "M"), list.getFirstVisiblePosition());
        touch(bar, MotionEvent.ACTION_DOWN, 'A');
        // A is the first group, so touching it scrolls to the top.
        assertEquals(0, list.getFirstVisiblePosition());
    }

    private static int firstOf(List<SortModel> shown, String letter) {
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getSortLetters().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    private static void touch(View bar, int action, char letter) {
        // The bar is split into 27 equal slots, with A–Z as 0–25 and '#' as 26, and y is the
        // middle of a slot. With a height of 540, each slot is 20, so 'H' (index 7) gives y = 7.5
        // × 20 = 150.
        int index = letter == '#' ? 26 : letter - 'A';
        float y = (index + 0.5f) * bar.getHeight() / 27f;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, y, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
        // Idling runs the scroll work posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinyinKeepsOtherCharactersAndSortsHashLast() {
        // Each Chinese character becomes its pinyin, and other characters, such as those in "A1
        // x", stay as they are.
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("shanghaishi lvliangshi chengdushi kashidiqu naqushi A1 x",
                parser.getSelling("上海市") + " " + parser.getSelling("吕梁市") + " " + parser.getSelling("成都市") + " "
                        + parser.getSelling("喀什地区") + " " + parser.getSelling("那曲市") + " " + parser.getSelling("A1 x"));
        List<SortModel> models = new ArrayList<>();
        // The comparator orders letters alphabetically and puts "#" after all of them; two "#"
        // entries check that ties stay last.
        for (String letter : new String[]{"#", "Z", "A", "#", "C"}) {
            SortModel model = new SortModel();
            model.setSortLetters(letter);
            models.add(model);
        }
        Collections.sort(models, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (SortModel model : models) {
            order.append(model.getSortLetters());
        }
        assertEquals("ACZ##", order.toString());
    }
}
