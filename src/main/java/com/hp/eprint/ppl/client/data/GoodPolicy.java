package com.hp.eprint.ppl.client.data;

import java.util.Map;

import org.simpleframework.xml.Attribute;

/**
 * The Class GoodPolicy is what is returned by the policies from Good.
 */
public class GoodPolicy {
    
    /** The m policy. */
    @Attribute
    private Map<String, Object> mPolicy; // Map of string keys to values
    
    /** @return the policy */
    public Map<String, Object> getMap() {
        // Returns the stored map itself, not a copy; this is null until setPolicy is given a map.
        return mPolicy;
    }
    
    /** 
     * Returns an object from an innerPolicy inside the outerPolicy
     *
     * @param outerPolicy the outer policy name
     * @param innverPolicy the inner policy name
     * @return the inner policy value
     */
    public Object get(final String outerPolicy, final String innverPolicy) {
        Object myObject = null;
        if (mPolicy != null) {
            // Throws ClassCastException if the outer value is not a Map.
            Map<String, Object> outerObject = (Map<String, Object>) mPolicy.get(outerPolicy);
            if (outerObject != null) {
                // Null when there is no map, no outer section or no inner key.
                myObject = outerObject.get(innverPolicy);
            }
        }
        
        return myObject;
        
    }
    
    /**
     * Returns the map of the outerPolicy
     *
     * @param outerPolicy the outer policy name
     * @return the policy map
     */
    public Map<String, Object> get(final String outerPolicy) {
        Map<String, Object> myObject = null;
        if (mPolicy != null) {
            // Throws ClassCastException if the value is not a Map. Returns null when there is no
            // map or no such section.
            myObject = (Map<String, Object>) mPolicy.get(outerPolicy);          
        }
        
        return myObject;
        
    }

    /**
     * Set the policy.
     *
     * @param setMap the new map
     */
    public void setPolicy(final Map<String, Object> setMap) {
        // Stores the caller's reference, so later changes to that map show up here.
        this.mPolicy = setMap;
    }

}
