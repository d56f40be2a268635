package com.alipay.fulllink.msg;

/**
 * A field of a full-link transaction record, handed to the native linkRecordTransaction.
 */
public class FieldInfo {
}
