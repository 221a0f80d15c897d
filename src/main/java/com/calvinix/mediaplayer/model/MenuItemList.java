/*
 * Holds a public MenuItem list that is created empty with each instance.
 */
package com.calvinix.mediaplayer.model;

import java.util.ArrayList;

public class MenuItemList
{
    public  ArrayList<MenuItem> category = new ArrayList<MenuItem>();

}
