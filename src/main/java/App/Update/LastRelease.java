/*
 * Holds the release JSON fetched by UpdateHelper, which fills it through JSONUtil.toEntity by
 * matching field names, so the snake_case names must stay as they are. The nested Author type
 * describes a user and is reused as each asset's uploader, while Assets lists the downloadable
 * files attached to the release.
 */
package App.Update;

import java.util.List;

public class LastRelease {
    public String assets_url;

    public String upload_url;

    public String zipball_url;

    public String target_commitish;
    public String node_id;
    public String name;

    public String created_at;

    public String tarball_url;

    public Author author;
    public static class Author {
        public String node_id;

        public String received_events_url;
        public String gists_url;
        public String avatar_url;
        public String subscriptions_url;

        public String gravatar_id;
        public String following_url;
        public boolean site_admin;
        public String starred_url;
        public String repos_url;
        public String events_url;
        public String type;
        public String html_url;
        public String followers_url;
        public int id;
        public String login;
        public String url;
        public String organizations_url;
    }

    /**
     * Not consulted by the update check, so drafts and prereleases are compared by their tag like
     * any other release.
     */
    public boolean draft;
    public String published_at;
    /**
     * The only field the update check reads; it is compared part by part against the installed
     * version name.
     */
    public String tag_name;
    public String html_url;
    public String body;
    public List<Assets> assets;

    public static class Assets {
        public String updated_at;

        public int size;

        public String content_type;
        public Object label;

        public int download_count;

        public String node_id;

        public int id;

        public String name;
        public Author uploader;
        public String url;

        public String browser_download_url;
        public String created_at;
        public String state;
    }

    public int id;
    public boolean prerelease;
    public String url;
}
