/*
 * Gson fills these classes by field name, so the snake_case and camelCase field names must match
 * the JSON keys exactly; without setters, instances only get values through parsing. Any list is
 * null when its key is missing from the JSON, so callers check before iterating.
 */
package com.prisario.photoeditor.entity;

import java.util.List;

/**
 * The material catalogue (Gson model of the JSON DownloadManager stores as
 * SettingsManager's data JSON): groups of backgrounds and of stickers. Every URL in it is relative
 * to DownloadPaths.baseUrl.
 *
 * <pre>
 * {"backgrounds": [{"group_name": "Paper", "group_bg_url": "background/paper/cover.png",
 *                   "totalSize": "20480", "dataList": [{"url": "background/paper/1.jpg"}]}],
 *  "stickers": [...]}
 * </pre>
 */
public class DownloadBean {

    private List<GroupBean> backgrounds;
    private List<GroupBean> stickers;

    public List<GroupBean> getBackgrounds() {
        return backgrounds;
    }

    public List<GroupBean> getStickers() {
        return stickers;
    }

    /** One group: its name, its cover and its files. */
    public static class GroupBean {

        private String group_name;
        private String group_bg_url;
        /**
         * Kept as text, as it appears in the JSON, so a reader must parse it to get a number.
         */
        private String totalSize;
        private List<DataListBean> dataList;

        public GroupBean() {
        }

        public String getGroup_name() {
            return group_name;
        }

        /** The cover picture's path. */
        public String getGroup_bg_url() {
            return group_bg_url;
        }

        /** The size of all the group's files together, in bytes, as text. */
        public String getTotalSize() {
            return totalSize;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }

        /** One file of a group. */
        public static class DataListBean {

            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
