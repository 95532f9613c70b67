/*
 * One search result; all five fields are passed on when the item is played.
 */
package com.melnodex.duoduocartoon.data.gson;

/**
 * One cartoon found by "search": {"id":int, "name":str, "pic":str, "cpic":str, "restype":str}.
 */
public class SearchItem {
    private int id;
    private String name;
    private String pic;
    /**
     * Second picture URL, handed to VideoPlayActivity as its last argument.
     */
    private String cpic;
    private String restype;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getCpic() {
        return cpic;
    }

    public String getRestype() {
        return restype;
    }
}
