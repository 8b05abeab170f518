/*
 * Turns server JSON text into app entities in two stages. getHttpResponseInfo, or AppLoginResult
 * for login, parses the envelope of error_code, message and a payload. The list parsers then take
 * that payload object, fill the caller's list with one entity per element, and return the element
 * count. Every key is optional, and a missing key leaves that field at its default. Parse failures
 * are swallowed and reported as null or 0, entries added before a failure stay in the list,
 * timestamps become display strings through TimeUtil, and colour strings become ints through
 * Color.parseColor.
 */
package com.belnovex.volunteer.util;

import android.graphics.Color;
import android.util.Log;

import com.belnovex.volunteer.entity.ActItemInfo;
import com.belnovex.volunteer.entity.ActTempletItemInfo;
import com.belnovex.volunteer.entity.ExchangeInfo;
import com.belnovex.volunteer.entity.HttpResponseInfo;
import com.belnovex.volunteer.entity.MyAppraiseInfo;
import com.belnovex.volunteer.entity.PointsInfo;
import com.belnovex.volunteer.entity.WaresInfo;
import com.belnovex.volunteer.entity.WaresItemInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Returns null for empty text (including the literal "null") or unparsable JSON. Otherwise the
     * info's data is the raw payload value (a JSONObject, a JSONArray or a plain value), left for
     * the list parsers to cast.
     */
    public static HttpResponseInfo getHttpResponseInfo(String jsonStr) {
        if (!StringUtil.isEmpty(jsonStr)) {
            try {
                JSONObject obj = new JSONObject(jsonStr);
                Log.d("tag", obj.toString());

                HttpResponseInfo info = new HttpResponseInfo();

                // Each key is read only if present, so an envelope without error_code leaves the
                // code unset rather than failing.
                if (obj.has("error_code")) {
                    info.setCode(obj.getString("error_code"));
                }

                if (obj.has("message")) {
                    info.setMsg(obj.getString("message"));
                }

                if (obj.has("data")) {
                    info.setData(obj.get("data"));
                }

                return info;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Same envelope handling as getHttpResponseInfo, except that the login token, not a data key,
     * fills the data slot and nothing is logged.
     */
    public static HttpResponseInfo AppLoginResult(String jsonStr) {

        if (!StringUtil.isEmpty(jsonStr)) {
            try {
                JSONObject obj = new JSONObject(jsonStr);

                HttpResponseInfo info = new HttpResponseInfo();

                if (obj.has("error_code")) {
                    info.setCode(obj.getString("error_code"));
                }

                if (obj.has("message")) {
                    info.setMsg(obj.getString("message"));
                }

                if (obj.has("token")) {
                    info.setData(obj.get("token"));
                }

                return info;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Expects the payload to be a JSONArray. One bad element aborts the rest and returns 0; for
     * example, three entries with a non-numeric time in the third add two PointsInfo and still
     * return 0.
     */
    public static int pointsInfoResult(List<Object> list, Object data) {
        try {
            // A JSONObject payload fails this cast and returns 0 with nothing added.
            JSONArray json_arr = (JSONArray) data;
            int length = json_arr.length();
            for (int i = 0; i < length; i++) {
                JSONObject json_obj = json_arr.getJSONObject(i);
                PointsInfo pi = new PointsInfo();
                if (json_obj.has("get_point")) {
                    pi.setgPoint(json_obj.getString("get_point"));
                }

                if (json_obj.has("comment")) {
                    pi.setComment(json_obj.getString("comment"));
                }

                if (json_obj.has("time")) {
                    // Uses TimeUtil.getTimeToDate, a different formatter from the getTimeString
                    // used by the other parsers.
                    pi.setTime(TimeUtil.getTimeToDate(json_obj.getLong("time")));
                }

                if (json_obj.has("point")) {
                    pi.setPoint(json_obj.getString("point"));
                }

                if (json_obj.has("units")) {
                    pi.setUnits(json_obj.getString("units"));
                }
                // Added only after all present keys parsed, so a half-filled PointsInfo is never
                // kept.
                list.add(pi);
            }

            // An empty array also returns 0, so the count alone does not separate failure from no
            // records.
            return length;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Expects a JSONObject whose content_arr holds the records; without that key, or with another
     * payload type, it returns 0.
     */
    public static int exchangeResult(List<Object> list, Object data) {
        try {
            JSONObject jsonObj = (JSONObject) data;
            if (jsonObj.has("content_arr")) {
                JSONArray jsons = jsonObj.getJSONArray("content_arr");
                int length = jsons.length();
                for (int i = 0; i < length; i++) {
                    // Per-element try, so one broken entry is skipped and the loop goes on to the
                    // next.
                    try {
                        ExchangeInfo ex = new ExchangeInfo();
                        JSONObject json_obj = jsons.getJSONObject(i);

                        if (json_obj.has("shop_id")) {
                            ex.setShop_id(json_obj.getInt("shop_id"));
                        }

                        if (json_obj.has("exchange_time")) {
                            ex.setExchange_time(TimeUtil.getTimeString(json_obj.getLong("exchange_time")));
                        }

                        if (json_obj.has("item_name")) {
                            ex.setName(json_obj.getString("item_name"));
                        }

                        if (json_obj.has("exchange_type")) {
                            ex.setExchange_type(json_obj.getInt("exchange_type"));
                        }

                        if (json_obj.has("has_fetch")) {
                            ex.setHas_fetch(json_obj.getInt("has_fetch"));
                        }

                        if (json_obj.has("item_img")) {
                            ex.setIconPath(json_obj.getString("item_img"));
                        }
                        // Reached only if every present key parsed, so a failing entry is not
                        // added.
                        list.add(ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // length counts skipped entries too; for example, five entries with one broken add
                // four ExchangeInfo yet return 5.
                return length;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Like pointsInfoResult, the payload is a bare JSONArray, but failures are caught per element,
     * so the return is the array length even when some entries were skipped.
     */
    public static int myAppraiseInfoResult(List<Object> list, Object data) {
        try {
            JSONArray json_arr = (JSONArray) data;
            int length = json_arr.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject jsonobj = json_arr.getJSONObject(i);
                    MyAppraiseInfo mai = new MyAppraiseInfo();

                    if (jsonobj.has("act_id")) {
                        mai.setAct_id(jsonobj.getInt("act_id"));
                    }

                    if (jsonobj.has("act_name")) {
                        mai.setAct_name(jsonobj.getString("act_name"));
                    }

                    // The server's star rating goes into the score field.
                    if (jsonobj.has("star")) {
                        mai.setScore(jsonobj.getInt("star"));
                    }

                    if (jsonobj.has("comment")) {
                        mai.setComment(jsonobj.getString("comment"));
                    }

                    list.add(mai);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return length;
        } catch (Exception e) {
        }
        return 0;
    }


    /**
     * No per-element try here: one bad entry, such as a colour string that Color.parseColor
     * rejects, stops the loop and returns 0, while earlier ActItemInfo stay in the list.
     */
    public static int ActResult(List<ActItemInfo> list, Object data) {
        try {
            JSONObject jsonobj = (JSONObject) data;
            if(jsonobj.has("content_arr")){
                JSONArray jsons = jsonobj.getJSONArray("content_arr");
                int length = jsons.length();
                for (int i = 0; i < length; i++) {
                    ActItemInfo ai = new ActItemInfo();
                    JSONObject json_obj = jsons.getJSONObject(i);
                    if (json_obj.has("act_id")){
                        ai.setAct_id(json_obj.getInt("act_id"));
                    }
                    if (json_obj.has("act_name")){
                        ai.setAct_name(json_obj.getString("act_name"));
                    }
                    if (json_obj.has("act_type_desc")){
                        ai.setAct_type_desc(json_obj.getString("act_type_desc"));
                    }
                    if (json_obj.has("act_type_color")){
                        // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
                        // IllegalArgumentException otherwise.
                        ai.setAct_type_color(Color.parseColor(json_obj.getString("act_type_color")));
                    }
                    if (json_obj.has("createdName")){
                        ai.setCreatedName(json_obj.getString("createdName"));
                    }
                    if (json_obj.has("act_score")){
                        ai.setAct_score(json_obj.getString("act_score"));
                    }
                    if (json_obj.has("act_begin_time")){
                        // act_begin_time must be numeric; otherwise getLong throws and ends the
                        // loop.
                        ai.setAct_begin_time(TimeUtil.getTimeString(json_obj.getLong("act_begin_time")));
                    }
                    if (json_obj.has("act_active")){
                        ai.setAct_active(json_obj.getInt("act_active"));
                    }
                    if (json_obj.has("recommend")){
                        ai.setRecommend(json_obj.getInt("recommend"));
                    }
                    list.add(ai);
                }
                // Returned only when the loop finishes; an exception jumps to the return 0 below.
                return length;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }



    /**
     * Builds WaresInfo objects, stored through their WaresItemInfo type, with the same
     * all-or-nothing failure rule as ActResult.
     */
    public static int WaresListResult(List<WaresItemInfo> list, Object data) {
        try {
            JSONObject jsonobj = (JSONObject) data;
            if(jsonobj.has("content_arr")){
                JSONArray jsons = jsonobj.getJSONArray("content_arr");
                Log.d("tag",jsons.toString());
                int length = jsons.length();
                for (int i = 0; i < length; i++) {
                    WaresItemInfo wi=new WaresInfo();
                    JSONObject json_obj=jsons.getJSONObject(i);
                    // Server keys map to differently named fields: id to wareId, require_score to
                    // warePoint and location to wareAddress.
                    if(json_obj.has("id")){
                        wi.setWareId(json_obj.getInt("id"));
                    }
                    if(json_obj.has("item_name")){
                        wi.setWareName(json_obj.getString("item_name"));
                    }
                    if(json_obj.has("item_img")){
                        wi.setIconPath(json_obj.getString("item_img"));
                    }
                    if(json_obj.has("require_score")){
                        wi.setWarePoint(json_obj.getInt("require_score"));
                    }
                    if(json_obj.has("location")){
                        wi.setWareAddress(json_obj.getString("location"));
                    }
                    list.add(wi);
                }
                return length;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Template records from content_arr, with the same abort-on-first-error rule as ActResult, so
     * a bad tpl_type_color or a non-numeric tpl_created ends the loop with 0.
     */
    public static int actTempleListResult(List<ActTempletItemInfo> list, Object data) {
        try {
            JSONObject jsonObj = (JSONObject) data;
            if(jsonObj.has("content_arr")){
                JSONArray jsons = jsonObj.getJSONArray("content_arr");
                int length = jsons.length();
                for (int i = 0; i < length; i++) {
                    ActTempletItemInfo ati = new ActTempletItemInfo();
                    JSONObject json_obj = jsons.getJSONObject(i);
                    if(json_obj.has("tpl_id")){
                        ati.setTpl_id(json_obj.getInt("tpl_id"));
                    }
                    if(json_obj.has("tpl_name")){
                        ati.setTpl_name(json_obj.getString("tpl_name"));
                    }
                    if(json_obj.has("tpl_type_name")){
                        ati.setTpl_type_name(json_obj.getString("tpl_type_name"));
                    }
                    if(json_obj.has("tpl_type_color")){
                        // Parsed to an int colour the same way as act_type_color in ActResult.
                        ati.setTpl_type_color(Color.parseColor(json_obj.getString("tpl_type_color")));
                    }
                    if(json_obj.has("tpl_category")){
                        ati.setTpl_category(json_obj.getInt("tpl_category"));
                    }
                    if(json_obj.has("tpl_frequency_type")){
                        ati.setTpl_frequency_type(json_obj.getInt("tpl_frequency_type"));
                    }
                    if(json_obj.has("tpl_frequency")){
                        ati.setTpl_frequency(json_obj.getString("tpl_frequency"));
                    }
                    if(json_obj.has("tpl_duration")){
                        ati.setTpl_duration(json_obj.getInt("tpl_duration"));
                    }
                    if(json_obj.has("tpl_score")){
                        ati.setTpl_score(json_obj.getInt("tpl_score"));
                    }
                    if(json_obj.has("tpl_join_limit")){
                        ati.setTpl_join_limit(json_obj.getInt("tpl_join_limit"));
                    }
                    if(json_obj.has("tpl_location")){
                        ati.setTpl_location(json_obj.getString("tpl_location"));
                    }
                    if(json_obj.has("tpl_created")){
                        ati.setTpl_created(TimeUtil.getTimeString(json_obj.getLong("tpl_created")));
                    }
                    if(json_obj.has("tpl_updated")){
                        ati.setTpl_updated(TimeUtil.getTimeString(json_obj.getLong("tpl_updated")));
                    }
                    if(json_obj.has("tpl_status")){
                        ati.setTpl_status(json_obj.getInt("tpl_status"));
                    }

                    list.add(ati);
                }

                return length;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns a fixed four-slot array in the order score, ranking, service_num, praise_rate. A
     * missing key leaves its slot null, and a payload that is not a JSONObject yields null instead
     * of an array.
     */
    public static String[] myRankInfoResult(Object data) {
        try {
            JSONObject json_obj = (JSONObject) data;

            String[] ss = new String[4];
            if(json_obj.has("score")){
                ss[0] = json_obj.getString("score");
            }
            if(json_obj.has("ranking")){
                ss[1] = json_obj.getString("ranking");
            }
            if(json_obj.has("service_num")){
                ss[2] = json_obj.getString("service_num");
            }
            if(json_obj.has("praise_rate")){
                ss[3] = json_obj.getString("praise_rate");
            }
            // Callers get all four slots even when the server sent none of the keys.
            return ss;
        }catch (Exception e){

        }
        return null;
    }

}
