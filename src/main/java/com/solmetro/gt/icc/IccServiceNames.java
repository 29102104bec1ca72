/*
 * Public table of three component names, each beginning with a dot, which DefaultIccServiceNames
 * inherits.
 */
package com.solmetro.gt.icc;

public class IccServiceNames {
   public static final String[] SERVICE_NAMES = new String[]{
      ".com.solmetro.gd.service.GDIccService", 
      ".com.solmetro.gd.GDIccReceivingActivity", 
      ".IccReceivingActivity"
   };
}
