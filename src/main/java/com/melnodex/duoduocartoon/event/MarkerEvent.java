/*
 * Empty event type with no fields; only its class can distinguish it.
 */
package com.melnodex.duoduocartoon.event;

public class MarkerEvent {
}
