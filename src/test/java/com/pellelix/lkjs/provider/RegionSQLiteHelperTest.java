/*
 * Tests RegionSQLiteHelper. queryAllName joins the names along a county code's province, city and
 * county, and queryAll builds the province, city and county tree, which tree() turns into text.
 * The app's address.txt asset, parsed with Gson, must give exactly the same text, so the picker's
 * codes can be named through the table.
 */
package com.pellelix.lkjs.provider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yang.picker.address.City;
import com.yang.picker.address.County;
import com.yang.picker.address.Province;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RegionSQLiteHelperTest {

    /** Each province as "code name: city code name [county code name, ...]; ..." */
    private static String tree(List<Province> provinces) {
        // Every county is followed by a comma, including the last, and every city ends with "];".
        // For example, a province with one city and one county gives "110000 北京市: 110100 北京市市辖区
        // [110101 东城区,];" and then a newline.
        StringBuilder sb = new StringBuilder();
        for (Province p : provinces) {
            sb.append(p.getAreaId()).append(' ').append(p.getAreaName()).append(':');
            for (City c : p.getCities()) {
                sb.append(' ').append(c.getAreaId()).append(' ').append(c.getAreaName()).append(" [");
                for (County d : c.getCounties()) {
                    sb.append(d.getAreaId()).append(' ').append(d.getAreaName()).append(',');
                }
                sb.append("];");
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    @Test
    public void nameWalkAndTreeQueries() throws Exception {
        RegionSQLiteHelper db = new RegionSQLiteHelper(RuntimeEnvironment.getApplication());
        // The names are joined with no separator, from the province down to the county.
        assertEquals("广东省深圳市南山区", db.queryAllName("440305"));
        // Here the city's own name begins with the province's name, so "北京市" appears twice in the
        // result.
        assertEquals("北京市北京市市辖区东城区", db.queryAllName("110101"));

        // queryAll must return exactly these two provinces, their cities and counties, in this
        // order.
        String expected = "110000 北京市: 110100 北京市市辖区 [110101 东城区,110108 海淀区,];\n"
                + "440000 广东省: 440100 广州市 [440104 越秀区,440106 天河区,]; 440300 深圳市 [440304 福田区,440305 南山区,];\n";
        assertEquals(expected, tree(db.queryAll()));
        // the picker reads address.txt; the codes it hands back are named through the table
        ArrayList<Province> asset = new Gson().fromJson(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("address.txt"), "UTF-8"),
                new TypeToken<ArrayList<Province>>() {}.getType());
        // The asset's tree must match the table's exactly, codes and names alike.
        assertEquals(expected, tree(asset));
    }
}
