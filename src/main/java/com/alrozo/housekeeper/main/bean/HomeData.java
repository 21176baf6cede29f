/*
 * Holds the home screen's server data: the menu icon items and the shop list. Gson fills it from
 * the response's "data" object, and HomeFrag copies both lists into its own lists.
 */
package com.alrozo.housekeeper.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeData implements Serializable {
    private ArrayList<HomeMenuBean> managerIconList;
    private ArrayList<HomeStoreBean> shopList;

    public ArrayList<HomeMenuBean> getManagerIconList() {
        return managerIconList;
    }

    public void setManagerIconList(ArrayList<HomeMenuBean> managerIconList) {
        this.managerIconList = managerIconList;
    }

    public ArrayList<HomeStoreBean> getShopList() {
        return shopList;
    }

    public void setShopList(ArrayList<HomeStoreBean> shopList) {
        this.shopList = shopList;
    }
}
