package com.melnodex.child.story.thirdparty.cocos;

/**
 * Hands the game's settings to the engine: the directory it runs from, the install source and
 * the VIP flag.
 */
public class CocosHelper {
    private static String dirPath;
    private static String prodStr;
    private static int vip;

    public void setDirPath(String path) {
        dirPath = path;
    }

    public void setProdStr(String prod) {
        prodStr = prod;
    }

    public void setVip(int v) {
        vip = v;
    }
}
