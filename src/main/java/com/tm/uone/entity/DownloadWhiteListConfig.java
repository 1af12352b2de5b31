package com.tm.uone.entity;

/**
 * The download white list of ConfigCheck; nothing reads its fields.
 */
public class DownloadWhiteListConfig {
}
