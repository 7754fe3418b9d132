/*
 * Holds the JSON field names for an episode and two endpoint URLs; EpisodeUrl has four %s
 * placeholders, the last filling the season_id query value.
 */
package com.dorvanix.unicornradio.dataclass;

public class Episode {


    public static final String
            episode_image = "episode_image",
            episode_image_medium = "episode_image_medium",
            episode_image_small = "episode_image_small",
            episode_description = "episode_description",
            episode_name = "episode_name",
            episode_url = "episode_url",
            episode_new = "episode_new",
            episode_id = "episode_id",
            episode_type = "episode_type",
            episode_number = "episode_number",
            EpisodeUrl = "https://%s.streamhub.example/account/users.assets/%s/%s/json/episodes.php?season_id=%s",
            EpisodeProcessUrl = "https://%s.streamhub.example/account/process_episode.php";
}
