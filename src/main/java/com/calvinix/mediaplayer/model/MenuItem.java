/*
 * Plain data holder for one menu entry, with public fields and three small enums for type, item
 * state and connectivity; each constructor picks the item state.
 */
package com.calvinix.mediaplayer.model;

public class MenuItem
{
    public enum MenuType
    {
        OTHER, PICTURES
    }

    public enum MenuItemType
    {
        GENERIC,SELECTED, AVAILABLE,ACTIONS
    }
    public enum ConnectivityType
    {
        ONLINE, OFFLINE
    }

    public String      name;
    public MenuType    menuType;
    public MenuItemType menuItemType;
    public String id;
    public int drawable;
    public long itemId;
    public  String imageURL;
    public ConnectivityType connectivityType;
    public boolean isEnabled = false;

    /**
     * Only the no-argument constructor marks an item AVAILABLE; all other fields stay null or
     * zero.
     */
    public MenuItem(){
        menuItemType = MenuItemType.AVAILABLE;
    }

    public MenuItem(String itemName,String imageURL,MenuItemType itemType)
    {
        this.name = itemName;
        this.imageURL = imageURL;
        this.menuItemType = itemType;
    }
    /**
     * Used by the MenuItems builders; it always marks the item SELECTED and takes the enabled flag
     * from the caller.
     */
    public MenuItem(
            String id, String menuName, MenuType menuType,int drawable,
            ConnectivityType connectivityType,boolean isEnabled
    )
    {
        this.id = id;
        this.drawable = drawable;
        this.name = menuName;
        this.menuType = menuType;
        menuItemType = MenuItemType.SELECTED;
        this.connectivityType = connectivityType;
        this.isEnabled = isEnabled;
    }
    /**
     * Sets an empty image URL rather than null and marks the item SELECTED; isEnabled stays false.
     */
    public MenuItem(String id,String title){
        this.id = id;
        this.name = title;
        imageURL = "";
        menuItemType =MenuItemType.SELECTED;
    }

    public boolean isEnabled(){
        return isEnabled;
    }

}
