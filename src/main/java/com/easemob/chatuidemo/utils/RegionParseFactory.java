/*
 * Hands region loading to RegionDBParser.parseRegions and returns its result unchanged.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;

public class RegionParseFactory {

    public static RegionManager.RegionDatas parseRegion(Context context) {
        return RegionDBParser.parseRegions(context);
    }
}
