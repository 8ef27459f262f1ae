package com.fs.statusdownloader.statussaver.pojo;

import java.util.List;

/**
 * One entry of the stories tray, as Gson maps it: whose story it is and its media files.
 */
public class Story {
    public String id;
    public User user;
    public List<Item> items;

    public static class User {
        public long pk;
        public String username;
        public String full_name;
        public String profile_pic_url;
    }

    /**
     * media_type 1 is a picture, 2 a video.
     */
    public static class Item {
        public String id;
        public int media_type;
        public String url;
    }
}
