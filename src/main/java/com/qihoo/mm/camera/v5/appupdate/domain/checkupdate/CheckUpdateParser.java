/*
 * Caches a check-update reply, then converts its JSON into a CheckUpdateRespondBean. Invalid JSON,
 * or a Result of non-upgrade, produces the short non-upgrade bean. Otherwise each field is read
 * with opt getters, so a missing key becomes an empty string, 0 or the enum default.
 */
package com.qihoo.mm.camera.v5.appupdate.domain.checkupdate;

import com.qihoo.mm.camera.v5.appupdate.api.ResponseParser;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateParser implements ResponseParser<CheckUpdateRespondBean> {

    @Override
    public CheckUpdateRespondBean parse(String responseInfo) {

        return parseCheckUpdate(responseInfo);
    }

    public CheckUpdateRespondBean parseCheckUpdate(String checkUpdateJson){

        // The raw text and the save time are stored before parsing, so even a reply that fails to
        // parse replaces the cached copy.
        SharedPrefs.putString(AppContextHolder.getContext(), "app_update_notify_info_json", checkUpdateJson);
        SharedPrefs.putLong(AppContextHolder.getContext(), "app_update_notify_info_save_teime", new Date().getTime());

        JSONObject jsonObject ;
        try {
            jsonObject = new JSONObject(checkUpdateJson);
        } catch (JSONException e) {
            return new CheckUpdateRespondBean("non-upgrade");
        }

        String Result =  jsonObject.optString("Result");
        // Result is compared exactly. Any other value, including the empty string that a missing
        // key yields, goes on to the full parse.
        if(Result.equals("non-upgrade")){
            return new CheckUpdateRespondBean(Result);
        }

        String Appid = jsonObject.optString("Appid");
        String Up_Vercode = jsonObject.optString("Up_Vercode");
        String Download_url = jsonObject.optString("Download_url");
        String Md5 = jsonObject.optString("Md5");
        String Up_type = jsonObject.optString("Up_type");
        UpdateType upType = UpdateType.enumWithCode(Up_type);

        String Up_flag = jsonObject.optString("Up_flag");
        UpdateFlag upFlag = UpdateFlag.enumWithCode(Up_flag);

        int Up_day = jsonObject.optInt("Up_day");
        int Up_freq = jsonObject.optInt("Up_freq");
        String Description = jsonObject.optString("Description");
        String Size = jsonObject.optString("Size");
        String Up_ver = jsonObject.optString("Up_ver");
        int Up_net = jsonObject.optInt("Up_net");
        // Up_net is a bit mask: bit 0 is 2G, bit 1 is 3G, bit 2 is 4G, bit 3 is Wi-Fi and bit 4 is
        // unknown. For example, 12 (binary 01100) sets only 4G and Wi-Fi, and a missing key (0)
        // sets none.
        boolean show2G = (Up_net & (1)) > 0 ;
        boolean show3G = (Up_net & (1 << 1)) > 0 ;
        boolean show4G = (Up_net & (1 << 2)) > 0 ;
        boolean showWifi = (Up_net & (1 << 3)) > 0 ;
        boolean showUnKnow = (Up_net & (1 << 4)) > 0;


        CheckUpdateRespondBean checkUpdateRespondBean = new CheckUpdateRespondBean(
                Result, Appid, Up_Vercode, Download_url,
                Md5, upType, upFlag, Up_day,
                Up_freq, Description, Size, Up_ver,
                show2G, show3G, show4G,
                showWifi, showUnKnow);

        return checkUpdateRespondBean;
    }
}
