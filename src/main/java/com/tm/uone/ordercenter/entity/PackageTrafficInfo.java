package com.tm.uone.ordercenter.entity;

/**
 * The traffic of one package in TrafficUsageInfo; nothing reads its fields.
 */
public class PackageTrafficInfo {
}
