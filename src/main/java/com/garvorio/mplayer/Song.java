package com.garvorio.mplayer;

/**
 * A song of the player; EditTag keeps the one being edited.
 */
public class Song {
}
