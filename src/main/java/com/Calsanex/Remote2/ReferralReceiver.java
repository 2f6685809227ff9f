/*
 * Handles broadcasts and, for the install-referrer action, turns the referrer extra into an
 * analytics path. Extras are unparcelled first inside a try block, so a malformed bundle is
 * reported as an error event and handling ends there. The referrer is URL-decoded and split into
 * key=value pairs, and the five utm values are joined with slashes into one REFERRAL event. A
 * missing, empty or undecodable referrer each produces its own fixed event value.
 */
package com.Calsanex.Remote2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsParam;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ReferralReceiver extends BroadcastReceiver {

    
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
        	
        	// Touching the extras forces them to be unparcelled so malformed extras are caught here
        	Bundle extras = intent.getExtras();
            if (extras != null) {
            	
            	extras.containsKey(null);
            
            }
        } catch (Exception e) {
        	
        	Analytics.trackEvent(context, AnalyticsEvent.REFERRAL, AnalyticsParam.CAMPAIGN, "Error/Extras");
        	return;
        	
        }
        
        String action = intent.getAction();
        
    	// Make sure that we have the correct intent
        if (action.equals("com.android.vending.INSTALL_REFERRER")) {

            String referrer = intent.getStringExtra("referrer");

            // A null referrer and an empty one are treated alike and tracked as None.
            boolean hasReferrer = referrer != null && referrer.length() != 0;
            if (hasReferrer) {
            	
            	String encodedReferrer;
            	
            	try {
            	
            		// A decode failure, such as a malformed percent escape, ends handling after an
            		// error event, so no partial campaign path is sent.
            		encodedReferrer = URLDecoder.decode(referrer);
            	
            	} catch (Exception e) {
            		
            		// There was an error decoding the referrer
            		Analytics.trackEvent(context, AnalyticsEvent.REFERRAL, AnalyticsParam.CAMPAIGN, "Error/Encoding");
            		return;
            	
            	}
            	
            	// Try to parse the referrer
        		Map<String, String> params = new HashMap<String, String>();
        	    
        	    // Seeding empty values keeps every path segment defined; e.g.
        	    // "utm_source=a&utm_medium=b" tracks "a/b///".
        	    params.put("utm_source", "");
        	    params.put("utm_medium", "");
        	    params.put("utm_term", "");
        	    params.put("utm_content", "");
        	    params.put("utm_campaign", "");
        	    
        	    for (String part : encodedReferrer.split("&")) {
        	    	
        	        // Pieces that do not split into exactly two parts are dropped, so "utm_term="
        	        // (split removes the trailing empty piece) keeps the seeded empty value. A
        	        // repeated key keeps its last value, and keys other than the five are stored
        	        // but never read.
        	        String[] arr = part.split("=");

        	        if (arr.length == 2) {
        	        	params.put(arr[0], arr[1]);
        	        }
        	    
        	    }
           
            	// Build a path from the campaign parameters
        	    String url = "";
        	    url += params.get("utm_source");
        	    url += "/" + params.get("utm_medium");
        	    url += "/" + params.get("utm_term");
        	    url += "/" + params.get("utm_content");
        	    url += "/" + params.get("utm_campaign");
            	
        	    Analytics.trackEvent(context, AnalyticsEvent.REFERRAL, AnalyticsParam.CAMPAIGN, url);
            	
            } else {
            	
            	Analytics.trackEvent(context, AnalyticsEvent.REFERRAL, AnalyticsParam.CAMPAIGN, "None");
            	
            }

        }

    }


}
