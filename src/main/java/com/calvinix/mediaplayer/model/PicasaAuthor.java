/*
 * Groups an author's email, user and name objects as public fields.
 */
package com.calvinix.mediaplayer.model;

public class PicasaAuthor
{
    public PicasaEmail email;

    public PicasaUser  gphoto$user;

    public PicasaName  name;
}
