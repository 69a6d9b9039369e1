package nl.sybelix.common.api.models;

/**
 * Answer to the live tracking calls, carrying cheers sent to the runner.
 */
public class LiveModel {
    public int LiveTrackId;
    public int PlayCheerSoundId;
    public boolean HasCheer;
    /** "like" for a Facebook like, otherwise the text of a cheer message. */
    public String status;

    public boolean IsFacebookLike() {
        return "like".equals(status);
    }
}
