/*
 * Plain holder for one sort-list row: a display name, the letters it is grouped under and an id
 * the caller attaches; every field starts null and none is derived from another.
 */
package org.obsalor.library_main.widget.sortlist;

/**
 * 排序列表的一项: 名称、首字母和调用方附加的 id
 */
public class SortModel {

    private String name;
    private String sortLetters;
    private String customID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }
}
