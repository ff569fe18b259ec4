/*
 * Sends game events to Firebase Analytics in two ways. Send and SendCampaignLog pack a Bundle into
 * a MSG_SEND_LOG message, which the HandlerAble base delivers to OnHandlerMessage, and DoSend then
 * logs it. The purchase-funnel methods instead parse JSON item data, build item Bundles and call
 * logEvent directly, so Init must already have created the shared instance. Parse and logging
 * failures are caught and dropped.
 */
package com.games.gp.sdks.analysis;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.games.gp.sdks.HandlerAble;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseAnalystics extends HandlerAble {
	private static final int MSG_SEND_LOG = 1;
	/**
	 * Set by Init and shared by both the queued and the direct paths.
	 */
	private static FirebaseAnalytics Analytics;
	/**
	 * The single instance whose handler carries the queued messages.
	 */
	private static FirebaseAnalystics Instance = new FirebaseAnalystics();
	
	private FirebaseAnalystics() {
		super();
	}
	
	public static void StartActivity(Activity activity) {
	}
	
	public static void StopActivity(Activity activity) {
	}
	
	public static void Init(Activity activity) {
		if (Analytics != null)
			return;
		
		// Uses AdSDKApi's context rather than the activity passed in; any later call returns
		// early.
		Analytics = FirebaseAnalytics.getInstance(AdSDKApi.GetContext());
	}
	
	public static void Send(String category, String action) {
	    
	    Logger.d("FireabaseAnalys:" + category + " , " + action);
	    
		Bundle args = new Bundle();
		args.putString("category", category);
		args.putString("action", action);
		
		Message msg = new Message();
		msg.what = MSG_SEND_LOG;
		// The Bundle travels as msg.obj, and OnHandlerMessage casts it back.
		msg.obj = args;
		
		Instance.SendMessage(msg);
	}
	
	private void DoSend(Bundle args) {
		if (Analytics == null)
			Init(AdSDKApi.GetContext());
		
		String ev = args.getString("category");
		// "category" becomes the event name and is removed, so the remaining keys, such as
		// "action", are the event's parameters.
		args.remove("category");
		
		Analytics.logEvent(ev, args);
	}

    /**
     * 查看商品列表
     */
	public static void sendViewCharges(String item_id, String content){
        try {
            ArrayList<Bundle> param = new ArrayList<Bundle>();
            JSONArray sub = new JSONArray(content);
            // An empty array sends nothing.
            if(sub.length()==0) return ;
            for(int i =0 ;i < sub.length(); i ++){
                JSONObject one = sub.getJSONObject(i);
                Bundle p = new Bundle();
                p.putString( "item_id", one.getString("id"));
                p.putString( "item_name", one.getString("name"));
                // Each item needs string fields id, name, price and index; price must parse as a
                // double and index as a long (for example "0.99" and "2"), or the whole event is
                // dropped.
                p.putDouble( "price", Double.parseDouble(one.getString("price")));
                p.putString( "currency", "USD");
                p.putLong( "quantity", Long.parseLong(one.getString("index")));
                param.add(p);
            }
            Bundle p = new Bundle();
            p.putParcelableArrayList("items", param);
            // The item_id argument is sent as the list name.
            p.putString("item_list", item_id);

            Analytics.logEvent( "view_search_results", p);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 支付调用
     */
    public static void sendCallCharge(String item_id, String content){
        try {
            JSONObject one = new JSONObject(content);
            Bundle p = new Bundle();
            p.putString( "item_id", one.getString("id"));
            p.putString( "item_name", one.getString("name"));
            p.putDouble( "price", Double.parseDouble(one.getString("price")));
            p.putString( "currency", "USD");
            p.putLong( "quantity", Long.parseLong(one.getString("index")));

            ArrayList<Bundle> items = new ArrayList<Bundle>();
            items.add(p);
            Bundle params = new Bundle();
            params.putParcelableArrayList("items", items);

            // Logs a single item built from the JSON object.
            Analytics.logEvent( "add_to_cart", params);
        }catch (Exception e){
        }
    }

    /**
     * 支付成功
     */
	public static void sendChargeSuccess(String item_id, String content){
        try {
            ArrayList<Bundle> items = new ArrayList<Bundle>();
            JSONObject one = new JSONObject(content);

            Bundle p = new Bundle();
            p.putString( "item_id", one.getString("id"));
            p.putString( "item_name", one.getString("name"));
            p.putDouble( "price", Double.parseDouble(one.getString("price")));
            p.putString( "currency", "USD");
            p.putLong( "quantity", Long.parseLong(one.getString("index")));
            items.add(p);

            Bundle params = new Bundle();
            params.putParcelableArrayList("items", items);
            params.putString("affiliation", "Game");

            // The event value is the item price alone and is not multiplied by quantity.
            params.putDouble( "value", Double.parseDouble(one.getString("price")));
            params.putString( "currency", "USD");

            // Logged with "affiliation" fixed to "Game" and currency fixed to "USD".
            Analytics.logEvent( "ecommerce_purchase", params);
        }catch (Exception e){
            e.printStackTrace();
        }
	}

    public static void SendCampaignLog(String item_id){
        Bundle args = new Bundle();
        // DoSend takes "category" as the event's name.
        args.putString("category", "CampaignLog");
        args.putString("item_id", item_id);
        Message msg = new Message();
        msg.what = MSG_SEND_LOG;
        msg.obj = args;
        Instance.SendMessage(msg);
    }


	@Override
	protected void OnHandlerMessage(Message msg) {
		// Any other message code is ignored.
		if (msg.what == MSG_SEND_LOG)
			DoSend((Bundle)msg.obj);
	}

}
