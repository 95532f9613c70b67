/*
 * String constants naming the parameters passed between screens and requests, such as ids,
 * pictures, names, game ids and indexes. The private constructor together with the final modifier
 * keeps the class from being instantiated or extended.
 */
package com.melnodex.duoduocartoon.constants;

public final class ParamKeys {
    private ParamKeys() {
    }

    public static final String PARAMS_CID = "cid";
    public static final String PARAMS_ID = "id";
    public static final String PARAMS_PIC = "pic";
    public static final String PARAMS_CPIC = "cpic";
    public static final String PARAMS_NAME = "name";
    public static final String PARAMS_STAR_PIC = "starpic";
    public static final String PARAMS_RESTYPE = "restype";
    public static final String PARAMS_GAMEID = "gameId";
    public static final String PARAMS_LOCAL = "local";
    public static final String PARAMS_CUR_BEAN = "cur_bean";
    public static final String PARAMS_INDEX = "index";
    public static final String PARAMS_IS_SONG = "is_song";
    public static final String PARAMS_STORY_COLLECTION = "story_collection";
}
