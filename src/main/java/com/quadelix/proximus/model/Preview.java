/*
 * Data holder for one preview entry: its url, width, height, object type, method and format.
 */
package com.quadelix.proximus.model;

public class Preview {
  public String url;
  public int width;
  public int height;
  public String object_type;
  public String method;
  public String format;
}
