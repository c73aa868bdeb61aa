/*
 * Wraps the Android telephony carrier table. addAPN builds a row from the caller's name, APN and
 * credentials plus the SIM operator code, inserts it through the ContentResolver, and reads an id
 * back from the new row. setAPN writes an id into the preferred-APN entry. The two methods share
 * only the Context passed to the constructor.
 */
package com.cylalix.smartpos.tysmartposapi.modules.pos.inner;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * apn的操作
 */

public class APN {

    /**
     * Carrier table URI that addAPN inserts new rows into.
     */
    public static final Uri APN_URI = Uri.parse("content://telephony/carriers");
    /**
     * Preferred-APN URI; setAPN updates it with no selection arguments.
     */
    public static final Uri CURRENT_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    private final Context mContext;


    /**
     * constructor
     *
     * @param context your context.
     */
    public APN(Context context) {
        this.mContext = context;
    }

    /**
     * get SIM operator
     *
     * @return simInFo
     */
    private String getSIMInfo() {
        // The operator code comes from TelephonyManager and is the MCC plus MNC digits; it can be
        // empty when no SIM is ready.
        TelephonyManager iPhoneManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        return iPhoneManager.getSimOperator();
    }

    /**
     * add APN
     *
     * @param name     APN的名字如CMNET
     * @param apn      APN（例如：cmnet，uniwap）
     * @param userName APN的用户名
     * @param password APN的密码
     * @return APN的_Id
     */
    public int addAPN(String name, String apn, String userName, String password) {
        Cursor c = null;
        int id = -1;
        // Returning -1 before any write when the operator code is null or empty keeps the
        // substring calls below from running on an empty string.
        String NUMERIC = getSIMInfo();
        if (TextUtils.isEmpty(NUMERIC)) {
            return -1;
        }
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("", apn);
        values.put("type", "default");
        values.put("numeric", NUMERIC);
        // The code is split after three digits; for an operator code "12345" this gives "123" here
        // and "45" on the next line.
        values.put("", NUMERIC.substring(0, 3));
        values.put("", NUMERIC.substring(3));
        values.put("proxy", "");
        values.put("port", "");
        values.put("mmsproxy", "");
        values.put("mmsport", "");
        values.put("user", userName);
        values.put("server", "");
        values.put("password", password);
        values.put("", "");
        // insert returns the new row's URI, or null when nothing was inserted; on null, id stays
        // -1 and the cursor stays null, so the close below is skipped.
        Uri newRow = resolver.insert(APN_URI, values);
        if (newRow != null) {
            c = resolver.query(newRow, null, null, null, null);
            int idIndex = c.getColumnIndex("");
            c.moveToFirst();
            // The id is read from the first row as a short and widened to int.
            id = c.getShort(idIndex);
        }
        if (c != null) {
            c.close();
        }
        return id;
    }


    /**
     * 设置当前使用的APN
     *
     * @param id the _id
     */
    public void setAPN(int id) {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("", id);
        // Passing null selection and arguments applies the update to the preferred-APN URI as a
        // whole.
        resolver.update(CURRENT_APN_URI, values, null, null);
    }

}
