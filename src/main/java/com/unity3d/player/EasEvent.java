/*
 * Static entry points, called from the Unity side, that forward game analytics to several SDKs.
 * Most Event_* methods parse a JSON object string into a map with JsonStringToMap, then pass it
 * under a fixed event name to SendEvent, which calls YFDataAgent.trackEvents. The Event_User*
 * methods instead pass one-entry maps of user properties to the set, add or set-once calls. Adjust
 * attribution fields are copied into set-once user properties, and OnAdjustEvent sends Adjust
 * events with an optional Firebase Analytics event.
 */
package com.unity3d.player;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.fineboost.auth.YFAuthAgent;
import com.fineboost.sdk.cconfig.utils.StringUtil;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EasEvent {
    /**
     * Returns the debug flag as 1 or 0, the same encoding Event_UserIsdebug stores under is_debug.
     */
    public  static int GetDebug() {
        return UnityBridge.isDebug?1:0;
    }
    /**
     * Joins the current user's id and archive id with an underscore; for example, user "42" with
     * archive "3" gives "42_3". With no current user, it returns the four-letter string "null",
     * not a null reference.
     */
    public static String GetUserArchiveId()
    {
        if (YFAuthAgent.getYfCurrentUser() == null) {
            return "null";
        }else {
            return YFAuthAgent.getYfCurrentUser().getUserid()+"_"+YFAuthAgent.getYfCurrentUser().getArchive_id();
        }
    }

    /**
     * The JSON-based Event_* methods all funnel through here. When their JSON fails to parse, the
     * event is still passed on, with an empty map.
     */
    public static void SendEvent(String event, Map<String, Object> values)
    {
        YFDataAgent.trackEvents(event, values);
    }

    public static void Event_video_ads(String json)
    {
        SendEvent("video_ads", JsonStringToMap(json));
    }
    public static void Event_UpStart(String json)
    {
        SendEvent("up_star", JsonStringToMap(json));
    }
    public static void Event_guide(String json)
    {
        SendEvent("guide", JsonStringToMap(json));
    }
    public static void Event_login(String json)
    {
        SendEvent("login", JsonStringToMap(json));
    }
    public static void Event_purchase(String json)
    {
        SendEvent("purchase", JsonStringToMap(json));
    }
    public static void Event_gem_get(String json)
    {
        SendEvent("gem_get", JsonStringToMap(json));
    }
    public static void Event_gem_use(String json)
    {
        SendEvent("gem_use", JsonStringToMap(json));
    }
    public static void Event_assistant_get(String json)
    {
        SendEvent("assistant_get", JsonStringToMap(json));
    }
    public static void Event_assistant_use(String json)
    {
        SendEvent("assistant_use", JsonStringToMap(json));
    }
    public static void Event_get_bank(String json)
    {
        SendEvent("get_bank", JsonStringToMap(json));
    }
    public static void Event_maintask(String json)
    {
        SendEvent("maintask", JsonStringToMap(json));
    }
    public static void Event_room(String json)
    {
        SendEvent("room", JsonStringToMap(json));
    }
    public static void Event_unitup(String json)
    {
        SendEvent("unitup", JsonStringToMap(json));
    }
    public static void Event_openchest(String json)
    {
        SendEvent("openchest", JsonStringToMap(json));
    }
    public static void Event_ErrorLog(String json)
    {
        SendEvent("error_log", JsonStringToMap(json));
    }
    public static void Event_pop_pack(String json)
    {
        SendEvent("pop_pack", JsonStringToMap(json));
    }
    public static void Event_shop_pack(String json)
    {
        SendEvent("shop_pack", JsonStringToMap(json));
    }
    public static void Event_blacklist(String json)
    {
        SendEvent("blacklist", JsonStringToMap(json));
    }


    public static void Event_userlogin(String accountId, String platform)
    {
        YFDataAgent.setLoginAccount(accountId,platform);
    }
    /**
     * Builds its one-entry map directly instead of parsing JSON, so the behavior string goes out
     * unchanged under the key "behavior".
     */
    public static void Event_select_archive(String behavior)
    {
        Map<String, Object> data = new HashMap<>();
        data.put("behavior", behavior);
        YFDataAgent.trackEvents("select_archive", data);
    }

    /**
     * Stores is_debug through trackUserSetOnce, whereas Event_UserGameVersion below stores
     * last_version through trackUserSet.
     */
    public static void Event_UserIsdebug()
    {
        HashMap<String, Object> actions = new HashMap<>();
        actions.put("is_debug", UnityBridge.isDebug?1:0);
        YFDataAgent.trackUserSetOnce(actions);
        Log("Event_UserIsdebug  "+(UnityBridge.isDebug?1:0));
    }

    public static void Event_UserGameVersion(String vers)
    {
        HashMap<String, Object> actions = new HashMap<>();
        actions.put("last_version", vers);
        YFDataAgent.trackUserSet(actions);
        Log("Event_last_version  "+vers);
    }

    //设置自定义的用户基本属性。
    public static void Event_UserSet(String key, int value)
    {
        HashMap<String, Object> actions = new HashMap<>();
        actions.put(key, value);
        YFDataAgent.trackUserSet(actions);
        if (UnityBridge.isDebug) {
            Log("Event_UserSet "+key+"  "+value);
        }
    }
    /**
     * The Event_UserSet overloads differ only in value type. Each sends a one-entry map, so
     * setting several properties takes several calls.
     */
    public static void Event_UserSet(String key, String value)
    {
        HashMap<String, Object> actions = new HashMap<>();
        actions.put(key, value);
        YFDataAgent.trackUserSet(actions);
        if (UnityBridge.isDebug) {
            Log("Event_UserSet "+key+"  "+value);
        }
    }
    public static void Event_UserSet(String key, long value)
    {
        HashMap<String, Object> actions = new HashMap<>();
        actions.put(key, value);
        YFDataAgent.trackUserSet(actions);
        if (UnityBridge.isDebug) {
            Log("Event_UserSet "+key+"  "+value);
        }
    }
    //增加用户相关属性值
    public static void Event_UserAdd(String key, int value)
    {
        HashMap<String, Object> actions = new HashMap<>();
        actions.put(key, value);
        YFDataAgent.trackUserAdd(actions);
        if (UnityBridge.isDebug) {
            Log("Event_UserAdd "+key+"  "+value);
        }
    }

    /**
     * Double variant of Event_UserAdd, given its own name rather than an overload; for example,
     * key "spent" with 4.99 passes {spent=4.99} to trackUserAdd.
     */
    public static void Event_UserAddD(String key, double value)
    {
        HashMap<String, Object> actions = new HashMap<>();
        actions.put(key, value);
        YFDataAgent.trackUserAdd(actions);
        if (UnityBridge.isDebug) {
            Log("Event_UserAddD "+key+"  "+value);
        }
    }

    //设置自定义的初始用户属性。
    public static void Event_UserSetOnce(String key, int value)
    {
        HashMap<String, Object> actions = new HashMap<>();
        actions.put(key, value);
        YFDataAgent.trackUserSetOnce(actions);
        if (UnityBridge.isDebug) {
            Log("Event_UserSetOnce "+key+"  "+value);
        }
    }
    /**
     * Event_UserSetOnce has int, double, String and long overloads. GetGuiYInInfo uses the String
     * one for each attribution field.
     */
    public static void Event_UserSetOnce(String key, double value)
    {
        HashMap<String, Object> actions = new HashMap<>();
        actions.put(key, value);
        YFDataAgent.trackUserSetOnce(actions);
        if (UnityBridge.isDebug) {
            Log("Event_UserSetOnce "+key+"  "+value);
        }
    }
    public static void Event_UserSetOnce(String key, String value)
    {
        HashMap<String, Object> actions = new HashMap<>();
        actions.put(key, value);
        YFDataAgent.trackUserSetOnce(actions);
        if (UnityBridge.isDebug) {
            Log("Event_UserSetOnce "+key+"  "+value);
        }
    }
    public static void Event_UserSetOnce(String key, long value)
    {
        HashMap<String, Object> actions = new HashMap<>();
        actions.put(key, value);
        YFDataAgent.trackUserSetOnce(actions);
        if (UnityBridge.isDebug) {
            Log("Event_UserSetOnce "+key+"  "+value);
        }
    }


    /**
     * Does nothing when Adjust.getAttribution returns null; otherwise it copies the attribution
     * through GetGuiYInInfo.
     */
    public static void initGuiYinInfo(){
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution == null) {
            return;
        }
        GetGuiYInInfo(attribution);
    }

    /**
     * Copies seven attribution fields into set-once user properties. The null check is repeated
     * here so that direct callers may pass null, and a field that is itself null is passed on as a
     * null value.
     */
    public  static void GetGuiYInInfo(AdjustAttribution attribution){

        if (UnityBridge.isDebug) {
            Log.d("EasEvent", "GuiYinData" + (attribution!=null));
        }
        if (attribution != null) {
            EasEvent.Event_UserSetOnce("trackertoken", attribution.trackerToken);
            EasEvent.Event_UserSetOnce("trackername", attribution.trackerName);
            EasEvent.Event_UserSetOnce("network", attribution.network);
            EasEvent.Event_UserSetOnce("campaign", attribution.campaign);
            EasEvent.Event_UserSetOnce("adgroup", attribution.adgroup);
            EasEvent.Event_UserSetOnce("creative", attribution.creative);
            EasEvent.Event_UserSetOnce("fbinstallreferrer", attribution.fbInstallReferrer);
        }

    }

    /**
     * Tracks an Adjust event with the token adjustK. It also logs a parameterless Firebase
     * Analytics event named firebaseK, but only when that name is non-empty. The Log.d line runs
     * whatever the debug flag.
     */
    public static void OnAdjustEvent(String adjustK,String firebaseK){
        Log.d("UnityBridge", "   adjustId="+adjustK+"   firebaseK="+firebaseK);
        AdjustEvent adjustEvent = new AdjustEvent(adjustK);
        Adjust.trackEvent(adjustEvent);
        if (StringUtil.isNotEmpty(firebaseK)) {
            FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent(firebaseK,null);
        }
    }
    /**
     * Attaches the value as the callback parameter Purchase_Value in string form, so 4.99 becomes
     * "4.99". No Firebase event is sent in this variant.
     */
    public static void OnAdjustEvent(String adjustK,double value){
        AdjustEvent adjustEvent = new AdjustEvent(adjustK);
        adjustEvent.addCallbackParameter("Purchase_Value",value+"");
        Adjust.trackEvent(adjustEvent);
    }
    /**
     * Sets a Crashlytics custom key, which is attached to crash reports recorded after this call.
     */
    public static void  OnEventFirebaseCrashlytics(String key,String value){
        FirebaseCrashlytics.getInstance().setCustomKey(key,value);
    }
    /**
     * Shares its name with the imported android.util.Log. Log("...") calls this method, while
     * Log.d(...) elsewhere resolves to the Android class and is not gated by isDebug.
     */
    private static void Log(String s)
    {
        if (UnityBridge.isDebug) {
            Log.d("EasEvent", s);
        }
    }
    /**
     * Copies each top-level key of the JSON object into a HashMap. Nested objects and arrays are
     * kept as JSONObject and JSONArray values, and a JSON null is kept as JSONObject.NULL. Invalid
     * JSON prints the stack trace and returns an empty map; for example, {"level":3} gives
     * {level=3}, while "oops" gives {}.
     */
    public static Map<String,Object> JsonStringToMap(String jsonString) {
        Map<String, Object> map = new HashMap<>();
        try {
            //将json字符串转换成jsonObject
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> it = jsonObject.keys();
            while(it.hasNext()){
                String key = it.next();
                //获得value
                Object value = jsonObject.get(key);
                map.put(key,value);
            }
            return map;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return map;
    }
}
