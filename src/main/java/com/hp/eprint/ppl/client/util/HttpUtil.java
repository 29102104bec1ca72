/*
 * Static helpers for HTTP calls: they build a URL-encoded query string from name-value pairs,
 * check URL syntax, and read the optional type and data fields from an OperationResult's envelope.
 * The containsType and containsData checks walk the envelope, header, general and info chain and
 * test each link for null, and getType relies on that check before it dereferences the chain.
 */
package com.hp.eprint.ppl.client.util;

import com.solmetro.gd.apache.http.NameValuePair;
import com.hp.eprint.ppl.client.operations.OperationResult;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpUtil {


	/**
	 * Each pair becomes name=value with both parts URL-encoded, joined by '&'. An empty list makes
	 * deleteCharAt(-1) throw StringIndexOutOfBoundsException.
	 */
	public static String encodeParameters(List<NameValuePair> pParams) {
        StringBuilder buff = new StringBuilder();

        for (NameValuePair param : pParams) {
            String secondval = param.getValue();
            buff.append(URLEncoder.encode(param.getName()))
                    .append('=')
                    .append(URLEncoder.encode(secondval))
                    .append('&');
        }

        buff.deleteCharAt(buff.length() - 1);

        return buff.toString();
    }
	
	
	public static boolean isValidURL(String pURL) {
		
		boolean b = false;
		
        // Null and one-character strings are rejected without parsing. Otherwise the string must
        // pass both URL parsing and the stricter URI syntax check, and any exception from either
        // step yields false.
        if (pURL != null && pURL.length() >= 2) {
            try {
            	new URL(pURL).toURI();
                b = true;
            }
            catch (MalformedURLException e) {
        		Log.d(Constants.LOG_TAG, "HttpUtil::isValidURL false " + e.getMessage());
            }
            catch (URISyntaxException e) {
        		Log.d(Constants.LOG_TAG, "HttpUtil::isValidURL false " + e.getMessage());
            }
            catch (Exception e) {
        		Log.d(Constants.LOG_TAG, "HttpUtil::isValidURL false " + e.getMessage());
            }
        }
        
        return b;
	}
	
	
	/**
	 * Returns the trimmed type from the result's header info, or null if it has none.
	 */
	public static String getType (OperationResult<?> result) {
		
		// Returns the trimmed type, so " job " gives "job"; when any link in the chain is null it
		// returns null instead of throwing.
		return containsType(result) ? result.getEnvelope().getHeader().getGeneral().getInfo().getType().trim() : null; 
		
    }
	
	/**
	 * Tells whether the result's header info carries a type.
	 */
	public static boolean containsType (OperationResult<?> result) {
		
		boolean b = false;
		
		if(result.getEnvelope() != null && result.getEnvelope().getHeader() != null && 
				result.getEnvelope().getHeader().getGeneral() != null 	&&
				result.getEnvelope().getHeader().getGeneral().getInfo() != null &&
				result.getEnvelope().getHeader().getGeneral().getInfo().getType() != null ) {

			b = true;
		}
		
		return b; 
		
    }
	
	/**
	 * Tells whether the result's header info carries data.
	 */
	public static boolean containsData (OperationResult<?> result) {

		boolean b = false;
		
		if (result.getEnvelope() != null && 
			result.getEnvelope().getHeader() != null &&
			result.getEnvelope().getHeader().getGeneral() != null &&
			result.getEnvelope().getHeader().getGeneral().getInfo() != null &&
			result.getEnvelope().getHeader().getGeneral().getInfo().getData() != null) {
			
			b = true;
		}
		
		return b;
    }
	
	
}
