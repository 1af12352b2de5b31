package com.tm.uone.entity;

/**
 * What to show for one traffic state in IdentificationConfig; nothing reads its fields.
 */
public class TrafficInfo {
}
