/*
 * Declares an empty annotation type with default class-file retention.
 */
package com.renvonor.zeroenglish.query;

public @interface QDTCProtect {
}
