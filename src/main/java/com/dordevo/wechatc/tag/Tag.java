package com.dordevo.wechatc.tag;

import android.text.TextUtils;

import java.util.List;

/**
 * One label chip of a TagListView: id, title, checked state, an int mark (tag), optional data of
 * the caller (expandData) and child tags (chids) for a category. Two tags are equal when id and
 * title are, so a reloaded tag matches the one selected before.
 */
public class Tag<T> {

    private int id;
    private String title;
    private boolean isChecked;
    private int tag;
    private T expandData;
    private List<Tag<T>> chids;

    /**
     * The TagListView showing this tag, told when the checked state changes here. Transient, so
     * Gson (which logs tags) leaves it out.
     */
    transient OnModelCheckedListener modelListener;

    interface OnModelCheckedListener {
        void onModelChecked(Tag tag);
    }

    public Tag() {
    }

    public Tag(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Also updates the chip of the TagListView showing this tag (without calling its listeners).
     */
    public void setChecked(boolean checked) {
        if (isChecked == checked) {
            return;
        }
        isChecked = checked;
        if (modelListener != null) {
            modelListener.onModelChecked(this);
        }
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public T getExpandData() {
        return expandData;
    }

    public void setExpandData(T expandData) {
        this.expandData = expandData;
    }

    public List<Tag<T>> getChids() {
        return chids;
    }

    public void setChids(List<Tag<T>> chids) {
        this.chids = chids;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tag)) return false;
        Tag other = (Tag) o;
        return id == other.id && TextUtils.equals(title, other.title);
    }

    @Override
    public int hashCode() {
        return 31 * id + (title == null ? 0 : title.hashCode());
    }
}
