/*
 * The otherCfg part of the config answer. When recommendSwitch is missing, Gson leaves it at 0.
 */
package com.app.model;

public class OtherCfg {
    private String lbsFlag;
    private int recommendSwitch;

    public String getLbsFlag() {
        return lbsFlag;
    }

    public int getRecommendSwitch() {
        return recommendSwitch;
    }
}
