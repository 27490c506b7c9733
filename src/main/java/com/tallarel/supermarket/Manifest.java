/*
 * Declares one permission name as a string constant in a nested class.
 */
package com.tallarel.supermarket;

public final class Manifest { 
  public static final class permission { 
    public static final String supermarket="getui.permission.GetuiService.com.bdl.supermarket";
  }
}
