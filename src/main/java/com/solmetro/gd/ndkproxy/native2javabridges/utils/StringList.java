/*
 * A String ArrayList whose addString appends one element through add.
 */
package com.solmetro.gd.ndkproxy.native2javabridges.utils;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {
    public void addString(String aString){
        this.add(aString);
    }
}
