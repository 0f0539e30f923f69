/*
 * Declares an empty class with no members.
 */
package com.zalveren.live.room.module;

public class RoomUsers {
}
