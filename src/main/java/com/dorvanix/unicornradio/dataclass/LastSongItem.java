package com.dorvanix.unicornradio.dataclass;

/**
 * One row of the recent songs list: artist, title, the artist artwork JSON and whether the
 * song is among the favourites.
 */
public class LastSongItem {

    private String artistName = "";
    private String songTitle = "";
    private String artistJson = "{}";
    private boolean isSongLike;

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getArtistJson() {
        return artistJson;
    }

    public void setArtistJson(String artistJson) {
        this.artistJson = artistJson;
    }

    public boolean isSongLike() {
        return isSongLike;
    }

    public void setIsSongLike(boolean isSongLike) {
        this.isSongLike = isSongLike;
    }
}
