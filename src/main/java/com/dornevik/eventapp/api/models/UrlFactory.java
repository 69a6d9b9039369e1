/*
 * Builds web page URLs from a BaseApplication, which supplies the host, user guid, device guid and
 * version code. Most public methods pass a path, and sometimes extra query text, to getUrl, which
 * prefixes the host and appends mode=contentonly plus the user, device and version parameters.
 * Three methods build their URL by hand against a fixed host instead, and one of them uses
 * different parameter names, so a change to the common parameters must be repeated there.
 */
package com.dornevik.eventapp.api.models;

import com.dornevik.eventapp.EventApp;

import nl.jalnedex.core.BaseApplication;

public class UrlFactory {

    /**
     * Shorthand for pages that need no extra query parameters.
     */
    private static String getUrl(BaseApplication context, String path) {
        return getUrl(context, path, "");
    }

    /**
     * querystring is appended verbatim after the common parameters, so it must start with "&" or
     * be empty, and path must not contain "?". Example: path "/hardloopschoenen/" with
     * "&view=responsive" gives host +
     * "/hardloopschoenen/?mode=contentonly&userGuid=G&uniqueDeviceId=D&versionCode=V&view=responsive".
     */
    public static String getUrl(BaseApplication context, String path, String querystring)
    {
        String url = context.getUrlHost() +
                path +
                "?mode=contentonly" +
                "&userGuid=" + context.getUserGuid() +
                "&uniqueDeviceId=" + context.getDeviceGuid() +
                "&versionCode=" + context.getVersieCode() +
                querystring;
        return url;
    }

    /**
     * The id becomes the last path segment exactly as given.
     */
    public static String showGroepDetails(BaseApplication context, String id) {
        return getUrl(context, "/mobiel/groepen/details/"+id);
    }

    public static String showGroepsTrainingDetails(BaseApplication context, String id) {
        return getUrl(context, "/mobiel/groepen/training/"+id);
    }

    public static String showHardloopschoenen(BaseApplication context) {
        return getUrl(context, "/hardloopschoenen/", "&view=responsive");
    }

    /**
     * Takes EventApp rather than BaseApplication because it needs getSettings() for the userTheme
     * parameter, which is sent together with v=2.
     */
    public static String showHomeAdvertentie(EventApp context) {
        String url = getUrl(context, "/home/minihomeandroid", "&v=2&userTheme=" + context.getSettings().getDefaultTheme());
        return url;
    }

    public static String showInfoAudiocoaching(BaseApplication context) {
        return getUrl(context, "/go/i/audiocoaching");
    }

    public static String showInfoHartslagmeter(BaseApplication context) {
        return getUrl(context, "/go/i/hartslagmeter");
    }

    /**
     * The root path "/" produces host + "/?mode=contentonly&..." with the common parameters.
     */
    public static String showInfoHome(BaseApplication context) {
        return getUrl(context, "/");
    }

    public static String showInfoPlus(BaseApplication context) {
        return getUrl(context, "/go/i/plus");
    }

    public static String showInfoTrainingsschema(BaseApplication context) {
        return getUrl(context, "/go/i/trainingsschema");
    }

    public static String showInschrijvingDetails(BaseApplication context, String id) {
        return getUrl(context, "/mobiel/mtijden/inschrijvingdetails/"+id);
    }

    public static String showInschrijvingen(BaseApplication context) {
        return getUrl(context, "/mobiel/mtijden/inschrijvingen");
    }

    public static String showKaartDetails(BaseApplication context, String id) {
        return getUrl(context, "/mobiel/mwedstrijden/details/"+id);
    }

    public static String showMobielAanbiedingen(BaseApplication context) {
        return getUrl(context, "/mobiel/winkels/aanbiedingen");
    }

    public static String showMobielLaatsteTijd(BaseApplication context) {
        return getUrl(context, "/mobiel/profiel/tijdlaatste");
    }

    public static String showMobielLiveTrack(BaseApplication context) {
        return getUrl(context, "/mobiel/profiel/currentlivetrack");
    }

    public static String showMobielMotivatie(BaseApplication context) {
        return getUrl(context, "/mobiel/motivatie/");
    }

    public static String showMobielMotivatieLivetracking(BaseApplication context) {
        return getUrl(context, "/mobiel/motivatie/livetracking");
    }

    public static String showMobielPlus(BaseApplication context) {
        return getUrl(context, "/mobiel/shop/plus");
    }

    public static String showMobielPlusBestellen(BaseApplication context) {
        // The "#bestellen" fragment is appended after the common query parameters.
        return getUrl(context, "/mobiel/shop/plus") + "#bestellen";
    }

    /**
     * Same page as showMobielPlus, with showShop=false appended after the common parameters.
     */
    public static String showMobielPlusZonderShop(BaseApplication context) {
        return getUrl(context, "/mobiel/shop/plus", "&showShop=false");
    }

    /**
     * Built by hand against a fixed host instead of getUrlHost, repeating the mode, userGuid,
     * uniqueDeviceId and versionCode parameters that getUrl adds.
     */
    public static String showMobielProfiel(BaseApplication context) {
        // Via the inapp site.
        return "http://webview-host.example/inapp/profile?mode=contentonly&userGuid=" + context.getUserGuid() + "&uniqueDeviceId=" + context.getDeviceGuid() + "&versionCode=" + context.getVersieCode();
    }

    public static String showMobielProfielNietIngelogd(BaseApplication context) {
        return getUrl(context, "/mobiel/profiel/geenprofiel");
    }

    public static String showMobielShopBestelPlus(BaseApplication context) {
        return getUrl(context, "/mobiel/shop/bestel/plus-jaar");
    }

    public static String showMobielUitrusting(BaseApplication context) {
        return getUrl(context, "/mobiel/uitrusting/");
    }

    /**
     * Uses another fixed host and lowercase eventid, userguid and uniquedeviceid parameters, with
     * no mode or versionCode; %s formats the int eventId in decimal.
     */
    public static String showMobileProfileForWebView(BaseApplication context, int eventId) {
        return String.format("https://profile-portal.example/inapp/profile?eventid=%s&userguid=%s&uniquedeviceid=%s", eventId, context.getUserGuid(), context.getDeviceGuid());
    }

    public static String showParcoursDetails(BaseApplication context, String id) {
        return getUrl(context, "/mobiel/mtijden/parcoursdetails/"+id);
    }

    public static String showProfiel(BaseApplication context) {
        return getUrl(context, "/mobiel/mtijden/");
    }

    public static String showProfielEdit(BaseApplication context) {
        return getUrl(context, "/mobiel/mcommunity/editprofiel");
    }

    public static String showProfielFacebook(BaseApplication context) {
        return getUrl(context, "/mobiel/mtijden/statusfacebook");
    }

    /**
     * The public profile path ends with the name from getUserName(), not with an id.
     */
    public static String showProfielPublic(BaseApplication context) {
        return getUrl(context, "/mobiel/mcommunity/profiel/" + context.getUserName());
    }

    public static String showProfielTwitter(BaseApplication context) {
        return getUrl(context, "/mobiel/mtijden/statustwitter");
    }

    public static String showSchemaDetails(BaseApplication context, String id) {
        return getUrl(context, "/mobiel/schemas/details/"+id);
    }

    public static String showStartSchema(BaseApplication context, String id) {
        return getUrl(context, "/mobiel/schemas/startschema/"+id);
    }

    public static String showTijdDetails(BaseApplication context, String id) {
        return getUrl(context, "/mobiel/mtijden/tijddetails/" + id);
    }

    public static String showTijdToevoegen(BaseApplication context) {
        return getUrl(context, "/mobiel/mtijden/tijdcreate");
    }

    public static String showTrainingDetails(BaseApplication context, String training) {
        return getUrl(context, "/mobiel/mhardlopen/training/" + training);
    }

    /**
     * Like showMobielProfiel, this writes the common parameters out by hand on a fixed host, with
     * the token as a path segment.
     */
    public static String showTrainingPlanDetails(BaseApplication context, String token) {
        // Via the inapp site.
        return "http://webview-host.example/inapp/trainingplan/details/"+token+"?mode=contentonly&userGuid=" + context.getUserGuid() + "&uniqueDeviceId=" + context.getDeviceGuid() + "&versionCode=" + context.getVersieCode();
    }

    public static String showWinkelDetails(BaseApplication context, String id) {
        return getUrl(context, "/mobiel/winkels/details/"+id);
    }

}
