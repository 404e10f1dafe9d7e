package com.garmenex.pr.yh.json;

/**
 * Type of Data.EVENT. No code reads any member of an event, so no field is mapped: Gson skips the
 * keys of an incoming EVENT object and keeps only the fact that one was present.
 */
public class Event {

}
