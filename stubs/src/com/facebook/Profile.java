// Stand-in for the Facebook SDK's Profile: the signed-in account's id, name and picture.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile current;

    private final String id;
    private final String name;
    private final String pictureUri;

    public Profile(String id, String name, String pictureUri) {
        this.id = id;
        this.name = name;
        this.pictureUri = pictureUri;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The account's picture at the given size; Uri.EMPTY when the account has no picture.
     */
    public Uri getProfilePictureUri(int width, int height) {
        if (pictureUri == null) {
            return Uri.EMPTY;
        }
        return Uri.parse(pictureUri).buildUpon()
                .appendQueryParameter("width", Integer.toString(width))
                .appendQueryParameter("height", Integer.toString(height))
                .build();
    }
}
