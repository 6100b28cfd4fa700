package com.xiaomi.gamecenter.sdk.utils;

/** Identifiers of the device that a game may hand the SDK. */
public class Client {
    /** The device's OAID, empty while no one has given it; the init request leaves it out then. */
    public static String OAID = "";
}
