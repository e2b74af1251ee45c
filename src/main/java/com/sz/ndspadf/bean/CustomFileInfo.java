/*
 * Node of a file tree shown in nested lists. Each node records its name, parent path, depth index,
 * whether it is a directory, its own and its parent's check state, its child nodes and the adapter
 * that renders those children. Nodes sort by id through compareTo.
 */
package com.sz.ndspadf.bean;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class CustomFileInfo implements Comparable {
    //是否选中
    private boolean ifCheck;

    public boolean isIfParentCheck() {
        return ifParentCheck;
    }

    public void setIfParentCheck(boolean ifParentCheck) {
        this.ifParentCheck = ifParentCheck;
    }

    //父是否选中
    private boolean ifParentCheck;

    public List<CustomFileInfo> getCustomFileInfoList() {
        return customFileInfoList;
    }

    public void setCustomFileInfoList(List<CustomFileInfo> customFileInfoList) {
        this.customFileInfoList = customFileInfoList;
    }

    //子集
    private List<CustomFileInfo> customFileInfoList;

    public BaseQuickAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseQuickAdapter adapter) {
        this.adapter = adapter;
    }

    //子adapter
    private BaseQuickAdapter adapter;

    public boolean isIfCheck() {
        return ifCheck;
    }

    public void setIfCheck(boolean ifCheck) {
        this.ifCheck = ifCheck;
    }


    //层级
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isIfDir() {
        return ifDir;
    }

    public void setIfDir(boolean ifDir) {
        this.ifDir = ifDir;
    }

    private boolean ifDir;

    private String fileName;

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    private String parent;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof CustomFileInfo) {
            CustomFileInfo c = (CustomFileInfo) o;
            return this.getId() - c.getId();
        }
        return 0;

    }
}
