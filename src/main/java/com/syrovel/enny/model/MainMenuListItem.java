/*
 * Describes one main-menu row: a title, an icon value and an optional extra View, with a flag
 * telling whether that View is present.
 */
package com.syrovel.enny.model;

import android.view.View;

public class MainMenuListItem {
    private int icon;
    private String title;

    private View addtionalView;
    /**
     * Kept equal to addtionalView != null because setAddtionalView is the only place either field
     * is assigned.
     */
    private boolean hasAdditionalView;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public View getAddtionalView() {
        return addtionalView;
    }

    public boolean hasAdditionalView(){
        return hasAdditionalView;
    }

    public void setAddtionalView(View addtionalView) {
        this.addtionalView = addtionalView;
        if(this.addtionalView == null){
            hasAdditionalView = false;
        }else{
            hasAdditionalView = true;
        }
    }

    /**
     * Passes null through setAddtionalView so the flag starts false.
     */
    public MainMenuListItem(String title, int icon){
        setTitle(title);
        setIcon(icon);
        setAddtionalView(null);
    }

    public MainMenuListItem(String title, int icon, View addtionalView){
        setTitle(title);
        setIcon(icon);
        setAddtionalView(addtionalView);

    }
}
