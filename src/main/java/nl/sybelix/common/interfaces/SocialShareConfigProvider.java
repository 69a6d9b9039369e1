package nl.sybelix.common.interfaces;

import android.content.Context;

/**
 * What a social share needs to know about the app and the user.
 */
public interface SocialShareConfigProvider {

    String getAppName();

    Context getContext();

    Integer getEventId();

    String getUserName();
}
