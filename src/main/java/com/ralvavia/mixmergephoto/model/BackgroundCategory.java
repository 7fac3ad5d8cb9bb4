/*
 * A named group of Background items. The list is stored by reference, so later changes to the
 * caller's list show up here.
 */
package com.ralvavia.mixmergephoto.model;

import java.util.List;

public class BackgroundCategory {
    public String name;
    public List<Background> list;

    public List<Background> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public void setList(List<Background> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BackgroundCategory(){
    }

    public BackgroundCategory(String name, List<Background> list) {
        this.name = name;
        this.list = list;
    }
}
