package com.ValtaBex.Core;

/**
 * Recording settings handed to CameraDriver.SetRecordConfigure. Nothing in the app sets or reads
 * one, so it has no fields.
 */
public class RecordConfigure {
}
