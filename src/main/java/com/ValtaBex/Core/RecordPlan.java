package com.ValtaBex.Core;

/**
 * Recording plan handed to the native engine. Nothing in the app fills one, so it has no fields.
 */
public class RecordPlan {
}
