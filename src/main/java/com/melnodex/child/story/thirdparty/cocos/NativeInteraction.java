package com.melnodex.child.story.thirdparty.cocos;

/**
 * Values the game engine reads back from the app.
 */
public class NativeInteraction {
    /** The rid of the game now running. */
    public static int CURRENT_RID = 0;
}
