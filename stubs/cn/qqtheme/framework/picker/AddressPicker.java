// Stands in for AndroidPicker's AddressPicker: province / city / county wheels over the given data; county wheel optional.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

public class AddressPicker extends WheelDialog {
    public interface OnAddressPickListener {
        /** county is null when the county wheel is hidden or the city has none. */
        void onAddressPicked(Province province, City city, County county);
    }

    private final List<Province> provinces;
    private boolean hideCounty;
    private String selProvince, selCity, selCounty;
    private OnAddressPickListener listener;
    private NumberPicker pWheel, cWheel, tWheel;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setHideCounty(boolean hide) {
        hideCounty = hide;
    }

    /** Preselects by name; a name matches when either one starts with the other ("北京" / "北京市"). */
    public void setSelectedItem(String province, String city, String county) {
        selProvince = province;
        selCity = city;
        selCounty = county;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    @Override
    View makeWheels() {
        LinearLayout row = row();
        pWheel = wheel(row);
        cWheel = wheel(row);
        tWheel = wheel(row);
        if (hideCounty) tWheel.setVisibility(View.GONE);
        fill(pWheel, names(provinces), selProvince);
        fillCities(true);
        pWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(false);
            }
        });
        cWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCounties(false);
            }
        });
        return row;
    }

    private void fillCities(boolean first) {
        Province p = at(provinces, pWheel);
        fill(cWheel, names(p != null ? p.getCities() : null), first ? selCity : null);
        fillCounties(first);
    }

    private void fillCounties(boolean first) {
        City c = at(cities(), cWheel);
        fill(tWheel, names(c != null ? c.getCounties() : null), first ? selCounty : null);
    }

    private List<City> cities() {
        Province p = at(provinces, pWheel);
        return p != null ? p.getCities() : null;
    }

    private static <T> T at(List<T> list, NumberPicker wheel) {
        return list != null && wheel.getValue() < list.size() ? list.get(wheel.getValue()) : null;
    }

    private static String[] names(List<?> list) {
        int n = list != null ? list.size() : 0;
        String[] out = new String[n];
        for (int i = 0; i < n; i++) {
            Object o = list.get(i);
            out[i] = o instanceof Province ? ((Province) o).getAreaName()
                    : o instanceof City ? ((City) o).getAreaName() : ((County) o).getAreaName();
        }
        return out;
    }

    private static void fill(NumberPicker wheel, String[] names, String select) {
        range(wheel, 0, Math.max(0, names.length - 1), names.length > 0 ? names : new String[]{""});
        wheel.setValue(0);
        for (int i = 0; select != null && i < names.length; i++) {
            if (names[i] != null && (names[i].startsWith(select) || select.startsWith(names[i]))) {
                wheel.setValue(i);
                break;
            }
        }
    }

    @Override
    void onConfirm() {
        if (listener == null) return;
        Province p = at(provinces, pWheel);
        City c = at(cities(), cWheel);
        County t = hideCounty || c == null ? null : at(c.getCounties(), tWheel);
        listener.onAddressPicked(p, c, t);
    }
}
