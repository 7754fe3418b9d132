package com.dorvanix.unicornradio;

/**
 * Screens whose action bar title can be renamed by the station (see CommonCode.getActionBarTitle).
 */
public enum CustomActionBarTitles {
    News,
    Social,
    Links,
    About,
    Last_Songs,
    Contact,
    Chat,
    Liked_Song,
    Podcast,
    Polls,
    Alarm,
    Song_Request,
    SoundCloud,
    Gallery,
    RSS,
    Programs,
    MediaFire,
    Events,
    Playlist,
    MixCloud,
    Youtube,
    Webcams,
    Weather
}
