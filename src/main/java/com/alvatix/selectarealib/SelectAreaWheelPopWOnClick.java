/*
 * Receives the chosen province, city and district ids and names, or a cancel.
 */
package com.alvatix.selectarealib;

public interface SelectAreaWheelPopWOnClick {
    void sureOnClick(int provinceId, int cityId, int regionId, String provinceName, String cityName,
            String regionName);

    void cancleOnClick();
}
