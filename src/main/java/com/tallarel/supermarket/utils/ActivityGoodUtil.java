/*
 * Maps an activity-type key to the Chinese label shown for that goods list, as a lookup with no
 * state.
 */
package com.tallarel.supermarket.utils;

public class ActivityGoodUtil {

    public static String getActivityType(String activityType) {
        String shopType = "";
        // Switching on a null String throws NullPointerException, so callers must pass a non-null
        // key; any key not listed falls through and the empty string set above is returned.
        switch (activityType) {
            case "hot":
                shopType = "热卖列表";
                break;
            case "price":
                shopType = "特价优惠";
                break;
            case "discount":
                shopType = "折扣列表";
                break;
            case "combined":
                shopType = "套餐区";
                break;
            case "red":
                shopType = "红包商品";
                break;
            case "clearance":
                shopType = "清仓列表";
                break;
            case "newGoods":
                shopType = "新品列表";
                break;
            case "renew":
                shopType = "最新到货";
                break;
            case "history":
                shopType = "常购清单";
                break;
        }
        return shopType;
    }

}
