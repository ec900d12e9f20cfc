/*
 * The parsed config answer. otherCfg is null when the JSON has no such field.
 */
package com.app.model.response;

import com.app.model.OtherCfg;

public class GetConfigInfoResponse {
    private OtherCfg otherCfg;

    public OtherCfg getOtherCfg() {
        return otherCfg;
    }
}
