/*
 * Represents a participant registration and derives a display color from it. The style number
 * comes from the bib tag's hash, else the chip code's hash, else a random value; it is cached in
 * _styleNumber and mapped through a ten-entry color table. toString gives a one-line summary for
 * logging.
 */
package com.dornevik.eventapp.api.models;

import android.graphics.Color;

import java.util.Date;
import java.util.LinkedHashMap;

public class Registration {


    /**
     * Keys 0 to 9; its size of 10 is the modulus in getStyleNumber, so adding entries changes
     * every hashed color.
     */
    private static final LinkedHashMap<Integer, Integer> colorHashMap = new LinkedHashMap<>();
    private int _styleNumber;
    private static final int _defaultStyle = 3;

    public String Bibtag;
    public String Chipcode;
    public String DisplayName;
    public String GivenName;
    public String MiddleName;
    public String FamilyName;
    public String Initials;
    public String UserGuid;
    public String EmailAddress;
    public String ProfilePictureUrl;
    public String City;
    public String Country;
    public String CountryCode;
    public Boolean IsMale;
    public Integer Age;
    public String CustomRanking;
    public String CategoryInRace;
    public String Description;
    public Double ExpectedFinishTimeInS;
    public Double OfficialFinishTimeInS;
    public Double UnofficialFinishTimeInS;
    public String ExternalId;
    public Integer UserId;
    public Integer ParcoursRegistrationId;
    public int RaceId;
    public int EventId;
    public String AthleteBioUrl;
    public Date StartTime;

    static {
        colorHashMap.put(0, Color.rgb(121, 84, 70));
        colorHashMap.put(1, Color.rgb(15, 147, 245));
        colorHashMap.put(2, Color.rgb(0, 150, 135));
        colorHashMap.put(3, Color.rgb(61, 77, 183));
        colorHashMap.put(4, Color.rgb(70, 175, 74));
        colorHashMap.put(5, Color.rgb(156, 26, 177));
        colorHashMap.put(6, Color.rgb(255, 152, 0));
        colorHashMap.put(7, Color.rgb(235, 20, 96));
        colorHashMap.put(8, Color.rgb(0, 187, 213));
        colorHashMap.put(9, Color.rgb(246, 64, 43));
    }

    /**
     * Any style number that is not a key, including negatives, falls back to style 3.
     */
    public int getStyleColor() {
        int key;
        if(colorHashMap.containsKey(getStyleNumber()))
            key = getStyleNumber();
        else
            key = _defaultStyle;

        return colorHashMap.get(key);
    }

    public int getStyleNumber() {
        // 0 doubles as "not computed", so a hash that yields 0 is recomputed on every call, with
        // the same result while Bibtag or Chipcode is unchanged. Once a non-zero value is cached,
        // later changes to those fields are ignored.
        if (_styleNumber == 0) {

            int number;

            if (Bibtag != null) {
                // String.hashCode can be negative, so this yields -9 to 9. For example, Bibtag
                // "12" hashes to 1569, giving style 9, while a hash of -23 gives -3, which
                // getStyleColor replaces with the default.
                number = Bibtag.hashCode() % colorHashMap.size();
            }
            else if (Chipcode != null) {
                number = Chipcode.hashCode() % colorHashMap.size();
            }
            else {
                // This gives 1 to 9: always a map key, and never 0, which means "not yet computed".
                number = 1 + (int) (Math.random() * (colorHashMap.size() - 1));
            }

            _styleNumber = number;
        }
        return _styleNumber;
    }

    @Override
    public String toString() {

        String name = String.format("%s %s", GivenName, FamilyName);

        String response = String.format("Registration chicode: %s bibtag: %s external id: %s name: %s", Chipcode, Bibtag, ExternalId, name);

        return response;
    }
}
