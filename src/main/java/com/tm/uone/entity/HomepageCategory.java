package com.tm.uone.entity;

/**
 * A category of the older home page format (HomepageRequest); nothing reads its fields.
 */
public class HomepageCategory {
}
