// Stands in for AndroidPicker's County entity: a county/district by name.
package cn.qqtheme.framework.entity;

public class County {
    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
