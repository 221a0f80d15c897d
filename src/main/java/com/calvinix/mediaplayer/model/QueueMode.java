/*
 * Enum with two constants, AUTOMATIC and MANUAL, naming a queue mode.
 */
package com.calvinix.mediaplayer.model;

public enum QueueMode {
    AUTOMATIC,
    MANUAL
}
