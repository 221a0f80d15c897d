/*
 * Names the kinds of API calls as plain enum constants.
 */
package com.quadelix.proximus.requests;

public enum ApiRequest {

   LOGIN,
   DIRECTORIES,
   FILES,
   AUDIO,
   VIDEO,
   IMAGE,
   SEARCH,
   MORE_MEDIA,
   MORE_COLLECTION,
   MORE_COLLECTION_MEDIA;

}
