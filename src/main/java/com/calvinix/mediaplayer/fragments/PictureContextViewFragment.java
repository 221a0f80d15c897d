/*
 * An empty subclass that gives ContextViewFragment its own picture-specific type.
 */
package com.calvinix.mediaplayer.fragments;

public class PictureContextViewFragment extends ContextViewFragment {

}
