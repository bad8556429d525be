/*
 * Small replacement of com.yang.picker's CityPickerDialog (own code, written from its callers): three
 * NumberPickers for province, city and county, starting at the given defaults (matched by areaId),
 * and a 确定 button that hands the chosen ones to the listener. Picking another province or city
 * refreshes the pickers below it. A level with no entries shows one blank row and picks null.
 */
package com.yang.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.yang.picker.address.City;
import com.yang.picker.address.County;
import com.yang.picker.address.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * Each picker's value is an index into the list one level down: getProvince, getCity and getCounty
 * read the values in turn. setNames resets a picker's range to the new names with value 0, so a
 * refresh lands on the first entry. The constructor fills and presets the levels top-down, because
 * each list comes from the level above, and only then attaches the change listeners. A default
 * that matches no areaId leaves index 0, and if several match, the last one wins.
 */
public class CityPickerDialog extends Dialog {

    public interface onCityPickedListener {
        void onPicked(Province selectProvince, City selectCity, County selectCounty);
    }

    private List<Province> mProvinces;
    private NumberPicker mProvincePicker;
    private NumberPicker mCityPicker;
    private NumberPicker mCountyPicker;

    public CityPickerDialog(Context context, List<Province> provinces, Province defaultProvince,
                            City defaultCity, County defaultCounty, final onCityPickedListener listener) {
        super(context);
        mProvinces = provinces;
        setTitle("请选择省市区");

        mProvincePicker = new NumberPicker(context);
        mCityPicker = new NumberPicker(context);
        mCountyPicker = new NumberPicker(context);
        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.addView(mProvincePicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        pickers.addView(mCityPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        pickers.addView(mCountyPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPicked(getProvince(), getCity(), getCounty());
                dismiss();
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pickers);
        root.addView(ok);
        setContentView(root);

        List<String> names = new ArrayList<String>();
        for (Province province : mProvinces) {
            names.add(province.getAreaName());
        }
        setNames(mProvincePicker, names);
        for (int i = 0; i < mProvinces.size(); i++) {
            if (defaultProvince != null && mProvinces.get(i).getAreaId().equals(defaultProvince.getAreaId())) {
                mProvincePicker.setValue(i);
            }
        }
        showCities();
        if (getProvince() != null) {
            List<City> cities = getProvince().getCities();
            for (int i = 0; i < cities.size(); i++) {
                if (defaultCity != null && cities.get(i).getAreaId().equals(defaultCity.getAreaId())) {
                    mCityPicker.setValue(i);
                }
            }
        }
        showCounties();
        if (getCity() != null) {
            List<County> counties = getCity().getCounties();
            for (int i = 0; i < counties.size(); i++) {
                if (defaultCounty != null && counties.get(i).getAreaId().equals(defaultCounty.getAreaId())) {
                    mCountyPicker.setValue(i);
                }
            }
        }

        mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities();
                showCounties();
            }
        });
        mCityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCounties();
            }
        });
    }

    private Province getProvince() {
        return mProvinces.isEmpty() ? null : mProvinces.get(mProvincePicker.getValue());
    }

    private City getCity() {
        Province province = getProvince();
        if (province == null || province.getCities().isEmpty()) {
            return null;
        }
        return province.getCities().get(mCityPicker.getValue());
    }

    private County getCounty() {
        City city = getCity();
        if (city == null || city.getCounties().isEmpty()) {
            return null;
        }
        return city.getCounties().get(mCountyPicker.getValue());
    }

    private void showCities() {
        List<String> names = new ArrayList<String>();
        if (getProvince() != null) {
            for (City city : getProvince().getCities()) {
                names.add(city.getAreaName());
            }
        }
        setNames(mCityPicker, names);
    }

    private void showCounties() {
        List<String> names = new ArrayList<String>();
        if (getCity() != null) {
            for (County county : getCity().getCounties()) {
                names.add(county.getAreaName());
            }
        }
        setNames(mCountyPicker, names);
    }

    /**
     * Shows the names from the first one on; none shows one blank row.
     */
    private static void setNames(NumberPicker picker, List<String> names) {
        if (names.isEmpty()) {
            names.add("");
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.size() - 1);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
        picker.setDisplayedValues(names.toArray(new String[names.size()]));
    }
}
