/*
 * Holds three int values, an icon, a name and a description, which
 * BackupSelectItemView.refreshView passes to setImageResource and setText, so each one is a
 * resource id.
 */
package com.miui.gallery.ui.globalbackup;

public class BackUpItemInfo {
    public int mIcon;
    public int mName;
    public int mDescription;
    public BackUpItemInfo(int icon,int name ,int description){
        mIcon =icon;
        mName = name;
        mDescription = description;
    }

   public int getIcon(){
        return mIcon;
   }
   public int getName(){
        return mName;
   }
   public int getDescription(){
        return mDescription;
   }
}
