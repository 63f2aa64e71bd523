/*
 * Stand-in for the host application's command codes (com.ibm.ts.citi.common): the return code
 * and the extended code of a command, kept in the content bean.
 */
package com.ibm.ts.citi.common;

import com.ibm.ts.citi.model.DataBean;

public class CitiCommandCodes {

    public static final String RC_KEY = "_CMD_KEY_RC";
    public static final String EC_KEY = "_CMD_KEY_EC";

    private static final CitiCommandCodes INSTANCE = new CitiCommandCodes();

    public static CitiCommandCodes getInstance() {
        return INSTANCE;
    }

    public void setReturnCode(DataBean content, String code) {
        content.setValue(RC_KEY, 0, code);
    }

    public void setExtendedCode(DataBean content, String code) {
        content.setValue(EC_KEY, 0, code);
    }
}
