package com.tm.uone.entity;

/**
 * A list of the older home page format (HomepageRequest); nothing reads its fields.
 */
public class HomepageList {
}
