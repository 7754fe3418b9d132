/*
 * Holds the text of one post and opens it for sharing, either through the Facebook SDK share
 * dialog or as a tweet-intent URL opened by the Twitter app or another viewer. Callers set the
 * fields through a constructor or the setters, then call an open method, which reads the fields at
 * call time. Both open methods need the activity, which only the two argument-taking constructors
 * set.
 */
package com.dorvanix.unicornradio.assets;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;

import java.util.List;

public class ShareDialog {
    private String link;
    private String caption;
    private String postDescription;
    private String imageUrl;
    private String name;
    private Activity activity;
    private CallbackManager uiHelper;

    public ShareDialog() {
    }

    /**
     * An empty link is replaced with a fixed default address, while a null link makes isEmpty
     * throw a NullPointerException.
     */
    public ShareDialog(String link, String caption, String name, String postDescription, String imageUrl, CallbackManager uiHelper, Activity activity) {
        this.link = link;
        if (link.isEmpty())
            this.link = "https://www.radio-builder.example";

        this.caption = caption;
        this.name = name;
        this.postDescription = postDescription;
        this.imageUrl = imageUrl;
        this.uiHelper = uiHelper;
        this.activity = activity;
    }

    /**
     * Keeps link exactly as given, without the empty-link fallback, and leaves name, imageUrl and
     * uiHelper null.
     */
    public ShareDialog(String link, String caption, String postDescription, Activity activity) {
        this.link = link;
        this.caption = caption;
        this.postDescription = postDescription;
        this.activity = activity;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public void setPostDescription(String postDescription) {
        this.postDescription = postDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void publishFeedDialog() {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("caption", caption);
        params.putString("description", postDescription);
        params.putString("link", link);
        params.putString("picture", imageUrl);
    }


    public void openFacebookShareDialog() {
        // Only postDescription, as the quote, and link, as the content URL, reach Facebook;
        // caption, name and imageUrl are not sent.
        com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(activity);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setQuote(postDescription)
                .setContentUrl(Uri.parse(link))
                .build();
        shareDialog.show(content);
    }

    public void openTwitterDialog() {
        // The fields are concatenated into the query unchanged, with postDescription as text,
        // caption as via and link as url.
        Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + postDescription + "&via=" + caption + "&url=" + link);

        Intent tweetIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Prefer the Twitter app when it is installed
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(tweetIntent, 0);
        // If several matches start with com.twitter, the last one wins; with none, the intent
        // stays open to any viewer, such as a browser.
        for (ResolveInfo resInfo : list) {
            if (resInfo.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                tweetIntent.setPackage(resInfo.activityInfo.packageName);
            }
        }

        activity.startActivity(tweetIntent);
    }
}
