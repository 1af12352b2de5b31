package com.tm.uone.ordercenter.entity;

/**
 * A record of a share in ShareTotalContent; nothing reads its fields.
 */
public class SharedRecord {
}
